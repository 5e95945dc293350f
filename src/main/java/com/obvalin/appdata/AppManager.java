package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonParser;
import com.obvalin.BuildConfig;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.listener.AWSUploadListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.NewTaskData;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A single process-wide instance holding the application context, a lazily loaded FleetInfo, the
 * current task data and a map of running timers. init must run before getFleetInfo can load from
 * preferences, since the load needs the stored context. invalidateSession resets all of this
 * memory together with the stored session. The upload method posts to a configured URL with OkHttp
 * and moves both outcomes back to the main thread.
 */
public final class AppManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppManager INSTANCE = new AppManager();

    private Context context;
    private FleetInfo fleetInfo;
    public NewTaskData globalNewTaskData;
    public Task currentTask;
    public HashMap<String, CountDownTimer> timerList = new HashMap<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public FleetInfo getFleetInfo() {
        // Loads from preferences only while the cache is empty. If nothing is stored it stays null
        // and every call reads again; before init it returns null unless setFleetInfo was called.
        if (fleetInfo == null && context != null) fleetInfo = Dependencies.getFleetInfo(context);
        return fleetInfo;
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public void setLoggedIn(Context context, boolean loggedIn) {
        // apply() writes asynchronously; the value is in memory at once.
        Dependencies.prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    /** Stand-in for analytics: events go to the app's own Log. */
    public void logFirebaseEvent(String event) {
        Log.i("Analytics", event);
    }

    public void logFirebaseEvent(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }

    public boolean isCachingEnable(Context context) {
        // Reads preferences on each call rather than the cached fleetInfo; no stored info means
        // caching is off.
        FleetInfo info = Dependencies.getFleetInfo(context);
        return info != null && info.isCachingEnabled;
    }

    /** Offline with caching on: the change is stored for a later sync. */
    public boolean isCachingRequiredForTask(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    public boolean isCachingRequiredForTask(Context context, int statusCode) {
        // Caching applies here only when the request failed with NETWORK_FAILURE.
        return isCachingEnable(context) && statusCode == ResponseResolver.NETWORK_FAILURE;
    }

    public boolean getFleetStatus(Activity activity) {
        // Defaults to true when no status was ever stored.
        return Dependencies.prefs(activity).getBoolean("fleet_status", true);
    }

    public String getLanguage(Context context) {
        // The context is not read; the language is fixed at build time.
        return BuildConfig.APPLICATION_LANGUAGE;
    }

    public boolean isEnglishLanguage(Context context) {
        return "en".equals(getLanguage(context));
    }

    public String getTaskName(Context context) {
        FleetInfo info = getFleetInfo();
        // Falls back to "Task" when no FleetInfo is available.
        return info != null ? info.getTaskName(context) : "Task";
    }

    /** Clears the stored session and opens sign-up as a new task. */
    public void invalidateSession(Activity activity, Boolean sessionExpired) {
        // Stored keys are cleared first, then the in-memory copies. Timers are cancelled before
        // the map is cleared, so none can fire after logout.
        Dependencies.clearSession(activity);
        fleetInfo = null;
        currentTask = null;
        globalNewTaskData = null;
        for (CountDownTimer timer : timerList.values()) timer.cancel();
        timerList.clear();
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a logged-in
        // screen.
        activity.startActivity(new Intent(activity, SignUpActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /**
     * Returns true only when every permission is granted. At the first missing one it shows the
     * message if a rationale is due, requests the whole array and returns false. The outcome
     * arrives in onRequestPermissionsResult under requestCode.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String message, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) Utils.snackBar(activity, message);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** Multipart upload to the "upload_url" setting; the reply's "url" goes to the listener on the main thread. */
    public void updateImage(Activity activity, String filePath, String folder, final AWSUploadListener listener) {
        File file = new File(filePath);
        // Sends a form with the folder text and the file as raw octet-stream under "file".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("folder", folder)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(RestClient.setting(activity, "upload_url")).post(body).build();
        final Handler main = new Handler(Looper.getMainLooper());
        // OkHttp runs these callbacks on a background thread, so each result is posted to the main
        // Handler before reaching the listener.
        RestClient.HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null" rather than passing null on.
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String url = null;
                // try-with-resources closes the body. Any parse failure, such as non-JSON or no
                // "url" key, is swallowed and leaves url null.
                try (ResponseBody reply = response.body()) {
                    if (response.isSuccessful() && reply != null) {
                        url = JsonParser.parseString(reply.string()).getAsJsonObject().get("url").getAsString();
                    }
                } catch (Exception ignored) {
                }
                final String uploaded = url;
                // A 500 reply gives "Upload failed (500)"; a 200 reply without a url gives "Upload
                // failed (200)".
                final int code = response.code();
                main.post(() -> {
                    if (uploaded != null) listener.onUploaded(uploaded);
                    else listener.onError("Upload failed (" + code + ")");
                });
            }
        });
    }
}
