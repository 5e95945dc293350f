/*
 * Fleet settings that arrive inside the login reply, parcelled as Gson JSON through GsonParcel.
 * Nested static classes mirror the JSON objects for payment details, map keys, map configuration
 * and task tile colours. A few getters turn raw codes and optional texts into the answers the
 * screens use.
 */
package com.obvalin.model;

import android.content.Context;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.model.kycdetails.StripeCountry;

import java.util.List;

public class FleetInfo extends GsonParcel {
    public static final Creator<FleetInfo> CREATOR = creator(FleetInfo.class);

    public String fleet_id;
    public String name;
    public int registration_status;
    public String fleet_signup_otp_message;
    public int termsAndCondition;
    public String terms_url;
    public String authorization_url;
    public String background_check_url;
    public String paytm_name;
    public String paytm_number;
    public boolean isStripeConnect;
    /** 1 while the agent still has to give bank details */
    public int bankInfoRequired;
    public StripeDetails stripeDetails;
    /**
     * Private, yet Gson fills it by reflection; readers go through getMap and then getGoogleKey.
     */
    private MapKey map;
    public MapConfig mapConfig;
    public AppTaskTileColor appTaskTileColor;
    /** The fleet's own word for a task; empty keeps the app's. */
    public String call_tasks_as;
    public boolean isSequentialTask;
    public boolean isTaskView;
    /** Changes made offline are kept on the device and synced later. */
    public boolean isCachingEnabled;
    /** "MILE" or "KM" */
    public String isDistanceIn = "KM";
    public double distancefactor = 1;

    public static class StripeDetails {
        public String currency;
        public int status;
        public List<StripeCountry> countries;
    }

    public static class MapKey {
        private String googleKey;

        public String getGoogleKey() {
            return googleKey;
        }
    }

    public static class MapConfig {
        /** 1 Here, 2 Google, 3 Mapbox */
        public int type;
        /**
         * Each map section starts as an empty object, so when the JSON lacks a section its keys
         * read as null rather than the section itself; an explicit null in the JSON still replaces
         * it.
         */
        public JungleMap jungleMap = new JungleMap();
        public HereMap hereMap = new HereMap();
        public GoogleKeys googleMap = new GoogleKeys();
        public MapBox mapBox = new MapBox();
    }

    public static class JungleMap {
        public int skip_cache;
        public String android_fm_key;
    }

    public static class HereMap {
        public String appId;
        public String appCode;
    }

    public static class GoogleKeys {
        public String clientId;
        public String signature;
        public String apiKey;
    }

    public static class MapBox {
        public String accessToken;
    }

    public static class AppTaskTileColor {
        public String pickupTileColor;
        public String pickupTextColor;
        public String deliveryTileColor;
        public String deliveryTextColor;
    }

    public boolean isBankInfoRequired() {
        // Only the value 1 counts; 0 or any other code reads as not required.
        return bankInfoRequired == 1;
    }

    public MapKey getMap() {
        return map;
    }

    public String getTaskName(Context context) {
        // A null call_tasks_as also falls back to the task_en string.
        return call_tasks_as != null && !call_tasks_as.isEmpty() ? call_tasks_as : Restring.getString(context, R.string.task_en);
    }
}
