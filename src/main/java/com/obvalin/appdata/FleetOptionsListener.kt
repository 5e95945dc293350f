package com.obvalin.appdata

import android.os.Bundle

import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.FleetInfo
import com.obvalin.utility.Utils

/**
 * Options listener: positive action redirects to the app url, negative action continues with the fleet info.
 */
internal class FleetOptionsListener(private val parser: LoginDataParser,
                                    private val appUrl: String,
                                    private val fleetInfo: FleetInfo) : OptionsDialog.Listener {
    /**
     * The positive choice leaves the login flow and opens appUrl. Type and bundle are ignored.
     */
    override fun performPositiveAction(type: Int, bundle: Bundle?) {
        Utils.redirectUserToUrl(parser.mActivity, appUrl)
    }

    /**
     * The negative choice continues login with the fleet info given at construction.
     */
    override fun performNegativeAction(type: Int, bundle: Bundle?) {
        parser.enBundleAndPassData(fleetInfo)
    }
}
