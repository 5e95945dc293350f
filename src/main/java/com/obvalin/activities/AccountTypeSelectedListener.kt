/*
 * Reacts to the account-type spinner by copying the chosen label into the activity's account-type
 * text and deciding whether the tax ID input is shown. Every value it reads or writes lives on
 * StripeActivity and is reached through that class's static accessors, so those views and the KYC
 * data must exist before the spinner fires.
 */
package com.obvalin.activities

import android.view.View
import android.widget.AdapterView
import com.obvalin.utility.Utils

class AccountTypeSelectedListener(private val activity: StripeActivity, private val accountTypeList: ArrayList<*>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        StripeActivity.accountTypeText(activity).text = accountTypeList[position] as CharSequence
        Utils.setVisibility(if (position == 0) View.GONE else View.VISIBLE, StripeActivity.taxIdLayout(activity), StripeActivity.taxIdField(activity))
        if (position == 0) {
            Utils.setVisibility(View.GONE, StripeActivity.taxIdLayout(activity), StripeActivity.taxIdField(activity))
        } else {
            // For positions above 0, the field stays hidden when tax ID is enabled and KYC details
            // are either absent or already hold a non-zero taxId. Otherwise it is shown and
            // emptied.
            if (StripeActivity.taxIdEnabled(activity) && (StripeActivity.kycDetails(activity) == null
                            || StripeActivity.kycDetails(activity)!!.legalEntity.taxId != 0)) {
                StripeActivity.taxIdField(activity).visibility = View.GONE
            } else {
                StripeActivity.taxIdField(activity).visibility = View.VISIBLE
                StripeActivity.taxIdField(activity).setText("")
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
