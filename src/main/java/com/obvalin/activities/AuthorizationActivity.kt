/*
 * Authorization consent: ConsentActivity with this layout and checkbox, the fleet's authorization
 * page, and the consent type "authorization".
 */
package com.obvalin.activities

import com.obvalin.R
import com.obvalin.model.FleetInfo

class AuthorizationActivity : ConsentActivity(R.layout.activity_authorization, R.id.cbAuthorization, "authorization") {

    override fun documentUrl(info: FleetInfo?) = info?.authorization_url

    override fun webViewClient() = AuthorizationWebViewClient(this)
}
