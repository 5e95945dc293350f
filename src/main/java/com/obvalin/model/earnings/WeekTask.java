/*
 * Parcelable task row of an earnings week, built on GsonParcel with its CREATOR made by
 * creator(WeekTask.class). Its status is derived from job_status through TaskRules.status, and its
 * label through TaskRules.description; linkedStatus is reached through the linked-line getter and
 * setter.
 */
package com.obvalin.model.earnings;

import com.obvalin.appdata.Constants;
import com.obvalin.model.GsonParcel;
import com.obvalin.model.TaskRules;

public class WeekTask extends GsonParcel {
    public static final Creator<WeekTask> CREATOR = creator(WeekTask.class);

    public String job_id;
    public String job_type;
    public int job_status;
    public String order_id;
    public String time;
    public String date;
    public String total;
    public String distance;
    public String duration;
    public int linkedStatus;

    public Constants.TaskStatus getTaskStatus() {
        return TaskRules.status(job_status);
    }

    public int getTaskStatusDescription() {
        return TaskRules.description(getTaskStatus());
    }

    public int getLinkedLineStatus() {
        return linkedStatus;
    }

    public void setLinkedLineStatus(int linkedLineStatus) {
        linkedStatus = linkedLineStatus;
    }
}
