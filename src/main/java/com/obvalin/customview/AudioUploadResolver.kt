package com.obvalin.customview

import android.app.Activity
import android.view.View

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.utility.Utils

/**
 * @see ResponseResolver
 * Resolves the server response of the audio upload request.
 */
class AudioUploadResolver
/**
 * @param mView         [CustomFieldAudioView] instance
 * @param context          [Activity] reference to context
 * @param progress         do you want to show progress dialog
 * @param displayFailure   do you want to show error dialog
 * @param audioFilePath [String] path of audio file
 */
internal constructor(private val mView: CustomFieldAudioView,
                     context: Activity?,
                     progress: Boolean,
                     displayFailure: Boolean,
                     private val audioFilePath: String) : ResponseResolver<CommonResponse>(context, progress, displayFailure) {

    // The upload was accepted, so the retry count resets, the path is saved and the task record is
    // updated before the required marker is recomputed.
    override fun success(commonResponse: CommonResponse?) {
        CustomFieldAudioView.setUploadRetryCount(mView, 0)
        CustomFieldAudioView.saveAudioPath(mView, audioFilePath)
        AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded")
        CustomFieldAudioView.progressView(mView).visibility = View.GONE
        CustomFieldAudioView.imageView(mView).visibility = View.VISIBLE
        CustomFieldAudioView.audioModel(mView).audio = audioFilePath
        CustomFieldAudioView.audioModel(mView).event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED
        CustomFieldAudioView.audioButton(mView).isEnabled = true
        RealmOperations.updateTaskIfExist(CustomFieldAudioView.activity(mView), CustomFieldAudioView.task(mView))
        // REQUIRED INDICATOR
        CustomFieldAudioView.requiredIndicator(mView).visibility = (if (CustomFieldAudioView.task(mView).isShowRequired(CustomFieldAudioView.customField(mView), CustomFieldAudioView.fieldValue(mView)))
            View.VISIBLE
        else
            View.GONE)
    }

    override fun failure(error: APIError) {
        // The caching check uses the status code. When it applies, the file is kept for later and
        // no retry or error is shown.
        if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldAudioView.activity(mView), error.statusCode)) {
            CustomFieldAudioView.cacheAudio(mView, audioFilePath)
        } else {
            // At most three automatic retries, and only for a network failure or REQUEST_ERROR. The count
            // goes up before each retry, so a fourth failure falls through to the error.
            if (CustomFieldAudioView.uploadRetryCount(mView) < 3 && (error.statusCode == ResponseResolver.NETWORK_FAILURE || error.statusCode == Codes.StatusCode.REQUEST_ERROR.statusCode)) {
                AppManager.getInstance().logFirebaseEvent("audio_upload_failed")
                CustomFieldAudioView.incrementUploadRetryCount(mView)
                CustomFieldAudioView.retryUpload(mView, audioFilePath)
                // Returning here skips the job-removed check below while a retry is pending.
                return
            }
            // Retries are exhausted or not allowed, so the count resets and the field unlocks for
            // a manual try.
            CustomFieldAudioView.setUploadRetryCount(mView, 0)
            CustomFieldAudioView.progressView(mView).visibility = View.GONE
            CustomFieldAudioView.imageView(mView).visibility = View.VISIBLE
            CustomFieldAudioView.audioButton(mView).isEnabled = true
            Utils.snackBar(CustomFieldAudioView.activity(mView),
                    Restring.getString(CustomFieldAudioView.activity(mView), R.string.every_week), 0)
            CustomFieldAudioView.requiredIndicator(mView).visibility = (if (CustomFieldAudioView.task(mView).isShowRequired(CustomFieldAudioView.customField(mView), CustomFieldAudioView.fieldValue(mView)))
                View.VISIBLE
            else
                View.GONE)
        }
        // Runs after both the cached and the error paths, so a removed job is reported even when
        // the file was cached.
        val responseModel = error.toResponseModel<UniversalPojo>(UniversalPojo::class.java)
        if (responseModel != null && CustomFieldAudioView.activity(mView) != null) {
            if (responseModel.isJobRemoved) {
                CustomFieldAudioView.taskDeletedListener(mView).onTaskDeleted(error.message)
            }
        }
    }
}
