/*
 * Toggles the sign-up screen's password field between masked and plain text on each click. The
 * activity's isPasswordVisible flag holds the current state, and each branch flips it, swaps the
 * field's drawable and sets the matching input type together, keeping the icon and the masking in
 * step. Afterwards the cursor is moved back to the end of the text.
 */
package com.obvalin.activities

import android.text.InputType
import android.view.View
import com.obvalin.R
import com.obvalin.utility.ViewUtils

internal class PasswordToggleListener(private val activity: SignUpActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (activity.isPasswordVisible) {
            // hide password
            activity.isPasswordVisible = false
            ViewUtils.setCompoundDrawables(
                    0, 0, R.drawable.ic_no_search_results, 0,
                    activity.passwordField
            )
            activity.passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType
                    .TYPE_TEXT_VARIATION_PASSWORD
        } else {
            //show password
            activity.isPasswordVisible = true
            ViewUtils.setCompoundDrawables(
                    0, 0, R.drawable.ic_no_incentive_plan, 0,
                    activity.passwordField
            )
            activity.passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType
                    .TYPE_TEXT_VARIATION_NORMAL
        }
        // move cursor to end
        activity.passwordField.setSelection(activity.passwordField.text.length)
    }

}
