/*
 * Once the document page finishes loading, reveals the web view, hides the loader and enables the
 * authorization checkbox. This keeps the box from being ticked before the document is visible.
 * Repeated calls just apply the same state again.
 */
package com.obvalin.activities

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatCheckBox

import com.obvalin.R

class AuthorizationWebViewClient(private val activity: AuthorizationActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        activity.findViewById<WebView>(R.id.webDocument).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.pbWebLoader).visibility = View.GONE
        activity.findViewById<AppCompatCheckBox>(R.id.cbAuthorization).isEnabled = true
    }
}
