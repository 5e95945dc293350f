/*
 * Handles a document-type spinner selection by relabeling the field (unless it is an additional
 * document), reporting the chosen type's id, resetting which of three layouts show, and clearing
 * the stored document value.
 */
package com.obvalin.customview

import android.view.View
import android.widget.AdapterView
import com.obvalin.appdata.Constants

internal class DocumentTypeSelectedListener(
    private val document: StripeCustomFieldDocument,
    private val isAdditionalDoc: Boolean,
    private val documentLabelList: ArrayList<String>,
    private val isRequired: Boolean
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (!isAdditionalDoc) {
            document.labelText!!.text = documentLabelList[position]
        }
        // The type id is read through the spinner's selectedItemPosition, so documentTypes must be
        // indexed the same way as the spinner entries.
        document.stripeListener.onCustomFieldUpdated(
            Constants.StripeField.DOCUMENT.id,
            document.documentTypes!![document.documentSpinner!!.selectedItemPosition].id
        )
        document.firstLayout!!.visibility = View.VISIBLE
        document.secondLayout!!.visibility = View.GONE
        document.thirdLayout!!.visibility = if (isRequired) View.VISIBLE else View.GONE
        document.stripeListener.updateDocument("", isAdditionalDoc)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
