package com.obvalin.activities

import android.content.DialogInterface

/**
 * This Click Listener sets [StripeActivity.setShowingError] to false.
 */
class DismissClickListener(private val activity: StripeActivity) : DialogInterface.OnClickListener {
    /**
     * Closing the dialog only resets the showing-error flag.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        StripeActivity.setShowingError(activity, false)
    }
}
