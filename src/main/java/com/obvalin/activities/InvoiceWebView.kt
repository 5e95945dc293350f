/*
 * Shows a piece of invoice HTML passed in through an Extras parcel in a WebView with JavaScript
 * enabled. Both the back arrow and the system back key end the screen the same way, with
 * RESULT_OK.
 */
package com.obvalin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.EZLOGISTICS.DELIVERER.R
import com.obvalin.appdata.Restring
import com.obvalin.model.Extras
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

class InvoiceWebView : BaseActivity(), View.OnClickListener {

    private val iBack = R.id.llBack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obvalin.R.layout.activity_ride_completed_web_view)
        val webViewInvoice = findViewById<WebView>(R.id.webViewInvoice)
        val webSettings = webViewInvoice.settings
        webSettings.javaScriptEnabled = true

        var extras: Extras? = null

        intent.extras?.let {
            extras = it.getParcelable(Extras::class.java.name)
        }

        // A null base URL loads the markup as local data, and it is decoded as UTF-8.
        webViewInvoice.loadDataWithBaseURL(null, extras!!.invoice_html, "text/html", "utf-8", null)

        Utils.setOnClickListener(this, findViewById(iBack))

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = Restring.getString(this, com.obvalin.R.string.view_invoice)
    }

    /**
     * Back is routed through the same method as the back arrow, so the caller always gets a
     * result.
     */
    override fun onBackPressed() {
        performBackAction()
    }

    override fun onClick(view: View) =when (view.id){
        iBack -> performBackAction()
        else -> Unit
    }

    /**
     * The result carries an empty bundle, so it tells the caller only that the screen was closed
     * normally.
     */
    private fun performBackAction() {
        val bundle = Bundle()
        val resultIntent = Intent()
        resultIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, resultIntent)
        Transition.exit(this)
    }
}
