/*
 * Shared base for the consent screens. Each subclass supplies a layout, a checkbox id and a
 * consent type string, and also chooses the document URL from the FleetInfo and the WebViewClient
 * to use. onCreate loads that document, and the checkbox turns Accept on and off. Accept posts the
 * consent type with the access token, and NextStatusResolver is given the fleet info for the step
 * after.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.model.FleetInfo
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils

/**
 * Shows a consent document; it can be accepted once the page has loaded and the box is ticked.
 */
@Suppress("DEPRECATION")
abstract class ConsentActivity(private val layout: Int, private val checkBoxId: Int, private val consentType: String) :
    BaseActivity(), View.OnClickListener {

    private var fleetInfo: FleetInfo? = null

    protected abstract fun documentUrl(info: FleetInfo?): String?

    protected abstract fun webViewClient(): WebViewClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        // The fleet info is null when the extra is missing; documentUrl accepts null for that
        // case.
        fleetInfo = intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name)
        val webDocument = findViewById<WebView>(R.id.webDocument)
        webDocument.webViewClient = webViewClient()
        webDocument.loadUrl(Utils.assign(documentUrl(fleetInfo)))
        val btnAccept = findViewById<Button>(R.id.btnAccept)
        // The button follows the box both ways, so unticking turns it off again; its starting
        // state comes from the layout.
        findViewById<AppCompatCheckBox>(checkBoxId).setOnCheckedChangeListener { _, checked -> btnAccept.isEnabled = checked }
        Utils.setOnClickListener(this, btnAccept)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each press sends its own request.
            R.id.btnAccept -> RestClient.getApiInterface(this).acceptConsent(CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("consent_type", consentType)
                .build().map).enqueue(NextStatusResolver(this, fleetInfo))
        }
    }
}
