/*
 * Shows a web page under a title, both taken from intent extras; the back button closes the screen
 * through Transition.exit.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.obvalin.R
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/** A page ("url_webview") under a title ("header_webview"). */
class DynamicSideMenuWebView : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_completed_web_view)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("header_webview")
        val webView = findViewById<WebView>(R.id.webViewInvoice)
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url_webview") ?: "")
        Utils.setOnClickListener(this, findViewById<View>(R.id.llBack))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> Transition.exit(this)
        }
    }
}
