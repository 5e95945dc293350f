package com.obvalin.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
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
 * Shows the authorization document; it can be accepted once the page has loaded.
 */
@Suppress("DEPRECATION")
class AuthorizationActivity : BaseActivity(), View.OnClickListener {

    private var fleetInfo: FleetInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)
        fleetInfo = intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name) ?: Dependencies.getFleetInfo(this)
        val webDocument = findViewById<WebView>(R.id.webDocument)
        webDocument.webViewClient = AuthorizationWebViewClient(this)
        webDocument.loadUrl(Utils.assign(fleetInfo?.authorization_url))
        val btnAccept = findViewById<Button>(R.id.btnAccept)
        findViewById<AppCompatCheckBox>(R.id.cbAuthorization).setOnCheckedChangeListener { _, checked -> btnAccept.isEnabled = checked }
        Utils.setOnClickListener(this, btnAccept)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAccept -> acceptConsent(this, "authorization", fleetInfo)
        }
    }
}

internal fun acceptConsent(activity: Activity, consentType: String, fleetInfo: FleetInfo?) {
    val params = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(activity))
            .add("consent_type", consentType)
            .build()
    RestClient.getApiInterface(activity).acceptConsent(params.map).enqueue(NextStatusResolver(activity, fleetInfo))
}
