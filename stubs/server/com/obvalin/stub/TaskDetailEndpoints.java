// Server stand-in: a task's custom fields and its file link.
package com.obvalin.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static com.obvalin.stub.ServerStub.str;

final class TaskDetailEndpoints {
    private TaskDetailEndpoints() {
    }

    static void register(ServerStub s) {
        s.withToken("update_task_detail", (body, agent) -> {
            for (JsonElement f : task(s, agent, body).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
                if (str(f.getAsJsonObject(), "label").equals(str(body, "custom_field_label"))) {
                    f.getAsJsonObject().addProperty("fleet_data", str(body, "data"));
                    return null;
                }
            }
            throw new ServerStub.Refusal(ServerStub.REQUEST_ERROR, "Unknown field");
        });
        // The job's file: its details as the server holds them.
        s.withToken("get_download_link", (body, agent) -> {
            JsonObject task = task(s, agent, body);
            String key = "tasks/" + str(task, "job_id") + ".json";
            s.files.put(key, task.toString().getBytes(StandardCharsets.UTF_8));
            return s.url() + "files/" + key;
        });
    }

    /** The agent's task of the request's job_id; a job no longer held is refused as removed. */
    private static JsonObject task(ServerStub s, JsonObject agent, JsonObject body) throws ServerStub.Refusal {
        for (JsonObject task : TaskEndpoints.tasksOf(s, agent)) {
            if (str(task, "job_id").equals(str(body, "job_id"))) return task;
        }
        throw new ServerStub.Refusal(ServerStub.REQUEST_ERROR, "This task has been deleted",
                Collections.singletonMap("isJobRemoved", true));
    }
}
