/*
 * Opens a task from the home list and checks how the three custom fields of TaskDetailsActivity (a
 * mandatory checkbox, a conditional and an audio note) write their values into the server's task
 * record. It also covers a refused change, an offline change and a removed job, then the task
 * download and the notice for a task that cannot be edited yet. The task is dated with today's
 * date and is found in the home list by its customer name. The field helpers read each row's icon:
 * stored reads one field's fleet_data from the server under a lock, and settled takes a visible
 * icon as the end of a change. Tests wait on both before comparing the icon's drawable tag.
 */
package com.obvalin

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.appdata.AppManager
import com.obvalin.database.RealmOperations
import com.obvalin.model.Task
import com.obvalin.services.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TaskDetailsTest : ServerTest() {
    /**
     * The conditional starts as "false", so one click is expected to store "true". Labels use
     * underscores here but are shown with spaces.
     */
    private val task = """{"fleet_id":"1","job_id":"801","job_type":1,"job_status":1,"job_time":"${LocalDate.now()} 15:00:00",
        "customerName":"Fay Ford","jobAddress":"9 Elm Row","fields":{"custom_field":[
        {"label":"Parcel_sealed","data_type":"checkbox","data":"","app_side":3,"isMandatory":true},
        {"label":"Gate_open","data_type":"conditional","data":"false","app_side":3},
        {"label":"Voice_note","data_type":"audio","data":"","app_side":3}]}}"""

    @Before
    fun addTask() {
        add("tasks", task)
        signedIn("token-home")
    }

    /** Starts the app and opens the task from the home list as the agent does. */
    private fun open(): TaskDetailsActivity {
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.rvTasks)
        var row: View? = null
        waitUntil {
            // The list is measured and laid out on every poll, because without a layout pass the
            // RecyclerView has no child views to search.
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).any { t -> "Fay Ford" in t } }
            row != null
        }
        row!!.findViewById<View>(R.id.rlTask).performClick()
        return follow(home, TaskDetailsActivity::class.java)
    }

    private fun field(a: TaskDetailsActivity, i: Int) = a.findViewById<ViewGroup>(R.id.llCustomFields).getChildAt(i)
    private fun icon(a: TaskDetailsActivity, i: Int) = field(a, i).findViewById<ImageView>(R.id.ivCustomFieldIcon)
    private fun settled(a: TaskDetailsActivity, i: Int) = icon(a, i).visibility == View.VISIBLE

    /**
     * Reads under the lock on `server`, as the removal test does when it changes the task list.
     * first throws if the label is missing, while a field with no fleet_data yields null.
     */
    private fun stored(label: String): String? = synchronized(server) {
        server.list("tasks").map { it.asJsonObject }.firstOrNull { it["job_id"].asString == "801" }
            ?.getAsJsonObject("fields")?.getAsJsonArray("custom_field")?.map { it as JsonObject }
            ?.first { it["label"].asString == label }?.get("fleet_data")?.asString
    }

    @Test
    fun tickingCheckboxAndConditionalStoresThemOnTheServer() {
        val details = open()
        assertTrue(shown(details).containsAll(listOf("Parcel sealed", "Gate open", "Voice note")))
        val required = field(details, 0).findViewById<View>(R.id.tvRequired)
        // The required marker shows until the mandatory checkbox is ticked; ticking then stores
        // "true" and sets the curved_bg_button icon.
        assertEquals(View.VISIBLE, required.visibility)
        field(details, 0).performClick()
        waitUntil { stored("Parcel_sealed") == "true" && settled(details, 0) }
        assertEquals(R.drawable.curved_bg_button, icon(details, 0).tag)
        assertEquals(View.GONE, required.visibility)

        field(details, 1).performClick()
        waitUntil { stored("Gate_open") == "true" && settled(details, 1) }
        assertEquals(R.drawable.curved_bg_button, icon(details, 1).tag)
    }

    @Test
    fun refusedChangeRevertsTheIcon() {
        val details = open()
        // With update_task_detail refused, the icon switches at once, then goes back to
        // custom_field_text_icon, and nothing is stored.
        refuse("update_task_detail")
        field(details, 0).performClick()
        assertEquals(R.drawable.curved_bg_button, icon(details, 0).tag)
        waitUntil { settled(details, 0) }
        assertEquals(R.drawable.custom_field_text_icon, icon(details, 0).tag)
        assertNull(stored("Parcel_sealed"))
    }

    @Test
    fun offlineChangeWithCachingIsKeptAndSentOnSync() {
        val details = open()
        // Offline, the tick stays on the device and is not sent; it only reaches the server when
        // syncPendingTask runs after going back online.
        online(false)
        field(details, 0).performClick()
        waitUntil { settled(details, 0) }
        assertEquals(R.drawable.curved_bg_button, icon(details, 0).tag)
        assertNull(stored("Parcel_sealed"))

        online(true)
        RealmOperations.syncPendingTask(details, false, "")
        waitUntil { stored("Parcel_sealed") == "true" }
    }

    private fun record(details: TaskDetailsActivity): File {
        // Recording needs RECORD_AUDIO granted on the application.
        shadowOf(app as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val button = field(details, 2).findViewById<View>(R.id.btnAudio)
        button.performClick()
        // The first click must have created exactly one .m4a file in filesDir; single() fails the
        // test otherwise. The text "voice" is written in so the upload carries known content.
        val file = details.filesDir.listFiles { f -> f.name.endsWith(".m4a") }!!.single()
        file.writeText("voice")
        button.performClick()
        // The second click stops recording, and the button stays disabled until the upload ends.
        assertTrue(!button.isEnabled)
        return file
    }

    @Test
    fun recordedAudioIsUploadedItsUrlStoredAndItPlays() {
        val details = open()
        val file = record(details)
        waitUntil { stored("Voice_note") != null && settled(details, 2) }
        val url = stored("Voice_note")!!
        // The stored value is a URL under files/task_audio/ on the server, and the file saved
        // there holds the same "voice" bytes.
        assertTrue(url, url.startsWith(server.url() + "files/task_audio/"))
        assertEquals("voice", String(server.files[url.substringAfter("files/")]!!))
        assertTrue(field(details, 2).findViewById<View>(R.id.btnAudio).isEnabled)

        // ShadowMediaPlayer needs media info for the file's path before it can play it; here the
        // duration is 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        icon(details, 2).performClick()
        waitUntil { icon(details, 2).tag == R.drawable.ic_no_tasks_background && settled(details, 2) }
    }

    @Test
    fun audioOnARemovedJobGivesUpAndReportsTaskDeleted() {
        val details = open()
        // The last task entry is removed under the server lock, so the upload that follows finds
        // the job gone.
        synchronized(server) { server.list("tasks").remove(server.list("tasks").last()) }
        record(details)
        waitUntil { details.isFinishing }
        // Giving up re-enables the record button, finishes the screen and shows the deletion
        // toast.
        assertTrue(field(details, 2).findViewById<View>(R.id.btnAudio).isEnabled)
        assertEquals("This task has been deleted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadFetchesTheTaskFileIntoTheAppFiles() {
        val details = open()
        details.findViewById<View>(R.id.btnDownload).performClick()
        var started: Intent? = null
        // The download starts a service, which Robolectric only records. The test takes that
        // intent and runs the service itself with the same intent.
        waitUntil { started = shadowOf(app as Application).nextStartedService; started != null }
        waitUntil { shown(details).contains(app.getString(R.string.failed_to_delete)) }
        Robolectric.buildService(DownloadService::class.java, started).create().startCommand(0, 1)
        // The file name uses job id 801 twice. The wait for a closing "}" keeps the parse below
        // from reading a half-written file.
        val file = File(app.filesDir, "downloads/801_801.json")
        waitUntil { file.exists() && file.readText().endsWith("}") }
        assertEquals("Fay Ford", JsonParser.parseString(file.readText()).asJsonObject["customerName"].asString)
    }

    @Test
    fun taskNotYetEditableShowsTheNoticeOnce() {
        AppManager.getInstance().currentTask = Gson().fromJson(task, Task::class.java)
        // is_task_editable false is what makes the details screen show its snackbar notice.
        val intent = Intent(app, TaskDetailsActivity::class.java).putExtra("job_id", "801").putExtra("is_task_editable", false)
        val details = Robolectric.buildActivity(TaskDetailsActivity::class.java, intent).setup().get()
        waitUntil { details.snackbar?.isShown == true }
        val shown = details.snackbar
        // Posting ShowSnackRunnable a second time must leave the same snackbar in place, not open
        // a new one.
        details.snackbarParent.post(com.obvalin.activities.ShowSnackRunnable(details))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(shown, details.snackbar)
    }
}
