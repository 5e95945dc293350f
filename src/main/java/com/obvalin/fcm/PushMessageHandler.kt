package com.obvalin.fcm

import android.app.Activity
import com.google.gson.Gson
import com.obvalin.activities.OTPActivity
import com.obvalin.model.AppNotification
import java.lang.ref.WeakReference

/** Stand-in for the push message service: hands a message's data to the screen that waits for it. */
object PushMessageHandler {

    /** The screen resumed last (set by BaseActivity). */
    @JvmStatic
    var running: WeakReference<Activity>? = null

    @JvmStatic
    fun onMessageReceived(data: Map<String, String>) {
        val gson = Gson()
        val notification = gson.fromJson(gson.toJsonTree(data), AppNotification::class.java)
        if (data.containsKey("registration_status")) {
            (running?.get() as? OTPActivity)?.updateRegistrationStatus(notification)
        }
    }
}
