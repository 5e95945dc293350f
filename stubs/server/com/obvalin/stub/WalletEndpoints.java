// Server stand-in: the agent's wallet (from its stored entries) and the month's tasks per day.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.YearMonth;

import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class WalletEndpoints {
    private WalletEndpoints() {
    }

    static void register(ServerStub s) {
        // Entries of db list "wallet": fleet_id, description, amount, date, currency.
        s.withToken("get_wallet", (body, agent) -> {
            JsonObject out = new JsonObject();
            JsonArray transactions = new JsonArray();
            double balance = 0;
            for (JsonObject entry : TaskEndpoints.ofFleet(s, agent, "wallet")) {
                balance += entry.get("amount").getAsDouble();
                if (entry.has("currency")) out.add("currency", entry.get("currency"));
                JsonObject row = new JsonObject();
                for (String key : new String[]{"description", "amount", "date"}) row.add(key, entry.get(key));
                transactions.add(row);
            }
            out.addProperty("balance", balance);
            out.add("transactions", transactions);
            return out;
        });
        s.withToken("get_month_tasks", (body, agent) -> {
            YearMonth month = YearMonth.of(num(body, "year"), num(body, "month"));
            JsonArray days = new JsonArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                String date = month.atDay(d).toString();
                int count = 0;
                for (JsonObject task : TaskEndpoints.tasksOf(s, agent)) if (str(task, "job_time").startsWith(date)) count++;
                JsonObject day = new JsonObject();
                day.addProperty("task_count", count);
                days.add(day);
            }
            return days;
        });
    }
}
