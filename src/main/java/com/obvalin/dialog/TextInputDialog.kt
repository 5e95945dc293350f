/*
 * Shows an EditText in a dialog that cannot be cancelled, whose two buttons are handled by
 * TextInputDialogPositiveClick and TextInputDialogNegativeClick instead of the platform's own
 * handling. Those classes receive this instance, and the positive one also receives the EditText.
 * The internal fields give them the dialog, the listener, purpose and backpack.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.AlertDialog as PlatformAlert
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.utility.Utils

/** Asks for a text; the positive button keeps it open while the text is empty. */
class TextInputDialog private constructor(private val activity: Activity) {
    internal var alertDialog: Dialog? = null
    internal var listener: Listener? = null
    /**
     * The Builder sets neither purpose nor backpack, so a dialog made only through it keeps 0 and
     * null.
     */
    internal var purpose = 0
    internal var backpack: Bundle? = null
    private var hint: String? = null
    internal val emptyMessage get() = hint
    private var positive: String? = null
    private var negative: String? = null

    interface Listener {
        fun performPositiveAction(purpose: Int, backpack: Bundle?)
        fun performNegativeAction(purpose: Int, backpack: Bundle?)
    }

    class Builder(activity: Activity) {
        private val input = TextInputDialog(activity)
        fun hint(hint: String) = apply { input.hint = hint }
        fun positiveButton(text: String) = apply { input.positive = text }
        fun negativeButton(text: String) = apply { input.negative = text }
        fun listener(listener: Listener) = apply { input.listener = listener }
        fun build() = input.init()
    }

    private fun init(): TextInputDialog {
        val etMessage = EditText(activity)
        etMessage.hint = hint
        val dialog = PlatformAlert.Builder(activity).setView(etMessage).setCancelable(false)
            .setPositiveButton(Utils.assign(positive, Restring.getString(activity, R.string.ok_text)), null)
            .setNegativeButton(Utils.assign(negative, Restring.getString(activity, R.string.cancel_text)), null).create()
        // Created now so that the buttons exist; their own listeners replace the dismissing ones.
        dialog.create()
        // The null listeners passed above leave the buttons without callbacks; these View
        // listeners replace the platform's click handling, so closing the dialog is left to the
        // click classes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(TextInputDialogPositiveClick(this, etMessage))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(TextInputDialogNegativeClick(this))
        alertDialog = dialog
        return this
    }

    fun show() {
        // init sets alertDialog and build always runs init, so the non-null assertion holds once
        // the dialog is built.
        if (!activity.isFinishing) alertDialog!!.show()
    }
}
