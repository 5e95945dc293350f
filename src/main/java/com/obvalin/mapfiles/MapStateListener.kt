package com.obvalin.mapfiles

import android.app.Activity
import com.google.android.gms.maps.GoogleMap

/**
 * Registers itself on the map (and the fragment, when given): touch down and up, camera starting
 * to move, and camera coming to rest.
 */
abstract class MapStateListener(map: GoogleMap, fragment: TouchableMapFragment?, activity: Activity) {
    init {
        fragment?.touchListener = { down -> if (down) onMapTouched() else onMapReleased() }
        map.setOnCameraMoveStartedListener { onMapUnsettled() }
        map.setOnCameraIdleListener { onMapSettled() }
    }

    abstract fun onMapTouched()
    abstract fun onMapReleased()
    abstract fun onMapUnsettled()
    abstract fun onMapSettled()
}
