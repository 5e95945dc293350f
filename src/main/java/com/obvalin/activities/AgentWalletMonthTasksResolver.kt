/*
 * Handles the reply for one month's task request. The month and year are captured when the request
 * is made, so a reply that arrives after the user has moved to another month is ignored. On
 * success, the task entries are handed to the activity's date cells in order, then the progress
 * bar is hidden and the list is redrawn.
 */
package com.obvalin.activities

import android.app.Activity
import android.view.View

import com.obvalin.model.DateTasks
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Log

class AgentWalletMonthTasksResolver internal constructor(private val activity: AgentWalletActivity, hostActivity: Activity, showProgress: Boolean, showError: Boolean, private val month: Int, private val year: Int) : ResponseResolver<CommonResponse?>(hostActivity, showProgress, showError) {

    override fun success(response: CommonResponse?) {
        if (activity.currentMonth == month && activity.currentYear == year) {
            // The mapping is by position. The nth cell whose isExtra is false gets dateTasks[n].
            // For example, if three extra cells come first, dateTasks[0] goes to the fourth cell.
            // The array needs at least as many entries as there are non-extra cells.
            val dateTasks: Array<DateTasks> = response!!.toResponseModel(Array<DateTasks>::class.java)
            var taskListPointer = 0
            for (dateInfo in activity.dateInfos) {
                if (!dateInfo.isExtra) {
                    dateInfo.dateTasks = dateTasks[taskListPointer++]
                }
            }
            activity.progressBar.visibility = View.GONE
            activity.adapter.notifyDataSetChanged()
        }
    }

    /**
     * Like success, failure is dropped for a month that is no longer displayed.
     */
    override fun failure(error: APIError) {
        // The error is logged even for a month that is no longer shown, because the check comes
        // after the log call.
        Log.e(activity.logTag, "viewTasksForMonth -> error: ${error.message}")
        if (activity.currentMonth != month || activity.currentYear != year) return
        activity.progressBar.visibility = View.GONE
        activity.showLoadError(true)
    }
}
