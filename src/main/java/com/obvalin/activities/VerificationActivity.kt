/*
 * Loads the agent's sign-up template, draws one view per field into llFields and submits the
 * values as a JSON array of label and data pairs. The field views write their values back into the
 * CustomField objects in signupTemplate, and submit reads only that list. Image and document
 * fields are keyed by their index in signupTemplate. customFieldPosition names the field that
 * later deletes, permission results and picker results are routed to, so setCustomFieldPosition
 * has to be called first. After the submit, NextStatusResolver routes on by the returned
 * registration status.
 */
package com.obvalin.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvalin.R
import com.obvalin.adapter.SignupTemplateDocumentAdapter
import com.obvalin.appdata.Constants.ActionEvent
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.customview.SignupTemplateImageView
import com.obvalin.model.CustomField
import com.obvalin.model.FleetInfo
import com.obvalin.model.ImageListItem
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the agent's sign-up template and submits it. Image fields use SignupTemplateImageView,
 * document fields SignupTemplateDocumentAdapter, any other field a plain EditText.
 */
@Suppress("DEPRECATION")
class VerificationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled only by loadTemplate. The index of each field in this list is its key in the three
     * maps below.
     */
    val signupTemplate = ArrayList<CustomField>()
    /**
     * Holds entries only for image fields.
     */
    private val imageViews = HashMap<Int, SignupTemplateImageView>()
    /**
     * The same list objects the document adapters hold, so removing an item here changes what the
     * adapter shows.
     */
    private val documents = HashMap<Int, ArrayList<ImageListItem>>()
    private val documentAdapters = HashMap<Int, SignupTemplateDocumentAdapter>()
    /**
     * -1 until set. While it is -1, every map lookup keyed by it misses, and the routed calls do
     * nothing.
     */
    private var customFieldPosition = -1
    private lateinit var llFields: LinearLayout
    private var fleetInfo: FleetInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        fleetInfo = intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name)
        llFields = findViewById(R.id.llFields)
        Utils.setOnClickListener(this, findViewById(R.id.btnSubmit))
        loadTemplate()
    }

    private fun loadTemplate() {
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build()
        // The new template replaces any earlier one, and the whole form is redrawn.
        RestClient.getApiInterface(this).getSignupTemplate(params.map).enqueue(object : ResponseResolver<CommonResponse>(this, true, true) {
            override fun success(response: CommonResponse) {
                signupTemplate.clear()
                signupTemplate.addAll(response.toResponseModel(Array<CustomField>::class.java))
                render()
            }
        })
    }

    private fun render() {
        // Everything is cleared first because indices restart, and old entries would otherwise
        // stay keyed to the wrong fields.
        llFields.removeAllViews()
        imageViews.clear()
        documents.clear()
        documentAdapters.clear()
        for ((index, field) in signupTemplate.withIndex()) {
            // The type match ignores case, and a null type falls through to a text field.
            when (field.data_type?.lowercase()) {
                "image" -> {
                    val view = SignupTemplateImageView(this)
                    imageViews[index] = view
                    llFields.addView(view.render(field))
                }
                "document" -> renderDocument(index, field)
                else -> renderText(field)
            }
        }
    }

    private fun label(field: CustomField): CharSequence {
        val builder = SpannableStringBuilder(field.getLabelName(this))
        if (field.isMandatory) {
            // A mandatory label gets a red trailing asterisk, so "Name" becomes "Name*" with only
            // the last character coloured.
            builder.append("*")
            builder.setSpan(ForegroundColorSpan(Color.RED), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    private fun renderDocument(index: Int, field: CustomField) {
        val list = ArrayList<ImageListItem>()
        try {
            // The stored value is a JSON array of URLs, and each URL becomes an item already
            // marked as uploaded. An empty value parses to null and adds nothing. A value that is
            // not such an array is logged, and the field starts with no documents.
            Gson().fromJson(valueOf(field), Array<String>::class.java)?.forEach {
                val item = ImageListItem(it)
                item.setServerUrl(it)
                item.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED)
                list.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val tvLabel = TextView(this)
        tvLabel.text = label(field)
        val rvDocuments = RecyclerView(this)
        // A horizontal strip of the field's documents.
        rvDocuments.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val adapter = SignupTemplateDocumentAdapter(this, list, field)
        rvDocuments.adapter = adapter
        documents[index] = list
        documentAdapters[index] = adapter
        llFields.addView(tvLabel)
        llFields.addView(rvDocuments)
    }

    private fun renderText(field: CustomField) {
        val editText = EditText(this)
        editText.hint = label(field)
        editText.setText(valueOf(field))
        // Read-only fields are shown but disabled.
        editText.isEnabled = !field.isReadOnly
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit is written to both data and fleet_data, so valueOf and submit see the
                // new text whichever one it prefers.
                field.data = s.toString()
                field.fleet_data = s.toString()
            }
        })
        llFields.addView(editText)
    }

    /**
     * fleet_data wins unless it is empty or "[]", as in SignupTemplateImageView.
     */
    private fun valueOf(field: CustomField): String {
        val fleetData = field.fleet_data
        // fleet_data "[]" with data "abc" gives "abc". fleet_data "x" gives "x". Both null gives
        // an empty string.
        return if (fleetData.isNullOrEmpty() || fleetData.equals("[]", true)) field.data ?: "" else fleetData
    }

    fun setCustomFieldPosition(customField: CustomField) {
        // Finds the position with indexOf, so a field not in the template gives -1.
        setCustomFieldPosition(signupTemplate.indexOf(customField))
    }

    fun setCustomFieldPosition(position: Int) {
        customFieldPosition = position
    }

    fun deleteCustomFieldImage(position: Int) {
        // Passed to the image view of the field last set as current.
        imageViews[customFieldPosition]?.deleteImage(position)
    }

    fun deleteCustomFieldDocument(position: Int) {
        val list = documents[customFieldPosition] ?: return
        // Removes the item from the shared list, refreshes the adapter, then rewrites the field.
        // Two URLs minus one store a one-element JSON array, and removing the last one stores an
        // empty string.
        list.removeAt(position)
        documentAdapters[customFieldPosition]?.notifyDataSetChanged()
        val value = if (list.isEmpty()) "" else Gson().toJson(list.map { it.serverUrl })
        val field = signupTemplate[customFieldPosition]
        field.data = value
        field.fleet_data = value
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded only when the result is not empty, and only to the current image field.
        if (grantResults.isNotEmpty()) imageViews[customFieldPosition]?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val view = imageViews[customFieldPosition] ?: return
        // The image view's helper decides whether the result is one of its own picks. Only then is
        // the image compressed and saved.
        if (view.imageUtils.onActivityResult(requestCode, resultCode, data)) view.compressAndSaveImageBitmap()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> submit()
        }
    }

    private fun submit() {
        val fields = JSONArray()
        for (field in signupTemplate) {
            // Submission stops while any field reports an upload in progress.
            if (field.listener?.getStatus() == ActionEvent.UPLOADING) {
                Utils.snackBar(this, ActionEvent.UPLOADING.getMessage(this), 0)
                return
            }
            val value = valueOf(field)
            // An empty string and an empty JSON array both count as missing for a mandatory field.
            if (field.isMandatory && (value.isEmpty() || value == "[]")) {
                Utils.snackBar(this, "${field.getLabelName(this)} ${Restring.getString(this, R.string.is_required)}", 0)
                return
            }
            // Each field is added as its label and the value chosen by valueOf, in template order.
            fields.put(JSONObject().put("label", field.label).put("data", value))
        }
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("custom_fields", fields.toString())
                .build()
        // fleetInfo may be null. NextStatusResolver then depends on the fleet info in the reply.
        RestClient.getApiInterface(this).submitSignupTemplate(params.map).enqueue(NextStatusResolver(this, fleetInfo))
    }
}
