/*
 * Shows the invoice for a completed ride in a WebView and leads back to the home screen. The
 * invoice HTML comes from the Extras parcelable in the launching intent and is loaded with no base
 * URL. The back control and the system back key both go through performBackAction, which passes
 * the fleet info on to HomeActivity.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.EZLOGISTICS.DELIVERER.R
import com.obvalin.HomeActivity
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.model.Extras
import com.obvalin.model.FleetInfo
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * an activity representing a ride completed view which show a view invoice
 */
class RideCompletedWebView : BaseActivity(), View.OnClickListener {

    private val iBack = R.id.llBack

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obvalin.R.layout.activity_ride_completed_web_view)
        val webView = findViewById<WebView>(com.obvalin.R.id.webViewInvoice)
        webView.settings.javaScriptEnabled = true
        val bundle = intent.extras
        // The intent must carry Extras under its class name; otherwise the !! here or on
        // invoice_html throws.
        val extras = bundle!!.getParcelable<Extras>(Extras::class.java.name)
        val textView = findViewById<TextView>(com.obvalin.R.id.tvTitle)
        textView.text = Restring.getString(this, com.obvalin.R.string.ride_completed)
        val webViewInvoice = findViewById<WebView>(com.obvalin.R.id.webViewInvoice)
        webViewInvoice.loadDataWithBaseURL(null, extras!!.invoice_html, "text/html", "utf-8", null)

        Utils.setOnClickListener(this, findViewById<View>(iBack))
    }

    override fun onClick(view: View) {

        // Only the back control is registered as a click target, so any other id falls through to
        // the empty branch.
        when (view.id) {
            iBack -> performBackAction()
            else -> {
            }
        }
    }

    private fun performBackAction() {
        val bundle = Bundle()
        bundle.putParcelable(FleetInfo::class.java.name, Dependencies.getFleetInfo(this))
        Transition.transit(this@RideCompletedWebView, HomeActivity::class.java, true, bundle)
    }

    override fun onBackPressed() {
        performBackAction()
    }
}
