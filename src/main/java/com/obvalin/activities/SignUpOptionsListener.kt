package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.OptionsDialog

/**
 * Starts the sign up when the dialog's positive action is chosen
 */
internal class SignUpOptionsListener(private val activity: SignUpActivity) : OptionsDialog.Listener {

    override fun performPositiveAction(actionId: Int, argument: Bundle?) {
        activity.attemptSignUp()
    }

    /**
     * The negative choice leaves sign-up unstarted; actionId and argument are ignored in both
     * actions.
     */
    override fun performNegativeAction(actionId: Int, argument: Bundle?) {

    }

}
