/*
 * Robolectric tests for the home task list and the screens it leads to, run against the ServerTest
 * server's seeded tasks for "token-home", which list as 501, 502 and 503. controller launches with
 * that token and returns the controller of the started HomeActivity, so a test can change server
 * data and then pause and resume the screen to reload. rows waits for an exact row count, tap
 * calls allowTap and then clicks a row's rlTask, and line joins the texts shown on a screen with
 * "|". The tests cover ordering, pickup before delivery, the new task badge, refusals, the duty
 * check for taxi tasks, routes, related tasks and the invoice screens.
 */
package com.obvalin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.activities.InvoiceWebView
import com.obvalin.activities.NewTaskActivity
import com.obvalin.activities.RelatedTaskActivity
import com.obvalin.activities.RideCompletedWebView
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.activities.TaxiActivity
import com.obvalin.model.Extras
import com.obvalin.model.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : ServerTest() {

    private fun controller() = started(launch("token-home"), HomeActivity::class.java)

    /** The list once it holds [count] rows. */
    private fun rows(a: Activity, count: Int): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.rvTasks)
        // The list fills in later, so the wait ends only when the adapter holds exactly the
        // expected count.
        waitUntil { list.adapter!!.itemCount == count }
        return list
    }

    private fun tap(list: RecyclerView, i: Int) {
        allowTap()
        row(list, i).findViewById<View>(R.id.rlTask).performClick()
    }

    private fun line(a: Activity) = shown(a).joinToString("|")

    /**
     * This reads the server's live JSON object for a task, so changing it alters what the next
     * reload returns.
     */
    private fun task(id: String) = server.list("tasks").map { it.asJsonObject }.first { it["job_id"].asString == id }

    @Test
    fun homeListsTheDayAndOpensTheDeliveryOnceItsPickupIsDone() {
        val home = controller()
        var list = rows(home.get(), 3)
        val shownRows = (0..2).map { texts(row(list, it)).joinToString("|") }
        // Each row's text ends with "- id", so the three characters after the last "- " give the
        // order 501, 502, 503.
        assertEquals(listOf("501", "502", "503"), shownRows.map { it.substringAfterLast("- ").take(3) })
        assertTrue(shownRows[0], shownRows[0].contains("Pickup  Accepted - 501|Bea Baker, 12 Mill Road"))
        // Delivery 502 starts disabled while its pickup 501 is unfinished, and row 2 is enabled.
        assertFalse(row(list, 1).findViewById<View>(R.id.rlTask).isEnabled)
        assertTrue(row(list, 2).findViewById<View>(R.id.rlTask).isEnabled)

        // Setting 501 to status 7 on the server and reloading shows it as Successful and enables
        // 502.
        task("501").addProperty("job_status", 7)
        home.pause().resume()
        waitUntil { texts(row(rows(home.get(), 3), 0)).any { it.contains("Successful") } }
        list = rows(home.get(), 3)
        assertTrue(row(list, 1).findViewById<View>(R.id.rlTask).isEnabled)
        tap(list, 1)
        // The details screen gets job_id 502 in its intent and shows the delivery header with
        // customer and address.
        val details = started(home.get(), TaskDetailsActivity::class.java)
        assertEquals("502", details.intent.getStringExtra("job_id"))
        assertTrue(line(details.get()), line(details.get()).contains("Delivery  Accepted - 502|Carl Cole, 4 Harbour Street"))
    }

    @Test
    fun newTaskCountFollowsTheServerAndOpensNewTasks() {
        // Removing the seeded new tasks makes the badge start hidden.
        server.db.remove("new_tasks")
        val home = controller()
        val count = home.get().findViewById<TextView>(R.id.tvNewTaskCount)
        rows(home.get(), 3)
        assertFalse(count.isShown)
        // Two new tasks are added with fleet ids 1 and 2, yet after reloading the badge shows 1.
        add("new_tasks", """{"fleet_id": "1", "group": "n1", "job_id": "701", "job_type": 0, "job_time": "TODAY 16:00:00"}""")
        add("new_tasks", """{"fleet_id": "2", "group": "n2", "job_id": "702", "job_type": 0, "job_time": "TODAY 16:00:00"}""")
        home.pause().resume()
        waitUntil { count.visibility == View.VISIBLE }
        assertEquals("1", count.text.toString())
        // Tapping the badge starts NewTaskActivity.
        count.performClick()
        assertEquals(NewTaskActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedRefreshKeepsTheListAndSaysCanceled() {
        val home = controller()
        rows(home.get(), 3)
        // With view_task_via_date refused, reloading shows the refusal and "Canceled" run together
        // in one text, and the three rows stay.
        refuse("view_task_via_date")
        home.pause().resume()
        waitUntil { line(home.get()).contains("Refused by the serverCanceled") }
        assertEquals(3, rows(home.get(), 3).adapter!!.itemCount)
    }

    @Test
    fun taskWithoutFieldsOnlySaysSo() {
        val home = controller()
        // Row 2 is task 503, and tapping it only shows the insufficient data message and starts
        // nothing.
        tap(rows(home.get(), 3), 2)
        waitUntil { line(home.get()).contains("This task has insufficient data") }
        assertNull(shadowOf(home.get()).nextStartedActivity)
    }

    @Test
    fun openTaxiTaskNeedsTheAgentOnDuty() {
        // Task 504 at 15:00 lists after the seeded tasks as row 3, and with vertical 1 it leads to
        // TaxiActivity.
        add("tasks", """{"fleet_id": "1", "job_id": "504", "job_type": 0, "job_status": 1, "vertical": 1, "job_time": "TODAY 15:00:00",
            "customerName": "Fay Fox", "jobAddress": "9 Quay", "fields": {"custom_field": []}}""")
        val home = controller()
        val duty = app.getSharedPreferences("app_data", Context.MODE_PRIVATE)
        // commit writes synchronously, so the duty flag is in place before the tap. With false the
        // tap shows the switch to on duty message and starts nothing, and with true it opens
        // TaxiActivity.
        duty.edit().putBoolean("fleet_status", false).commit()
        tap(rows(home.get(), 4), 3)
        waitUntil { line(home.get()).contains(app.getString(R.string.switch_to_on_duty)) }
        assertNull(shadowOf(home.get()).nextStartedActivity)
        duty.edit().putBoolean("fleet_status", true).commit()
        tap(rows(home.get(), 4), 3)
        val taxi = follow(home.get(), TaxiActivity::class.java)
        assertTrue(line(taxi), line(taxi).contains("Fay Fox, 9 Quay"))
    }

    @Test
    fun routedTasksShowTheirRoute() {
        // The 07:00 task with route_id R7 lists first and shows "Route R7". Row 1, the seeded 501,
        // hides the route label.
        add("tasks", """{"fleet_id": "1", "route_id": "R7", "job_id": "505", "job_type": 1, "job_status": 1, "job_time": "TODAY 07:00:00"}""")
        val list = rows(home("token-home"), 4)
        assertEquals("Route R7", row(list, 0).findViewById<TextView>(R.id.tvRoutedTask).text.toString())
        assertFalse(row(list, 1).findViewById<TextView>(R.id.tvRoutedTask).isShown)
    }

    @Test
    fun relatedTasksListInOrderAndOpenDetails() {
        val home = home("token-home")
        rows(home, 3)
        // A Task carrying only job_id 501 is enough for getParentTaskList to return its group of
        // two, which is passed as a parcelable list under Task's class name.
        val group = home.getParentTaskList(Task().apply { job_id = "501" })
        val related = Robolectric.buildActivity(RelatedTaskActivity::class.java,
            Intent(app, RelatedTaskActivity::class.java).putParcelableArrayListExtra(Task::class.java.name, group)).setup().get()
        val list = rows(related, 2)
        // The first related row's pickup dot uses the black_color_oval drawable.
        assertEquals(R.drawable.black_color_oval, shadowOf(row(list, 0).findViewById<View>(R.id.imgDotPickup).background).createdFromResId)
        tap(list, 0)
        val details = started(related, TaskDetailsActivity::class.java)
        assertEquals("501", details.intent.getStringExtra("job_id"))
    }

    @Test
    fun invoiceBackReturnsOkAndRideCompletedBackGoesHome() {
        controller()
        // Both web screens take the invoice HTML inside an Extras object under its class name.
        val extras = Intent().putExtra(Extras::class.java.name, Extras().apply { invoice_html = "<p>Total 12</p>" })
        val invoice = Robolectric.buildActivity(InvoiceWebView::class.java, extras).setup().get()
        // Back on the invoice screen sets RESULT_OK.
        invoice.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).resultCode)
        val ride = Robolectric.buildActivity(RideCompletedWebView::class.java, extras).setup().get()
        assertEquals("<p>Total 12</p>", shadowOf(ride.findViewById<android.webkit.WebView>(R.id.webViewInvoice)).lastLoadDataWithBaseURL.data)
        // Back on the ride-completed screen starts HomeActivity, which loads its three rows, and
        // finishes the ride screen.
        ride.onBackPressed()
        rows(follow(ride, HomeActivity::class.java), 3)
        assertTrue(ride.isFinishing)
    }
}
