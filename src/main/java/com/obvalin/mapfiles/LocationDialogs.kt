/*
 * Shows two location prompts on an activity, both through the app's own dialog builders.
 * showGooglePlayErrorAlert shows a one-button message with the default label and no listener.
 */
package com.obvalin.mapfiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.dialog.AlertDialog
import com.obvalin.dialog.OptionsDialog

class LocationDialogs {

    fun showGooglePlayErrorAlert(activity: Activity) {
        AlertDialog.Builder(activity).message(Restring.getString(activity, R.string.play_services_unavailable)).build().show()
    }

    /** Offers the location settings only when no location provider is on. */
    fun showLocationSettingsAlert(activity: Activity) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being on is enough: with GPS off and network on,
        // the method returns and nothing shows.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return
        OptionsDialog.Builder(activity).message(R.string.location_services_disabled)
            .positiveButton(R.string.settings).negativeButton(R.string.cancel_text)
            .listener(object : OptionsDialog.Listener {
                override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                    // Opens the system location settings screen; the negative button only closes
                    // the dialog.
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }

                override fun performNegativeAction(purpose: Int, backpack: Bundle?) {}
            }).build().show()
    }
}
