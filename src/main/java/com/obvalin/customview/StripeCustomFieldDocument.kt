/*
 * Builds a Stripe document row: a spinner of document types read from a string array, plus pick,
 * uploaded and required status views. Picking a type reports it and clears any stored document
 * through the Listener. A tap on the pick prompt asks the host for a file. upload then sends the
 * chosen file through AppManager.updateImage and reports the resulting URL.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.dialog.ProgressDialog
import com.obvalin.listener.AWSUploadListener
import com.obvalin.utility.Utils

// Layouts: first = pick prompt, second = uploaded, third = required. The host picks the file, then calls upload.
class StripeCustomFieldDocument(private val activity: Activity, val stripeListener: Listener, private val isAdditionalDoc: Boolean, isRequired: Boolean) {

    interface Listener {
        fun onCustomFieldUpdated(fieldId: Int, value: String)
        fun updateDocument(url: String, isAdditionalDoc: Boolean)
        fun pickDocument()
    }

    /**
     * The id is the label text itself, as built from the string array below.
     */
    class DocType(val id: String)

    val view: View = LayoutInflater.from(activity).inflate(R.layout.layout_stripe_document, null)
    val labelText: TextView? = view.findViewById(R.id.tvDocumentLabel)
    val documentSpinner: Spinner? = view.findViewById(R.id.spDocumentType)
    val firstLayout: View? = view.findViewById(R.id.tvPickDocument)
    val secondLayout: View? = view.findViewById(R.id.tvDocumentUploaded)
    val thirdLayout: View? = view.findViewById(R.id.tvDocumentRequired)
    val documentTypes: List<DocType>?

    init {
        /**
         * Copied into a mutable list, the type that DocumentTypeSelectedListener takes; the same
         * list backs the adapter and documentTypes, so positions line up.
         */
        val labels = ArrayList(activity.resources.getStringArray(R.array.stripe_document_types).asList())
        documentTypes = labels.map { DocType(it) }
        documentSpinner!!.adapter = ArrayAdapter(activity, R.layout.layout_floating_widget, labels)
        documentSpinner.onItemSelectedListener = DocumentTypeSelectedListener(this, isAdditionalDoc, labels, isRequired)
        firstLayout!!.setOnClickListener { stripeListener.pickDocument() }
    }

    fun upload(filePath: String) {
        // Dismissed on both success and error.
        ProgressDialog.show(activity)
        AppManager.getInstance().updateImage(activity, filePath, "stripe_documents", object : AWSUploadListener {
            override fun onUploaded(url: String) {
                ProgressDialog.dismiss()
                // Success swaps the pick prompt and the required notice for the uploaded view; an
                // error leaves the layouts as they were.
                firstLayout!!.visibility = View.GONE
                secondLayout!!.visibility = View.VISIBLE
                thirdLayout!!.visibility = View.GONE
                stripeListener.updateDocument(url, isAdditionalDoc)
            }

            override fun onError(error: String) {
                ProgressDialog.dismiss()
                Utils.snackBar(activity, error)
            }
        })
    }
}
