/*
 * Retrofit callback that every request's resolver extends. The constructor may show the shared
 * progress dialog, and onResponse or onFailure dismisses it before deciding the outcome. The
 * status is the OK code for a parsed body or the HTTP code otherwise, and a numeric "status" in
 * the JSON overrides it. Accepted codes with a body go to success, and an invalid access token
 * invalidates the session. Every other outcome goes through fail, which may show a snackbar and
 * then calls both failure overloads.
 */
package com.obvalin.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.utility.Utils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base callback of every request. Success is status 200 (or a status that callers handle in
 * success); anything else reaches both failure overloads. No getActivity(): subclasses declare
 * their own "activity" properties.
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    public static final int NETWORK_FAILURE = 900;
    /**
     * Held weakly, so a pending call does not keep a closed screen alive; every use checks for
     * null first.
     */
    private final WeakReference<Activity> host;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        this.host = new WeakReference<>(activity);
        // Boolean.TRUE.equals treats a null flag as false.
        this.showLoading = Boolean.TRUE.equals(showLoading);
        this.showError = Boolean.TRUE.equals(showError);
        if (this.showLoading && activity != null) ProgressDialog.show(activity);
    }

    public abstract void success(T t);

    public void failure(APIError error) {
    }

    public void failure(com.obvalin.retrofit2.model.APIError<?> error) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (showLoading) ProgressDialog.dismiss();
        T body = response.body();
        JsonObject json = null;
        try {
            // A parsed body is turned back into a JSON tree, while an error reply's raw body is
            // parsed as text. Any exception, or JSON that is not an object, leaves json null.
            JsonElement parsed = body != null ? new Gson().toJsonTree(body) : JsonParser.parseString(response.errorBody().string());
            if (parsed.isJsonObject()) json = parsed.getAsJsonObject();
        } catch (Exception ignored) {
        }
        int status = body != null ? Codes.StatusCode.OK.statusCode : response.code();
        if (json != null && json.has("status") && json.get("status").isJsonPrimitive()
                && json.getAsJsonPrimitive("status").isNumber()) {
            // A reply can therefore fail even with a parsed body, when its JSON status is a number
            // that is not an accepted code.
            status = json.get("status").getAsInt();
        }
        Codes.StatusCode code = Codes.StatusCode.get(status);
        // success needs a body. Task-deleted and availability-changed codes also land there, so
        // success must tell them apart by the reply's status.
        if (body != null && (code == Codes.StatusCode.OK || code == Codes.StatusCode.TASK_DELETED
                || code == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED)) {
            success(body);
            return;
        }
        // The JSON message wins; the HTTP reason phrase is the fallback.
        String message = json != null && json.has("message") && !json.get("message").isJsonNull()
                ? json.get("message").getAsString() : response.message();
        // This returns before fail, so no failure overload runs and no snackbar shows.
        if (code == Codes.StatusCode.INVALID_ACCESS_TOKEN) {
            Activity activity = host.get();
            if (activity != null) AppManager.getInstance().invalidateSession(activity, true);
            return;
        }
        fail(status, message, json != null ? json.get("data") : null);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (showLoading) ProgressDialog.dismiss();
        Activity activity = host.get();
        // Network errors use status 900 and carry no data.
        fail(NETWORK_FAILURE, activity != null ? Restring.getString(activity, R.string.not_connected_to_internet_text)
                : String.valueOf(t.getMessage()), null);
    }

    private void fail(int status, String message, JsonElement data) {
        Activity activity = host.get();
        if (showError && activity != null && !activity.isFinishing()) Utils.snackBar(activity, message);
        com.obvalin.retrofit2.model.APIError<Object> error = new com.obvalin.retrofit2.model.APIError<>(status, message, data);
        // Subclasses may override either overload, and both receive the same status, message and
        // data.
        failure((APIError) error);
        failure(error);
    }
}
