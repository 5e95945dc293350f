/*
 * Receives the result of a direct audio file upload for a CustomFieldAudioView. A returned url is
 * handed to the view. On error, the file is cached for later when the app requires caching for the
 * task. Otherwise the upload is abandoned: the retry count is reset, the icon and button are
 * restored, a snackbar is shown, and the required marker is recomputed.
 */
package com.obvalin.customview

import android.view.View

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.listener.AWSUploadListener
import com.obvalin.utility.Utils

/**
 * @see AWSUploadListener
 * Listener for the result of the audio file upload
 */
class AudioUploadListener
/**
 * @param mView         [CustomFieldAudioView] instance
 * @param audioFilePath [String] path of audio file
 */
internal constructor(private val mView: CustomFieldAudioView,
                     private val audioFilePath: String) : AWSUploadListener {

    override fun onUploaded(url: String) {
        CustomFieldAudioView.onUploadedUrl(mView, url)
    }

    override fun onError(error: String) {
        if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldAudioView.activity(mView))) {
            CustomFieldAudioView.cacheAudio(mView, audioFilePath)
        } else {
            CustomFieldAudioView.setUploadRetryCount(mView, 0)
            CustomFieldAudioView.progressView(mView).visibility = View.GONE
            CustomFieldAudioView.imageView(mView).visibility = View.VISIBLE
            CustomFieldAudioView.audioButton(mView).isEnabled = true
            Utils.snackBar(CustomFieldAudioView.activity(mView),
                    Restring.getString(CustomFieldAudioView.activity(mView), R.string.every_week), 0)
            // The marker stays visible only while the task still reports this field as required
            // for its current value.
            CustomFieldAudioView.requiredIndicator(mView).visibility = (if (CustomFieldAudioView.task(mView).isShowRequired(CustomFieldAudioView.customField(mView), CustomFieldAudioView.fieldValue(mView)))
                View.VISIBLE
            else
                View.GONE)
        }
    }
}
