/*
 * Handles the confirming click of a text-input dialog. Unless Utils.isEmpty rejects the field, it
 * closes the dialog and hands the entered text to the listener in the backpack under the key
 * "message".
 */
package com.obvalin.dialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.obvalin.utility.Utils

class TextInputDialogPositiveClick constructor(private val dialog: TextInputDialog,
                                               private val etMessage: EditText) : View.OnClickListener {
    override fun onClick(view: View) {
        // Returning here leaves the dialog open so the user can fill the field.
        if (Utils.isEmpty(etMessage, dialog.emptyMessage)) {
            return
        }
        dialog.alertDialog!!.dismiss()
        if (dialog.listener != null) {
            // A missing backpack is created so the listener always gets a bundle; an existing one
            // is written into directly.
            if (dialog.backpack == null) {
                dialog.backpack = Bundle()
            }
            dialog.backpack!!.putString("message", Utils.get(etMessage))
            dialog.listener!!.performPositiveAction(dialog.purpose, dialog.backpack)
        }
    }
}
