// Server stand-in: the payout account (KYC, bank info, status). The agent's account is kept as "stripe_account",
// in the shape the app reads; it needs an identity document until one is sent.
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.obvalin.stub.ServerStub.REQUEST_ERROR;
import static com.obvalin.stub.ServerStub.str;

final class StripeEndpoints {
    static final int STRIPE_ERROR_MESSAGE = 410;
    static final String DOCUMENT = "legal_entity.verification.document";

    private StripeEndpoints() {
    }

    static void register(ServerStub s) {
        s.withToken("get_kyc_details", (body, agent) -> account(agent, null));
        s.withToken("save_bank_info", (body, agent) -> {
            JsonObject account;
            if (body.has("account_id")) {
                account = account(agent, str(body, "account_id"));
            } else {
                account = new JsonObject();
                account.addProperty("accountId", "acct_" + s.newToken().substring(0, 8));
                JsonArray needed = new JsonArray();
                needed.add(DOCUMENT);
                account.add("fieldsNeeded", needed);
                agent.add("stripe_account", account);
            }
            if (body.has("document")) {
                account.addProperty("document", str(body, "document"));
                account.addProperty("documentType", str(body, "document_type"));
                account.getAsJsonArray("fieldsNeeded").remove(new com.google.gson.JsonPrimitive(DOCUMENT));
                return new ServerStub.Said("Document saved", null);
            }
            for (String key : new String[]{"country", "currency", "account_holder_name", "routing_number", "account_number"}) {
                if (str(body, key) == null || str(body, key).isEmpty()) throw new ServerStub.Refusal(REQUEST_ERROR, key + " is required");
            }
            JsonObject bank = new JsonObject();
            bank.addProperty("country", str(body, "country"));
            bank.addProperty("currency", str(body, "currency"));
            bank.addProperty("accountHolderName", str(body, "account_holder_name"));
            bank.addProperty("routingNumber", str(body, "routing_number"));
            bank.addProperty("accountNumber", str(body, "account_number"));
            account.add("bankDetails", bank);
            JsonObject legal = account.has("legalEntity") ? account.getAsJsonObject("legalEntity") : new JsonObject();
            legal.addProperty("type", str(body, "account_type"));
            // A tax id once given stays on file; the form hides the field then.
            if (str(body, "tax_id") != null && !str(body, "tax_id").isEmpty() || !legal.has("taxId")) {
                legal.addProperty("taxId", str(body, "tax_id") == null || str(body, "tax_id").isEmpty() ? 0 : 1);
            }
            account.add("legalEntity", legal);
            agent.getAsJsonObject("fleet_info").addProperty("bankInfoRequired", 0);
            return new ServerStub.Said("Bank account saved", null);
        });
        s.withToken("get_stripe_status", (body, agent) -> {
            boolean verified = account(agent, str(body, "account_id")).getAsJsonArray("fieldsNeeded").size() == 0;
            JsonObject out = new JsonObject();
            out.addProperty("status", verified ? 1 : 0);
            return new ServerStub.Said(verified ? "Account verified" : "Verification pending", out);
        });
        s.withToken("delete_stripe_account", (body, agent) -> {
            account(agent, str(body, "account_id"));
            agent.remove("stripe_account");
            agent.getAsJsonObject("fleet_info").addProperty("bankInfoRequired", 1);
            return new ServerStub.Said("Bank account deleted", null);
        });
    }

    /** The agent's account; when {@code id} is given it must be that account's. */
    private static JsonObject account(JsonObject agent, String id) throws ServerStub.Refusal {
        JsonObject account = agent.getAsJsonObject("stripe_account");
        if (account == null || id != null && !id.equals(str(account, "accountId"))) {
            throw new ServerStub.Refusal(STRIPE_ERROR_MESSAGE, "No bank account on file");
        }
        return account;
    }
}
