/*
 * Robolectric tests for the weekly earnings screen at a fixed 360x640 dp size, fed by tasks added
 * straight to the test server's "tasks" list. weekStart is the first day of the current week in
 * the default locale. task places a fleet-5 task on a day offset from weekStart, so expected
 * totals, bars and labels follow whatever week the tests run in. The tests check totals and bar
 * heights, the labels, grouped rows, opening the details screen, paging on scroll, and the empty
 * and refused states.
 */
package com.obvalin

import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.obvalin.activities.EarningDetailsActivity
import com.obvalin.activities.EarningsActivity
import com.obvalin.adapter.EarningAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class EarningsTest : ServerTest() {
    /**
     * Setting DAY_OF_WEEK to firstDayOfWeek moves the calendar to that day within the current week
     * and keeps the time of day.
     */
    private val weekStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }

    /**
     * The clone keeps weekStart untouched between calls. n may be negative: -1 is the day before
     * the week starts.
     */
    private fun day(n: Int) = (weekStart.clone() as Calendar).apply { add(Calendar.DATE, n) }

    private fun f(pattern: String, c: Calendar) = SimpleDateFormat(pattern, Locale.getDefault()).format(c.time)

    /** A task of the earner (fleet 5) on the week's day [d], at 10:[id]. */
    private fun task(id: Int, d: Int, earning: Int, status: Int = 7, group: String? = null) = server.list("tasks").add(JsonObject().apply {
        addProperty("fleet_id", "5"); addProperty("job_id", "$id"); addProperty("job_type", 1); addProperty("job_status", status)
        // The minute is the id, so task 14 is at 10:14:00, and the two-digit ids used here keep
        // the time well formed.
        addProperty("job_time", f("yyyy-MM-dd", day(d)) + " 10:$id:00"); addProperty("earning", earning); addProperty("group", group)
    })

    private fun openEarnings() = fromMenu(home("token-earn"), R.id.menuEarnings, EarningsActivity::class.java)

    /**
     * These are the pixel heights of the bar row's first seven children, one per day counted from
     * weekStart.
     */
    private fun bars(a: EarningsActivity) = a.findViewById<LinearLayout>(R.id.llBars).let { b -> (0 until 7).map { b.getChildAt(it).layoutParams.height } }

    @Test
    fun weekShowsTotalsBarsLinkedPagedTasksAndDetails() {
        listOf(40, 50, 30).forEachIndexed { i, e -> task(11 + i, 0, e, group = "a") }
        task(14, 2, 30); task(15, 2, 30)
        // The status-1 task with 500 is neither totalled nor listed. Days 0, 2 and 4 total 120, 60
        // and 240, and the week lists 14 tasks.
        task(16, 4, 80); task(17, 4, 80); task(18, 4, 80); task(19, 4, 500, status = 1)
        (20..25).forEach { task(it, 6, 0) }
        val a = openEarnings()
        // The first page holds 12 tasks. Day 4's bar gets its final height later than the data, so
        // a second wait holds out for 240/300 of the graph height.
        waitUntil { a.weekTasks.size == 12 && bars(a)[4] > 0 }
        waitUntil { bars(a)[4] == a.resources.getDimensionPixelSize(R.dimen.earnings_graph_height) * 240 / 300 }
        assertEquals("420.00", a.tvEarnings.text.toString())
        // peak 240 rounds up to 300: four steps of 75, bars in proportion to the day totals
        assertEquals("300\n225\n150\n75", a.findViewById<TextView>(R.id.tvScale).text.toString())
        // Every bar scales against day 4's height: day 0 gets 120/240 of it and day 2 gets 60/240.
        assertEquals(listOf(120, 0, 60, 0, 240, 0, 0).map { it * bars(a)[4] / 240 }, bars(a))
        // tvMonth shows one month name, or two joined by "/" and a line break when the week spans
        // two months.
        assertEquals(listOf(f("MMM", weekStart), f("MMM", day(6))).distinct().joinToString("/\n"), a.tvMonth.text.toString())
        // The range takes its month and year from the week's last day.
        assertEquals("${f("d", weekStart)}-${f("d", day(6))} ${f("MMM", day(6))} ${f("yyyy", day(6))}", a.tvDate.text.toString())
        val today = "\n" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Each day label ends with a line break and its day of month. Only today's label is black,
        // and the rest use black_50.
        for (label in a.mTvDate.map { it as TextView }) {
            assertEquals(ContextCompat.getColor(a, if (label.text.endsWith(today)) R.color.black else R.color.black_50), label.currentTextColor)
        }

        val rv = a.rvEarningsOrder
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i) as EarningAdapter.ViewHolder
        // first, middle and last of the linked group, then a task on its own
        assertEquals(listOf(View.VISIBLE to View.GONE, View.VISIBLE to View.VISIBLE, View.GONE to View.VISIBLE, View.GONE to View.GONE),
            (0..3).map { row(it).vVerticalSeparator.visibility to row(it).vSeparatorAboveimgDot.visibility })
        // Row 1 is task 12, whose earning of 50 shows with two decimals.
        assertEquals("50.00", row(1).tvMoneyEarned.text.toString())

        // Tapping the row opens EarningDetailsActivity with that task's id and earning.
        row(1).rlTask.performClick()
        val details = follow(a, EarningDetailsActivity::class.java)
        assertEquals(listOf("ID 12", "50.00"), listOf(R.id.tvTaskId, R.id.tvMoneyEarned).map { details.findViewById<TextView>(it).text.toString() })

        // the first page fills the screen, so a scroll down asks for the next
        assertTrue(rv.canScrollVertically(1))
        rv.scrollBy(0, 5000)
        // The second page adds the last two tasks, so 24 becomes the 13th entry, and the offset
        // ends at -1.
        waitUntil { a.weekTasks.size == 14 && a.offset == -1 }
        assertEquals("24", a.weekTasks[12].job_id)
    }

    @Test
    fun weekWithoutEarningsShowsNoOrders() {
        // A status-8 task and a task on the day before the week both count for nothing, so the
        // total is zero, every bar is flat and the order list is hidden.
        task(21, 1, 70, status = 8)
        task(22, -1, 70)
        val a = openEarnings()
        waitUntil { a.llNoOrders.visibility == View.VISIBLE }
        assertEquals("0.00", a.tvEarnings.text.toString())
        assertEquals(List(7) { 0 }, bars(a))
        assertEquals(View.GONE, a.llOrders.visibility)
    }

    @Test
    fun refusedRequestShowsNoOrdersAndLetsTouchesThrough() {
        // With get_earnings refused, the screen ends in the empty state with its progress view
        // hidden and FLAG_NOT_TOUCHABLE cleared from the window.
        refuse("get_earnings")
        val a = openEarnings()
        waitUntil { a.llNoOrders.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.llProgress2.visibility)
        assertEquals(0, a.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
