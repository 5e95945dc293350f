/*
 * Handles the earnings reply for EarningsActivity and writes every result straight into the
 * activity's fields and views. Each reply's tasks are appended to the shared weekTasks list with
 * link-line markers. A seven-day request also fills the month and date headers, the day labels,
 * the daily totals and the graph scale. The offset field is read to decide whether the weekly
 * total is shown, and is then overwritten with the reply's offset, which the scroll listener uses
 * to ask for the next page. Both success and failure clear isLoading and hide the load-more row,
 * so another page can be requested.
 */
package com.obvalin.activities

import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.model.earnings.Earnings
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.DateUtils

/**
 * The date is the week's start date; the month, year and seven-days-later dates are all derived
 * from it, and updateGraph 1 re-animates the graph from the stored totals.
 */
class EarningsResponseResolver (private val activity: EarningsActivity, context: Activity, showProgress:Boolean?, showError:Boolean?, private val numberOfDays: Int, private val date: String, private val updateGraph: Int) : ResponseResolver<CommonResponse>(context,showProgress,showError) {

    override fun success(commonResponse: CommonResponse) {
        activity.llProgress.visibility = View.GONE
        val earnings = commonResponse.toResponseModel(Earnings::class.java)
        // The weekly total is written only while offset is still 0, so later pages do not replace
        // it.
        if(activity.offset == 0) {
            activity.tvEarnings.text = earnings.week_total
        }
        activity.offset = earnings.offset

        // The tasks in each group are linked by a line: a single task is ONLY_TASK, and the ends
        // are FIRST_TASK and LAST_TASK. Middle tasks keep whatever status they already had.
        for (weekTask in earnings.week_tasks) {
            for (i in weekTask!!.indices) {
                if(weekTask.size == 1){
                    weekTask[i].linkedLineStatus = Constants.TASK_LINKING_STATUS.ONLY_TASK.status
                }else if( i == 0){
                    weekTask[i].linkedLineStatus = Constants.TASK_LINKING_STATUS.FIRST_TASK.status
                } else if(i == weekTask.size - 1){
                    weekTask[i].linkedLineStatus = Constants.TASK_LINKING_STATUS.LAST_TASK.status
                }
                activity.weekTasks.add(weekTask[i]!!)
            }
        }
        if (numberOfDays == 7) {
            // When the week crosses into a new month, both month names are shown on two lines.
            if (DateUtils.getInstance().getMonthByDate(date) != DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(date)))
                activity.tvMonth.text = DateUtils.getInstance().getMonthByDate(date) + "/\n" + DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(date))
            else
                activity.tvMonth.text = DateUtils.getInstance().getMonthByDate(date)
            activity.weekReports =
                earnings.week_report
            for (i in activity.weekReports!!.indices) {
                val spannable = SpannableStringBuilder(activity.weekReports!![i].day + "\n" + activity.weekReports!![i].date)
                // Only the first character of the label, the start of the day name, is set in
                // bold.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                (activity.mTvDate.get(i) as TextView).text = spannable
                activity.total.add(activity.weekReports!![i].total)
                // maxEarn is not reset here, so it keeps the highest total seen so far, including
                // totals from earlier replies.
                if (activity.maxEarn < activity.total[i])
                    activity.maxEarn = activity.total[i]
            }
            // Round the peak up to a multiple of 100 and split it into four graph steps
            activity.maxEarn = Math.round(activity.maxEarn).toDouble()
            // For example, a peak of 237.4 rounds to 237 and counts up to 300, and 300 / 4 gives
            // steps of 75. A peak of 0, or one already a multiple of 100, is left as it is.
            while (activity.maxEarn % 100 != 0.0)
                activity.maxEarn++
            activity.maxEarn /= 4
            activity.animateGraph(activity.maxEarn)
            // This reads the first and seventh report, so it needs at least seven entries in
            // week_report.
            activity.tvDate.text = activity.weekReports!![0].date + "-" + activity.weekReports!![6].date + " " + DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(date)) + " " + DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(date))
            if (activity.weekTasks.isEmpty()) {
                activity.llNoOrders.visibility = View.VISIBLE
                activity.llOrders.visibility = View.GONE
            }else {
                activity.llNoOrders.visibility = View.GONE
                activity.llOrders.visibility = View.VISIBLE
            }

            val currentDay = DateUtils.getInstance().currentDay
            val currentMonth = DateUtils.getInstance().getMonthForInt(DateUtils.getInstance().currentMonth)
            for (i in activity.mTvDate.indices) {
                // The label's first two characters are dropped, and the rest is compared with
                // today's day number.
                val day = (activity.mTvDate.get(i) as TextView).text.toString().substring(2)
                // The test does not depend on i. If the week shares neither the current year nor
                // the current month, the first pass breaks and every label keeps its color.
                // Otherwise today's label turns black and the others turn black_50.
                if ((DateUtils.getInstance().getYearByDate(date) == DateUtils.getInstance().getYearByDate(DateUtils.getInstance().todaysDate) || DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(date)) == DateUtils.getInstance().getYearByDate(DateUtils.getInstance().todaysDate)) && (currentMonth.contains(DateUtils.getInstance().getMonthByDate(date)) || currentMonth.contains(DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(date))))) {
                    if (day == currentDay.toString() + "")
                        (activity.mTvDate.get(i) as TextView).setTextColor(ContextCompat.getColor(activity, R.color.black))
                    else
                        (activity.mTvDate.get(i) as TextView).setTextColor(ContextCompat.getColor(activity, R.color.black_50))
                }
                else
                    break
            }
            // The next page request uses this week's start date.
            activity.nextDate = date
        }


        if(updateGraph == 1){
            activity.animateGraph(activity.total)
        }
        activity.isLoading = false

        activity.llLoadMore.visibility = View.GONE
        activity.rvEarningsOrder.recycledViewPool.clear()
        activity.adapterOrder.notifyDataSetChanged()
        activity.llProgress2.visibility = View.GONE
        // This flag is cleared here, which makes the screen touchable again once the reply has
        // been shown.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun failure(error: APIError) {
        activity.isLoading = false
        activity.llLoadMore.visibility = View.GONE
        activity.llProgress.visibility = View.GONE
        // The no-orders view is shown only when nothing has loaded yet. If earlier pages are on
        // screen, a failed page leaves them in place.
        if (activity.weekTasks.isEmpty()) {
            activity.llNoOrders.visibility = View.VISIBLE
            activity.llOrders.visibility = View.GONE
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            activity.llProgress2.visibility = View.GONE
        }
    }
}
