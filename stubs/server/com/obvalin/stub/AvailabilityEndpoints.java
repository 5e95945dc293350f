// Server stand-in: the agent's availability calendar (db list "availability": one record per fleet and day).
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class AvailabilityEndpoints {
    static final int AVAILABILITY_STATUS_CHANGED = 430;

    private AvailabilityEndpoints() {
    }

    static void register(ServerStub s) {
        // Stores the day's slots, and the same slots on each repeat day. A fleet that has turned calendar
        // editing off answers 430 with its calendar flags and stores nothing.
        s.withToken("set_day_availability", (body, agent) -> {
            JsonObject fleet = agent.getAsJsonObject("fleet_info");
            if (fleet.has("fleet_calendar__edit_status") && num(fleet, "fleet_calendar__edit_status") == 0) {
                JsonObject flags = new JsonObject();
                flags.addProperty("fleet_calendar__edit_status", 0);
                flags.addProperty("fleet_calendar__view_status", num(fleet, "fleet_calendar__view_status"));
                return new ServerStub.Said(AVAILABILITY_STATUS_CHANGED, "Your fleet has turned off availability editing", flags);
            }
            JsonArray slots = JsonParser.parseString(str(body, "calendar_information_json")).getAsJsonArray();
            store(s, fleet, str(body, "local_date_time"), slots);
            String copies = str(body, "copy_to_date_json");
            if (copies != null) {
                for (JsonElement copy : JsonParser.parseString(copies).getAsJsonArray()) {
                    store(s, fleet, str(copy.getAsJsonObject(), "local_date_time"), slots);
                }
            }
            return null;
        });
    }

    private static void store(ServerStub s, JsonObject fleet, String dateTime, JsonArray slots) {
        JsonArray days = s.list("availability");
        for (int i = days.size() - 1; i >= 0; i--) {
            JsonObject d = days.get(i).getAsJsonObject();
            if (dateTime.equals(str(d, "local_date_time")) && str(fleet, "fleet_id").equals(str(d, "fleet_id"))) days.remove(i);
        }
        JsonObject day = new JsonObject();
        day.add("fleet_id", fleet.get("fleet_id"));
        day.addProperty("local_date_time", dateTime);
        day.add("slots", slots.deepCopy());
        days.add(day);
    }
}
