/*
 * Finishes sign-up once the server replies. On success it stores the access token, marks the
 * session logged in, logs a "signup_completed" event, stamps the registration status onto the
 * fleet info and passes it to LoginDataParser before closing the activity stack. On failure it
 * resets the status text and re-enables the controls so the user can try again.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.LoginDataParser
import com.obvalin.appdata.Restring
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

@Suppress("DEPRECATION")
internal class SignUpResponseResolver(private val activity: SignUpActivity, context: Activity, performProgress: Boolean, displayFailureMessage: Boolean) : ResponseResolver<CommonResponse>(context, performProgress, displayFailureMessage) {

    override fun success(response: CommonResponse) {
        val pojo = response.toResponseModel(UniversalPojo::class.java)
        Dependencies.saveAccessToken(activity, pojo.accessToken)
        activity.sessionManager.setLoggedIn(activity, true) // set logged in flag
        activity.analyticsHelper.logFirebaseEvent("signup_completed")
        val fleetInfo = pojo.fleet_info
        // The top-level registration_status replaces whatever fleet_info held before it is passed
        // on.
        fleetInfo.registration_status = pojo.registration_status
        LoginDataParser(activity).enBundleAndPassData(fleetInfo)
        activity.finishAffinity()
    }

    override fun failure(error: APIError) {
        activity.statusView.text = Restring.getString(activity, R.string.reason)
        activity.statusView.isClickable = true
        activity.submitButton.isEnabled = true
    }

}
