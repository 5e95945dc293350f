/*
 * Gson model of a reply's login and registration data; getRegistrationStatus only returns the
 * registration_status field.
 */
package com.obvalin.model;

public class UniversalPojo {
    public String accessToken;
    public FleetInfo fleet_info;
    public int registration_status;
    public int status;
    public int fleet_calendar__edit_status;
    public int fleet_calendar__view_status;
    public boolean isJobRemoved;

    public int getRegistrationStatus() {
        return registration_status;
    }
}
