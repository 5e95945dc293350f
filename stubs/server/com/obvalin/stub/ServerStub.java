// Stand-in for the app's own server: its REST API, the maps API, file uploads and downloads. One in-memory
// HTTP server (com.sun.net.httpserver + Gson) seeded from stubs/seed.json; every answer is worked out from
// the stored state and the request. Run on its own: see README.
package com.obvalin.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ServerStub {
    public static final int OK = 200, INVALID_ACCESS_TOKEN = 101, REQUEST_ERROR = 400;

    /** An endpoint: the request body and the caller's agent (null where no token is needed). */
    public interface Endpoint {
        Object handle(JsonObject body, JsonObject agent) throws Refusal;
    }

    /** A refusal with its status and message. */
    public static class Refusal extends Exception {
        final int status;
        final Object data;

        public Refusal(int status, String message) {
            this(status, message, null);
        }

        public Refusal(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** An answer with its own message (and status, for statuses the app handles as success). */
    public static class Said {
        final int status;
        final String message;
        final Object data;

        public Said(String message, Object data) {
            this(OK, message, data);
        }

        public Said(int status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }
    }

    public final JsonObject db;
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Endpoint> open = new HashMap<>(), withToken = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    public ServerStub() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath())), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("TODAY", java.time.LocalDate.now().toString())).getAsJsonObject();
        LoginEndpoints.register(this);
        TaskEndpoints.register(this);
        NewTaskEndpoints.register(this);
        TaskDetailEndpoints.register(this);
        MapEndpoints.register(this);
        EarningsEndpoints.register(this);
        WalletEndpoints.register(this);
        IncentiveEndpoints.register(this);
        AvailabilityEndpoints.register(this);
        StripeEndpoints.register(this);
    }

    private static String seedPath() {
        return Files.exists(Paths.get("stubs/seed.json")) ? "stubs/seed.json" : "../stubs/seed.json";
    }

    public void open(String path, Endpoint e) {
        open.put(path, e);
    }

    public void withToken(String path, Endpoint e) {
        withToken.put(path, e);
    }

    public ServerStub start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public synchronized JsonObject agentByToken(String token) {
        for (JsonElement a : list("agents")) {
            JsonObject agent = a.getAsJsonObject();
            if (token != null && token.equals(str(agent, "access_token"))) return agent;
        }
        return null;
    }

    public synchronized JsonObject agentByEmail(String email) {
        for (JsonElement a : list("agents")) {
            if (a.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return a.getAsJsonObject();
        }
        return null;
    }

    public String newToken() {
        return UUID.randomUUID().toString();
    }

    public String newOtp() {
        return String.format("%04d", random.nextInt(10000));
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] in = readAll(ex.getRequestBody());
        try {
            if (path.equals("upload")) {
                reply(ex, 200, upload(ex, in), "application/json");
                return;
            }
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring(6));
                if (file == null) reply(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                else reply(ex, 200, file, "application/octet-stream");
                return;
            }
            reply(ex, 200, answer(path, in).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    synchronized JsonObject answer(String path, byte[] in) {
        JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out = new JsonObject();
        try {
            Endpoint e = open.get(path);
            JsonObject agent = null;
            if (e == null) {
                e = withToken.get(path);
                if (e == null) throw new Refusal(REQUEST_ERROR, "Unknown request " + path);
                agent = agentByToken(str(body, "access_token"));
                if (agent == null) throw new Refusal(INVALID_ACCESS_TOKEN, "Session expired");
            }
            Object data = e.handle(body, agent);
            String message = "Successful";
            int status = OK;
            if (data instanceof Said) {
                status = ((Said) data).status;
                message = ((Said) data).message;
                data = ((Said) data).data;
            }
            out.addProperty("status", status);
            out.addProperty("message", message);
            out.add("data", new Gson().toJsonTree(data));
        } catch (Refusal r) {
            out.addProperty("status", r.status);
            out.addProperty("message", r.getMessage());
            if (r.data != null) out.add("data", new Gson().toJsonTree(r.data));
        }
        return out;
    }

    /** Multipart upload: stores the part named "file" under folder/name and answers its download url. */
    private byte[] upload(HttpExchange ex, byte[] in) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(in, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        String fileName = "file";
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            parts.put(name, part.substring(head + 4, part.length() - 2));
        }
        String key = parts.getOrDefault("folder", "misc") + "/" + fileName;
        files.put(key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        JsonObject out = new JsonObject();
        out.addProperty("url", url() + "files/" + key);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        ServerStub server = new ServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at " + server.url());
    }
}
