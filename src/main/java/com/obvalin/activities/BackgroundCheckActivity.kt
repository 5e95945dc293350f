/*
 * Background-check consent: ConsentActivity with this layout and disclosure checkbox, the fleet's
 * background-check page, and the consent type "background_check".
 */
package com.obvalin.activities

import com.obvalin.R
import com.obvalin.model.FleetInfo

class BackgroundCheckActivity : ConsentActivity(R.layout.activity_background_check, R.id.cbDisclosure, "background_check") {

    override fun documentUrl(info: FleetInfo?) = info?.background_check_url

    override fun webViewClient() = BackgroundCheckWebViewClient(this)
}
