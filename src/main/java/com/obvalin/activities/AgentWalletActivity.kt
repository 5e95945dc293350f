/*
 * Loads the wallet balance and transactions when the screen starts and on pull-to-refresh, through
 * AgentWalletWalletResolver. bindWalletData turns each transaction into one text row and runs the
 * current search again over those rows. Typing in the search box filters the rows, ignoring case,
 * into a second list; both this activity and AgentWalletSearchWatcher listen to the box. The
 * calendar panel lays out a grid for the chosen month and requests that month's task counts
 * through AgentWalletMonthTasksResolver, which is given the month and year it asked for.
 * currentMonth (1 to 12) and currentYear hold the shown month between clicks.
 */
package com.obvalin.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.model.DateTasks
import com.obvalin.model.WalletData
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import com.obvalin.utility.Utils
import java.util.Calendar

// Wallet balance and transactions, a calendar of the month's tasks, and a search panel (the filter).
class AgentWalletActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    val logTag = "AgentWalletActivity"
    val errorView by lazy { findViewById<View>(R.id.errorView) }
    val contentView by lazy { findViewById<View>(R.id.contentView) }
    val clearButton by lazy { findViewById<View>(R.id.clearButton) }
    val searchResults by lazy { findViewById<View>(R.id.searchResults) }
    val filterLayout by lazy { findViewById<View>(R.id.filterLayout) }
    val searchEditText by lazy { findViewById<EditText>(R.id.searchEditText) }
    val calendarContainer by lazy { findViewById<View>(R.id.calendarContainer) }
    val calendarView by lazy { findViewById<View>(R.id.calendarView) }
    val progressBar by lazy { findViewById<View>(R.id.progressBar) }
    private val loader by lazy { findViewById<View>(R.id.loader) }
    private val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) }
    private val tvBalance by lazy { findViewById<TextView>(R.id.tvBalance) }
    private val tvMonth by lazy { findViewById<TextView>(R.id.tvMonth) }
    /**
     * 1-based month, 1 to 12; showMonth converts it back to Calendar's 0-based month.
     */
    var currentMonth = 0
    var currentYear = 0
    /**
     * Grid cells of the shown month; the grid adapter shows each cell's toString.
     */
    val dateInfos = ArrayList<DateInfo>()
    val adapter by lazy { ArrayAdapter(this, android.R.layout.simple_list_item_1, dateInfos) }
    /**
     * One text line per transaction; found holds the lines that match the search.
     */
    private val rows = ArrayList<String>()
    private val found = ArrayList<String>()
    private val rowsAdapter by lazy { ArrayAdapter(this, android.R.layout.simple_list_item_1, rows) }
    private val foundAdapter by lazy { ArrayAdapter(this, android.R.layout.simple_list_item_1, found) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_wallet)
        swipeRefresh.setOnRefreshListener(AgentWalletRefreshListener(this))
        searchEditText.addTextChangedListener(AgentWalletSearchWatcher(this))
        searchEditText.addTextChangedListener(this)
        findViewById<ListView>(R.id.lvTransactions).adapter = rowsAdapter
        (searchResults as ListView).adapter = foundAdapter
        findViewById<GridView>(R.id.gvCalendar).adapter = adapter
        val calendar = Calendar.getInstance()
        // Calendar.MONTH starts at 0, so adding 1 gives 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1
        currentYear = calendar.get(Calendar.YEAR)
        Utils.setOnClickListener(this, findViewById(R.id.btnFilter), findViewById(R.id.btnCalendar), clearButton,
            findViewById(R.id.btnPrevMonth), findViewById(R.id.btnNextMonth), calendarContainer)
        // false shows the full-screen loader, because no swipe spinner is running yet.
        fetchWalletData(false)
    }

    fun fetchWalletData(isRefresh: Boolean) {
        // A pull-to-refresh already shows the swipe spinner, so the loader appears only for other
        // loads; hideLoader clears both.
        if (!isRefresh) loader.visibility = View.VISIBLE
        RestClient.getApiInterface(this).getWallet(CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build().map)
            .enqueue(AgentWalletWalletResolver(this, this, false, true))
    }

    fun hideLoader() {
        loader.visibility = View.GONE
        swipeRefresh.isRefreshing = false
    }

    fun bindWalletData(data: WalletData) {
        errorView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        // The currency goes straight before the amount with no space: "$" and 12.5 give "$12.5".
        tvBalance.text = "${data.currency}${data.balance}"
        rows.clear()
        // A null transaction list leaves the rows empty; each row is description, amount and date,
        // joined by two spaces.
        data.transactions?.forEach { rows.add("${it.description}  ${it.amount}  ${it.date}") }
        rowsAdapter.notifyDataSetChanged()
        // Running the search again with the box's current text keeps the found list in step with
        // the new rows.
        search(Utils.get(searchEditText))
    }

    override fun onClick(v: View) {
        // Read before the animation starts: the filter fades in if hidden and out if shown, and
        // its listener is told the new state.
        val filterShown = filterLayout.visibility == View.VISIBLE
        when (v.id) {
            R.id.btnFilter -> animate(filterLayout, !filterShown, 300, AgentWalletFilterAnimationListener(this, !filterShown))
            R.id.clearButton -> searchEditText.setText("")
            R.id.btnCalendar -> {
                // Opening the calendar also builds and requests the current month; tapping the
                // panel fades it out.
                animate(calendarContainer, true, 550, AgentWalletCalendarOpenListener(this))
                showMonth()
            }
            R.id.calendarContainer -> animate(calendarContainer, false, 350, AgentWalletCalendarCloseListener(this))
            R.id.btnPrevMonth -> moveMonth(-1)
            R.id.btnNextMonth -> moveMonth(1)
        }
    }

    /**
     * Only alpha is animated here, from 0 to 1 when showing and from 1 to 0 when hiding; the
     * listener gets the animation's events.
     */
    private fun animate(view: View, show: Boolean, duration: Long, listener: Animator.AnimatorListener) {
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, if (show) 0f else 1f, if (show) 1f else 0f)
        animator.duration = duration
        animator.addListener(listener)
        animator.start()
    }

    private fun moveMonth(by: Int) {
        // Months are counted from year zero so the year rolls with them: December of year Y plus
        // one is Y*12+12, giving year Y+1, month 1; January minus one gives year Y-1, month 12.
        val months = currentYear * 12 + currentMonth - 1 + by
        currentYear = months / 12
        currentMonth = months % 12 + 1
        showMonth()
    }

    // Leading extra cells pad the first week; the reply fills the month's days in order.
    private fun showMonth() {
        val calendar = Calendar.getInstance()
        // clear() removes the current time of day and date fields, so the calendar lands exactly
        // on day 1 of the chosen month.
        calendar.clear()
        calendar.set(currentYear, currentMonth - 1, 1)
        dateInfos.clear()
        // DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Wednesday (4) gets three blank
        // cells first.
        repeat(calendar.get(Calendar.DAY_OF_WEEK) - 1) { dateInfos.add(DateInfo(0, true)) }
        // getActualMaximum gives the month's real length, 28 to 31 days.
        for (day in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) dateInfos.add(DateInfo(day, false))
        adapter.notifyDataSetChanged()
        tvMonth.text = DateUtils.getInstance().getFormattedDate(calendar.time, "MMMM yyyy")
        // The spinner is shown and any earlier load error hidden before the request; the resolver
        // is given the month and year it asked for.
        progressBar.visibility = View.VISIBLE
        showLoadError(false)
        RestClient.getApiInterface(this).getMonthTasks(CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
            .add("month", currentMonth).add("year", currentYear).build().map)
            .enqueue(AgentWalletMonthTasksResolver(this, this, false, false, currentMonth, currentYear))
    }

    fun showLoadError(show: Boolean) {
        findViewById<View>(R.id.tvLoadError).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Empties the results and hides the list without changing the text in the box.
     */
    fun resetSearch() {
        search("")
        searchResults.visibility = View.GONE
    }

    fun resetFilter() {
        // Clearing the text triggers afterTextChanged, which runs search with an empty query.
        searchEditText.setText("")
    }

    private fun search(query: String) {
        found.clear()
        // An empty query finds nothing rather than every row; the match ignores case.
        if (query.isNotEmpty()) found.addAll(rows.filter { it.contains(query, true) })
        foundAdapter.notifyDataSetChanged()
    }

    /**
     * Each edit runs the search again on the whole text.
     */
    override fun afterTextChanged(s: Editable) = search(s.toString())

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/**
 * day is 0 for the blank cells that fill the first week; dateTasks stays null until a count is
 * set.
 */
class DateInfo(val day: Int, val isExtra: Boolean) {
    var dateTasks: DateTasks? = null

    // The calendar cell's text: the day, and below it the day's task count when there are any.
    override fun toString(): String {
        // Day 5 with 3 tasks shows "5\n3"; a blank cell shows an empty string, and a null or zero
        // count shows only the day.
        val tasks = dateTasks?.task_count ?: 0
        return if (isExtra) "" else if (tasks > 0) "$day\n$tasks" else "$day"
    }
}
