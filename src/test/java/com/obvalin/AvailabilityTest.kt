/*
 * Robolectric tests for the screen that edits one day's availability slots, run against the
 * ServerTest server, whose stored "availability" records are read back after saving. open builds a
 * Day with one slot per given status, hands it to EditScheduleActivity in the intent and runs the
 * activity through setup. tap clicks slot rows by adapter position. stored renders what the server
 * kept for a date. saved presses Save and returns the result Intent once the screen finishes. The
 * tests show that tapping turns an available 0 into 3 and a 1 into 4, and that these are saved as
 * 1 and 0.
 */
package com.obvalin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.activities.EditScheduleActivity
import com.obvalin.model.availability.Day
import com.obvalin.model.availability.Slot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AvailabilityTest : ServerTest() {
    private val date = "2030-03-10T00:00:00.000Z"

    private fun open(vararg statuses: Int, blocked: Boolean = false): EditScheduleActivity {
        signedIn("token-home")
        val day = Day()
        day.dateTime = date
        day.setIsDayBlocked(if (blocked) 1 else 0)
        // Slot i gets the time "{8+i}:00", so open(0, 0, 1, 2) yields 8:00, 9:00, 10:00 and 11:00
        // with those statuses.
        statuses.forEachIndexed { i, s -> day.slots.add(Slot().apply { slotTimming = "${8 + i}:00"; availableStatus = s }) }
        // The Day travels as an extra keyed by its class name, and the tests read the returned Day
        // under the same key.
        val intent = Intent(app, EditScheduleActivity::class.java).putExtra(Day::class.java.name, day)
        return Robolectric.buildActivity(EditScheduleActivity::class.java, intent).setup().get()
    }

    private fun tap(a: EditScheduleActivity, vararg rows: Int) = rows.forEach {
        val rv = a.findViewById<RecyclerView>(R.id.availability_recycler_view)
        val h = rv.layoutParams.height
        // The list is measured and laid out at 480 pixels wide and at the height in its layout
        // params, so that holders are bound and findViewHolderForAdapterPosition does not return
        // null.
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, h)
        rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
    }

    private fun statuses(a: EditScheduleActivity) = a.day!!.slots.map { it.availableStatus }

    /**
     * Finds the one stored record whose local_date_time matches, failing on none or several. Each
     * slot becomes "time=status", for example "8:00=1".
     */
    private fun stored(dateTime: String) = server.list("availability").map { it.asJsonObject }
        .single { it["local_date_time"].asString == dateTime }["slots"].asJsonArray
        .map { it.asJsonObject.let { s -> s["slot_timming"].asString + "=" + s["available_status"].asInt } }

    private fun saved(a: EditScheduleActivity): Intent {
        click(a, R.id.btnSave)
        // Saving finishes the screen later, so the result code and Intent are read only once
        // isFinishing is true.
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        return shadowOf(a).resultIntent
    }

    @Test
    fun flippedSlotsAreSavedWithoutTheBusyOne() {
        val a = open(0, 0, 1, 2)
        tap(a, 0, 2)
        // The two tapped free slots changed, 0 to 3 and 1 to 4. The untouched 0 and the busy 2
        // stayed as they were.
        assertEquals(listOf(3, 0, 4, 2), statuses(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llSaveReset).visibility)
        val result = saved(a)
        // The server gets 3 as 1 and 4 as 0, and the busy 11:00 slot is left out.
        assertEquals(listOf("8:00=1", "9:00=0", "10:00=0"), stored(date))
        // The default of true makes this fail when the extra is missing, not only when it is true.
        assertFalse(result.getBooleanExtra("reload_availability", true))
        // The returned Day holds the settled values and still includes the busy slot.
        assertEquals(listOf(1, 0, 0, 2), (result.getSerializableExtra(Day::class.java.name) as Day).slots.map { it.availableStatus })
    }

    @Test
    fun repeatStoresTheDayOnTheChosenDatesAndAsksToReload() {
        val a = open(0, 1)
        click(a, R.id.rlRepeat)
        // The repeat dialog's view is a ScrollView around a LinearLayout with one child per day,
        // and children 0 and 2 are picked.
        val days = (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ScrollView).getChildAt(0) as LinearLayout
        days.getChildAt(0).performClick()
        days.getChildAt(2).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llSaveReset).visibility)
        // The default of false makes this fail if the extra is missing.
        assertTrue(saved(a).getBooleanExtra("reload_availability", false))
        // Child 0 stores a copy one day after the opened day and child 2 a copy three days after,
        // each with the same slots as the day itself.
        for (d in listOf(date, "2030-03-11T00:00:00.000Z", "2030-03-13T00:00:00.000Z")) assertEquals(listOf("8:00=0", "9:00=1"), stored(d))
    }

    @Test
    fun switchingOffADayWithABusySlotAsksAndCancelTurnsItBackOn() {
        val a = open(0, 2)
        val switch = a.findViewById<SwitchCompat>(R.id.switchAvailablity)
        // A busy slot makes switching off ask first, and the switch already shows off while the
        // dialog is up.
        switch.performClick()
        assertFalse(switch.isChecked)
        // Cancelling turns the switch back on, hides the overlay and sends nothing to the server.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(switch.isChecked)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlOverlay).visibility)
        assertEquals(0, server.list("availability").size())
    }

    @Test
    fun resetPutsBackTheDayAsItCame() {
        val a = open(0, 1, 2)
        tap(a, 0, 1)
        // A second tap on row 0 turns its 3 back into 0, so only row 1 is still changed.
        tap(a, 0)
        assertEquals(listOf(0, 4, 2), statuses(a))
        // Reset restores the statuses the day came with and hides the Save and Reset bar.
        click(a, R.id.btnReset)
        assertEquals(listOf(0, 1, 2), statuses(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.llSaveReset).visibility)
    }

    @Test
    fun switchingOnABlockedDayMakesItAvailableAndAFailureRestoresIt() {
        val a = open(1, 1, blocked = true)
        val switch = a.findViewById<SwitchCompat>(R.id.switchAvailablity)
        val markAvailable = a.findViewById<View>(R.id.tvMarkAvailable)
        assertFalse(switch.isChecked)
        // After online(false), switching on first shows both slots free, then the failure brings
        // back the 1s, the switch shows off and tvMarkAvailable appears.
        online(false)
        switch.performClick()
        assertEquals(listOf(0, 0), statuses(a))
        waitUntil { markAvailable.visibility == View.VISIBLE }
        assertFalse(switch.isChecked)
        assertEquals(listOf(1, 1), statuses(a))

        online(true)
        switch.performClick()
        // Once online, the day is stored with both slots free and the screen clears its blocked
        // flag.
        waitUntil { server.list("availability").size() == 1 }
        assertEquals(listOf("8:00=0", "9:00=0"), stored(date))
        waitUntil { !a.day!!.isDayBlocked }
        assertEquals(listOf(0, 0), statuses(a))
    }

    @Test
    fun aFleetWithEditingOffIsToldAndTheDayGoesBackMarked() {
        // Editing is turned off on the agent's fleet, so saving shows a dialog instead of storing.
        // After the dialog is accepted, the returned Day is marked changed but not in edit, and
        // the server holds nothing.
        server.agentByToken("token-home").getAsJsonObject("fleet_info").addProperty("fleet_calendar__edit_status", 0)
        val a = open(0)
        tap(a, 0)
        click(a, R.id.btnSave)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        press(DialogInterface.BUTTON_POSITIVE)
        val day = shadowOf(a).resultIntent.getSerializableExtra(Day::class.java.name) as Day
        assertTrue(day.availableStatusChanged && !day.isEdit)
        assertEquals(0, server.list("availability").size())
    }
}
