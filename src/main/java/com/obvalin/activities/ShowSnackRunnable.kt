/*
 * Builds and shows an indefinite, centred snackbar on TaskDetailsActivity, run as a Runnable. It
 * reads and writes the activity's snackbar field, so a run does nothing while that snackbar is
 * shown. Otherwise it replaces the stored reference with a new snackbar.
 */
package com.obvalin.activities

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring

import java.util.Locale

internal class ShowSnackRunnable(val activity: TaskDetailsActivity) : Runnable {
    override fun run() {
        if (activity.snackbar?.isShown ?: false) {
            return
        }
        // The lowercased settings string acts as the regex pattern, and every match inside the
        // Restring "or" text is replaced with the task name, lowercased in the app's locale.
        val message = activity.getString(R.string.settings).lowercase(Locale.ENGLISH).toRegex().replace(
                Restring.getString(activity, R.string.or),
                activity.taskNameProvider.getTaskName(activity).lowercase(Dependencies.getLocale(activity)))
        activity.snackbar = Snackbar.make(activity.snackbarParent, message, Snackbar.LENGTH_INDEFINITE)
        val snackBarView = activity.snackbar!!.view
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.maxLines = 3
        textView.gravity = Gravity.CENTER_HORIZONTAL
        // textAlignment only exists from API 17, so older devices rely on the gravity set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        textView.setTextAppearance(activity, R.style.CustomDialogStyle)
        textView.setTextColor(ContextCompat.getColor(activity, R.color.vw_ShadowItem))
        snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.separator))
        activity.snackbar!!.show()
    }
}
