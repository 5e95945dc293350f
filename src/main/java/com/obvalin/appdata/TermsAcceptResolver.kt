/*
 * Handles the server reply to accepting the terms. On success the fleet info is marked as
 * accepted, saved and passed on through the parser; a failure does nothing here.
 */
package com.obvalin.appdata

import android.app.Activity

import com.obvalin.model.FleetInfo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * @see ResponseResolver
 * The listener interface for receiving terms accepted response events.
 */
internal class TermsAcceptResolver(private val parser: LoginDataParser,
                                   activity: Activity?,
                                   showProgress: Boolean,
                                   showError: Boolean,
                                   private val fleetInfo: FleetInfo) :
        ResponseResolver<CommonResponse>(activity, showProgress, showError) {

    override fun success(response: CommonResponse?) {
        // Saved before it is passed on, so the stored fleet info already shows the terms as
        // accepted.
        fleetInfo.termsAndCondition = 1
        Dependencies.saveFleetInfo(parser.mActivity, fleetInfo)
        parser.enBundleAndPassData(fleetInfo)
    }

    override fun failure(e: APIError) {

    }
}
