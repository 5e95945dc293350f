/*
 * Handles a successful download request by showing a snackbar and starting DownloadService with
 * the URL in response.data. If either of those steps throws, it opens that URL directly instead.
 * The failure callback does nothing here.
 */
package com.obvalin.activities

import android.app.Activity

import com.obvalin.R
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.services.DownloadService
import com.obvalin.utility.Utils

internal class DownloadResponseResolver(private val taskDetailsActivity: TaskDetailsActivity, activity: Activity, showProgress: Boolean?, showError: Boolean?) : ResponseResolver<CommonResponse>(activity, showProgress, showError) {

    override fun success(response: CommonResponse) {
        // If the snackbar or the service start throws, the catch opens response.data directly instead.
        try {
            Utils.snackBar(taskDetailsActivity, taskDetailsActivity.getString(R.string.failed_to_delete), 1)
            // The service gets the returned URL, the activity's authToken and the current task's
            // job_id, all read from the activity at the moment the response arrives.
            taskDetailsActivity.startService(DownloadService.getDownloadService(taskDetailsActivity, response.data, taskDetailsActivity.authToken, taskDetailsActivity.task.job_id))
        } catch (e: Exception) {
            // Fall back to opening the returned URL directly
            Utils.redirectUserToUrl(taskDetailsActivity, response.data)
            e.printStackTrace()
        }

    }

    override fun failure(error: APIError) {

    }
}
