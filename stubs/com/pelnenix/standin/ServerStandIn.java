/*
 * Stand-in for the app's servers: the event directory and hub (*.eventhub.example), the Click game host and the
 * analytics intake. One HTTPS server on 127.0.0.1; the app reaches it by the real host names through the JVM
 * hosts file and trust store that stubs/standin-setup.sh makes. It serves from its own data: the event packages
 * in src/main/assets/events/<oid>/ (event.json + event.sql) and the extra directory entries in
 * stubs/standin/directory.json; sign-in (plain: one user, stubs/standin/user.json). Endpoints: /work/tools/endpoints.md.
 */
package com.pelnenix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServerStandIn {

    private static final String KEYSTORE_PASSWORD = "standin";
    private static final String DIRECTORY_BASE = "https://events.eventhub.example/api/client";
    private static final int DEFAULT_PER_PAGE = 10;

    interface Endpoint {
        void serve(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException;
    }

    private static final class Route {
        final String host;
        final String method;
        final Pattern path;
        final Endpoint endpoint;

        Route(String host, String method, String path, Endpoint endpoint) {
            this.host = host;
            this.method = method;
            this.path = Pattern.compile(path);
            this.endpoint = endpoint;
        }
    }

    /** Matched in order; host is the first label of the host name, so every environment's host matches. */
    private static final List<Route> ROUTES = new ArrayList<>();

    static {
        ROUTES.add(new Route("events", "GET", "/api/client/event_directory/[^/]+/directory", ServerStandIn::directory));
        ROUTES.add(new Route("events", "GET", "/api/client/events/([^/]+)", ServerStandIn::eventInfo));
        ROUTES.add(new Route("events", "GET", "/api/client/events/([^/]+)/event\\.sql", ServerStandIn::eventSql));
        ROUTES.add(new Route("analytics", "POST", "/v1/events", ServerStandIn::analyticsIntake));
        ROUTES.add(new Route("hub", "GET", "/oauth/(authorize|sign_up|confirmation)", ServerStandIn::signInPage));
        ROUTES.add(new Route("hub", "POST", "/oauth/token", ServerStandIn::token));
        ROUTES.add(new Route("hub", "GET", "/api/v3/me", ServerStandIn::me));
    }

    private static HttpsServer server;
    private static Path root;
    /** Directory entries by oid, in start-date order. */
    private static final Map<String, JSONObject> events = new LinkedHashMap<>();
    private static final List<JSONObject> analyticsRecords = new ArrayList<>();
    private static JSONObject user;
    /** Sign-in codes not yet exchanged, and the access tokens given. */
    private static final List<String> codes = new ArrayList<>();
    private static final List<String> tokens = new ArrayList<>();

    private ServerStandIn() {
    }

    /**
     * Starts serving on 127.0.0.1:port (a no-op when already started). The key store is the file named by
     * -Dstandin.keystore (default target/standin/standin.p12); data is read below -Dstandin.root (default the
     * working directory, the project root).
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        root = Paths.get(System.getProperty("standin.root", "."));
        loadEvents();
        analyticsRecords.clear();
        codes.clear();
        tokens.clear();
        try {
            user = new JSONObject(read(root.resolve("stubs/standin/user.json")));
        } catch (JSONException e) {
            throw new IOException("stand-in user: " + e, e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", ServerStandIn::handle);
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The analytics records taken in since start, oldest first. */
    public static synchronized List<JSONObject> analyticsRecords() {
        return new ArrayList<>(analyticsRecords);
    }

    private static SSLContext sslContext() throws IOException {
        String keystore = System.getProperty("standin.keystore", "target/standin/standin.p12");
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in key store " + keystore + ": " + e, e);
        }
    }

    /** The packaged events (event.json of each folder) and then the extra entries, sorted by start date. */
    private static void loadEvents() throws IOException {
        List<JSONObject> all = new ArrayList<>();
        try {
            Path packages = root.resolve("src/main/assets/events");
            if (Files.isDirectory(packages)) {
                try (Stream<Path> folders = Files.list(packages)) {
                    for (Path folder : (Iterable<Path>) folders.sorted()::iterator) {
                        Path eventJson = folder.resolve("event.json");
                        if (Files.isRegularFile(eventJson)) {
                            all.add(new JSONObject(read(eventJson)));
                        }
                    }
                }
            }
            Path extra = root.resolve("stubs/standin/directory.json");
            if (Files.isRegularFile(extra)) {
                JSONArray entries = new JSONArray(read(extra));
                for (int i = 0; i < entries.length(); i++) {
                    all.add(entries.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IOException("stand-in data: " + e, e);
        }
        all.sort((a, b) -> a.optString("start_date").compareTo(b.optString("start_date")));
        synchronized (ServerStandIn.class) {
            events.clear();
            for (JSONObject event : all) {
                events.put(event.optString("oid"), event);
            }
        }
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            String label = host.split("[.:]")[0].toLowerCase(Locale.US);
            Map<String, String> query = query(uri.getRawQuery());
            for (Route route : ROUTES) {
                Matcher matcher = route.path.matcher(uri.getPath());
                if (route.host.equals(label) && route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    route.endpoint.serve(exchange, matcher, query);
                    return;
                }
            }
            error(exchange, 404, "no such endpoint: " + exchange.getRequestMethod() + " " + host + uri.getPath());
        } catch (JSONException e) {
            error(exchange, 400, "bad JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            error(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        try {
            json(exchange, status, new JSONObject().put("error", new JSONObject().put("status", status).put("message", message)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean isTrue(JSONObject event, String key) {
        String value = event.optString(key).toLowerCase(Locale.US);
        return value.equals("1") || value.equals("true") || value.equals("y") || value.equals("t");
    }

    /** A private event shows and downloads only for its short code. */
    private static boolean unlocks(JSONObject event, String shortCode) {
        return !isTrue(event, "is_private")
                || (shortCode != null && shortCode.equalsIgnoreCase(event.optString("short_code")));
    }

    private static JSONObject entry(JSONObject event) throws JSONException {
        return new JSONObject(event.toString())
                .put("directory_info_url", DIRECTORY_BASE + "/events/" + event.optString("oid"));
    }

    /** The directory, searched by query (name or locality, or a short code) and paged (page from 1, per_page). */
    private static void directory(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String search = query.get("query");
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.US);
        int page = Math.max(1, intParameter(query, "page", 1));
        int perPage = Math.max(1, intParameter(query, "per_page", DEFAULT_PER_PAGE));
        List<JSONObject> found = new ArrayList<>();
        synchronized (ServerStandIn.class) {
            for (JSONObject event : events.values()) {
                boolean byCode = !needle.isEmpty() && needle.equalsIgnoreCase(event.optString("short_code"));
                boolean byText = event.optString("name").toLowerCase(Locale.US).contains(needle)
                        || event.optString("locality").toLowerCase(Locale.US).contains(needle);
                if (byCode || (byText && !isTrue(event, "is_private"))) {
                    found.add(event);
                }
            }
        }
        JSONArray data = new JSONArray();
        int from = (page - 1) * perPage;
        for (int i = from; i < Math.min(found.size(), from + perPage); i++) {
            data.put(entry(found.get(i)));
        }
        JSONObject links = new JSONObject();
        if (from + perPage < found.size()) {
            String next = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                    + "?page=" + (page + 1) + "&per_page=" + perPage
                    + (search == null ? "" : "&query=" + URLEncoder.encode(search, StandardCharsets.UTF_8));
            links.put("next", next);
        }
        json(exchange, 200, new JSONObject().put("data", data).put("links", links)
                .put("meta", new JSONObject().put("page", page).put("per_page", perPage).put("total", found.size())));
    }

    private static int intParameter(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject unlockedEvent(HttpExchange exchange, String oid, Map<String, String> query)
            throws IOException {
        JSONObject event;
        synchronized (ServerStandIn.class) {
            event = events.get(oid);
        }
        if (event == null) {
            error(exchange, 404, "no event " + oid);
        } else if (!unlocks(event, query.get("short_code"))) {
            error(exchange, 403, "event " + oid + " needs its short code");
            event = null;
        }
        return event;
    }

    /** The event's directory info: its event.json row and the link to its event.sql (absent: not downloadable). */
    private static void eventInfo(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String oid = path.group(1);
        JSONObject event = unlockedEvent(exchange, oid, query);
        if (event != null) {
            JSONObject links = new JSONObject();
            if (Files.isRegularFile(eventSqlFile(oid))) {
                String shortCode = query.get("short_code");
                links.put("event_sql", DIRECTORY_BASE + "/events/" + oid + "/event.sql"
                        + (shortCode == null ? "" : "?short_code=" + URLEncoder.encode(shortCode, StandardCharsets.UTF_8)));
            }
            json(exchange, 200, new JSONObject().put("data", new JSONObject(event.toString())).put("links", links));
        }
    }

    private static Path eventSqlFile(String oid) {
        return root.resolve("src/main/assets/events").resolve(oid).resolve("event.sql");
    }

    /** The event package's database script. */
    private static void eventSql(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        String oid = path.group(1);
        if (unlockedEvent(exchange, oid, query) != null) {
            Path file = eventSqlFile(oid);
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "application/sql", read(file));
            } else {
                error(exchange, 404, "no package for event " + oid);
            }
        }
    }

    /** Takes {"events": [{"action": ..., ...}, ...]}, keeps every record, answers 202 {"accepted": n}. */
    private static void analyticsIntake(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONArray records;
        try (InputStream in = exchange.getRequestBody()) {
            records = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("events");
        }
        List<JSONObject> taken = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.optString("action").isEmpty()) {
                error(exchange, 422, "record " + i + " has no action");
                return;
            }
            taken.add(record);
        }
        synchronized (ServerStandIn.class) {
            analyticsRecords.addAll(taken);
        }
        json(exchange, 202, new JSONObject().put("accepted", taken.size()));
    }

    /** The sign-in (and sign-up, e-mail confirmation) page: one link that calls back to redirect_uri with a code. */
    private static void signInPage(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        String code = "code-" + UUID.randomUUID();
        synchronized (ServerStandIn.class) {
            codes.add(code);
        }
        String callback = query.get("redirect_uri") + "?auth_method=pelnenix&code=" + code;
        send(exchange, 200, "text/html", "<html><body><h1>Sign in</h1><p>" + user.optString("email")
                + "</p><a id=\"sign_in\" href=\"" + callback + "\">Sign in as " + user.optString("display_name")
                + "</a></body></html>");
    }

    /** Takes {"code": ...} (once per code), answers {"access_token", "token_type", "expires_in"}; 401 otherwise. */
    private static void token(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String code;
        try (InputStream in = exchange.getRequestBody()) {
            code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("code");
        }
        String token = "token-" + UUID.randomUUID();
        synchronized (ServerStandIn.class) {
            if (!codes.remove(code)) {
                token = null;
            } else {
                tokens.add(token);
            }
        }
        if (token == null) {
            error(exchange, 401, "unknown sign-in code");
        } else {
            json(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                    .put("expires_in", 86400));
        }
    }

    /** The signed-in user, with a profile (a users row with event_oid) in every event; 401 for an unknown token. */
    private static void me(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject data = new JSONObject(user.toString());
        JSONArray profiles = new JSONArray();
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                data = null;
            } else {
                for (String eventOid : events.keySet()) {
                    profiles.put(new JSONObject(user.toString()).put("oid", user.optString("oid") + "-" + eventOid)
                            .put("event_oid", eventOid));
                }
            }
        }
        if (data == null) {
            error(exchange, 401, "not signed in");
        } else {
            json(exchange, 200, new JSONObject().put("data", data.put("profiles", profiles)));
        }
    }
}
