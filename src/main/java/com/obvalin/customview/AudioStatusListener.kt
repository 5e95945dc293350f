/*
 * Mirrors audio playback events onto the CustomFieldAudioView's progress spinner and icon,
 * reaching the view's parts through the companion accessors. Every UI change is posted with
 * runOnUiThread, so it runs on the UI thread whichever thread calls back.
 */
package com.obvalin.customview

import android.view.View

import com.obvalin.R
import com.obvalin.listener.OnAudioListener

/**
 * @see OnAudioListener
 * Listener to track the status of audio view
 */
class AudioStatusListener
/**
 * @param mView [CustomFieldAudioView] instance
 */
internal constructor(private val mView: CustomFieldAudioView) : OnAudioListener {

    override fun onStartListener() {
        CustomFieldAudioView.activity(mView).runOnUiThread {
            CustomFieldAudioView.progressView(mView).visibility = View.VISIBLE
            CustomFieldAudioView.imageView(mView).visibility = View.GONE
        }
    }

    // Once the player has started, the spinner gives way to the icon and the view's playback state
    // is reset.
    override fun onMediaPlayerStarted() {
        CustomFieldAudioView.activity(mView).runOnUiThread {
            CustomFieldAudioView.imageView(mView).setImageResource(R.drawable.ic_no_tasks_background)
            CustomFieldAudioView.imageView(mView).tag = R.drawable.ic_no_tasks_background
            CustomFieldAudioView.imageView(mView).visibility = View.VISIBLE
            CustomFieldAudioView.progressView(mView).visibility = View.GONE
            CustomFieldAudioView.resetPlayback(mView)
        }
    }

    // A playing status is ignored; only false stops the audio player.
    override fun onStatusListener(isPlaying: Boolean) {
        if (!isPlaying) {
            CustomFieldAudioView.activity(mView).runOnUiThread { mView.stopAudioPlayer(true) }
        }
    }
}
