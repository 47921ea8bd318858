/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
 * with an in-memory store, one handler per endpoint the app calls, each computing its reply from
 * the request and the store in the shape the app parses. Its content comes from data.json beside
 * this file. Tests and the start command run it in-process and point HostConfig at url().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One HTTP request as the handlers see it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final byte[] raw;
        public final String contentType;
        public final String authorization;
        public final Matcher match;

        Call(String method, String path, Map<String, String> query, byte[] raw, String contentType, String authorization, Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.contentType = contentType;
            this.form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(this.body) : new HashMap<String, String>();
            this.authorization = authorization;
            this.match = match;
        }

        /** A query or form parameter. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Pattern> patterns = new HashMap<>();

    /** The content of data.json. */
    public final JsonObject data;
    /** Seconds since the epoch when the server started; data.json times are relative to it. */
    public final long startedAt = System.currentTimeMillis() / 1000;
    /** Accounts and their tokens. */
    public AccountApi accounts;
    /** Vhall users. */
    public VhallApi vhall;
    /** Credit, check-in, updates, messages. */
    public MoreApi more;
    /** Third-party identities. */
    public OauthApi oauth;
    /** Live details and lotteries. */
    public WatchApi watch;
    /** Content and event details, comments, votes, registrations. */
    public DetailApi details;
    /** MQTT client bindings. */
    public PushApi push;
    /** "METHOD /path?query" of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** MQTT client ids handed out by msg/register. */
    public final List<String> clientIds = new ArrayList<>();
    /** Statistics batches received, in order, by "device_id/profile_id" (the profile id is "" without a user). */
    public final Map<String, List<JsonObject>> stats = new HashMap<>();

    public BackendServer(int port, File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        route("GET /api/1/streams", this::streams);
        route("POST /api/1/msg/register", this::registerClient);
        route("POST /api/1/stats", this::uploadStats);
        route("GET /files/(.+)", this::file);
        AccountApi.register(this);
        VhallApi.register(this);
        MoreApi.register(this);
        OauthApi.register(this);
        WatchApi.register(this);
        DetailApi.register(this);
        PushApi.register(this);
        server.start();
    }

    /** Starts on a free port with stubs/backend/data.json. */
    public static BackendServer start() throws IOException {
        return new BackendServer(0, new File("stubs/backend/data.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a handler for "METHOD /path", where the path may hold regex groups such as ([^/]+). */
    public void route(String key, Handler handler) {
        routes.put(key, handler);
        patterns.put(key, Pattern.compile(key.substring(key.indexOf(' ') + 1)));
    }

    public static JsonObject reply(String resultCode, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", resultCode);
        reply.addProperty("request_id", UUID.randomUUID().toString());
        reply.addProperty("server_time", System.currentTimeMillis() / 1000);
        if (data != null) {
            reply.add("data", new Gson().toJsonTree(data));
        }
        return reply;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(method + " " + exchange.getRequestURI());
            }
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                Matcher matcher = patterns.get(route.getKey()).matcher(path);
                if (route.getKey().startsWith(method + " ") && matcher.matches()) {
                    Call call = new Call(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                            readBody(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"),
                            exchange.getRequestHeaders().getFirst("Authorization"), matcher);
                    Object result;
                    synchronized (this) {
                        result = route.getValue().handle(call);
                    }
                    if (result instanceof byte[]) {
                        send(exchange, 200, "application/octet-stream", (byte[]) result);
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8",
                                new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            send(exchange, 404, "application/json", new Gson().toJson(reply("resource_not_found", null)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    static int intParam(Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /**
     * A data.json time field given as seconds from the server's start becomes an epoch time, and a
     * path starting with "/" becomes a URL on this server.
     */
    JsonElement withTimes(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().endsWith("_time") && entry.getValue().isJsonPrimitive()) {
                    copy.addProperty(entry.getKey(), startedAt + entry.getValue().getAsLong());
                } else if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("/")) {
                    copy.addProperty(entry.getKey(), url() + entry.getValue().getAsString());
                } else {
                    copy.add(entry.getKey(), withTimes(entry.getValue()));
                }
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withTimes(item));
            }
            return copy;
        }
        return element;
    }

    /** The home feed, paged by offset and count. */
    private Object streams(Call call) {
        JsonArray all = data.getAsJsonArray("streams");
        int offset = intParam(call, "offset", 0);
        int count = intParam(call, "count", 10);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            page.add(withTimes(all.get(i)));
        }
        return reply("success", page);
    }

    /** Files stored by uploads, by name. */
    public final Map<String, byte[]> files = new HashMap<>();

    /** A stored upload, else a file of stubs/backend/files/. */
    private Object file(Call call) throws IOException {
        String name = call.match.group(1);
        return files.containsKey(name) ? files.get(name) : Files.readAllBytes(new File("stubs/backend/files", name).toPath());
    }

    /** A new MQTT client id for each registration. */
    private Object registerClient(Call call) {
        String clientId = UUID.randomUUID().toString().replace("-", "");
        clientIds.add(clientId);
        Map<String, String> client = new HashMap<>();
        client.put("client_id", clientId);
        return reply("success", client);
    }

    /** Keeps the uploaded statistics batches per device and user, each with its user map. */
    private Object uploadStats(Call call) {
        JsonObject upload = new JsonParser().parse(call.body).getAsJsonObject();
        JsonElement profileId = upload.getAsJsonObject("user").get("profile_id");
        List<JsonObject> kept = stats.computeIfAbsent(upload.get("device_id").getAsString() + "/"
                + (profileId == null ? "" : profileId.getAsString()), key -> new ArrayList<>());
        for (JsonElement batch : upload.getAsJsonArray("batches")) {
            JsonObject stored = batch.getAsJsonObject();
            stored.add("user", upload.get("user"));
            kept.add(stored);
        }
        return reply("success", null);
    }
}
