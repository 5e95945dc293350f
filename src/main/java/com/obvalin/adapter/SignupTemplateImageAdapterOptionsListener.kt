/*
 * On confirmation, makes the adapter's custom field the activity's current field by its index in
 * signupTemplate and then deletes the image at position; declining does nothing.
 */
package com.obvalin.adapter

import android.os.Bundle

import com.obvalin.dialog.OptionsDialog

class SignupTemplateImageAdapterOptionsListener(
        private val adapter: SignupTemplateImageAdapter,
        private val position: Int
) : OptionsDialog.Listener {

    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
        adapter.activity.setCustomFieldPosition(adapter.activity.signupTemplate.indexOf(adapter.customField))
        adapter.activity.deleteCustomFieldImage(position)
    }

    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {

    }
}
