package com.obvalin.activities

import com.obvalin.fcm.MyFirebaseInstanceId

/**
 * Registers the activity as the Firebase instance id callback
 */
internal class SignUpCallbackRunner(private val activity: SignUpActivity) : Runnable {

    override fun run() {
        // The activity serves as both the context and the callback receiver.
        MyFirebaseInstanceId.setCallback(activity, activity)
    }

}
