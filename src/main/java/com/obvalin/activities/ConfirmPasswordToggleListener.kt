/*
 * Toggles the sign-up screen's confirm-password field between masked and plain text on each click.
 * The activity's isConfirmPasswordVisible flag holds the current state, and each branch flips it,
 * swaps the field's drawable and sets the matching input type together, so the icon and the
 * masking stay in step with the flag. After either branch the cursor is put back after the last
 * character.
 */
package com.obvalin.activities

import android.text.InputType
import android.view.View
import com.obvalin.R
import com.obvalin.utility.ViewUtils

internal class ConfirmPasswordToggleListener(private val activity: SignUpActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (activity.isConfirmPasswordVisible) {
            // hide password
            activity.isConfirmPasswordVisible = false
            ViewUtils.setCompoundDrawables(
                    0, 0, R.drawable.ic_no_search_results, 0,
                    activity.confirmPasswordField
            )
            activity.confirmPasswordField.inputType = InputType.TYPE_CLASS_TEXT or InputType
                    .TYPE_TEXT_VARIATION_PASSWORD
        } else {
            // show password
            activity.isConfirmPasswordVisible = true
            ViewUtils.setCompoundDrawables(
                    0, 0, R.drawable.ic_no_incentive_plan, 0,
                    activity.confirmPasswordField
            )
            activity.confirmPasswordField.inputType = InputType.TYPE_CLASS_TEXT or InputType
                    .TYPE_TEXT_VARIATION_NORMAL
        }
        // move cursor to end
        activity.confirmPasswordField.setSelection(activity.confirmPasswordField.text.length)
    }

}
