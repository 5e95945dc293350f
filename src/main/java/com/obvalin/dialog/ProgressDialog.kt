package com.obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ProgressBar

/** One blocking spinner for the whole app. */
object ProgressDialog {
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity?) {
        dismiss()
        if (activity == null || activity.isFinishing) return
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun dismiss() {
        // A dialog of an activity that is already gone cannot be dismissed.
        runCatching { if (dialog?.isShowing == true) dialog?.dismiss() }
        dialog = null
    }
}
