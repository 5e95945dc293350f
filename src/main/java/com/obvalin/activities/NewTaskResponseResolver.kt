/*
 * Handles the reply to the new-task request from NewTaskActivity. It parses the body into the
 * activity's newTaskData, seeds each task's countdown and shares the data through the app manager.
 * It then refreshes the task list, or calls fetchNewTasks again without a progress dialog when no
 * tasks came back, the parse threw or the request failed.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.model.NewTaskData
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

@Suppress("DEPRECATION")
internal class NewTaskResponseResolver(private val activity: NewTaskActivity, context: Activity, performProgress: Boolean, displayFailureMessage: Boolean) : ResponseResolver<CommonResponse>(context, performProgress, displayFailureMessage) {

    override fun success(response: CommonResponse) {
        try {
            activity.newTaskData = response.toResponseModel(NewTaskData::class.java)
            // parentJobTimer starts from the server's remaining seconds for each task in every
            // group.
            if (activity.newTaskData.newTasks != null) {
                for (tasks in activity.newTaskData.newTasks) {
                    for (task in tasks) {
                        // this will be counter(sec)
                        task.parentJobTimer = task.time_left_in_seconds
                    }
                }
            }
            // The app manager is created on demand so globalNewTaskData is published on both
            // branches.
            if (activity.appManager != null) {
                activity.appManager.globalNewTaskData = activity.newTaskData
            } else {
                activity.appManager = activity.createAppManager()
                activity.appManager.globalNewTaskData = activity.newTaskData
            }
            if (activity.newTaskData.newTasks == null) {
                activity.taskCount = 0
                activity.fetchNewTasks(latestFare = null, latestCurrency = null, width = 100, performProgress = false)

            } else {
                // taskCount is the number of groups, not of tasks: two groups of three tasks give
                // 2.
                activity.taskCount = activity.newTaskData.newTasks.size
                activity.updateTaskList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.fetchNewTasks(latestFare = null, latestCurrency = null, width = 100, performProgress = false)
            // A yellow-bar error message is shown only on the exception path, while the failure
            // callback refetches without it.
            Utils.snackBar(activity, Restring.getString(activity, R.string.error_msg_yellow_bar), activity.window.decorView.findViewById(android.R.id.content), 0)
        }

    }

    override fun failure(error: APIError) {
        activity.fetchNewTasks(latestFare = null, latestCurrency = null, width = 100, performProgress = false)
    }
}
