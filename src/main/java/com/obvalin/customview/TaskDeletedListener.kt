package com.obvalin.customview

import android.app.Activity
import android.widget.Toast

/**
 * Told when the server reports that the field's job was removed. The host screen implements it;
 * a host that does not only shows the message.
 */
fun interface TaskDeletedListener {
    fun onTaskDeleted(message: String)

    companion object {
        @JvmStatic
        fun of(activity: Activity): TaskDeletedListener = activity as? TaskDeletedListener
                ?: TaskDeletedListener { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
    }
}
