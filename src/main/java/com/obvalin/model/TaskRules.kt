/*
 * Translates the server's task codes and times into display values. type and status turn integer
 * codes into TaskType and TaskStatus, and typeText, description, isDone and isInProgress map those
 * to labels and state checks. time reformats a timestamp for display and falls back to the raw
 * text when it cannot be parsed.
 */
package com.obvalin.model

import android.content.Context
import android.text.format.DateFormat
import com.obvalin.R
import com.obvalin.appdata.Constants.TaskStatus
import com.obvalin.appdata.Constants.TaskType
import com.obvalin.appdata.Restring
import java.text.SimpleDateFormat
import java.util.Locale

/** Maps the server's job_type / job_status codes and task times to what the screens show. */
object TaskRules {
    // job_type: 0 pickup, 1 delivery, 2 appointment, 3 mobile workforce
    private val TYPES = arrayOf(TaskType.PICK_UP, TaskType.DELIVERY, TaskType.APPOINTMENT, TaskType.MOBILE_WORKFORCE)
    /**
     * Matched by enum name, so a status counts as done only when its name is one of these three.
     */
    private val DONE = setOf("SUCCESSFUL", "FAILED", "CANCELED")

    /**
     * getOrNull gives null for any code outside 0..3, such as 4 or -1.
     */
    @JvmStatic
    fun type(code: Int): TaskType? = TYPES.getOrNull(code)

    /**
     * Null and any type not listed below both get the mobile workforce label.
     */
    @JvmStatic
    fun typeText(ctx: Context, type: TaskType?): String = Restring.getString(ctx, when (type) {
        TaskType.PICK_UP -> R.string.pickup
        TaskType.DELIVERY -> R.string.delivery
        TaskType.APPOINTMENT -> R.string.appointment
        else -> R.string.mobile_workforce
    })

    @JvmStatic
    fun status(code: Int): TaskStatus? = TaskStatus.get(code)

    /**
     * A null status gives a null name, which is not in DONE, so the result is false.
     */
    @JvmStatic
    fun isDone(status: TaskStatus?) = status?.name in DONE

    @JvmStatic
    fun isInProgress(status: TaskStatus?) = status == TaskStatus.STARTED || status == TaskStatus.ARRIVED

    /**
     * A null or unlisted status falls to the assigned label.
     */
    @JvmStatic
    fun description(status: TaskStatus?): Int = when (status?.name) {
        "ACCEPTED" -> R.string.accepted
        "ACKNOWLEDGED" -> R.string.acknowledged
        "OK" -> R.string.ok
        "STARTED" -> R.string.started
        "ARRIVED" -> R.string.arrived
        "SUCCESSFUL" -> R.string.successful
        "FAILED" -> R.string.failed
        "CANCELED" -> R.string.canceled
        else -> R.string.assigned
    }

    /** Formats a "yyyy-MM-dd HH:mm:ss" time in the device's 12/24-hour style, with the date in front when asked. */
    @JvmStatic
    fun time(ctx: Context, dateTime: String?, withDate: Boolean): String {
        // With the date on a 24-hour device the pattern is "dd MMM, HH:mm"; without it on a
        // 12-hour device it is "hh:mm a".
        val pattern = (if (withDate) "dd MMM, " else "") + if (DateFormat.is24HourFormat(ctx)) "HH:mm" else "hh:mm a"
        return try {
            // The input is parsed with Locale.US so its digits and layout are read the same on
            // every device; only the output uses the device locale.
            SimpleDateFormat(pattern, Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime!!)!!)
        } catch (e: Exception) {
            // A null or unparseable input comes back unchanged, or as an empty string when null.
            dateTime ?: ""
        }
    }
}
