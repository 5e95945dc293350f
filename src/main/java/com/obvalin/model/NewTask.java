/*
 * An incoming task offer as Gson reads it. The type, type text and time are worked out by
 * TaskRules; the time getter here passes true, where Task passes false.
 */
package com.obvalin.model;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Constants;

public class NewTask {
    public String job_id = "";
    public int job_type;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String job_time;
    /** 1 = taxi task */
    public int vertical;
    /** Key/value pairs joined by "|" */
    public String m;
    public String customerName = "";
    public String jobAddress = "";
    /**
     * A boxed Double, so a coordinate missing from the JSON stays null instead of becoming 0.
     */
    public Double job_latitude;
    public Double job_longitude;
    public int linkedStatus;
    /** 0 acknowledge, 1 accept, 2 OK */
    public String accept_button;
    public int parentJobID;
    public int nextPositiveStatusNotification;
    public int nextNegativeStatusNotification;
    public int job_count;
    /** 1 when the task came in just now, 0 earlier today */
    public int just_now;
    public boolean isDummyTask;
    public long time_left_in_seconds;
    public long parentJobTimer;
    public long push_time;
    public boolean isTimerExpired;

    public Constants.TaskType getTaskType() {
        return TaskRules.type(job_type);
    }

    public boolean isTaxiTask() {
        return vertical == 1;
    }

    public String getTaskTypeText(Activity activity) {
        return TaskRules.typeText(activity, getTaskType());
    }

    public String getTimeAndDateOfTask(Activity activity) {
        return TaskRules.time(activity, job_time, true);
    }

    public LatLng getLatLng() {
        // Null unless both coordinates are present, so callers must check for null.
        return job_latitude == null || job_longitude == null ? null : new LatLng(job_latitude, job_longitude);
    }
}
