/*
 * Applies the server reply for a checkbox custom field to the CustomFieldCheckBox and its model.
 * On success the model keeps the data when checked or is cleared when unchecked, the loader gives
 * way to the icon, and the task is written to the local Realm store. On failure it either records
 * success and retries, when caching is required for the status code, or records failure, swaps the
 * icon and stores the opposite value. In both cases it then checks whether the server reports the
 * job as removed.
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
 class CheckBoxUpdateResolver(private val mView: CustomFieldCheckBox,
                              context: Activity?,
                              progress: Boolean,
                              displayFailure: Boolean,
                              private val isChecked: Boolean,
                              private val data: String) : ResponseResolver<CommonResponse>(context, progress, displayFailure) {

  override  fun success(commonResponse: CommonResponse?) {
        CustomFieldCheckBox.setActionEvent(mView, Constants.ActionEvent.SUCCESSFUL)
        // When checked, data is kept as fleet_data; when unchecked, fleet_data, data and
        // updatedValue are all cleared to empty strings.
        if (isChecked) {
            CustomFieldCheckBox.model(mView).fleet_data = data
        } else {
            CustomFieldCheckBox.model(mView).fleet_data = ""
            CustomFieldCheckBox.model(mView).data = ""
            CustomFieldCheckBox.model(mView).updatedValue = ""
        }
        CustomFieldCheckBox.model(mView).needsUpdate = false
        CustomFieldCheckBox.loader(mView).visibility = View.GONE
        CustomFieldCheckBox.iconView(mView).visibility = View.VISIBLE
        CustomFieldCheckBox.setCheckedData(mView, data)
        // setUpdating is called with true on both the success and failure paths.
        CustomFieldCheckBox.setUpdating(mView, true)
        CustomFieldCheckBox.requiredIndicator(mView).visibility = (if (CustomFieldCheckBox.task(mView).isShowRequired(CustomFieldCheckBox.model(mView), CustomFieldCheckBox.fieldValue(mView)))
            View.VISIBLE
        else
            View.GONE)
        // The task is persisted last, after the model and view already show the new state.
        RealmOperations.updateTaskIfExist(CustomFieldCheckBox.activity(mView), CustomFieldCheckBox.task(mView))
    }

  override  fun failure(error: APIError) {
        CustomFieldCheckBox.setUpdating(mView, true)
        if (AppManager.getInstance().isCachingRequiredForTask(CustomFieldCheckBox.activity(mView), error.statusCode)) {
            CustomFieldCheckBox.setActionEvent(mView, Constants.ActionEvent.SUCCESSFUL)
            // When caching is required, the change counts as accepted locally and the update is
            // retried with the same checked state.
            CustomFieldCheckBox.retryUpdate(mView, isChecked)
        } else {
            CustomFieldCheckBox.setActionEvent(mView, Constants.ActionEvent.FAILED)
            // The icon tag holds the drawable id currently shown, so whichever of the two
            // drawables is present is swapped for the other, with the tag kept in step.
            if (CustomFieldCheckBox.iconView(mView).tag == R.drawable.curved_bg_button) {
                CustomFieldCheckBox.iconView(mView).tag = R.drawable.custom_field_text_icon
                CustomFieldCheckBox.iconView(mView).setImageResource(R.drawable.custom_field_text_icon)
            } else {
                CustomFieldCheckBox.iconView(mView).tag = R.drawable.curved_bg_button
                CustomFieldCheckBox.iconView(mView).setImageResource(R.drawable.curved_bg_button)
            }
            // The opposite of the requested state is stored as a string; for example, a failed
            // check with isChecked true leaves updatedValue as "false".
            CustomFieldCheckBox.model(mView).updatedValue = "" + !isChecked
        }
        CustomFieldCheckBox.loader(mView).visibility = View.GONE
        CustomFieldCheckBox.iconView(mView).visibility = View.VISIBLE
        // This runs after both branches. If the error body parses and the activity is still
        // present, a removed job is reported to the task-deleted listener with the error message.
        val responseModel = error.toResponseModel<UniversalPojo>(UniversalPojo::class.java)
        if (responseModel != null && CustomFieldCheckBox.activity(mView) != null) {
            if (responseModel.isJobRemoved) {
                CustomFieldCheckBox.taskDeletedListener(mView).onTaskDeleted(error.message)
            }
        }
    }
}
