// Server stand-in: incentives and PayTm details.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class IncentiveEndpoints {
    private IncentiveEndpoints() {
    }

    static void register(ServerStub s) {
        // The plan's amount plus its per-task amount for each task completed from start_date to end_date; none without a plan.
        s.withToken("get_incentive_fleet_report", (body, agent) -> {
            JsonArray out = new JsonArray();
            JsonObject plan = agent.getAsJsonObject("incentive_plan");
            if (plan == null) return out;
            int done = 0;
            for (JsonObject t : TaskEndpoints.tasksOf(s, agent)) {
                String time = str(t, "job_time");
                if (num(t, "job_status") == EarningsEndpoints.COMPLETED && time.compareTo(str(body, "start_date")) >= 0
                        && time.compareTo(str(body, "end_date")) <= 0) done++;
            }
            JsonObject data = new JsonObject();
            data.add("currency", plan.get("currency"));
            data.add("amount", plan.get("amount"));
            data.addProperty("perTaskAmount", done * plan.get("per_task_amount").getAsDouble());
            out.add(data);
            return out;
        });
        s.withToken("save_pay_tm_details", (body, agent) -> {
            JsonObject fleet = agent.getAsJsonObject("fleet_info");
            fleet.addProperty("paytm_name", str(body, "paytm_name"));
            fleet.addProperty("paytm_number", str(body, "paytm_number"));
            return null;
        });
    }
}
