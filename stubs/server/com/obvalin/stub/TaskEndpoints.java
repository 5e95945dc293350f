// Server stand-in: the agent's tasks (the day's list, grouped by linked group and route).
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.obvalin.stub.ServerStub.str;

final class TaskEndpoints {
    private TaskEndpoints() {
    }

    static void register(ServerStub s) {
        s.withToken("view_task_via_date", (body, agent) -> {
            Map<String, JsonArray> routed = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
            for (JsonObject task : tasksOf(s, agent)) {
                if (!str(task, "job_time").startsWith(str(body, "date"))) continue;
                String route = str(task, "route_id");
                String group = task.has("group") ? str(task, "group") : str(task, "job_id");
                (route != null ? routed : groups).computeIfAbsent(route != null ? route : group, k -> new JsonArray()).add(task);
            }
            JsonObject out = new JsonObject();
            out.add("routed_tasks", linked(routed));
            out.add("data", linked(groups));
            return out;
        });
    }

    static java.util.List<JsonObject> tasksOf(ServerStub s, JsonObject agent) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        String fleet = str(agent.getAsJsonObject("fleet_info"), "fleet_id");
        for (JsonElement t : s.list("tasks")) {
            if (fleet.equals(str(t.getAsJsonObject(), "fleet_id"))) out.add(t.getAsJsonObject());
        }
        return out;
    }

    /** Groups with each task's place in its group: 1 only, 2 first, 3 middle, 4 last. */
    static JsonArray linked(Map<String, JsonArray> groups) {
        JsonArray out = new JsonArray();
        for (JsonArray group : groups.values()) {
            for (int i = 0; i < group.size(); i++) {
                int place = group.size() == 1 ? 1 : i == 0 ? 2 : i == group.size() - 1 ? 4 : 3;
                group.get(i).getAsJsonObject().addProperty("linkedStatus", place);
            }
            out.add(group);
        }
        return out;
    }
}
