// Server stand-in: earnings, computed from the agent's completed tasks.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class EarningsEndpoints {
    /** job_status of a successfully completed task */
    static final int COMPLETED = 7;
    /** task groups per page */
    static final int PAGE = 10;
    private static final String[] TYPES = {"Pickup", "Delivery", "Appointment", "Mobile workforce"};

    private EarningsEndpoints() {
    }

    static void register(ServerStub s) {
        // The week of seven days from date: each day's total, the week total and one page of the week's task groups.
        s.withToken("get_earnings", (body, agent) -> {
            LocalDate start = LocalDate.parse(str(body, "date"));
            int offset = num(body, "offset");
            double[] days = new double[7];
            double week = 0;
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject t : TaskEndpoints.tasksOf(s, agent)) {
                LocalDate day = LocalDate.parse(str(t, "job_time").substring(0, 10));
                int i = (int) ChronoUnit.DAYS.between(start, day);
                if (num(t, "job_status") != COMPLETED || i < 0 || i > 6) continue;
                double earning = t.get("earning").getAsDouble();
                days[i] += earning;
                week += earning;
                JsonObject w = new JsonObject();
                for (String key : new String[]{"job_id", "job_status", "order_id", "distance", "duration"}) w.add(key, t.get(key));
                w.addProperty("job_type", TYPES[num(t, "job_type")]);
                w.addProperty("time", str(t, "job_time").substring(11, 16));
                w.addProperty("date", day.format(DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.ENGLISH)));
                w.addProperty("total", money(earning));
                String group = str(t, "group");
                groups.computeIfAbsent(group != null ? group : str(t, "job_id"), k -> new JsonArray()).add(w);
            }
            JsonArray report = new JsonArray();
            for (int i = 0; i < 7; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("day", start.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.ENGLISH));
                r.addProperty("date", String.valueOf(start.plusDays(i).getDayOfMonth()));
                r.addProperty("total", days[i]);
                report.add(r);
            }
            List<JsonArray> all = new ArrayList<>(groups.values());
            JsonArray page = new JsonArray();
            all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size())).forEach(page::add);
            JsonObject out = new JsonObject();
            out.addProperty("week_total", money(week));
            out.addProperty("offset", offset + PAGE < all.size() ? offset + PAGE : -1);
            out.add("week_tasks", page);
            out.add("week_report", report);
            return out;
        });
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
