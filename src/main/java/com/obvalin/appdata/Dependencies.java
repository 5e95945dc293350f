/*
 * Static helpers over one private SharedPreferences file: token, FleetInfo and LoginData stored as
 * Gson JSON, and a Stripe skip flag. Most device values come straight from BuildConfig, the
 * platform or Firebase. saveFleetInfo also updates AppManager's cache, so the stored and in-memory
 * copies stay alike. clearSession removes only the session keys; every other key in the file
 * survives logout.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.obvalin.BuildConfig;
import com.obvalin.fcm.MyFirebaseInstanceId;
import com.obvalin.listener.AdvertisingIDListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.CommonParams;

import java.util.Locale;
import java.util.UUID;

/** Session and device values, kept in SharedPreferences "app_data". */
public final class Dependencies {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String FLEET_INFO = "fleet_info";
    private static final String LOGIN_DATA = "login_data";
    private static final String STRIPE_SKIPPED = "stripe_connect_skipped";

    private Dependencies() {
    }

    /**
     * Package-private so AppManager shares the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        prefs(context).edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public static String getAccessToken(Context context) {
        // Returns an empty string when no token is stored.
        return prefs(context).getString(ACCESS_TOKEN, "");
    }

    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        // Also refreshes AppManager's copy, so getFleetInfo there needs no reload.
        prefs(context).edit().putString(FLEET_INFO, new Gson().toJson(fleetInfo)).apply();
        AppManager.getInstance().setFleetInfo(fleetInfo);
    }

    public static FleetInfo getFleetInfo(Context context) {
        // Gson returns null for a null string, so this is null when nothing was saved.
        return new Gson().fromJson(prefs(context).getString(FLEET_INFO, null), FleetInfo.class);
    }

    public static void saveLoginData(Context context, LoginData loginData) {
        prefs(context).edit().putString(LOGIN_DATA, new Gson().toJson(loginData)).apply();
    }

    static void clearSession(Context context) {
        // Only these four keys go; logged_in, fleet_status and stored local ids remain.
        prefs(context).edit().remove(ACCESS_TOKEN).remove(FLEET_INFO).remove(LOGIN_DATA).remove(STRIPE_SKIPPED).apply();
    }

    public static boolean isStripeConnectSkipped(Activity activity) {
        return prefs(activity).getBoolean(STRIPE_SKIPPED, false);
    }

    public static void setStripeConnectSkipped(Context context, boolean skipped) {
        prefs(context).edit().putBoolean(STRIPE_SKIPPED, skipped).apply();
    }

    public static Locale getLocale(Context context) {
        // A Locale built from the build-time language code, such as "en".
        return new Locale(AppManager.getInstance().getLanguage(context));
    }

    public static String getDateFormat(Context context) {
        return "EEE, dd MMM yyyy";
    }

    public static int getDeviceType(Context context) {
        return BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE;
    }

    public static String getDeviceToken(Context context) {
        return MyFirebaseInstanceId.getToken(context);
    }

    public static int getAppVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    public static String getAppVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        // The platform's per-device ANDROID_ID string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getChannel(Context context) {
        return "android";
    }

    /** Stand-in for the advertising id: one id made on the device and kept. */
    public static void getAdvertisingIDWithParam(Activity activity, CommonParams.Builder builder, AdvertisingIDListener listener) {
        // Answers synchronously, before this method returns, with the builder already holding the
        // id.
        listener.onSuccess(builder.add("advertising_id", localId(activity, "advertising_id")));
    }

    /**
     * Get-or-create: the first call stores a random UUID under key and returns it, and later calls
     * return the same id.
     */
    public static String localId(Context context, String key) {
        String id = prefs(context).getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(key, id).apply();
        }
        return id;
    }
}
