package com.obvalin.appdata

import android.os.Bundle

import com.obvalin.dialog.AlertDialog
import com.obvalin.utility.Utils

/**
 * Listener that redirects the user to the app url on alert action.
 */
internal class RedirectAlertListener(private val parser: LoginDataParser,
                                     private val appUrl: String) : AlertDialog.Listener {
    /**
     * Ignores type and bundle, so any alert action sends the user to appUrl through the parser's
     * activity.
     */
    override fun performPostAlertAction(type: Int, bundle: Bundle?) {
        Utils.redirectUserToUrl(parser.mActivity, appUrl)
    }
}
