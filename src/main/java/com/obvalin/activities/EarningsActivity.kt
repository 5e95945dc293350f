/*
 * Shows a weekly earnings graph of seven bars with a label under each, a four-step scale, and a
 * paged list of the week's tasks. onCreate builds the bars and labels in code, then requests the
 * week that starts on the locale's first day. A 7-day request starts afresh and blocks touches,
 * and a smaller day count asks for the next page from offset. EarningsResponseResolver is given
 * the day count, date and graph flag. The scroll and app-bar listeners get this activity, and
 * isLoading is set before each request.
 */
package com.obvalin.activities

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.obvalin.R
import com.obvalin.adapter.EarningAdapter
import com.obvalin.appdata.Dependencies
import com.obvalin.model.earnings.WeekReport
import com.obvalin.model.earnings.WeekTask
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import java.util.Calendar

class EarningsActivity : BaseActivity() {

    var visibleItemCount = 0
    var totalItemCount = 0
    var firstVisibleItem = 0
    var isLoading = false
    var offset = 0
    // Paging requests pass this as their number of days; 7 would rebuild the week header.
    val offsetBy = 0
    val temporaryWeekTask = ""
    var nextDate = ""
    val llLoadMore by lazy { findViewById<View>(R.id.llLoadMore) }
    val llProgress by lazy { findViewById<View>(R.id.llProgress) }
    val llProgress2 by lazy { findViewById<View>(R.id.llProgress2) }
    val llNoOrders by lazy { findViewById<View>(R.id.llNoOrders) }
    val llOrders by lazy { findViewById<View>(R.id.llOrders) }
    val tvEarnings by lazy { findViewById<TextView>(R.id.tvEarnings) }
    val tvMonth by lazy { findViewById<TextView>(R.id.tvMonth) }
    val tvDate by lazy { findViewById<TextView>(R.id.tvDate) }
    val rvEarningsOrder by lazy { findViewById<RecyclerView>(R.id.rvEarningsOrder) }
    lateinit var adapterOrder: EarningAdapter
    val weekTasks = ArrayList<WeekTask>()
    var weekReports: List<WeekReport>? = null
    val mTvDate = ArrayList<View>()
    val total = ArrayList<Double>()
    var maxEarn = 0.0
    private val bars = ArrayList<View>()
    private val tvScale by lazy { findViewById<TextView>(R.id.tvScale) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings)
        val llBars = findViewById<LinearLayout>(R.id.llBars)
        val llDays = findViewById<LinearLayout>(R.id.llDays)
        // Each bar and label has weight 1, so the seven share the width equally; bars start with
        // zero height and grow through animateGraph.
        repeat(7) {
            val bar = View(this)
            bar.setBackgroundColor(Color.BLACK)
            llBars.addView(bar, LinearLayout.LayoutParams(0, 0, 1f).apply { setMargins(8, 0, 8, 0) })
            bars.add(bar)
            val day = TextView(this)
            day.gravity = Gravity.CENTER
            llDays.addView(day, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            mTvDate.add(day)
        }
        adapterOrder = EarningAdapter(this, weekTasks)
        val layoutManager = LinearLayoutManager(this)
        rvEarningsOrder.layoutManager = layoutManager
        rvEarningsOrder.adapter = adapterOrder
        rvEarningsOrder.addOnScrollListener(EarningsScrollListener(this, layoutManager))
        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(EarningsAppBarOffsetListener(this))
        val weekStart = Calendar.getInstance()
        // Moves back to the locale's first day of the current week: in a Sunday-first locale a
        // Wednesday becomes that week's Sunday.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.firstDayOfWeek)
        requestShowEarnings(DateUtils.getInstance().getFormattedDate(weekStart.time, "yyyy-MM-dd"), 7, 1)
    }

    // 7 days starts the week afresh (totals, peak and list cleared); otherwise the next page from offset.
    fun requestShowEarnings(date: String, numberOfDays: Int, updateGraph: Int) {
        // Only a fresh week clears totals, the peak and the list; a page request keeps them and
        // adds to the list.
        if (numberOfDays == 7) {
            offset = 0
            total.clear()
            maxEarn = 0.0
            weekTasks.clear()
            adapterOrder.notifyDataSetChanged()
            llProgress2.visibility = View.VISIBLE
            // From here the window ignores all touches until this flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
        isLoading = true
        RestClient.getApiInterface(this).getEarnings(CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
            .add("date", date).add("offset", offset).build().map)
            .enqueue(EarningsResponseResolver(this, this, false, true, numberOfDays, date, updateGraph))
    }

    // The scale's four steps, top first.
    fun animateGraph(step: Double) {
        tvScale.text = (4 downTo 1).joinToString("\n") { "${(step * it).toInt()}" }
    }

    fun animateGraph(totals: List<Double>) {
        val fullHeight = resources.getDimensionPixelSize(R.dimen.earnings_graph_height)
        for (i in bars.indices) {
            // The graph's top is four times maxEarn: with maxEarn 250 and a 400 px graph, a total
            // of 500 gives 200 px. A zero peak or a missing day gives 0, which also avoids
            // dividing by zero.
            val height = if (maxEarn > 0 && i < totals.size) (totals[i] / (maxEarn * 4) * fullHeight).toInt() else 0
            // Each bar grows or shrinks from its current height, and its own listener is given
            // that bar.
            val animator = ValueAnimator.ofInt(bars[i].layoutParams.height, height)
            animator.duration = 500
            animator.addUpdateListener(EarningsBarAnimatorListener(this, bars[i]))
            animator.start()
        }
    }
}
