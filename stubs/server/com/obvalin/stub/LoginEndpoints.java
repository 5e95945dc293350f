// Server stand-in: sign-up, OTP, log-in by access token, terms, consents and the sign-up template.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.obvalin.stub.ServerStub.REQUEST_ERROR;
import static com.obvalin.stub.ServerStub.num;
import static com.obvalin.stub.ServerStub.str;

final class LoginEndpoints {
    // registration_status: 1 OTP, 2 documents, 3 authorization, 4 background check, 0 complete
    private LoginEndpoints() {
    }

    static void register(ServerStub s) {
        s.open("fleet_signup", (body, none) -> {
            if (s.agentByEmail(str(body, "email")) != null) throw new ServerStub.Refusal(REQUEST_ERROR, "Email already registered");
            JsonObject agent = s.db.getAsJsonObject("new_agent").deepCopy();
            for (String key : new String[]{"email", "phone"}) agent.addProperty(key, str(body, key));
            agent.addProperty("access_token", s.newToken());
            agent.addProperty("otp", s.newOtp());
            JsonObject fleet = agent.getAsJsonObject("fleet_info");
            fleet.addProperty("fleet_id", String.valueOf(1000 + s.list("agents").size()));
            fleet.addProperty("name", str(body, "name"));
            fleet.addProperty("registration_status", 1);
            s.list("agents").add(agent);
            return status(agent);
        });
        s.withToken("verify_otp", (body, agent) -> {
            if (!str(agent, "otp").equals(str(body, "otp"))) throw new ServerStub.Refusal(REQUEST_ERROR, "Invalid OTP");
            agent.addProperty("phone_verified", true);
            return advance(agent, 1);
        });
        s.withToken("resend_otp", (body, agent) -> {
            String otp = s.newOtp();
            while (otp.equals(str(agent, "otp"))) otp = s.newOtp();
            agent.addProperty("otp", otp);
            return new ServerStub.Said("OTP sent to " + str(agent, "phone"), null);
        });
        s.withToken("fleet_logout", (body, agent) -> {
            agent.remove("access_token");
            return null;
        });
        s.withToken("fleet_access_token_login", (body, agent) -> {
            JsonObject app = s.db.getAsJsonObject("app");
            int version = num(body, "app_version");
            JsonObject login = new JsonObject();
            login.addProperty("accessToken", str(agent, "access_token"));
            login.add("fleet_info", agent.get("fleet_info"));
            login.addProperty("app_update", version < num(app, "min_version") ? 2 : version < num(app, "latest_version") ? 1 : 0);
            login.addProperty("app_update_message", "A new version of the app is available");
            login.addProperty("app_url", str(app, "app_url"));
            return login;
        });
        s.withToken("accept_terms_and_conditions", (body, agent) -> {
            agent.getAsJsonObject("fleet_info").addProperty("termsAndCondition", 1);
            return status(agent);
        });
        s.withToken("get_signup_template", (body, agent) -> agent.get("signup_template"));
        s.withToken("submit_signup_template", (body, agent) -> {
            JsonArray template = agent.getAsJsonArray("signup_template");
            for (JsonElement sent : JsonParser.parseString(str(body, "custom_fields")).getAsJsonArray()) {
                for (JsonElement field : template) {
                    if (str(field.getAsJsonObject(), "label").equals(str(sent.getAsJsonObject(), "label"))) {
                        field.getAsJsonObject().addProperty("data", str(sent.getAsJsonObject(), "data"));
                    }
                }
            }
            for (JsonElement field : template) {
                JsonObject f = field.getAsJsonObject();
                if (f.has("isMandatory") && f.get("isMandatory").getAsBoolean() && (str(f, "data") == null || str(f, "data").isEmpty())) {
                    throw new ServerStub.Refusal(REQUEST_ERROR, str(f, "label") + " is required");
                }
            }
            return advance(agent, 2);
        });
        s.withToken("accept_consent", (body, agent) -> {
            agent.add("consent_" + str(body, "consent_type"), new com.google.gson.JsonPrimitive(true));
            return advance(agent, "authorization".equals(str(body, "consent_type")) ? 3 : 4);
        });
    }

    /** Moves the agent past step {@code done} to the next step its fleet asks for. */
    private static JsonObject advance(JsonObject agent, int done) {
        JsonObject fleet = agent.getAsJsonObject("fleet_info");
        int next = 0;
        for (int step = done + 1; step <= 4 && next == 0; step++) {
            if (step == 2 && agent.getAsJsonArray("signup_template").size() > 0
                    || step == 3 && str(fleet, "authorization_url") != null
                    || step == 4 && str(fleet, "background_check_url") != null) next = step;
        }
        fleet.addProperty("registration_status", next);
        return status(agent);
    }

    private static JsonObject status(JsonObject agent) {
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", str(agent, "access_token"));
        out.add("fleet_info", agent.get("fleet_info"));
        out.add("registration_status", agent.getAsJsonObject("fleet_info").get("registration_status"));
        return out;
    }
}
