/*
 * Handles the reply to saving PayTm details: success reports the save to PayTmDetailsActivity with
 * true, and failure adds no handling of its own.
 */
package com.obvalin.activities

import android.app.Activity
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

@Suppress("DEPRECATION")
internal class PayTmDetailsResponseResolver(private val activity: PayTmDetailsActivity, context: Activity, performProgress: Boolean, displayFailureMessage: Boolean) : ResponseResolver<CommonResponse>(context, performProgress, displayFailureMessage) {

    override fun success(response: CommonResponse) {
        activity.onPayTmDetailsSaved(true)
    }

    override fun failure(error: APIError) {}

}
