/*
 * Closes the text-input dialog on a negative click, then passes its purpose and backpack to the
 * listener if one is set.
 */
package com.obvalin.dialog

import android.view.View

class TextInputDialogNegativeClick constructor(private val dialog: TextInputDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.alertDialog!!.dismiss()
        if (dialog.listener != null) {
            dialog.listener!!.performNegativeAction(dialog.purpose, dialog.backpack)
        }
    }
}
