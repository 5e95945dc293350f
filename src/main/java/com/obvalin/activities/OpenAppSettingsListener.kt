/*
 * Dialog button handler that opens this app's system settings page and then clears the activity's
 * showing-error flag.
 */
package com.obvalin.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenAppSettingsListener(private val activity: StripeActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The "package" URI names this app, so the settings page opens for this app.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        StripeActivity.setShowingError(activity, false)
    }
}
