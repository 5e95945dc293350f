/*
 * Loads KYC details into StripeActivity. On success it stores the parsed model, hides the form
 * layout, fills the form and shows the fields listed in fieldsNeeded. A failure carrying the
 * Stripe error status code disables tax ID, shows the form and hides the progress view; any other
 * failure changes nothing here.
 */
package com.obvalin.activities

import android.app.Activity
import android.view.View
import com.obvalin.appdata.Codes
import com.obvalin.model.kycdetails.KycDetails
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

class KycDetailsResolver(val activity: StripeActivity, hostActivity: Activity?, showProgress: Boolean, showErrors: Boolean) : ResponseResolver<CommonResponse>(hostActivity, showProgress, showErrors) {

    override fun success(commonResponse: CommonResponse) {
        val kycDetails: KycDetails = commonResponse.toResponseModel(KycDetails::class.java)
        // The details are stored before populateForm runs, because the spinner listeners read
        // kycDetails from the activity.
        StripeActivity.setKycDetails(activity, kycDetails)
        StripeActivity.formLayout(activity).visibility = View.GONE
        StripeActivity.populateForm(activity, kycDetails)
        StripeActivity.showFields(activity, kycDetails.fieldsNeeded)
    }

    override fun failure(error: APIError) {
        if (error.statusCode == Codes.StatusCode.STRIPE_ERROR_MESSAGE.statusCode) {
            StripeActivity.setTaxIdEnabled(activity, false)
            StripeActivity.formLayout(activity).visibility = View.VISIBLE
            StripeActivity.progressView(activity).visibility = View.GONE
        }
    }
}
