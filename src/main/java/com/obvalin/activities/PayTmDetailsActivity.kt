/*
 * Lets the agent edit a PayTm name and number, prefilled from the FleetInfo extra, and sends both
 * to savePayTmDetails with the access token. The reply goes to PayTmDetailsResponseResolver, which
 * is given this activity. When it reports a successful save through onPayTmDetailsSaved, the
 * trimmed field text is copied into the fleet info and stored through Dependencies, then a toast
 * is shown and the screen exits.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.model.FleetInfo
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * Shows and saves the agent's PayTm details (name and number), kept on the fleet info.
 */
@Suppress("DEPRECATION")
class PayTmDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null when the activity starts without the extra. The fields then start empty, and a
     * successful save stores nothing locally.
     */
    private var fleetInfo: FleetInfo? = null
    private lateinit var etPayTmName: EditText
    private lateinit var etPayTmNumber: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paytm_details)
        fleetInfo = intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name)
        etPayTmName = findViewById(R.id.etPayTmName)
        etPayTmNumber = findViewById(R.id.etPayTmNumber)
        etPayTmName.setText(fleetInfo?.paytm_name)
        etPayTmNumber.setText(fleetInfo?.paytm_number)
        Utils.setOnClickListener(this, findViewById(R.id.btnSave))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSave -> save()
        }
    }

    private fun save() {
        // Stops at the first empty field, which filled (declared in SignUpActivity.kt) focuses and
        // names in a snackbar.
        if (!filled(this, etPayTmName, etPayTmNumber)) return
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("paytm_name", etPayTmName.text.toString().trim())
                .add("paytm_number", etPayTmNumber.text.toString().trim())
                .build()
        RestClient.getApiInterface(this).savePayTmDetails(params.map)
                .enqueue(PayTmDetailsResponseResolver(this, this, true, true))
    }

    /**
     * Receives the outcome of the save. On false nothing changes and the screen stays open. The
     * values stored are read from the fields at reply time, not at send time.
     */
    fun onPayTmDetailsSaved(saved: Boolean) {
        if (!saved) return
        fleetInfo?.let {
            it.paytm_name = etPayTmName.text.toString().trim()
            it.paytm_number = etPayTmNumber.text.toString().trim()
            Dependencies.saveFleetInfo(this, it)
        }
        Toast.makeText(this, Restring.getString(this, R.string.paytm_details_saved), Toast.LENGTH_SHORT).show()
        Transition.exit(this)
    }
}
