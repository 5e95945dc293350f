/*
 * Login reply: access token, fleet settings, and the app update prompt fields.
 */
package com.obvalin.model;

public class LoginData {
    public String accessToken;
    public FleetInfo fleet_info;
    /** 0 none, 1 optional, 2 forced */
    public int app_update;
    public String app_update_message;
    public String app_url;
}
