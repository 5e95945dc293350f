/*
 * Wraps the map view in a FrameLayout that reports the start and end of each touch gesture before
 * passing the event on, so the map still receives every event.
 */
package com.obvalin.mapfiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/** A map fragment that reports touch down (true) and release (false) to touchListener. */
class TouchableMapFragment : SupportMapFragment() {
    var touchListener: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val wrapper = object : FrameLayout(requireContext()) {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                // actionMasked drops the pointer index, so only the first finger down and the last
                // finger up, or a cancel, are reported; a two-finger pinch gives one true and one
                // false.
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> touchListener?.invoke(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchListener?.invoke(false)
                }
                return super.dispatchTouchEvent(event)
            }
        }
        wrapper.addView(super.onCreateView(inflater, wrapper, savedInstanceState))
        return wrapper
    }
}
