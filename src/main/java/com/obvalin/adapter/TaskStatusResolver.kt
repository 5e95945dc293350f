/*
 * Handles the server reply to a job-status change made from NewTasksAdapter. On success it flags a
 * home refresh on the adapter's NewTaskActivity and reloads the task list for the task's parent
 * job. A deleted task also dismisses the progress dialog and shows the server message. Failures
 * are only logged.
 */
package com.obvalin.adapter

import android.app.Activity

import com.obvalin.activities.NewTaskActivity
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.dialog.ProgressDialog
import com.obvalin.model.NewTask
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

class TaskStatusResolver (private val adapter: NewTasksAdapter, activity: Activity?, showProgress: Boolean, showToast: Boolean, private val task: NewTask?, private val intendedStatus: Int) :
    ResponseResolver<CommonResponse>(activity, showProgress, showToast) {

    override fun success(commonResponse: CommonResponse) {
        (adapter.activity as NewTaskActivity).setRefreshHome("home_refresh_new_task_on_change_status",
            true)
        if (Codes.StatusCode.get(commonResponse.status) == Codes.StatusCode.TASK_DELETED) {
            ProgressDialog.dismiss()
            (adapter.activity as NewTaskActivity).refreshTaskList(
                task!!.parentJobID,
                task.just_now, 100, false)
            Utils.snackBar(adapter.activity, commonResponse.message, 0)
        } else {
            var isToShowProgress = true
            // Reload progress is shown only for an accepted taxi task when the adapter holds
            // exactly two items; for example, accepting a non-taxi task reloads without it.
            if (intendedStatus != Constants.TaskStatus.ACCEPTED.value || adapter.tasksList.size != 2 || !task!!.isTaxiTask) {
                isToShowProgress = false
            }
            (adapter.activity as NewTaskActivity).refreshTaskList(
                task!!.parentJobID,
                task.just_now, 100, isToShowProgress)
        }
    }

    override fun failure(error: APIError) {
        Log.e("FAILURE", "" + error.statusCode + "\t" + error.message)
    }
}
