/*
 * Turns "yyyy-MM-dd" strings into month, year and week-end strings, and reports parts of today's
 * date. Each call builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.obvalin.utility

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates given as strings are "yyyy-MM-dd" (any trailing time is ignored). */
object DateUtils {
    private const val DAY = "yyyy-MM-dd"

    @JvmStatic
    fun getInstance() = this

    /**
     * A string that cannot be parsed falls back to the current date, so getMonthByDate on bad
     * input gives this month's name. Parsing is lenient, so a day 32 rolls into the next month.
     */
    private fun parse(date: String) = runCatching { SimpleDateFormat(DAY, Locale.ENGLISH).parse(date) }.getOrNull() ?: Date()

    /**
     * Parsing is always in English, but the month abbreviation is shown in the device locale.
     */
    fun getMonthByDate(date: String): String = SimpleDateFormat("MMM", Locale.getDefault()).format(parse(date))

    fun getYearByDate(date: String): String = SimpleDateFormat("yyyy", Locale.getDefault()).format(parse(date))

    /** The last day of the seven-day week that starts on date. */
    fun getPostSevenDate(date: String): String {
        val c = Calendar.getInstance()
        c.time = parse(date)
        // Adding six days to the start day gives the seventh day, and Calendar carries the result
        // across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, 6)
        return getFormattedDate(c.time, DAY)
    }

    val currentDay: Int get() = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /** 0 for January. */
    val currentMonth: Int get() = Calendar.getInstance().get(Calendar.MONTH)

    /**
     * An index outside 0..11 gives "". Index 12 also gives "", because the months array has an
     * empty thirteenth entry.
     */
    fun getMonthForInt(month: Int): String = DateFormatSymbols(Locale.getDefault()).months.getOrElse(month) { "" }

    val todaysDate: String get() = getFormattedDate(Date(), DAY)

    /**
     * An English locale keeps the digits and month names in the output English, whatever the
     * device locale.
     */
    fun getFormattedDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)

    /** Null when date does not match inPattern. */
    fun parseDateAs(date: String?, inPattern: String, outPattern: String, locale: Locale): String? =
        runCatching { SimpleDateFormat(outPattern, locale).format(SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date!!)!!) }.getOrNull()
}
