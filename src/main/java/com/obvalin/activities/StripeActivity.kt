/*
 * Collects the payout bank account and sends it to saveBankInfo: country, currency, account type,
 * holder, routing and account numbers and, while shown, a tax id. On open it loads the existing
 * details with getKycDetails. The form stays hidden behind progressView until showFields runs. The
 * resolvers and spinner and dialog listeners are separate classes given this activity. They reach
 * its private state only through the companion's accessors, such as setKycDetails, populateForm
 * and showFields. A needed document is chosen with the system content picker and copied to one
 * cache file. StripeCustomFieldDocument uploads it, and its URL comes back to updateDocument,
 * which saves it against the current account id.
 */
package com.obvalin.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.obvalin.HomeActivity
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.customview.StripeCustomFieldDocument
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.FleetInfo
import com.obvalin.model.kycdetails.KycDetails
import com.obvalin.model.kycdetails.StripeCountry
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import java.io.File

// Payout account form; opened by the login routing ("is_first_time_home_open") it closes into HomeActivity.
class StripeActivity : BaseActivity(), View.OnClickListener, StripeCustomFieldDocument.Listener {

    /**
     * Wraps the FleetInfo extra, which must be present because onCreate asserts it non-null.
     */
    class UserData(val fleetInfo: FleetInfo)

    private lateinit var userData: UserData
    /**
     * Taken from the fleet info's stripeDetails, and empty when those are missing. The country
     * spinner lists their names in this order, so a spinner position is an index into this list.
     */
    private lateinit var countries: List<StripeCountry>
    /**
     * Empty until filled through setCurrencies.
     */
    private var currencies: Array<String> = arrayOf()
    /**
     * Sent as country on submit. It stays empty until setCountryCode is called.
     */
    private var countryCode = ""
    /**
     * The loaded account, set through setKycDetails. Null means no account yet. The status button
     * and updateDocument dereference its accountId with !!.
     */
    private var kycDetails: KycDetails? = null
    /**
     * Stored through setTaxIdEnabled. submit itself goes by the tax id field's visibility, not by
     * this flag.
     */
    private var taxIdEnabled = true
    /**
     * Keeps the permission-denied dialog from being shown again while one is open. It is reset
     * through setShowingError.
     */
    private var showingError = false
    /**
     * The document type last picked in the document view. It is sent along with the uploaded
     * document URL.
     */
    private var documentType = ""
    /**
     * Present only when showFields was told a document is needed. Each showFields call replaces or
     * clears it.
     */
    private var document: StripeCustomFieldDocument? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe)
        userData = UserData(intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name)!!)
        countries = userData.fleetInfo.stripeDetails?.countries ?: listOf()
        val spCountry = findViewById<Spinner>(R.id.spCountry)
        spCountry.adapter = ArrayAdapter(this, R.layout.layout_floating_widget, countries.map { it.name })
        spCountry.onItemSelectedListener = CountrySelectedListener(this)
        currencySpinner(this).onItemSelectedListener = CurrencySelectedListener(this)
        val types = arrayListOf(Restring.getString(this, R.string.individual), Restring.getString(this, R.string.company))
        val spType = findViewById<Spinner>(R.id.spAccountType)
        spType.adapter = ArrayAdapter(this, R.layout.layout_floating_widget, types)
        // Position 0 is individual and position 1 is company. submit and populateForm rely on that
        // order.
        spType.onItemSelectedListener = AccountTypeSelectedListener(this, types)
        val privacy = SpannableString(Restring.getString(this, R.string.stripe_privacy_policy))
        // The whole text is one clickable span. The LinkMovementMethod set below makes the
        // TextView pass taps to it.
        privacy.setSpan(PrivacyLinkSpan(this), 0, privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvPrivacy = findViewById<TextView>(R.id.tvPrivacy)
        tvPrivacy.text = privacy
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        Utils.setOnClickListener(this, findViewById(R.id.btnSubmit), findViewById(R.id.btnStatus), findViewById(R.id.btnDelete), findViewById(R.id.btnSkip))
        fetchKycDetails()
    }

    /**
     * Returns a fresh builder on each call, so parameters added for one request never carry into
     * another.
     */
    private fun params() = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))

    private fun field(id: Int) = findViewById<EditText>(id)

    private fun fetchKycDetails() {
        progressView(this).visibility = View.VISIBLE
        // The form stays hidden until showFields makes it visible again.
        formLayout(this).visibility = View.GONE
        RestClient.getApiInterface(this).getKycDetails(params().build().map).enqueue(KycDetailsResolver(this, this, false, true))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> submit()
            // Requests the current account's status, which needs kycDetails set.
            R.id.btnStatus -> RestClient.getApiInterface(this).getStripeStatus(params().add("account_id", kycDetails!!.accountId).build().map)
                .enqueue(StripeStatusResolver(this, this, true, true))
            R.id.btnDelete -> OptionsDialog.Builder(this).message(Restring.getString(this, R.string.delete_bank_account_text))
                .positiveButton(R.string.ok_text).negativeButton(R.string.cancel_text).listener(DeleteAccountListener(this)).build().show()
            R.id.btnSkip -> {
                // Stores the skip flag through Dependencies, then leaves the way back does, which
                // may open HomeActivity.
                Dependencies.setStripeConnectSkipped(this, true)
                onBackPressed()
            }
        }
    }

    private fun submit() {
        val message = Restring.getString(this, R.string.required_field_text)
        val taxId = taxIdField(this)
        // The || chain stops at the first empty field, and Utils.isEmpty is given the
        // required-field message. The tax id is checked only while it is visible.
        if (Utils.isEmpty(field(R.id.etAccountHolder), message) || Utils.isEmpty(field(R.id.etRoutingNumber), message)
                || Utils.isEmpty(field(R.id.etAccountNumber), message) || (taxId.visibility == View.VISIBLE && Utils.isEmpty(taxId, message)))
            return
        val builder = params().add("country", countryCode)
            .add("currency", currencyText(this).text.toString())
            .add("account_type", if (findViewById<Spinner>(R.id.spAccountType).selectedItemPosition == 0) "individual" else "company")
            .add("account_holder_name", Utils.get(field(R.id.etAccountHolder)))
            .add("routing_number", Utils.get(field(R.id.etRoutingNumber)))
            .add("account_number", Utils.get(field(R.id.etAccountNumber)))
            .add("tax_id", Utils.get(taxId))
        // The account id is sent only when an account is loaded. Otherwise the request carries no
        // account id.
        kycDetails?.let { builder.add("account_id", it.accountId) }
        RestClient.getApiInterface(this).saveBankInfo(builder.build().map).enqueue(BankInfoResolver(this, this, true, true))
    }

    override fun onCustomFieldUpdated(fieldId: Int, value: String) {
        // Only the value is kept. fieldId is ignored because at most one document view exists.
        documentType = value
    }

    // An uploaded document goes straight to the existing account; an empty url only clears the pick.
    override fun updateDocument(url: String, isAdditionalDoc: Boolean) {
        if (url.isEmpty()) return
        RestClient.getApiInterface(this).saveBankInfo(params().add("account_id", kycDetails!!.accountId)
            .add("document", url).add("document_type", documentType).build().map)
            .enqueue(DismissProgressResolver(this, this, true, true))
    }

    override fun pickDocument() {
        // With read permission, the system picker opens at once for any MIME type. Otherwise the
        // permission is requested with the same code, and a grant in onRequestPermissionsResult
        // calls back here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_DOCUMENT)
        else
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PICK_DOCUMENT)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every request code lands here, and only the first grant result is checked.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            pickDocument()
        } else if (!showingError) {
            showingError = true
            AlertDialog.Builder(this)
                .setMessage(Restring.getString(this, R.string.permission_was_not_granted_text))
                .setPositiveButton(Restring.getString(this, R.string.settings), OpenAppSettingsListener(this))
                .setNegativeButton(Restring.getString(this, R.string.cancel_text), DismissClickListener(this))
                .setCancelable(false)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Returns for other request codes, a cancelled pick or an empty result.
        if (requestCode != PICK_DOCUMENT || resultCode != RESULT_OK || uri == null) return
        // The cache file name is always the same, so each pick overwrites the last one.
        val file = File(cacheDir, "stripe_document")
        // Copies the picked content into the cache file, so the upload is given a plain file path.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // Nothing happens when no document view is shown.
        document?.upload(file.path)
    }

    override fun onBackPressed() {
        // When login routing set is_first_time_home_open, back and skip open HomeActivity with the
        // same extras instead of returning to the previous screen.
        if (finishOnClose(this)) {
            Transition.transit(this, HomeActivity::class.java, intent.extras ?: Bundle())
            finish()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val PICK_DOCUMENT = 611

        fun finishOnClose(activity: StripeActivity) = activity.intent.getBooleanExtra("is_first_time_home_open", false)

        fun showForm(activity: StripeActivity) = activity.fetchKycDetails()

        fun countryText(activity: StripeActivity): TextView = activity.findViewById(R.id.tvCountry)

        fun countries(activity: StripeActivity) = activity.countries

        fun setCurrencies(activity: StripeActivity, currencies: Array<String>) { activity.currencies = currencies }

        fun setCountryCode(activity: StripeActivity, code: String) { activity.countryCode = code }

        fun currencySpinner(activity: StripeActivity): Spinner = activity.findViewById(R.id.spCurrency)

        fun currencies(activity: StripeActivity) = activity.currencies

        fun kycDetails(activity: StripeActivity) = activity.kycDetails

        fun userData(activity: StripeActivity) = activity.userData

        fun setShowingError(activity: StripeActivity, showing: Boolean) { activity.showingError = showing }

        fun setKycDetails(activity: StripeActivity, kycDetails: KycDetails?) { activity.kycDetails = kycDetails }

        fun formLayout(activity: StripeActivity): View = activity.findViewById(R.id.formLayout)

        fun populateForm(activity: StripeActivity, kycDetails: KycDetails) {
            // indexOfFirst gives -1 when no code matches, ignoring case, and maxOf turns that into
            // position 0. With countries [GB, US], a stored us gives 1 and a stored FR gives 0.
            val country = maxOf(0, activity.countries.indexOfFirst { it.code.equals(kycDetails.bankDetails.country, true) })
            activity.findViewById<Spinner>(R.id.spCountry).setSelection(country)
            // Called directly too: the spinner fires nothing when the position does not change.
            if (activity.countries.isNotEmpty()) CountrySelectedListener(activity).onItemSelected(null, null, country, 0)
            // Any legal entity type other than company selects individual.
            activity.findViewById<Spinner>(R.id.spAccountType).setSelection(if (kycDetails.legalEntity.type == "company") 1 else 0)
            activity.field(R.id.etAccountHolder).setText(kycDetails.bankDetails.accountHolderName)
            activity.field(R.id.etRoutingNumber).setText(kycDetails.bankDetails.routingNumber)
            activity.field(R.id.etAccountNumber).setText(kycDetails.bankDetails.accountNumber)
        }

        fun showFields(activity: StripeActivity, fieldsNeeded: List<String>?) {
            progressView(activity).visibility = View.GONE
            formLayout(activity).visibility = View.VISIBLE
            Utils.setVisibility(View.VISIBLE, activity.findViewById(R.id.btnStatus), activity.findViewById(R.id.btnDelete))
            val llDocument = activity.findViewById<LinearLayout>(R.id.llDocument)
            // Cleared on each call so that repeated calls do not stack document views.
            llDocument.removeAllViews()
            activity.document = null
            // A document view is added when any needed field name contains document. A null list
            // counts as none.
            if (fieldsNeeded?.any { it.contains("document") } == true)
                activity.document = StripeCustomFieldDocument(activity, activity, false, true).also { llDocument.addView(it.view) }
        }

        fun setTaxIdEnabled(activity: StripeActivity, enabled: Boolean) { activity.taxIdEnabled = enabled }

        fun progressView(activity: StripeActivity): View = activity.findViewById(R.id.progressView)

        fun currencyText(activity: StripeActivity): TextView = activity.findViewById(R.id.tvCurrency)

        fun accountTypeText(activity: StripeActivity): TextView = activity.findViewById(R.id.tvAccountType)

        fun taxIdLayout(activity: StripeActivity): View = activity.findViewById(R.id.tvTaxId)

        fun taxIdField(activity: StripeActivity): EditText = activity.findViewById(R.id.etTaxId)

        fun taxIdEnabled(activity: StripeActivity) = activity.taxIdEnabled
    }
}
