/*
 * Clickable text span that opens Stripe's privacy page through Utils.redirectUserToUrl.
 */
package com.obvalin.activities

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.obvalin.utility.Utils

class PrivacyLinkSpan(private val activity: StripeActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        Utils.redirectUserToUrl(activity, "https://stripe.com/us/privacy")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // super applies the link colour and underline; only the underline is then removed.
        ds.isUnderlineText = false
    }
}
