/*
 * Starts from a LoginData reply: it stores the FleetInfo, then app_update decides between a
 * forced-update alert, an optional-update choice, or going straight on. enBundleAndPassData shows
 * the terms dialog while termsAndCondition is 0. Otherwise it opens the registration screen for
 * the status, or requests the day's tasks. proceedAfterTerms posts the terms acceptance and hands
 * the reply to TermsAcceptResolver. The dialog listeners and resolvers receive this parser and the
 * FleetInfo, so they can carry the flow on.
 */
package com.obvalin.appdata

import android.app.Activity
import android.os.Bundle
import com.obvalin.HomeActivity
import com.obvalin.R
import com.obvalin.activities.AuthorizationActivity
import com.obvalin.activities.BackgroundCheckActivity
import com.obvalin.activities.OTPActivity
import com.obvalin.activities.VerificationActivity
import com.obvalin.dialog.AlertDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.dialog.TermsConditionDialog
import com.obvalin.model.FleetInfo
import com.obvalin.model.LoginData
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Transition

/**
 * Routes a logged-in or signing-up fleet: app update, terms, then the screen its
 * registration_status asks for, or the day's tasks once registration is complete.
 */
class LoginDataParser(val mActivity: Activity) {

    companion object {
        // registration_status codes (the server uses the same ones); any other value means complete.
        const val REGISTRATION_OTP = 1
        const val REGISTRATION_VERIFICATION = 2
        const val REGISTRATION_AUTHORIZATION = 3
        const val REGISTRATION_BACKGROUND_CHECK = 4

        // LoginData.app_update
        const val UPDATE_OPTIONAL = 1
        const val UPDATE_FORCED = 2
    }

    fun parseLoginData(loginData: LoginData) {
        val fleetInfo = loginData.fleet_info
        // Saving first puts the FleetInfo in preferences and AppManager before any dialog or
        // screen needs it.
        Dependencies.saveFleetInfo(mActivity, fleetInfo)
        // A missing app_url becomes "" for the dialog listeners.
        val appUrl = loginData.app_url ?: ""
        // Any other app_update value, such as 0, shows no dialog.
        when (loginData.app_update) {
            UPDATE_FORCED -> AlertDialog.Builder(mActivity).message(loginData.app_update_message)
                    .button(Restring.getString(mActivity, R.string.ok_text))
                    .listener(RedirectAlertListener(this, appUrl)).build().show()
            UPDATE_OPTIONAL -> OptionsDialog.Builder(mActivity).message(loginData.app_update_message ?: "")
                    .positiveButton(R.string.ok_text).negativeButton(R.string.cancel_text)
                    .listener(FleetOptionsListener(this, appUrl, fleetInfo)).build().show()
            else -> enBundleAndPassData(fleetInfo)
        }
    }

    fun enBundleAndPassData(fleetInfo: FleetInfo) {
        // A value of 0 shows the terms dialog and ends this call; no routing happens until it is
        // called again.
        if (fleetInfo.termsAndCondition == 0) {
            TermsConditionDialog.Builder(mActivity).termUrl(fleetInfo.terms_url)
                    .listener(TermsConditionListener(this, fleetInfo)).build().show()
            return
        }
        val screen = when (fleetInfo.registration_status) {
            REGISTRATION_OTP -> OTPActivity::class.java
            REGISTRATION_VERIFICATION -> VerificationActivity::class.java
            REGISTRATION_AUTHORIZATION -> AuthorizationActivity::class.java
            REGISTRATION_BACKGROUND_CHECK -> BackgroundCheckActivity::class.java
            else -> null
        }
        if (screen != null) {
            val bundle = Bundle()
            // Keyed by the class's full name, so the receiving screen must read that same key.
            bundle.putParcelable(FleetInfo::class.java.name, fleetInfo)
            Transition.transit(mActivity, screen, bundle)
            return
        }
        // Only a fleet whose status matches none of the codes reaches here; it loads the day's
        // tasks.
        RestClient.getApiInterface(mActivity).viewTaskViaDate(HomeActivity.dayTaskParams(mActivity))
                .enqueue(FullDayTaskResolver(this, mActivity, true, false, fleetInfo))
    }

    fun proceedAfterTerms(fleetInfo: FleetInfo) {
        // Sends the stored token, which is "" when none was saved.
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(mActivity)).build()
        RestClient.getApiInterface(mActivity).acceptTermsAndConditions(params.map)
                .enqueue(TermsAcceptResolver(this, mActivity, true, true, fleetInfo))
    }
}
