package com.obvalin.fcm

import android.content.Context
import com.obvalin.appdata.Dependencies

/** Stand-in for the push token service: the token is made on the device and kept. */
object MyFirebaseInstanceId {

    interface Callback {
        fun onTokenReceived(token: String)
    }

    @JvmStatic
    fun setCallback(context: Context, callback: Callback) {
        callback.onTokenReceived(getToken(context))
    }

    @JvmStatic
    fun getToken(context: Context): String = Dependencies.localId(context, "device_token")
}
