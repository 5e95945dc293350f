/*
 * Yes/no conditional field built on CustomFieldToggle: the new state is sent as "true" or "false",
 * and the reply goes to a ConditionalUpdateResolver.
 */
package com.obvalin.customview

import android.app.Activity

import com.obvalin.model.CustomField
import com.obvalin.model.Task

class CustomFieldConditionalView(activity: Activity, task: Task, customField: CustomField) : CustomFieldToggle(activity, task, customField) {

    override fun dataFor(checked: Boolean) = checked.toString()

    override fun resolver(checked: Boolean, data: String) = ConditionalUpdateResolver(this, activity, false, true, data, checked)

    companion object : CustomFieldToggle.Accessors() {
        // Returns the stored value that decides the icon.
        fun checkedData(v: CustomFieldConditionalView) = v.checkedData

        // The stored answer decides the state shown.
        fun applyCondition(v: CustomFieldConditionalView, data: String?) = v.setIcon(v.isChecked(data))
    }
}
