/*
 * Handles the reply to a bank-info request. On success it sets bankInfoRequired to 0 on the stored
 * fleet info and saves it. It then shows the server message in an alert whose close is handled by
 * BankInfoAlertListener.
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

class BankInfoResolver(val activity: StripeActivity, hostActivity: Activity?, showProgress: Boolean, showErrors: Boolean) : ResponseResolver<CommonResponse>(hostActivity, showProgress, showErrors) {

    override fun success(commonResponse: CommonResponse) {
        // When fleetInfo is null, nothing is saved, but the alert still appears.
        if (StripeActivity.userData(activity).fleetInfo != null) {
            StripeActivity.userData(activity).fleetInfo.bankInfoRequired = 0
            Dependencies.saveFleetInfo(activity.applicationContext, StripeActivity.userData(activity).fleetInfo)
        }
        AlertDialog.Builder(activity)
                .message(commonResponse.message)
                .button(Restring.getString(activity, R.string.name))
                .listener(BankInfoAlertListener(this))
                .build()
                .show()
    }

    override fun failure(error: APIError) {

    }

}
