// Server stand-in: new task requests (db list "new_tasks", grouped by "group") and their status changes.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class NewTaskEndpoints {
    static final int TASK_DELETED = 420;
    // job_status codes that take a request into the agent's day: accepted, acknowledged, OK
    private static final List<Integer> TAKEN = List.of(1, 2, 5);
    private static final String[] TASK_KEYS = {"fleet_id", "group", "job_id", "job_type", "job_time", "vertical", "customerName", "jobAddress"};

    private NewTaskEndpoints() {
    }

    static void register(ServerStub s) {
        s.withToken("get_new_tasks", (body, agent) -> {
            String fleet = str(agent.getAsJsonObject("fleet_info"), "fleet_id");
            long now = System.currentTimeMillis();
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (Iterator<JsonElement> it = s.list("new_tasks").iterator(); it.hasNext(); ) {
                JsonObject request = it.next().getAsJsonObject();
                if (!fleet.equals(str(request, "fleet_id"))) continue;
                // The time left runs from when the agent first sees the request; a request whose time ran out is gone.
                if (!request.has("expires_at")) request.addProperty("expires_at", now + 1000L * num(request, "time_left_in_seconds"));
                long left = (request.get("expires_at").getAsLong() - now + 999) / 1000;
                if (left <= 0) {
                    it.remove();
                    continue;
                }
                JsonObject task = request.deepCopy();
                task.addProperty("time_left_in_seconds", left);
                groups.computeIfAbsent(str(request, "group"), k -> new JsonArray()).add(task);
            }
            JsonArray oldestFirst = TaskEndpoints.linked(groups, false), newTasks = new JsonArray();
            for (int i = oldestFirst.size() - 1; i >= 0; i--) newTasks.add(oldestFirst.get(i));
            JsonObject out = new JsonObject();
            out.add("newTasks", newTasks);
            return out;
        });
        // job_id is the request group's parentJobID.
        s.withToken("change_job_status", (body, agent) -> {
            String fleet = str(agent.getAsJsonObject("fleet_info"), "fleet_id");
            int status = num(body, "job_status");
            boolean found = false;
            for (Iterator<JsonElement> it = s.list("new_tasks").iterator(); it.hasNext(); ) {
                JsonObject request = it.next().getAsJsonObject();
                if (!fleet.equals(str(request, "fleet_id")) || num(request, "parentJobID") != num(body, "job_id")) continue;
                it.remove();
                found = true;
                if (!TAKEN.contains(status)) continue;
                JsonObject task = new JsonObject();
                for (String key : TASK_KEYS) if (request.has(key)) task.add(key, request.get(key));
                task.addProperty("job_status", status);
                s.list("tasks").add(task);
            }
            if (!found) throw new ServerStub.Refusal(TASK_DELETED, "This task is no longer available");
            if (!TAKEN.contains(status)) {
                JsonObject declined = new JsonObject();
                declined.addProperty("fleet_id", fleet);
                declined.addProperty("parentJobID", num(body, "job_id"));
                declined.addProperty("reason", str(body, "reason"));
                s.list("declined").add(declined);
            }
            return null;
        });
    }
}
