/*
 * Handles a Stripe status reply. It copies the returned status into the stored fleet info's Stripe
 * details and saves it. It then closes the progress dialog and shows the server message in an
 * alert, and closing that alert calls onBackPressed. On failure it only closes the progress
 * dialog.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.dialog.AlertDialog
import com.obvalin.dialog.ProgressDialog
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class StripeStatusResolver(val activity: StripeActivity, hostActivity: Activity?, showProgress: Boolean, showErrors: Boolean) : ResponseResolver<CommonResponse>(hostActivity, showProgress, showErrors) {

    override fun success(commonResponse: CommonResponse) {
        val pojo = commonResponse.toResponseModel(UniversalPojo::class.java)
        // When fleetInfo is null, the status is not saved, but the alert and the back navigation
        // still happen.
        if (StripeActivity.userData(activity).fleetInfo != null) {
            StripeActivity.userData(activity).fleetInfo.stripeDetails.status = pojo.status
            Dependencies.saveFleetInfo(activity.applicationContext, StripeActivity.userData(activity).fleetInfo)
        }
        ProgressDialog.dismiss()
        AlertDialog.Builder(activity)
                .message(commonResponse.message)
                .button(Restring.getString(activity, R.string.name))
                .listener { _, _ -> activity.onBackPressed() }
                .build()
                .show()
    }

    override fun failure(error: APIError) {
        ProgressDialog.dismiss()
    }
}
