/*
 * Keeps an offline copy of tasks and a queue of API requests in a SQLite file reached through one
 * shared helper. Tasks are stored as Gson JSON keyed by job_id, either inserted or replaced, or
 * only replaced when already present. Each queued request stores an API name and JSON parameters.
 * syncPendingTask sends the oldest one, deletes it once a response arrives and then calls itself
 * for the next, stopping on the first failure or when the queue is empty.
 */
package com.obvalin.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Offline cache over SQLite: "tasks" holds task JSON by job_id; "pending" holds requests made offline. */
public final class RealmOperations {
    /**
     * Names stored in pending.api. syncPendingTask sends UPDATE_TABLE_FIELDS and
     * UPDATE_TASK_DETAIL to the matching calls and any other name to changeJobStatus.
     */
    public static final String CHANGE_JOB_STATUS = "change_job_status";
    public static final String UPDATE_TABLE_FIELDS = "update_table_fields";
    public static final String UPDATE_TASK_DETAIL = "update_task_detail";
    /**
     * One open helper for the process, created and swapped only inside the synchronized db().
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        final Context app;

        Helper(Context app) {
            // The tables are created by onCreate when the file is first opened.
            super(app, "obvalin_cache.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tasks (job_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE pending (id INTEGER PRIMARY KEY AUTOINCREMENT, api TEXT NOT NULL, params TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // Keyed to the application context: if a different application context arrives, the old
        // helper is closed and a new one is opened.
        if (helper == null || helper.app != app) {
            if (helper != null) helper.close();
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    public static void updateRealmDatabase(Context context, Task task) {
        ContentValues values = new ContentValues();
        values.put("job_id", task.getJob_id());
        // The whole task is serialized with Gson, and CONFLICT_REPLACE overwrites any row with the
        // same job_id.
        values.put("json", new Gson().toJson(task));
        db(context).insertWithOnConflict("tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the cached copy of task only when one is cached. */
    public static void updateTaskIfExist(Activity activity, Task task) {
        // With no activity, nothing is written.
        if (activity == null) return;
        ContentValues values = new ContentValues();
        values.put("json", new Gson().toJson(task));
        // When job_id has no row, update changes zero rows and nothing is inserted.
        db(activity).update("tasks", values, "job_id = ?", new String[]{task.getJob_id()});
    }

    public static void updateSubTask(Context context, String label, String jobId, String data, String lat, String lng) {
        Map<String, String> params = new HashMap<>();
        params.put("custom_field_label", label);
        params.put("job_id", jobId);
        params.put("data", data);
        // Table updates are queued, not sent; flag "1" and the coordinates go out with them when
        // syncPendingTask runs.
        params.put("flag", "1");
        params.put("lat", lat);
        params.put("lng", lng);
        addPending(context, UPDATE_TABLE_FIELDS, params);
    }

    /** Queues a request (CHANGE_JOB_STATUS, UPDATE_TABLE_FIELDS or UPDATE_TASK_DETAIL) for syncPendingTask. */
    public static void addPending(Context context, String api, Map<String, String> params) {
        ContentValues values = new ContentValues();
        values.put("api", api);
        // Stored as a JSON object so that syncPendingTask can read it back into a HashMap.
        values.put("params", new Gson().toJson(params));
        db(context).insert("pending", null, values);
    }

    public static boolean isPending(Context context) {
        // True when at least one queued request remains.
        return DatabaseUtils.queryNumEntries(db(context), "pending") > 0;
    }

    /**
     * Sends the queued requests one by one, oldest first, with the current access token, deleting
     * each one the server answers; a network failure keeps the rest. isFrom and reason are unused.
     */
    public static void syncPendingTask(final Activity activity, Boolean isFrom, String reason) {
        final long id;
        final String api;
        final Map<String, String> params;
        // Orders by id and limits the query to one row, so only the oldest request is read; the
        // cursor closes before the network call.
        try (Cursor c = db(activity).query("pending", new String[]{"id", "api", "params"}, null, null, null, null, "id", "1")) {
            // An empty queue ends the chain.
            if (!c.moveToFirst()) return;
            id = c.getLong(0);
            api = c.getString(1);
            params = new Gson().fromJson(c.getString(2), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        params.put("access_token", Dependencies.getAccessToken(activity));
        Call<CommonResponse> call = UPDATE_TABLE_FIELDS.equals(api)
                ? RestClient.getApiInterface(activity).updateTableFields(params)
                : UPDATE_TASK_DETAIL.equals(api) ? RestClient.getApiInterface(activity).updateTaskDetail(params)
                : RestClient.getApiInterface(activity).changeJobStatus(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // Deleting before recursing moves the chain on: with rows 3 and 5, row 3 is sent
                // and deleted, then row 5, and then the empty read stops.
                db(activity).delete("pending", "id = ?", new String[]{String.valueOf(id)});
                syncPendingTask(activity, isFrom, reason);
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // The failed row stays queued, and no retry is scheduled here.
                Log.e("RealmOperations", "sync stopped: " + t);
            }
        });
    }
}
