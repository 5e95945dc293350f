/*
 * Builds a checklist of the fourteen days after a given date-time, plus an every-week box, and
 * reports the ticked days when the positive button is pressed. The Builder stores the date-time
 * and the listener, and build runs init once; init creates every box and the platform dialog, and
 * show only displays it. Each box holds a label for the screen and, in its tag, the date-time
 * string that onPositive hands back.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.AlertDialog as PlatformAlert
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.utility.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Lists the DAYS days after the edited day, plus "every week". Positive hands back the chosen
 * dates in the day's own date-time format.
 */
class RepeatAvailabilityDialog private constructor(private val activity: Activity) {
    private val dayBoxes = ArrayList<CheckBox>()
    private lateinit var everyWeek: CheckBox
    private lateinit var dialog: PlatformAlert
    private var dateTime: String? = null
    private var listener: Listener? = null

    interface Listener {
        fun performPositiveAction(purpose: Int, backpack: Bundle)
    }

    class Builder(activity: Activity) {
        private val repeat = RepeatAvailabilityDialog(activity)
        fun setCalendar(dateTime: String?) = apply { repeat.dateTime = dateTime }
        fun listener(listener: Listener) = apply { repeat.listener = listener }
        fun build() = repeat.init()
    }

    private fun init(): RepeatAvailabilityDialog {
        // Locale.ENGLISH keeps the tag strings in the same form whatever the device language, so
        // they read back with this pattern; the labels use the device locale only for display. The
        // quoted Z is plain text, so parsing and formatting both work in the device's time zone.
        val format = SimpleDateFormat(DATE_TIME, Locale.ENGLISH)
        val label = SimpleDateFormat("EEE dd MMM", Locale.getDefault())
        val day = Calendar.getInstance()
        // An unreadable date counts from today.
        runCatching { day.time = format.parse(dateTime!!)!! }
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        val pad = Utils.dpToPx(activity, 16f)
        list.setPadding(pad, pad, pad, 0)
        repeat(DAYS) {
            // Adding a day before each box skips the edited day and keeps its time of day: a day
            // parsed at 09:30 yields fourteen tags, each at 09:30 on one of the next fourteen
            // days.
            day.add(Calendar.DAY_OF_MONTH, 1)
            val box = CheckBox(activity)
            box.text = label.format(day.time)
            box.tag = format.format(day.time)
            dayBoxes.add(box)
            list.addView(box)
        }
        everyWeek = CheckBox(activity)
        everyWeek.text = Restring.getString(activity, R.string.every_week)
        list.addView(everyWeek)
        val scroll = ScrollView(activity)
        scroll.addView(list)
        // The negative button has no listener, so it only closes the dialog; the positive one
        // calls onPositive.
        dialog = PlatformAlert.Builder(activity).setTitle(Restring.getString(activity, R.string.repeat_this_day_on)).setView(scroll)
            .setPositiveButton(Restring.getString(activity, R.string.ok_text)) { _, _ -> onPositive() }
            .setNegativeButton(Restring.getString(activity, R.string.cancel_text), null).create()
        return this
    }

    private fun onPositive() {
        val chosen = ArrayList<String>()
        val labels = ArrayList<CharSequence>()
        // Only ticked boxes count, in list order, so chosen and labels stay aligned and run from
        // the nearest day forward; with none ticked, both lists are empty and the text ends after
        // the colon.
        for (box in dayBoxes) if (box.isChecked) {
            chosen.add(box.tag as String)
            labels.add(box.text)
        }
        var text = Restring.getString(activity, R.string.repeat_this_day_on) + ": " + labels.joinToString(", ")
        if (everyWeek.isChecked) text += " (" + everyWeek.text + ")"
        val backpack = Bundle()
        // 1 or 0 from the extra box; ticking it adds no dates to the list.
        backpack.putInt("every_week_status", if (everyWeek.isChecked) 1 else 0)
        backpack.putStringArrayList("repeat_json", chosen)
        backpack.putString("repeat_availability_text", text)
        // With no listener, pressing the positive button only closes the dialog.
        listener?.performPositiveAction(0, backpack)
    }

    fun show() {
        if (!activity.isFinishing) dialog.show()
    }

    private companion object {
        const val DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val DAYS = 14
    }
}
