/*
 * Builds one audio custom-field row for a task. A tap on the button starts or stops a
 * MediaRecorder that writes an .m4a file in app storage, and a tap on the icon plays or stops the
 * stored audio with a MediaPlayer. Whether recorder and player are null is the toggle state that
 * onClick reads. Stopping a recording hands the file to AppManager.updateImage with an
 * AudioUploadListener, while a loader replaces the icon and the button is disabled. The companion
 * exposes private members and the next steps (sendUrl, cacheAudio, upload, saveAudioPath) to
 * callers outside the class.
 */
package com.obvalin.customview

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.listener.OnAudioListener
import com.obvalin.model.CustomField
import com.obvalin.model.Task
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

import java.io.File

/**
 * Audio custom field: the button records (and stops), the icon plays the recording. A finished
 * recording is uploaded, then its url is sent as the field's value.
 */
class CustomFieldAudioView(val activity: Activity, val task: Task, val customField: CustomField) : View.OnClickListener {
    /**
     * Inflated without a parent; nothing here attaches it, so the host must add view to its own
     * layout.
     */
    val view: View = activity.layoutInflater.inflate(R.layout.layout_custom_field, null)
    private val imageView: ImageView = view.findViewById(R.id.ivCustomFieldIcon)
    private val progressView: View = view.findViewById(R.id.pbCustomField)
    private val audioButton: Button = view.findViewById(R.id.btnAudio)
    private val requiredIndicator: View = view.findViewById(R.id.tvRequired)
    /**
     * audio is the source that play() uses, a file path or a URL, and event is UPLOADING while an
     * upload is in progress and NONE otherwise.
     */
    private val audioModel = AudioModel()
    /**
     * Receives the start, started and stopped callbacks from play().
     */
    private val audioListener: OnAudioListener = AudioStatusListener(this)
    /**
     * Non-null only between a successful start and the next stop, so onClick reads it as the
     * recording state.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Set as soon as play() creates a player, even before it is prepared, so a second tap on the
     * icon stops it.
     */
    private var player: MediaPlayer? = null
    /**
     * Path of the last recording, set only once recording has started; stopRecording and sendUrl
     * read it again.
     */
    private var audioPath: String? = null
    /**
     * Set by sendUrl before its request, so saveAudioPath prefers the uploaded URL over the local
     * path.
     */
    private var uploadedUrl: String? = null
    /**
     * Changed only through the companion's retry-count accessors.
     */
    private var uploadRetryCount = 0

    class AudioModel {
        var audio: String? = null
        var event = Constants.ActionEvent.NONE
    }

    init {
        view.findViewById<TextView>(R.id.tvCustomFieldLabel).text = customField.getLabelName(activity)
        audioModel.audio = fieldValue()
        audioButton.text = Restring.getString(activity, R.string.record_audio)
        // Read-only fields hide only the record button; the icon can still play existing audio.
        audioButton.visibility = if (customField.isReadOnly) View.GONE else View.VISIBLE
        // No player exists yet, so this only draws the play icon and hides it when there is no
        // audio.
        stopAudioPlayer(true)
        showRequired()
        Utils.setOnClickListener(this, audioButton, imageView)
    }

    /**
     * fleet_data wins when non-empty: with fleet_data "a.m4a" and data "b.m4a" the result is
     * "a.m4a".
     */
    private fun fieldValue(): String? = if (Utils.isEmpty(customField.fleet_data)) customField.data else customField.fleet_data

    private fun showRequired() {
        requiredIndicator.visibility = if (task.isShowRequired(customField, fieldValue())) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAudio -> if (recorder == null) startRecording() else stopRecording()
            R.id.ivCustomFieldIcon -> if (player == null) play() else stopAudioPlayer(true)
        }
    }

    private fun startRecording() {
        // A false result from askUserToGrantPermission leaves the field idle without recording.
        if (!AppManager.getInstance().askUserToGrantPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO),
                        Restring.getString(activity, R.string.please_grant_permission_audio_text), REQUEST_RECORD_AUDIO)) return
        // Playback is stopped first so that it does not run during recording.
        stopAudioPlayer(true)
        // The name joins job_id and the current millis, so each recording gets a new file in the
        // app's private files directory.
        val path = File(activity.filesDir, "audio_${task.job_id}_${System.currentTimeMillis()}.m4a").path
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Made here so the file exists even where the recorder writes nothing (a test's shadow).
            File(path).createNewFile()
            mediaRecorder.setOutputFile(path)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            Log.e(TAG, "record: $e")
            // On any setup or start failure the recorder is released and no field is touched, so
            // recorder stays null and the next tap tries to start again.
            mediaRecorder.release()
            return
        }
        recorder = mediaRecorder
        audioPath = path
        audioButton.text = Restring.getString(activity, R.string.stop_recording)
    }

    private fun stopRecording() {
        val mediaRecorder = recorder ?: return
        // Cleared before stop() so the button returns to record mode even when stopping fails.
        recorder = null
        audioButton.text = Restring.getString(activity, R.string.record_audio)
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // Nothing was captured.
            mediaRecorder.release()
            return
        }
        mediaRecorder.release()
        // audioPath is non-null here because startRecording sets it together with recorder.
        upload(audioPath!!)
    }

    private fun upload(path: String) {
        // Stored again because retryUpload can call this with a path directly.
        audioPath = path
        progressView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        // Stays disabled until cacheAudio re-enables it, the only place in this class that does.
        audioButton.isEnabled = false
        audioModel.event = Constants.ActionEvent.UPLOADING
        AppManager.getInstance().updateImage(activity, path, "task_audio", AudioUploadListener(this, path))
    }

    private fun sendUrl(url: String) {
        uploadedUrl = url
        RestClient.getApiInterface(activity).updateTaskDetail(CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.job_id)
                .add("custom_field_label", customField.label)
                .add("data", url).build().map)
                .enqueue(AudioUploadResolver(this, activity, false, false, audioPath!!))
    }

    private fun play() {
        // Nothing plays when audio is null or empty.
        val source = audioModel.audio ?: return
        if (source.isEmpty()) return
        audioListener.onStartListener()
        val mediaPlayer = MediaPlayer()
        // Assigned before setup so that a tap during preparation stops and releases it.
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(source)
            // Playback starts only from the prepared callback, because prepareAsync returns before
            // the source is ready.
            mediaPlayer.setOnPreparedListener {
                it.start()
                audioListener.onMediaPlayerStarted()
            }
            mediaPlayer.setOnCompletionListener { audioListener.onStatusListener(false) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                audioListener.onStatusListener(false)
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "play: $e")
            // After a setDataSource failure the player stays set, so the next icon tap goes
            // through stopAudioPlayer.
            audioListener.onStatusListener(false)
        }
    }

    fun stopAudioPlayer(resetIcon: Boolean) {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // Still preparing.
            }
            // Released whether or not stop() succeeded.
            it.release()
        }
        player = null
        // With resetIcon false only the player is released, and the views are left as they are.
        if (resetIcon) {
            imageView.setImageResource(android.R.drawable.ic_media_play)
            // The tag mirrors the drawable so the current icon can be read back.
            imageView.tag = android.R.drawable.ic_media_play
            progressView.visibility = View.GONE
            // The icon shows only when there is audio to play.
            imageView.visibility = if (Utils.isEmpty(audioModel.audio)) View.GONE else View.VISIBLE
        }
    }

    // Caching is on: the recording is kept in the stored task for the next sync.
    private fun cacheAudio(path: String) {
        // The local file path becomes the shown and stored value, and needsUpdate flags it for
        // sending.
        customField.fleet_data = path
        customField.needsUpdate = true
        audioModel.audio = path
        audioModel.event = Constants.ActionEvent.NONE
        progressView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        audioButton.isEnabled = true
        // Writes the task only when a cached copy of it exists.
        RealmOperations.updateTaskIfExist(activity, task)
        showRequired()
    }

    private fun saveAudioPath(path: String) {
        // Prefers the URL from sendUrl: with uploadedUrl null and path "/files/a.m4a", all three
        // fields become that path.
        val value = uploadedUrl ?: path
        customField.fleet_data = value
        customField.data = value
        customField.updatedValue = value
        customField.needsUpdate = false
    }

    companion object {
        private const val TAG = "CustomFieldAudioView"
        /**
         * Request code passed with the RECORD_AUDIO permission request.
         */
        private const val REQUEST_RECORD_AUDIO = 205

        /**
         * Accessors for code outside the class; each one reads or calls a private member of the
         * given view.
         */
        @JvmStatic fun activity(v: CustomFieldAudioView) = v.activity
        @JvmStatic fun progressView(v: CustomFieldAudioView) = v.progressView
        @JvmStatic fun imageView(v: CustomFieldAudioView) = v.imageView
        @JvmStatic fun audioButton(v: CustomFieldAudioView): View = v.audioButton
        @JvmStatic fun requiredIndicator(v: CustomFieldAudioView) = v.requiredIndicator
        @JvmStatic fun task(v: CustomFieldAudioView) = v.task
        @JvmStatic fun customField(v: CustomFieldAudioView) = v.customField
        @JvmStatic fun fieldValue(v: CustomFieldAudioView) = v.fieldValue()
        @JvmStatic fun audioModel(v: CustomFieldAudioView) = v.audioModel
        /**
         * The cast throws ClassCastException unless the host activity implements
         * TaskDeletedListener.
         */
        @JvmStatic fun taskDeletedListener(v: CustomFieldAudioView) = v.activity as TaskDeletedListener
        // Playback starts from the beginning.
        @JvmStatic fun resetPlayback(v: CustomFieldAudioView) = v.player?.seekTo(0)
        @JvmStatic fun onUploadedUrl(v: CustomFieldAudioView, url: String) = v.sendUrl(url)
        @JvmStatic fun cacheAudio(v: CustomFieldAudioView, path: String) = v.cacheAudio(path)
        @JvmStatic fun retryUpload(v: CustomFieldAudioView, path: String) = v.upload(path)
        @JvmStatic fun saveAudioPath(v: CustomFieldAudioView, path: String) = v.saveAudioPath(path)
        @JvmStatic fun uploadRetryCount(v: CustomFieldAudioView) = v.uploadRetryCount
        @JvmStatic fun setUploadRetryCount(v: CustomFieldAudioView, count: Int) { v.uploadRetryCount = count }
        @JvmStatic fun incrementUploadRetryCount(v: CustomFieldAudioView) { v.uploadRetryCount++ }
    }
}
