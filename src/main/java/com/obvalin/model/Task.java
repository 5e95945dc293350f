/*
 * A task as Gson reads it, parcelled as JSON through GsonParcel. Status, type, description,
 * progress and completion all come from TaskRules, applied to job_status and job_type. The custom
 * fields sit under fields, and their list starts empty.
 */
package com.obvalin.model;

import android.content.Context;

import com.obvalin.appdata.Constants;

import java.util.ArrayList;
import java.util.List;

public class Task extends GsonParcel {
    public static final Creator<Task> CREATOR = creator(Task.class);

    public String job_id = "";
    public int job_status;
    public int job_type;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String job_time;
    public String customerName = "";
    public String jobAddress = "";
    /** 1 = taxi task */
    public int vertical;
    public int moreTaskCount;
    public int linkedStatus;
    public boolean isRoutedTask;
    public int routeNumber;
    public String route_id;
    public int parentRouteNumber;
    public boolean isDeliveryDisable;
    public boolean isFilterEnabled;
    public boolean isLastRouteTask;
    public int related_job_count;
    /**
     * Starts empty, so callers can loop over it without a null check when the JSON omits it.
     */
    public List<Integer> related_job_indexes = new ArrayList<>();
    /**
     * Has no initializer: when the JSON has no fields object, getFields returns null.
     */
    private Fields fields;

    public static class Fields {
        private ArrayList<CustomField> custom_field = new ArrayList<>();

        public ArrayList<CustomField> getCustom_field() {
            return custom_field;
        }
    }

    public String getJob_id() {
        return job_id;
    }

    public Fields getFields() {
        return fields;
    }

    public Constants.TaskType getTaskType() {
        return TaskRules.type(job_type);
    }

    public Constants.TaskStatus getTaskStatus() {
        return TaskRules.status(job_status);
    }

    public int getTaskStatusDescription() {
        return TaskRules.description(getTaskStatus());
    }

    public boolean isTaxiTask() {
        return vertical == 1;
    }

    public boolean isInProgress() {
        return TaskRules.isInProgress(getTaskStatus());
    }

    public boolean isCompleted() {
        return TaskRules.isDone(getTaskStatus());
    }

    public String getTimeOfTask(Context context) {
        // Passes false where NewTask passes true to the same TaskRules.time.
        return TaskRules.time(context, job_time, false);
    }

    public String getTaskTypeText(Context context) {
        return TaskRules.typeText(context, getTaskType());
    }

    public boolean getIsFilterEnabled() {
        return isFilterEnabled;
    }

    public boolean getIsLastRouteTask() {
        return isLastRouteTask;
    }

    public int getRelated_job_count() {
        return related_job_count;
    }

    public List<Integer> getRelated_job_indexes() {
        return related_job_indexes;
    }

    /** The required marker shows on a mandatory field that holds no value. */
    public boolean isShowRequired(CustomField field, String value) {
        // A value of only spaces counts as empty: a mandatory field holding "  " shows the marker,
        // and a non-mandatory field never shows it.
        return field.isMandatory && (value == null || value.trim().isEmpty());
    }

    /** Editing a task opens every field; otherwise an agent-writable field of an unfinished task. */
    public boolean isEditable(CustomField field, boolean isEditTask) {
        // Editing always wins. Otherwise a field with app_side 3 on an unfinished task is
        // editable, while a field with app_side 1, or any field of a completed task, is not.
        return isEditTask || (!field.isReadOnly() && !isCompleted());
    }
}
