// Server stand-in: the maps API (place search, place details, address of a point) over the stored
// "places", and the custom-field table.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.obvalin.stub.ServerStub.REQUEST_ERROR;
import static com.obvalin.stub.ServerStub.str;

final class MapEndpoints {
    private MapEndpoints() {
    }

    static void register(ServerStub s) {
        // The rows replace the body of the field's table (its saved copy, else its template) in fleet_data.
        s.withToken("update_table_fields", (body, agent) -> {
            for (JsonObject task : TaskEndpoints.tasksOf(s, agent)) {
                if (!str(task, "job_id").equals(str(body, "job_id")) || !task.has("fields")) continue;
                for (JsonElement f : task.getAsJsonObject("fields").getAsJsonArray("custom_field")) {
                    JsonObject field = f.getAsJsonObject();
                    if (!str(field, "label").equals(str(body, "custom_field_label"))) continue;
                    String saved = str(field, "fleet_data");
                    JsonObject table = JsonParser.parseString(saved == null || saved.isEmpty() ? str(field, "data") : saved).getAsJsonObject();
                    table.add("body", JsonParser.parseString(str(body, "data")));
                    field.addProperty("fleet_data", table.toString());
                    return null;
                }
            }
            throw new ServerStub.Refusal(REQUEST_ERROR, "No such table field");
        });
        s.open("get_address_from_jungle_place_api", (body, none) -> {
            String text = str(body, "text").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement p : s.list("places")) {
                JsonObject place = p.getAsJsonObject();
                if ((str(place, "name") + " " + str(place, "address")).toLowerCase().contains(text)) {
                    JsonObject prediction = new JsonObject();
                    for (String key : new String[]{"placeID", "name", "address"}) prediction.add(key, place.get(key));
                    out.add(prediction);
                }
            }
            return out;
        });
        s.open("get_place_details_from_place_id", (body, none) -> {
            JsonObject place = null;
            for (JsonElement p : s.list("places")) {
                if (str(p.getAsJsonObject(), "placeID").equals(str(body, "placeId"))) place = p.getAsJsonObject();
            }
            if (place == null) throw new ServerStub.Refusal(REQUEST_ERROR, "Unknown place");
            JsonObject location = new JsonObject(), geometry = new JsonObject(), result = new JsonObject(), out = new JsonObject();
            location.add("lat", place.get("lat"));
            location.add("lng", place.get("lng"));
            geometry.add("location", location);
            result.add("geometry", geometry);
            JsonArray results = new JsonArray();
            results.add(result);
            out.add("results", results);
            return out;
        });
        s.open("get_address_from_lat_lng", (body, none) -> {
            double lat = body.get("lat").getAsDouble(), lng = body.get("lng").getAsDouble(), best = Double.MAX_VALUE;
            String address = null;
            for (JsonElement p : s.list("places")) {
                JsonObject place = p.getAsJsonObject();
                double dLat = place.get("lat").getAsDouble() - lat;
                double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    address = str(place, "address");
                }
            }
            if (address == null) throw new ServerStub.Refusal(REQUEST_ERROR, "No address here");
            return address;
        });
    }
}
