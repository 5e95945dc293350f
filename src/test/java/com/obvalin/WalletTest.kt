/*
 * Robolectric tests of the agent wallet screen against the stub server that ServerTest provides.
 * Each test opens AgentWalletActivity from the home screen's wallet menu entry, then polls with
 * waitUntil until a reply has reached the views before it asserts. Records given to add before a
 * fetch appear in that fetch's reply, and refuse makes the named call fail. Together these cover
 * pull-to-refresh, calendar paging with a stale reply, search and the error views.
 */
package com.obvalin

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvalin.activities.AgentWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WalletTest : ServerTest() {

    private fun openWallet() = fromMenu(home("token-home"), R.id.menuWallet, AgentWalletActivity::class.java)

    /**
     * Rows as their toString text, taken from the adapter behind the given AdapterView; an empty
     * adapter gives an empty list.
     */
    private fun items(a: AgentWalletActivity, id: Int) =
        a.findViewById<AdapterView<*>>(id).adapter.let { ad -> (0 until ad.count).map { ad.getItem(it).toString() } }

    @Test
    fun walletShowsTheStoredEntriesAndPullToRefreshFetchesAgain() {
        val wallet = openWallet()
        val balance = wallet.findViewById<TextView>(R.id.tvBalance)
        waitUntil { balance.text.isNotEmpty() }
        assertEquals("$30.0", balance.text.toString())
        // Rows join description, amount and date with two spaces, so cutting at the first double
        // space leaves the description.
        assertEquals(listOf("Delivery payout", "Weekly bonus"), items(wallet, R.id.lvTransactions).map { it.substringBefore("  ") })

        add("wallet", """{"fleet_id": "1", "description": "Tip", "amount": 2, "date": "2030-01-02", "currency": "$"}""")
        val swipe = wallet.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener and calls onRefresh as a finished pull would.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { items(wallet, R.id.lvTransactions).size == 3 }
        // The 2 from the new Tip entry lifts 30.0 to 32.0, so the balance also comes from the
        // refreshed reply.
        assertEquals("$32.0", balance.text.toString())
        assertEquals("Tip  2.0  2030-01-02", items(wallet, R.id.lvTransactions)[2])
    }

    @Test
    fun calendarOpensOnTheMonthAndShowsEachDaysTasksThenCloses() {
        val next = LocalDate.now().plusMonths(1)
        // Job 701 falls on day 3, and jobs 702 and 703 both fall on day 17, so day 17's cell must
        // count 2.
        for ((id, day) in listOf(701 to 3, 702 to 17, 703 to 17)) {
            add("tasks", """{"fleet_id": "1", "job_id": "$id", "job_time": "${next.withDayOfMonth(day)} 09:00:00"}""")
        }
        val wallet = openWallet()
        click(wallet, R.id.btnCalendar)
        waitUntil { wallet.progressBar.visibility == View.GONE }
        assertEquals(View.VISIBLE, wallet.calendarView.visibility)
        click(wallet, R.id.btnNextMonth)
        waitUntil { wallet.progressBar.visibility == View.GONE }
        val cells = items(wallet, R.id.gvCalendar)
        // Blank cells before day 1 have empty text, so the non-empty cells are exactly the month's
        // days.
        assertEquals(next.lengthOfMonth(), cells.count { it.isNotEmpty() })
        assertEquals(listOf("3\n1", "17\n2"), cells.filter { "\n" in it })
        // dayOfWeek.value % 7 turns Monday to Saturday into 1 to 6 and Sunday into 0, which is the
        // number of blank cells before day 1 in a Sunday-first grid. Day 3 sits two cells past
        // that, so it is at index 5 for a month that starts on a Wednesday.
        assertEquals("3\n1", cells[next.withDayOfMonth(1).dayOfWeek.value % 7 + 2])

        click(wallet, R.id.calendarContainer)
        waitUntil { wallet.calendarContainer.visibility == View.GONE }
    }

    @Test
    fun replyForAMonthNoLongerShownIsDroppedAndAFailedMonthShowsTheLoadError() {
        val last = LocalDate.now().minusMonths(1)
        add("tasks", """{"fleet_id": "1", "job_id": "704", "job_time": "${last.withDayOfMonth(5)} 09:00:00"}""")
        val wallet = openWallet()
        waitUntil { items(wallet, R.id.lvTransactions).size == 2 }
        click(wallet, R.id.btnCalendar)
        waitUntil { wallet.progressBar.visibility == View.GONE }
        click(wallet, R.id.btnPrevMonth)
        // Last month's reply arrives and waits on the (not idled) main looper while the page moves back.
        Thread.sleep(1000)
        refuse("get_month_tasks")
        // Back on the current month, last month's reply no longer matches the page and must be
        // dropped, while this month's own request fails.
        click(wallet, R.id.btnNextMonth)
        waitUntil { wallet.findViewById<View>(R.id.tvLoadError).visibility == View.VISIBLE }
        assertEquals(View.GONE, wallet.progressBar.visibility)
        // No cell carries a count, so day 5 from the dropped reply never reached the grid.
        assertEquals(emptyList<String>(), items(wallet, R.id.gvCalendar).filter { "\n" in it })
    }

    @Test
    fun searchShowsMatchesWhileThereIsTextAndClearingResetsIt() {
        val wallet = openWallet()
        waitUntil { items(wallet, R.id.lvTransactions).size == 2 }
        click(wallet, R.id.btnFilter)
        waitUntil { wallet.filterLayout.visibility == View.VISIBLE }
        wallet.searchEditText.setText("bonus")
        assertEquals(View.VISIBLE, wallet.clearButton.visibility)
        assertEquals(View.VISIBLE, wallet.searchResults.visibility)
        assertEquals(1, items(wallet, R.id.searchResults).size)

        click(wallet, R.id.clearButton)
        assertEquals(View.GONE, wallet.searchResults.visibility)
        assertEquals(View.GONE, wallet.clearButton.visibility)
        assertEquals(0, items(wallet, R.id.searchResults).size)

        wallet.searchEditText.setText("payout")
        click(wallet, R.id.btnFilter)
        waitUntil { wallet.filterLayout.visibility == View.GONE }
        assertEquals("", wallet.searchEditText.text.toString())
        assertEquals(View.GONE, wallet.searchResults.visibility)
    }

    @Test
    fun failedWalletFetchShowsTheErrorView() {
        refuse("get_wallet")
        val wallet = openWallet()
        waitUntil { wallet.errorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, wallet.contentView.visibility)
    }
}
