/*
 * Exercises the new-task request screen, opened from the home screen's count, against the request
 * groups held in the server's "new_tasks" list. Helpers wait for a row count with its last row
 * bound, count the requests of a group left on the server, and list the ids of tasks starting with
 * 7 at a given status. They also advance the main looper's clock so countdowns run. Tests accept,
 * decline, acknowledge and time out requests, then check the server's lists.
 */
package com.obvalin

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.activities.NewTaskActivity
import com.obvalin.database.RealmOperations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class NewTaskTest : ServerTest() {

    /** Signs in as the home agent and taps the home screen's new-task count. */
    private fun open(): NewTaskActivity {
        val home = home("token-home")
        click(home, R.id.tvNewTaskCount)
        return follow(home, NewTaskActivity::class.java)
    }

    private fun list(a: NewTaskActivity) = a.findViewById<RecyclerView>(R.id.rvNewTasks)

    private fun waitForRows(a: NewTaskActivity, n: Int) {
        // The item count alone is not enough: the last row must also be bound before rows are
        // read.
        waitUntil { list(a).adapter!!.itemCount == n && list(a).findViewHolderForAdapterPosition(n - 1) != null }
        // Runs what is already posted without moving the clock.
        idle(0)
    }

    private fun row(a: NewTaskActivity, i: Int): View = list(a).findViewHolderForAdapterPosition(i)!!.itemView

    private fun requests(group: String) = server.list("new_tasks").count { it.asJsonObject["group"].asString == group }

    private fun dayTasks(status: Int) = server.list("tasks").map { it.asJsonObject }
        .filter { it["job_id"].asString.startsWith("7") && it["job_status"].asInt == status }.map { it["job_id"].asString }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun requestsShowCountDownAndAreAcceptedOrDeclined() {
        val a = open()
        waitForRows(a, 5)
        val rows = texts(list(a))
        assertEquals(app.getString(R.string.just_now), rows[0])
        assertTrue(rows.contains(app.getString(R.string.earlier_today)))
        assertTrue(rows[1], rows[1].endsWith(app.getString(R.string.pickup) + " - 721"))
        assertEquals("Gus Grant, 3 Quay Road", rows[2])
        assertTrue(rows.containsAll(listOf("Name: Hana", app.getString(R.string.description) + ": Fragile", "Accept", "Decline")))
        val timer = row(a, 2).findViewById<TextView>(R.id.tvTimer)
        val first = timer.text.toString()
        // The countdown starts between 01:20 and 01:30. The text keeps its mm:ss form, so a plain
        // string comparison after three seconds shows that it went down.
        assertTrue(first, first.matches(Regex("01:(2\\d|30)")))
        idle(3)
        assertTrue(timer.text.toString() < first)
        assertEquals(View.GONE, row(a, 1).findViewById<View>(R.id.llBottomButtons).visibility)

        // Accepting group n2's request leaves two rows, removes n2 from the server and sets tasks
        // 721 and 722 to status 1.
        row(a, 2).findViewById<View>(R.id.llAccept).performClick()
        waitForRows(a, 2)
        assertEquals(0, requests("n2"))
        assertEquals(listOf("721", "722"), dayTasks(1))
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("home_refresh_new_task_on_change_status", false))

        row(a, 1).findViewById<View>(R.id.llDecline).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Confirming the decline with no reason keeps the dialog open and leaves the request on
        // the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1)
        assertTrue(dialog.isShowing)
        assertEquals(1, requests("n1"))
        (shadowOf(dialog).view as EditText).setText("Too far away")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { a.isFinishing }
        assertEquals(0, requests("n1"))
        assertEquals("Too far away", server.list("declined")[0].asJsonObject["reason"].asString)
        assertTrue(dayTasks(6).isEmpty())
    }

    @Test
    fun withdrawnRequestAnswersTaskDeletedAndTheListRefreshes() {
        // A copy of the first request as group n3 with accept_button "0" is shown with Acknowledge
        // and no Decline. It is removed from the server before the tap, and the screen answers
        // with a refreshed list and the no-longer-available message.
        val ack = server.list("new_tasks")[0].asJsonObject.deepCopy()
        ack.addProperty("group", "n3"); ack.addProperty("parentJobID", 703); ack.addProperty("accept_button", "0")
        server.list("new_tasks").add(ack)
        val a = open()
        waitForRows(a, 6)
        val rows = texts(row(a, 1))
        assertTrue(rows.contains("Acknowledge"))
        assertFalse(rows.contains("Decline"))
        server.list("new_tasks").remove(ack)
        row(a, 1).findViewById<View>(R.id.llAccept).performClick()
        waitForRows(a, 5)
        waitUntil { shown(a).contains("This task is no longer available") }
    }

    @Test
    fun requestWhoseTimeRunsOutIsFetchedAgainAndGone() {
        // With group n1 gone and two seconds left on each remaining request, the three rows run
        // out, the screen finishes and the server has no requests left.
        server.list("new_tasks").asList().removeIf { it.asJsonObject["group"].asString == "n1" }
        server.list("new_tasks").forEach { it.asJsonObject.addProperty("time_left_in_seconds", 2) }
        val a = open()
        waitForRows(a, 3)
        waitUntil { a.isFinishing }
        assertEquals(0, server.list("new_tasks").size())
    }

    @Test
    fun cachedChangesAreSyncedBeforeTheNextIsSent() {
        // A status change is queued in Realm before the screen opens. The wait needs the queue
        // empty and groups n1 and n2 gone before tasks 711, 721 and 722 are checked at status 1.
        RealmOperations.addPending(app, RealmOperations.CHANGE_JOB_STATUS, mapOf("job_id" to "701", "job_status" to "1"))
        val a = open()
        waitForRows(a, 5)
        row(a, 2).findViewById<View>(R.id.llAccept).performClick()
        waitUntil { !RealmOperations.isPending(app) && requests("n1") == 0 && requests("n2") == 0 }
        assertEquals(listOf("711", "721", "722"), dayTasks(1).sorted())
    }
}
