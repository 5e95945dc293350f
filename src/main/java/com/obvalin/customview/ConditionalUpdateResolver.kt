/*
 * Applies the server reply for a conditional custom field to the CustomFieldConditionalView and
 * its model. On success fleet_data, data and updatedValue all take the sent data whatever the
 * checked state, the icon replaces the loader, the task is saved to the local Realm store, and the
 * field's condition is then applied. On failure it either records success and retries, when
 * caching is required for the status code, or records failure, swaps the icon and stores the
 * opposite value. In both cases it then checks whether the server reports the job as removed.
 */
package com.obvalin.customview

import android.app.Activity
import android.view.View

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.database.RealmOperations
import com.obvalin.model.UniversalPojo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * @see ResponseResolver
 */
 class ConditionalUpdateResolver(private val mView: CustomFieldConditionalView,
                                 context: Activity?,
                                 progress: Boolean,
                                 displayFailure: Boolean,
                                 private val data: String,
                                 private val isChecked: Boolean) : ResponseResolver<CommonResponse>(context, progress, displayFailure) {


    override fun success(commonResponse: CommonResponse?) {
        CustomFieldConditionalView.setActionEvent(mView, Constants.ActionEvent.SUCCESSFUL)
        // Unlike an unchecked checkbox, the model is never cleared here; all three values take the
        // sent data.
        CustomFieldConditionalView.model(mView).fleet_data = data
        CustomFieldConditionalView.model(mView).data = data
        CustomFieldConditionalView.model(mView).updatedValue = data
        CustomFieldConditionalView.model(mView).needsUpdate = false
        CustomFieldConditionalView.loader(mView).visibility = View.GONE
        CustomFieldConditionalView.iconView(mView).visibility = View.VISIBLE
        CustomFieldConditionalView.setCheckedData(mView, data)
        CustomFieldConditionalView.setUpdating(mView, true)
        CustomFieldConditionalView.requiredIndicator(mView).visibility = (if (CustomFieldConditionalView.task(mView).isShowRequired(CustomFieldConditionalView.model(mView), CustomFieldConditionalView.fieldValue(mView)))
            View.VISIBLE
        else
            View.GONE)
        // The task is saved before the condition is applied, so the stored task already holds the
        // new value.
        RealmOperations.updateTaskIfExist(CustomFieldConditionalView.activity(mView), CustomFieldConditionalView.task(mView))
        // The condition is evaluated from the view's checked data, which the setCheckedData call
        // above has just set from data.
        CustomFieldConditionalView.applyCondition(mView, CustomFieldConditionalView.checkedData(mView))
    }

    override fun failure(error: APIError) {
        CustomFieldConditionalView.setUpdating(mView, true)
        if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldConditionalView.activity(mView), error.statusCode)) {
            CustomFieldConditionalView.setActionEvent(mView, Constants.ActionEvent.SUCCESSFUL)
            // When caching is required, the change counts as accepted locally and the update is
            // retried with the same checked state.
            CustomFieldConditionalView.retryUpdate(mView, isChecked)
        } else {
            CustomFieldConditionalView.setActionEvent(mView, Constants.ActionEvent.FAILED)
            // The icon tag names the drawable currently shown, so whichever of the two drawables
            // is present is swapped for the other, with the tag kept in step.
            if (CustomFieldConditionalView.iconView(mView).tag == R.drawable.curved_bg_button) {
                CustomFieldConditionalView.iconView(mView).tag = R.drawable.custom_field_text_icon
                CustomFieldConditionalView.iconView(mView).setImageResource(R.drawable.custom_field_text_icon)
            } else {
                CustomFieldConditionalView.iconView(mView).tag = R.drawable.curved_bg_button
                CustomFieldConditionalView.iconView(mView).setImageResource(R.drawable.curved_bg_button)
            }
            // The opposite of isChecked is stored as a string; for example, isChecked false leaves
            // updatedValue as "true".
            CustomFieldConditionalView.model(mView).updatedValue = "" + !isChecked
        }
        CustomFieldConditionalView.loader(mView).visibility = View.GONE
        CustomFieldConditionalView.iconView(mView).visibility = View.VISIBLE
        // This runs after both branches. If the error body parses and the activity is still
        // present, a removed job is reported to the task-deleted listener with the error message.
        val responseModel = error.toResponseModel<UniversalPojo>(UniversalPojo::class.java)
        if (responseModel != null && CustomFieldConditionalView.activity(mView) != null) {
            if (responseModel.isJobRemoved) {
                CustomFieldConditionalView.taskDeletedListener(mView).onTaskDeleted(error.message)
            }
        }
    }
}
