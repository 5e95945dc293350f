/*
 * Copies the currency at the picked position into the activity's currency text.
 */
package com.obvalin.activities

import android.view.View
import android.widget.AdapterView

class CurrencySelectedListener(private val activity: StripeActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The null and size checks skip the update when the position lies outside the current
        // currency array, so indexing cannot throw.
        if (StripeActivity.currencies(activity) != null && StripeActivity.currencies(activity).size > position)
            StripeActivity.currencyText(activity).text = StripeActivity.currencies(activity)[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
