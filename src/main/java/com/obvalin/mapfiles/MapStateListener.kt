package com.obvalin.mapfiles

import android.app.Activity
import com.google.android.gms.maps.GoogleMap

/**
 * Registers itself on the map (and the fragment, when given): touch down and up, camera starting
 * to move, and camera coming to rest, also when a touch is released and the camera did not move.
 */
abstract class MapStateListener(map: GoogleMap, fragment: TouchableMapFragment?, activity: Activity) {
    private var moved = false

    init {
        fragment?.touchListener = { down ->
            if (down) {
                moved = false
                onMapTouched()
            } else {
                onMapReleased()
                if (!moved) onMapSettled()
            }
        }
        map.setOnCameraMoveStartedListener { moved = true; onMapUnsettled() }
        map.setOnCameraIdleListener { onMapSettled() }
    }

    abstract fun onMapTouched()
    abstract fun onMapReleased()
    abstract fun onMapUnsettled()
    abstract fun onMapSettled()
}
