/*
 * Audio callbacks: start, player started, and changes of the playing state.
 */
package com.obvalin.listener

interface OnAudioListener {
    fun onStartListener()
    fun onMediaPlayerStarted()
    fun onStatusListener(isPlaying: Boolean)
}
