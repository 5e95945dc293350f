/*
 * When a country is picked, this listener records the country's name and code on StripeActivity.
 * It rebuilds the currency spinner from that country's comma-separated currency list and then
 * preselects a default currency.
 */
package com.obvalin.activities

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.obvalin.R
import com.obvalin.model.kycdetails.StripeCountry
import com.obvalin.utility.Utils

class CountrySelectedListener(private val activity: StripeActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        StripeActivity.countryText(activity).text = StripeActivity.countries(activity)[position].name
        // Splitting "usd,eur," gives ["usd","eur",""]. dropLastWhile removes the trailing empty
        // entry, so the adapter gets two items.
        StripeActivity.setCurrencies(activity, StripeActivity.countries(activity)[position].currencies.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        StripeActivity.setCountryCode(activity, StripeActivity.countries(activity)[position].code)
        StripeActivity.currencySpinner(activity).adapter = ArrayAdapter(activity, R.layout.layout_floating_widget, StripeActivity.currencies(activity))
        // Uses the KYC bank-details currency when KYC details exist and that currency is
        // non-empty. Otherwise it falls back to the fleet's Stripe currency.
        val defaultCurrency = if (StripeActivity.kycDetails(activity) != null && !Utils.isEmpty(StripeActivity.kycDetails(activity)!!.bankDetails.currency)) StripeActivity.kycDetails(activity)!!.bankDetails.currency else StripeActivity.userData(activity).fleetInfo.stripeDetails.currency
        for (index in 0 until StripeActivity.currencies(activity).size) {
            // The match ignores case, so "USD" selects "usd". If nothing matches, no selection
            // call is made.
            if (StripeActivity.currencies(activity)[index].equals(defaultCurrency, ignoreCase = true)) {
                StripeActivity.currencySpinner(activity).setSelection(index)
                break
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
