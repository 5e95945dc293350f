/*
 * A task's custom field as Gson reads it, parcelled as JSON through GsonParcel. The Listener is
 * transient, so Gson skips it: it survives neither parcelling nor toString and has to be set again
 * after a field is read back.
 */
package com.obvalin.model;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.obvalin.appdata.Constants;

public class CustomField extends GsonParcel {
    public static final Creator<CustomField> CREATOR = creator(CustomField.class);

    public String label = "";
    public String display_name;
    public String data_type;
    public String data = "";
    public String fleet_data;
    public String updatedValue;
    public String attribute;
    /** Agent access bits: 1 = sees the field, 2 = may write it (3 = both). */
    public int app_side;
    public boolean isMandatory;
    public boolean needsUpdate;
    public transient Listener listener;

    public interface Listener {
        View render(CustomField customField);

        Object getView();

        View getItemView();

        Constants.ActionEvent getStatus();

        void reflect(CustomField customField);
    }

    public boolean isReadOnly() {
        // Only bit 2 matters: app_side 3 is writable, while 1 or 0 is read-only.
        return (app_side & 2) == 0;
    }

    public String getLabelName(Context context) {
        // An empty or null display_name falls back to label with underscores turned into spaces,
        // so pickup_note becomes pickup note.
        return display_name != null && !display_name.isEmpty() ? display_name : label.replace('_', ' ');
    }

    public int getApp_side() {
        return app_side;
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    public String getFleet_data() {
        return fleet_data;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
