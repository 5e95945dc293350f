/*
 * Creates Retrofit API clients whose base URLs come from the "settings" preferences, falling back
 * to built-in defaults. Each distinct base URL gets one Retrofit, cached under the class lock, and
 * all of them share one OkHttpClient and the Gson converter. Callbacks are posted to the main
 * thread, so resolvers can update views directly.
 */
package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.AppManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the API clients; every address is a setting in SharedPreferences "settings". */
public final class RestClient {
    private static final Map<String, String> DEFAULTS = new HashMap<>();
    private static final Map<String, Retrofit> CLIENTS = new HashMap<>();
    public static final OkHttpClient HTTP = new OkHttpClient();

    static {
        DEFAULTS.put("api_base_url", "https://api.obvalin.com/");
        DEFAULTS.put("maps_base_url", "https://maps.obvalin.com/");
        DEFAULTS.put("upload_url", "https://api.obvalin.com/upload");
    }

    private RestClient() {
    }

    public static ApiInterface getApiInterface(Context ctx) {
        return retrofit(setting(ctx, "api_base_url")).create(ApiInterface.class);
    }

    public static JungleMapsApi getJungleMapsApi() {
        return retrofit(setting(AppManager.getInstance().getContext(), "maps_base_url")).create(JungleMapsApi.class);
    }

    public static String setting(Context ctx, String key) {
        String fallback = DEFAULTS.get(key);
        // A null context gives the default; a key with no default and no stored value gives null.
        return ctx == null ? fallback : ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, fallback);
    }

    private static synchronized Retrofit retrofit(String baseUrl) {
        // Retrofit rejects a base URL without a trailing slash, and normalizing first also keeps
        // both spellings under one cache key.
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        Retrofit retrofit = CLIENTS.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(HTTP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            CLIENTS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
