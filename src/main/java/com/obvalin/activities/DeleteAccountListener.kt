/*
 * On the dialog's positive choice, this listener posts the access token and the KYC account ID to
 * deleteStripeAccount and passes the reply to DeleteAccountResolver. The negative choice does
 * nothing.
 */
package com.obvalin.activities

import android.os.Bundle
import com.obvalin.appdata.Dependencies
import com.obvalin.dialog.OptionsDialog
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient

class DeleteAccountListener(val activity: StripeActivity) : OptionsDialog.Listener {
    override fun performPositiveAction(requestCode: Int, data: Bundle?) {
        val builder = CommonParams.Builder()
        builder.add("access_token", Dependencies.getAccessToken(activity))
        // Without KYC details, an empty string is sent as account_id.
        builder.add("account_id", if (StripeActivity.kycDetails(activity) != null) StripeActivity.kycDetails(activity)!!.accountId else "")
        RestClient.getApiInterface(activity).deleteStripeAccount(builder.build().map)
            .enqueue(DeleteAccountResolver(this, activity, true, true))
    }

    override fun performNegativeAction(requestCode: Int, data: Bundle?) {

    }

}
