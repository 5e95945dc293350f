/*
 * Checkbox custom field built on CustomFieldToggle; the reply to each tap goes to a
 * CheckBoxUpdateResolver given the new state and the sent value, and the companion adds the shared
 * accessors.
 */
package com.obvalin.customview

import android.app.Activity

import com.obvalin.model.CustomField
import com.obvalin.model.Task

class CustomFieldCheckBox(activity: Activity, task: Task, customField: CustomField) : CustomFieldToggle(activity, task, customField) {

    // An unchecked box is sent as an empty value.
    override fun dataFor(checked: Boolean) = if (checked) "true" else ""

    override fun resolver(checked: Boolean, data: String) = CheckBoxUpdateResolver(this, activity, false, true, checked, data)

    companion object : CustomFieldToggle.Accessors()
}
