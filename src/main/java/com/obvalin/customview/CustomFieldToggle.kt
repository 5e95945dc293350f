/*
 * Common body for two-state custom fields. The row inflates the shared field layout, draws its
 * icon from the stored value and, on a tap, switches the icon at once, sends the subclass's text
 * through updateTaskDetail and shows a loader in place of the icon. Subclasses choose the sent
 * text (dataFor) and the reply handler (resolver). retryUpdate keeps the change locally and queues
 * it in RealmOperations' pending table. The Accessors base lets each subclass companion expose the
 * same members.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvalin.R
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.database.RealmOperations
import com.obvalin.model.CustomField
import com.obvalin.model.Task
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Utils

/**
 * Body shared by the checkbox and the conditional field: a tap flips the icon and sends the new
 * value. The icon's tag holds the drawable shown (curved_bg_button = checked), as the resolvers
 * read it back on failure.
 */
abstract class CustomFieldToggle(val activity: Activity, val task: Task, val model: CustomField) : View.OnClickListener {
    val view: View = activity.layoutInflater.inflate(R.layout.layout_custom_field, null)
    val iconView: ImageView = view.findViewById(R.id.ivCustomFieldIcon)
    val loader: View = view.findViewById(R.id.pbCustomField)
    val requiredIndicator: View = view.findViewById(R.id.tvRequired)
    /**
     * fleet_data wins when non-empty, otherwise data is used; fleet_data "true" with data "false"
     * gives "true".
     */
    var checkedData: String? = if (Utils.isEmpty(model.fleet_data)) model.data else model.fleet_data
    var event = Constants.ActionEvent.NONE
    // False while a change is in flight; the resolvers set it back with setUpdating(v, true).
    var updatable = true

    init {
        view.findViewById<TextView>(R.id.tvCustomFieldLabel).text = model.getLabelName(activity)
        setIcon(isChecked(checkedData))
        requiredIndicator.visibility = if (task.isShowRequired(model, checkedData)) View.VISIBLE else View.GONE
        // The whole row takes taps, not just the icon.
        Utils.setOnClickListener(this, view)
    }

    protected abstract fun dataFor(checked: Boolean): String

    protected abstract fun resolver(checked: Boolean, data: String): ResponseResolver<CommonResponse>

    /**
     * Case-insensitive: "TRUE" counts as checked, and null or any other text counts as unchecked.
     */
    fun isChecked(value: String?) = "true".equals(value, true)

    fun setIcon(checked: Boolean) {
        val icon = if (checked) R.drawable.curved_bg_button else R.drawable.custom_field_text_icon
        iconView.setImageResource(icon)
        iconView.tag = icon
    }

    override fun onClick(v: View) {
        // Ignored for read-only fields and while a request is in flight, so taps cannot send
        // overlapping changes.
        if (model.isReadOnly || !updatable) return
        // The new state is the opposite of the icon shown: a checked tag gives false.
        val checked = iconView.tag != R.drawable.curved_bg_button
        val data = dataFor(checked)
        // The icon changes before any reply arrives.
        setIcon(checked)
        // updatedValue is always "true" or "false", even where dataFor sends other text, as the
        // checkbox does when unchecked.
        model.updatedValue = "" + checked
        model.needsUpdate = true
        updatable = false
        event = Constants.ActionEvent.UPDATING
        loader.visibility = View.VISIBLE
        iconView.visibility = View.GONE
        RestClient.getApiInterface(activity).updateTaskDetail(CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.job_id)
                .add("custom_field_label", model.label)
                .add("data", data).build().map).enqueue(resolver(checked, data))
    }

    // Caching is on: the new value stays on screen and in the stored task, and the change is queued for the next sync.
    fun retryUpdate(checked: Boolean) {
        // fleet_data takes the value so that fieldValue and a rebuilt row show it.
        val data = dataFor(checked)
        model.fleet_data = data
        model.needsUpdate = true
        checkedData = data
        requiredIndicator.visibility = if (task.isShowRequired(model, checkedData)) View.VISIBLE else View.GONE
        RealmOperations.updateTaskIfExist(activity, task)
        // The queued params carry no access token; syncPendingTask adds it when sending.
        RealmOperations.addPending(activity, RealmOperations.UPDATE_TASK_DETAIL,
                mapOf("job_id" to task.job_id, "custom_field_label" to model.label, "data" to data))
    }

    /**
     * Open so each subclass companion can extend it, letting other code reach these members
     * through the subclass name.
     */
    open class Accessors {
        fun setActionEvent(v: CustomFieldToggle, event: Constants.ActionEvent) { v.event = event }
        fun model(v: CustomFieldToggle) = v.model
        fun loader(v: CustomFieldToggle) = v.loader
        fun iconView(v: CustomFieldToggle) = v.iconView
        fun setCheckedData(v: CustomFieldToggle, data: String) { v.checkedData = data }
        fun setUpdating(v: CustomFieldToggle, updatable: Boolean) { v.updatable = updatable }
        fun requiredIndicator(v: CustomFieldToggle) = v.requiredIndicator
        fun task(v: CustomFieldToggle) = v.task
        fun fieldValue(v: CustomFieldToggle) = v.checkedData
        fun activity(v: CustomFieldToggle) = v.activity
        fun retryUpdate(v: CustomFieldToggle, checked: Boolean) = v.retryUpdate(checked)
        fun taskDeletedListener(v: CustomFieldToggle) = v.activity as TaskDeletedListener
    }
}
