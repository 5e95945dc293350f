/*
 * On the terms dialog's action, hands the held fleet info back to the parser so it can proceed
 * after the terms step.
 */
package com.obvalin.appdata

import android.os.Bundle

import com.obvalin.dialog.TermsConditionDialog
import com.obvalin.model.FleetInfo

/**
 * Listener for the terms and conditions dialog.
 */
internal class TermsConditionListener(private val parser: LoginDataParser,
                                      private val fleetInfo: FleetInfo) : TermsConditionDialog.Listener {
    override fun performPostAlertAction(type: Int, bundle: Bundle?) {
        parser.proceedAfterTerms(fleetInfo)
    }
}
