/*
 * Exercises the table custom field screen (SubTaskActivity), the map address picker (GetAddress)
 * and PlaceSearchActivity, checking what the server stores in the field's fleet_data. Each test
 * starts from one task whose only custom field is a table with a mandatory "Item" column and a
 * "location" column, holding two identical rows. tableTask builds it before each test, together
 * with a signed-in agent and cached fleet info. Tests either open the table through
 * TaskDetailsActivity or build SubTaskActivity directly with the field and the task as extras.
 * Editing starts with a click on llBottomButtonsDelivery, and llKeyValueD submits; savedRows stays
 * null until the server holds fleet_data, which is how a test shows that nothing was sent.
 */
package com.obvalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvalin.activities.SubTaskActivity
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.activities.addNewTask.GetAddress
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.model.CustomField
import com.obvalin.model.FleetInfo
import com.obvalin.model.Task
import com.obvalin.utility.placeapi.PlaceSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TableAndPlacesTest : ServerTest() {
    /**
     * openTable and savedRows both read this object, and the unreadable-table test changes its
     * data before opening, so a change made here shows up in both.
     */
    private lateinit var task: JsonObject

    @Before
    fun tableTask() {
        val head = """[{"label":"Item","mandatory":true,"editable":true},{"label":"location","editable":true}]"""
        // The location cell's value is itself a JSON string (add, lat, lng) escaped inside the
        // row, with an empty address, so that the map must resolve one from the coordinates.
        val row = """[{"head":"Item","val":"Box"},{"head":"location","val":"{\"add\":\"\",\"lat\":\"51.5097\",\"lng\":\"-0.1525\"}"}]"""
        val field = JsonObject().apply {
            addProperty("label", "Stops"); addProperty("data_type", "table"); addProperty("app_side", 3)
            // The body repeats the same row twice, so the second row can be checked unchanged
            // after the first is edited.
            addProperty("data", """{"head":$head,"body":[$row,$row]}""")
        }
        task = add("tasks", """{"fleet_id":"1","job_id":"701","job_type":1,"job_status":1,"job_time":"2030-01-01 15:00:00",
            "customerName":"Fay Field","jobAddress":"9 Quay Road","fields":{"custom_field":[$field]}}""")
        signedIn("token-home")
        // The device caches the "token-home" agent's fleet info; the map-key test later replaces
        // it with an empty FleetInfo.
        Dependencies.saveFleetInfo(app, Gson().fromJson(server.agentByToken("token-home").get("fleet_info"), FleetInfo::class.java))
    }

    /**
     * fleet_data is a JSON string, so it is parsed and only body is kept, and a missing fleet_data
     * gives null. For example, after row 0's Item is edited to "Crate", savedRows()!![0][0]["val"]
     * is "Crate" and [1][0]["val"] is still "Box".
     */
    private fun savedRows() = task["fields"].asJsonObject["custom_field"].asJsonArray[0].asJsonObject["fleet_data"]
        ?.let { JsonParser.parseString(it.asString).asJsonObject["body"].asJsonArray }

    /** Opens the table as its caller does ([editTask]: within a task being edited), recreated first when [recreate]. */
    private fun openTable(editTask: Boolean = false, recreate: Boolean = false): SubTaskActivity {
        val field = Gson().fromJson(task, Task::class.java).fields.custom_field[0]
        // Both extras are keyed by the class name of what they carry, and each is a fresh Gson
        // conversion of the current task JSON.
        val intent = Intent().putExtra(CustomField::class.java.name, field).putExtra(Task::class.java.name, Gson().fromJson(task, Task::class.java))
        val table = Robolectric.buildActivity(SubTaskActivity::class.java, intent.putExtra("is_edit_task", editTask)).setup()
        // recreate() destroys and rebuilds the activity after setup, so the test sees whatever
        // state survives that.
        return (if (recreate) table.recreate() else table).get()
    }

    /**
     * Cell i of row r in the rlRingtone list; for example, cell(a, 1, 1) is the location cell of
     * the second row.
     */
    private fun cell(a: Activity, r: Int, i: Int): EditText =
        (row(a.findViewById(R.id.rlRingtone), r) as ViewGroup).getChildAt(i).findViewById(R.id.etValue)

    /** Lets pauses run out and any request that was sent reach the stand-in. */
    private fun settle() {
        // Idling the main looper runs delayed main-thread work up to one second ahead; the sleep
        // leaves time for work running off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        Thread.sleep(300)
    }

    @Test
    fun tableCellIsEditedFromTaskDetailsAndSavedOnTheStandIn() {
        // The task is put on AppManager before the activity is built, because the intent carries
        // only the job id.
        AppManager.getInstance().currentTask = Gson().fromJson(task, Task::class.java)
        val details = Robolectric.buildActivity(TaskDetailsActivity::class.java, Intent().putExtra("job_id", "701")).setup().get()
        details.findViewById<LinearLayout>(R.id.llCustomFields).getChildAt(0).performClick()
        val table = follow(details, SubTaskActivity::class.java)
        assertEquals("Box", cell(table, 0, 0).text.toString())
        click(table, R.id.llBottomButtonsDelivery)
        cell(table, 0, 0).setText("Crate")
        click(table, R.id.llKeyValueD)
        waitUntil { savedRows()?.get(0)?.asJsonArray?.get(0)?.asJsonObject?.get("val")?.asString == "Crate" }
        // Back is pressed again on each poll until the table reports that it is finishing.
        waitUntil { table.onBackPressed(); table.isFinishing }
        back(table, details)
        // After returning, the details screen's task in memory holds the edited cell as well, and
        // the server's second row is still "Box".
        assertTrue(details.task.fields.custom_field[0].fleet_data.contains("Crate"))
        assertEquals("Box", savedRows()!![1].asJsonArray[0].asJsonObject["val"].asString)
    }

    @Test
    fun emptyMandatoryCellIsRefusedAndNothingIsSentUntilTheEditIsCancelled() {
        val table = openTable()
        click(table, R.id.llBottomButtonsDelivery)
        // Clearing Item in the second row breaks the mandatory column. The refusal keeps the
        // submit button visible, and nothing reaches the server even after settling.
        cell(table, 1, 0).setText("")
        click(table, R.id.llKeyValueD)
        assertTrue(shows(table, app.getString(R.string.password_not_match)))
        assertEquals(View.VISIBLE, table.findViewById<View>(R.id.llKeyValueD).visibility)
        settle()
        assertNull(savedRows())
        // Leaving edit mode through listMode drops the pending change, so the next edit starts
        // from "Box" again and submitting sends the unchanged table.
        click(table, R.id.listMode)
        click(table, R.id.llBottomButtonsDelivery)
        assertEquals("Box", cell(table, 1, 0).text.toString())
        click(table, R.id.llKeyValueD)
        waitUntil { savedRows() != null }
        assertEquals("Box", savedRows()!![1].asJsonArray[0].asJsonObject["val"].asString)
    }

    @Test
    fun editTaskTableRecreatedStillHandsTheFieldBack() {
        val table = openTable(editTask = true, recreate = true)
        click(table, R.id.llBottomButtonsDelivery)
        cell(table, 0, 0).setText("Crate")
        click(table, R.id.llKeyValueD)
        // In edit-task mode, even after recreation, the table finishes and returns the edited
        // field in its result instead of saving it to the server.
        assertTrue(table.isFinishing)
        assertTrue(shadowOf(table).resultIntent.getParcelableExtra<CustomField>(CustomField::class.java.name)!!.fleet_data.contains("Crate"))
        settle()
        assertNull(savedRows())
    }

    @Test
    fun unreadableTableOffersNoEdit() {
        // The table data is replaced with text that is not JSON before the table opens, so the
        // intent carries it. The screen then shows the message read from R.string.next_goal and
        // hides the edit button.
        task["fields"].asJsonObject["custom_field"].asJsonArray[0].asJsonObject.addProperty("data", "not a table")
        val table = openTable()
        assertTrue(shows(table, app.getString(R.string.next_goal)))
        assertEquals(View.GONE, table.findViewById<View>(R.id.llBottomButtonsDelivery).visibility)
    }

    @Test
    fun rowLocationIsPickedOnTheMapThroughPlaceSearch() {
        val table = openTable()
        click(table, R.id.llBottomButtonsDelivery)
        // Clicking the location cell opens the map, which shows "80 Park Lane" for the row's
        // coordinates 51.5097, -0.1525.
        cell(table, 1, 1).performClick()
        val map = follow(table, GetAddress::class.java)
        val address = map.findViewById<TextView>(R.id.tvAddress)
        val pick = map.findViewById<View>(R.id.btnPickThisLocation)
        waitUntil { address.text.toString() == "80 Park Lane" && pick.visibility == View.VISIBLE }

        val fragment = map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Sends a touch of the given action at (5, 5) straight to the map fragment's view.
        val touch = { action: Int -> fragment.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0)) }
        // While a touch is down, the address is blank and the pick button is hidden; lifting the
        // finger brings both back.
        touch(MotionEvent.ACTION_DOWN)
        assertEquals("", address.text.toString())
        assertEquals(View.GONE, pick.visibility)
        touch(MotionEvent.ACTION_UP)
        waitUntil { address.text.toString() == "80 Park Lane" && pick.visibility == View.VISIBLE }
        touch(MotionEvent.ACTION_DOWN)
        // Moving the camera to 51.5034, -0.1197 is expected to give "4 Harbour Street" for the new
        // map centre.
        fragment.getMapAsync { it.animateCamera(CameraUpdateFactory.newLatLng(LatLng(51.5034, -0.1197))) }
        waitUntil { address.text.toString() == "4 Harbour Street" && pick.visibility == View.VISIBLE }

        touch(MotionEvent.ACTION_DOWN)
        address.performClick()
        val places = follow(map, PlaceSearchActivity::class.java)
        // The query "market" is expected to return exactly one place.
        places.findViewById<EditText>(R.id.etSearch).setText("market")
        val list = places.findViewById<RecyclerView>(R.id.rvSearchList)
        waitUntil { list.adapter!!.itemCount == 1 }
        row(list, 0).performClick()
        waitUntil { places.isFinishing }
        back(places, map)
        // The chosen place shows as its name and address joined by ", ".
        assertEquals("Harbour Market, 4 Harbour Street", address.text.toString())
        assertEquals(View.VISIBLE, pick.visibility)

        pick.performClick()
        val picked = shadowOf(map).resultIntent.getParcelableExtra<LatLng>("selected_latlng")!!
        // The picked point is 51.5033, -0.1196, which is not the camera's 51.5034, -0.1197. So the
        // result carries the chosen place's coordinates, not the map centre's.
        assertEquals(listOf(51.5033, -0.1196), listOf(picked.latitude, picked.longitude))
        back(map, table)
        assertEquals("Harbour Market, 4 Harbour Street", cell(table, 1, 1).text.toString())
        click(table, R.id.llKeyValueD)
        waitUntil { savedRows() != null }
        // The saved location is again a JSON string inside the cell; its lat and lng are compared
        // within 1e-9.
        val value = JsonParser.parseString(savedRows()!![1].asJsonArray[1].asJsonObject["val"].asString).asJsonObject
        assertEquals("Harbour Market, 4 Harbour Street", value["add"].asString)
        assertEquals(51.5033, value["lat"].asDouble, 1e-9)
        assertEquals(-0.1196, value["lng"].asDouble, 1e-9)
    }

    @Test
    fun shortQuerySendsNothingAndUnknownTextShowsNoResults() {
        val places = Robolectric.buildActivity(PlaceSearchActivity::class.java).setup().get()
        val input = places.findViewById<EditText>(R.id.etSearch)
        val list = places.findViewById<RecyclerView>(R.id.rvSearchList)
        // A two-letter query returns no results even after settling.
        input.setText("ma")
        settle()
        assertEquals(0, list.adapter!!.itemCount)

        input.setText("zzz")
        val noResults = places.findViewById<TextView>(R.id.tvNoSearchResults)
        waitUntil { noResults.isShown }
        // The no-results line is the message from R.string.mtrl_picker_invalid_range followed by a
        // space and the query.
        assertEquals(app.getString(R.string.mtrl_picker_invalid_range) + " zzz", noResults.text.toString())
        input.setText("park")
        waitUntil { list.adapter!!.itemCount == 1 }
        // Clearing the text empties the list at once, and typing the same query again still
        // fetches its single result.
        input.setText("")
        assertEquals(0, list.adapter!!.itemCount)
        input.setText("park")
        waitUntil { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun withoutAMapKeyNoSearchOpensOrIsSent() {
        // An empty FleetInfo leaves the app without a map key.
        Dependencies.saveFleetInfo(app, Gson().fromJson("{}", FleetInfo::class.java))
        val map = Robolectric.buildActivity(GetAddress::class.java, Intent().putExtra("address", "1 Library Way")).setup().get()
        map.findViewById<View>(R.id.tvAddress).performClick()
        assertTrue(shows(map, app.getString(R.string.google_map_key_is_empty)))
        // The started activities are drained until none is left, and none of them may be
        // PlaceSearchActivity.
        assertTrue(generateSequence { shadowOf(map).nextStartedActivity }.none { it.component?.className == PlaceSearchActivity::class.java.name })

        val places = Robolectric.buildActivity(PlaceSearchActivity::class.java).setup().get()
        places.findViewById<EditText>(R.id.etSearch).setText("park")
        // A search screen opened directly shows the same message and lists nothing.
        settle()
        assertTrue(shows(places, app.getString(R.string.google_map_key_is_empty)))
        assertEquals(0, places.findViewById<RecyclerView>(R.id.rvSearchList).adapter!!.itemCount)
    }
}
