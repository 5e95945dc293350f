/*
 * Runs after the bank-info alert closes. It leaves the screen when the activity's finishOnClose
 * flag is set, and otherwise shows the form again.
 */
package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.AlertDialog

class BankInfoAlertListener(private val resolver: BankInfoResolver) : AlertDialog.Listener {
    override fun performPostAlertAction(requestCode: Int, data: Bundle?) {
        if (StripeActivity.finishOnClose(resolver.activity))
            resolver.activity.onBackPressed()
        else
            StripeActivity.showForm(resolver.activity)
    }

}
