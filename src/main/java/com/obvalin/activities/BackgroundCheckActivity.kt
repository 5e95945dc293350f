package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.model.FleetInfo
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils

/**
 * Shows the background-check disclosure; it can be accepted once the page has loaded.
 */
@Suppress("DEPRECATION")
class BackgroundCheckActivity : BaseActivity(), View.OnClickListener {

    private var fleetInfo: FleetInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_check)
        fleetInfo = intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name) ?: Dependencies.getFleetInfo(this)
        val webDocument = findViewById<WebView>(R.id.webDocument)
        webDocument.webViewClient = BackgroundCheckWebViewClient(this)
        webDocument.loadUrl(Utils.assign(fleetInfo?.background_check_url))
        val btnAccept = findViewById<Button>(R.id.btnAccept)
        findViewById<AppCompatCheckBox>(R.id.cbDisclosure).setOnCheckedChangeListener { _, checked -> btnAccept.isEnabled = checked }
        Utils.setOnClickListener(this, btnAccept)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAccept -> acceptConsent(this, "background_check", fleetInfo)
        }
    }
}
