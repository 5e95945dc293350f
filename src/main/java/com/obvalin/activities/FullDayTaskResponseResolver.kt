/*
 * Handles the reply to the full-day task request made from NewTaskActivity. On success it gathers
 * every task from the routed and unrouted groups into one flat list and then either hands a lone
 * in-progress taxi task back to the caller as the activity result or simply goes back. A parse or
 * processing error also goes back. On failure it clears the loading flag and the shared new-task
 * data before going back.
 */
package com.obvalin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvalin.appdata.AppManager
import com.obvalin.dialog.ProgressDialog
import com.obvalin.model.FullDayTaskData
import com.obvalin.model.Task
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

@Suppress("DEPRECATION")
internal class FullDayTaskResponseResolver(private val activity: NewTaskActivity, context: Activity, performProgress: Boolean, displayFailureMessage: Boolean) : ResponseResolver<CommonResponse>(context, performProgress, displayFailureMessage) {

    /**
     * The progress dialog is dismissed first so it is closed on every path, including the
     * exception path.
     */
    override fun success(response: CommonResponse) {
        ProgressDialog.dismiss()
        try {
            val fullDayTaskData = response.toResponseModel(FullDayTaskData::class.java)

            // Groups from routed_tasks are added before groups from data, so routed [[a]] and data
            // [[b, c]] flatten to [a, b, c].
            val totalTasks = ArrayList<List<Task>>()
            val taskList = ArrayList<Task>()
            if (fullDayTaskData.routed_tasks != null && !fullDayTaskData.routed_tasks.isEmpty())
                totalTasks.addAll(fullDayTaskData.routed_tasks)
            if (fullDayTaskData.data != null && !fullDayTaskData.data.isEmpty())
                totalTasks.addAll(fullDayTaskData.data)
            for (tasks in totalTasks) {
                for (task in tasks)
                    taskList.add(task)
            }
            // Only a single task that is both a taxi task and in progress is returned. With [a]
            // where a matches, the caller receives RESULT_OK with a stored under the Task class
            // name.
            if (taskList.size == 1 && taskList[0].isTaxiTask && taskList[0].isInProgress) {
                val bundle = Bundle()
                bundle.putParcelable(Task::class.java.name, taskList[0])
                val intent = Intent()
                intent.putExtras(bundle)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            } else {
                activity.performBackAction()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.performBackAction()
        }
    }

    override fun failure(error: APIError) {
        activity.taskLoading = false
        AppManager.getInstance().globalNewTaskData = null
        activity.performBackAction()
    }
}
