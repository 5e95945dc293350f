/*
 * Handles the reply to the delete-account request. On success it sets bankInfoRequired back to 1
 * on the stored fleet info and saves it. It then shows the server message in an alert whose close
 * is handled by DeleteAccountAlertListener. A failure does nothing in this class.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.dialog.AlertDialog
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class DeleteAccountResolver(val listener: DeleteAccountListener, activity: Activity, showProgress: Boolean, showErrors: Boolean) : ResponseResolver<CommonResponse>(activity, showProgress, showErrors) {

    override fun success(commonResponse: CommonResponse) {
        // When fleetInfo is null, nothing is saved, but the alert still appears.
        if (StripeActivity.userData(listener.activity).fleetInfo != null) {
            StripeActivity.userData(listener.activity).fleetInfo.bankInfoRequired = 1
            Dependencies.saveFleetInfo(listener.activity.applicationContext, StripeActivity.userData(listener.activity).fleetInfo)
        }
        AlertDialog.Builder(listener.activity)
                .message(commonResponse.message)
                .button(Restring.getString(listener.activity, R.string.name))
                .listener(DeleteAccountAlertListener(this))
                .build()
                .show()
    }

    override fun failure(error: APIError) {

    }

}
