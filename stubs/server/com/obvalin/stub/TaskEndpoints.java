// Server stand-in: the agent's tasks (the day's list, grouped by linked group and route) and the count of new task requests.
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
            out.add("routed_tasks", linked(routed, true));
            out.add("data", linked(groups, false));
            return out;
        });
        s.withToken("get_new_task_count", (body, agent) -> ofFleet(s, agent, "new_tasks").size());
    }

    /** The agent's tasks in time order, as a server answers them. */
    static java.util.List<JsonObject> tasksOf(ServerStub s, JsonObject agent) {
        java.util.List<JsonObject> tasks = ofFleet(s, agent, "tasks");
        tasks.sort(java.util.Comparator.comparing(t -> str(t, "job_time")));
        return tasks;
    }

    /** The records of db list {@code list} that belong to the agent's fleet. */
    static java.util.List<JsonObject> ofFleet(ServerStub s, JsonObject agent, String list) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        String fleet = str(agent.getAsJsonObject("fleet_info"), "fleet_id");
        for (JsonElement t : s.list(list)) {
            if (fleet.equals(str(t.getAsJsonObject(), "fleet_id"))) out.add(t.getAsJsonObject());
        }
        return out;
    }

    /**
     * Groups with each task's place in its group: 1 only, 2 first, 3 middle, 4 last. A route's tasks carry its
     * 1-based number (routeNumber on its first task only, where the label shows) and mark its last task.
     */
    static JsonArray linked(Map<String, JsonArray> groups, boolean routes) {
        JsonArray out = new JsonArray();
        for (JsonArray group : groups.values()) {
            for (int i = 0; i < group.size(); i++) {
                int place = group.size() == 1 ? 1 : i == 0 ? 2 : i == group.size() - 1 ? 4 : 3;
                JsonObject task = group.get(i).getAsJsonObject();
                task.addProperty("linkedStatus", place);
                if (!routes) continue;
                task.addProperty("isRoutedTask", true);
                task.addProperty("routeNumber", i == 0 ? out.size() + 1 : 0);
                task.addProperty("parentRouteNumber", out.size() + 1);
                task.addProperty("isLastRouteTask", i == group.size() - 1);
            }
            out.add(group);
        }
        return out;
    }
}
