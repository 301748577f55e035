/*
 * Stand-in for the app's servers: the event directory and hub (*.eventhub.example), the Click game host and the
 * analytics intake. One HTTPS server on 127.0.0.1; the app reaches it by the real host names through the JVM
 * hosts file and trust store that stubs/standin-setup.sh makes. It serves from its own data: the event packages
 * in src/main/assets/events/<oid>/ (event.json + event.sql) and the extra directory entries in
 * stubs/standin/directory.json (their package data, if any, in stubs/standin/events/<oid>/event.sql, served after
 * the bundled package's schema); sign-in (plain: one user, stubs/standin/user.json). The routes are listed in
 * the static block below.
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
    private static final String BUNDLED_EVENT_SQL = "src/main/assets/events/riverside-dev-2026/event.sql";
    private static final String DATA_MARKER = "-- ---------------------------------------------------------------- data";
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
        // Guide: game player settings, survey respondent tokens, event asset files.
        ROUTES.add(new Route("hub", "GET", "/api/v3/events/([^/]+)/game/players/([^/]+)", ServerStandIn::player));
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/game/players/([^/]+)", ServerStandIn::player));
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/survey_respondent_tokens", ServerStandIn::surveyToken));
        ROUTES.add(new Route("events", "GET", "/assets/([^/]+)/([^/]+)", ServerStandIn::asset));
    }

    static {
        // Game: the event's game and rules page, player actions, the leaderboard; the Click photo challenge.
        ROUTES.add(new Route("hub", "GET", "/api/v3/events/([^/]+)/game", ServerStandIn::game));
        ROUTES.add(new Route("hub", "GET", "/events/([^/]+)/game/rules", ServerStandIn::gameRulesPage));
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/game/players/([^/]+)/actions", ServerStandIn::playerAction));
        ROUTES.add(new Route("hub", "GET", "/api/v3/events/([^/]+)/game/leaderboard", ServerStandIn::leaderboard));
        ROUTES.add(new Route("click", "GET", "/([^/]+)", ServerStandIn::clickPage));
        ROUTES.add(new Route("click", "POST", "/submissions/reserve", ServerStandIn::clickReserve));
        ROUTES.add(new Route("click", "POST", "/submissions/([^/]+)/(photo|finish)", ServerStandIn::clickUpload));
    }

    static {
        ROUTES.add(new Route("events", "GET", "/api/client/event_directory/[^/]+/directory", ServerStandIn::directory));
        ROUTES.add(new Route("events", "GET", "/api/client/events/([^/]+)", ServerStandIn::eventInfo));
        ROUTES.add(new Route("events", "GET", "/api/client/events/([^/]+)/event\\.sql", ServerStandIn::eventSql));
        ROUTES.add(new Route("analytics", "POST", "/v1/events", ServerStandIn::analyticsIntake));
        ROUTES.add(new Route("hub", "GET", "/oauth/(authorize|sign_up|confirmation)", ServerStandIn::signInPage));
        ROUTES.add(new Route("hub", "POST", "/oauth/token", ServerStandIn::token));
        ROUTES.add(new Route("hub", "GET", "/api/v3/me", ServerStandIn::me));
        ROUTES.add(new Route("hub", "GET", "/api/v3/live_qa/sessions/([^/]+)", ServerStandIn::liveQaState));
        ROUTES.add(new Route("hub", "POST", "/api/v3/live_qa/sessions/([^/]+)/questions", ServerStandIn::liveQaQuestion));
        ROUTES.add(new Route("hub", "GET", "/live_qa/moderator/([^/]+)", ServerStandIn::liveQaModeratorPage));
        ROUTES.add(new Route("hub", "GET", "/api/v3/activities/([^/]+)/photos", ServerStandIn::sessionPhotos));
        ROUTES.add(new Route("hub", "POST", "/api/v3/feed_items", ServerStandIn::postFeedItem));
        ROUTES.add(new Route("hub", "GET", "/api/v3/events/([^/]+)/feed_items", ServerStandIn::feed));
        ROUTES.add(new Route("hub", "DELETE", "/api/v3/feed_items/([^/]+)", ServerStandIn::deleteFeedItem));
        ROUTES.add(new Route("hub", "GET", "/api/v3/feed_items/([^/]+)/image", ServerStandIn::feedImage));
        ROUTES.add(new Route("hub", "POST", "/api/v3/feed_items/([^/]+)/(likes|flags)", ServerStandIn::likeOrFlag));
        ROUTES.add(new Route("hub", "DELETE", "/api/v3/feed_items/([^/]+)/(likes|flags)", ServerStandIn::likeOrFlag));
        ROUTES.add(new Route("hub", "GET", "/api/v3/feed_items/([^/]+)/comments", ServerStandIn::comments));
        ROUTES.add(new Route("hub", "POST", "/api/v3/feed_items/([^/]+)/comments", ServerStandIn::comments));
        ROUTES.add(new Route("hub", "POST", "/api/v3/feed_items/([^/]+)/comments/([^/]+)/flags", ServerStandIn::flagComment));
        ROUTES.add(new Route("hub", "DELETE", "/api/v3/feed_items/([^/]+)/comments/([^/]+)/flags", ServerStandIn::flagComment));
        ROUTES.add(new Route("hub", "GET", "/api/v3/session_extras", ServerStandIn::sessionExtras));
        ROUTES.add(new Route("hub", "POST", "/surveys/sessions/([^/]+)", ServerStandIn::sessionSurveyPage));
        ROUTES.add(new Route("hub", "GET", "/api/v3/authentication", ServerStandIn::challenge));
        ROUTES.add(new Route("hub", "POST", "/api/v3/authentication", ServerStandIn::challenge));
        ROUTES.add(new Route("hub", "GET", "/account(/profile)?", ServerStandIn::accountPage));
        ROUTES.add(new Route("hub", "POST", "/api/v3/me/photo", ServerStandIn::uploadPhoto));
        ROUTES.add(new Route("hub", "GET", "/api/v3/photos/([^/]+)", ServerStandIn::photo));
        ROUTES.add(new Route("hub", "GET", "/api/v3/messaging/inbox", ServerStandIn::inbox));
        ROUTES.add(new Route("hub", "GET", "/api/v3/messaging/channels/([^/]+)/messages", ServerStandIn::channelMessages));
        ROUTES.add(new Route("hub", "POST", "/api/v3/messaging/channels/([^/]+)/messages", ServerStandIn::sendMessage));
        ROUTES.add(new Route("hub", "POST", "/api/v3/messaging/blocks/([^/]+)", ServerStandIn::block));
        // My Schedule: appointments and the answers to invitations.
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/schedule_items(?:/([^/]+))?", ServerStandIn::saveAppointment));
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/schedule_items/([^/]+)/reply", ServerStandIn::reply));
        // Contacts and lead scanning: answers to contact requests, lead scans, survey questions.
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/contacts/([^/]+)/(accept|ignore)", ServerStandIn::contactAnswer));
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/lead_scans", ServerStandIn::leadScan));
        ROUTES.add(new Route("hub", "GET", "/api/v3/surveys/([^/]+)", ServerStandIn::surveyQuestions));
        // Push: device subscriptions per event.
        ROUTES.add(new Route("hub", "POST", "/api/v3/push_notifications", ServerStandIn::pushSubscribe));
        ROUTES.add(new Route("hub", "DELETE", "/api/v3/push_notifications/([^/]+)", ServerStandIn::pushUnsubscribe));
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
        sendBytes(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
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

    /** A bundled package's script, else one the directory serves only for download (stubs/standin/events). */
    private static Path eventSqlFile(String oid) {
        Path bundled = root.resolve("src/main/assets/events").resolve(oid).resolve("event.sql");
        return Files.isRegularFile(bundled) ? bundled : root.resolve("stubs/standin/events").resolve(oid).resolve("event.sql");
    }

    /**
     * The event package's database script. A download-only package holds its data alone: the schema and the
     * entity_metadata rows come from the bundled package's script (its part before the data marker).
     */
    private static void eventSql(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        String oid = path.group(1);
        if (unlockedEvent(exchange, oid, query) != null) {
            Path file = eventSqlFile(oid);
            if (Files.isRegularFile(file) && file.startsWith(root.resolve("src/main/assets"))) {
                send(exchange, 200, "application/sql", read(file));
            } else if (Files.isRegularFile(file)) {
                String bundled = read(root.resolve(BUNDLED_EVENT_SQL));
                StringBuilder script = new StringBuilder(bundled.substring(0, bundled.indexOf(DATA_MARKER)));
                for (String line : bundled.split("\n")) {
                    if (line.startsWith("INSERT INTO entity_metadata ")) {
                        script.append(line).append('\n');
                    }
                }
                send(exchange, 200, "application/sql", script.append(read(file)).toString());
            } else {
                error(exchange, 404, "no package for event " + oid);
            }
        }
    }

    /** Takes {"events": [{"action": ..., ...}, ...]}, keeps every record, answers 202 {"accepted": n}. */
    private static void analyticsIntake(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONArray records;
        records = requestJson(exchange).getJSONArray("events");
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
        code = requestJson(exchange).optString("code");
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

    /** Uploaded profile photos by id. */
    private static final Map<String, byte[]> photos = new HashMap<>();

    /**
     * Challenge sign-in for an event (GET starts, POST takes {"event_oid", "redirect_uri", "answers": {challenge id:
     * {field: value}}}): the next unmet challenge, "regcode" (the user's registration_code) then "names", as
     * {"challenge": {"id", "url"}}; once all are met, id "done" with url = redirect_uri?auth_method=pelnenix&code=
     * (a sign-in code for /oauth/token) and the names kept as the user's. 404 unknown event, 422 a wrong code.
     */
    private static void challenge(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject body = new JSONObject();
        if (exchange.getRequestMethod().equals("POST")) {
            body = requestJson(exchange);
        }
        String eventOid = body.optString("event_oid", query.get("event_oid"));
        String redirect = body.optString("redirect_uri", query.get("redirect_uri"));
        JSONObject answers = body.optJSONObject("answers") == null ? new JSONObject() : body.getJSONObject("answers");
        String regcode = answers.optJSONObject("regcode") == null ? "" : answers.getJSONObject("regcode").optString("registration_code");
        JSONObject names = answers.optJSONObject("names");
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/v3/authentication";
        String next;
        synchronized (ServerStandIn.class) {
            if (!events.containsKey(eventOid)) {
                error(exchange, 404, "no event " + eventOid);
                return;
            }
            if (!regcode.isEmpty() && !regcode.equalsIgnoreCase(user.optString("registration_code"))) {
                error(exchange, 422, "wrong registration code");
                return;
            }
            if (regcode.isEmpty()) {
                next = "regcode";
            } else if (names == null || names.optString("first_name").isEmpty() || names.optString("last_name").isEmpty()) {
                next = "names";
            } else {
                next = "done";
                String code = "code-" + UUID.randomUUID();
                codes.add(code);
                url = redirect + "?auth_method=pelnenix&code=" + code;
                user.put("first_name", names.getString("first_name")).put("last_name", names.getString("last_name"))
                        .put("display_name", names.getString("first_name") + " " + names.getString("last_name"));
            }
        }
        json(exchange, 200, new JSONObject().put("challenge", new JSONObject().put("id", next).put("url", url)));
    }

    /** The account (/account) or profile (/account/profile) page of the token's user, with a link id done to redirect_uri. */
    private static void accountPage(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        boolean known;
        synchronized (ServerStandIn.class) {
            known = tokens.contains(query.get("access_token"));
        }
        if (!known) {
            send(exchange, 401, "text/html", "<html><body><p>Please sign in.</p></body></html>");
            return;
        }
        String title = path.group(1) == null ? "Account" : "Profile" + (query.containsKey("requested_event") ? " in " + query.get("requested_event") : "");
        send(exchange, 200, "text/html", "<html><body><h1>" + title + "</h1><p>" + user.optString("display_name") + ", "
                + user.optString("email") + "</p><a id=\"done\" href=\"" + query.get("redirect_uri") + "\">Done</a></body></html>");
    }

    /** Takes {"data": base64 image} for the token's user; the photo becomes the user's avatar_url. 201 {"data": {"avatar_url"}}. */
    private static void uploadPhoto(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        byte[] image;
        image = java.util.Base64.getDecoder().decode(requestJson(exchange).getString("data"));
        String id = UUID.randomUUID().toString();
        String avatarUrl = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/v3/photos/" + id;
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                avatarUrl = null;
            } else {
                photos.put(id, image);
                user.put("avatar_url", avatarUrl);
            }
        }
        if (avatarUrl == null) {
            error(exchange, 401, "not signed in");
        } else {
            json(exchange, 201, new JSONObject().put("data", new JSONObject().put("avatar_url", avatarUrl)));
        }
    }

    /** An uploaded photo's bytes. */
    private static void photo(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        byte[] image;
        synchronized (ServerStandIn.class) {
            image = photos.get(path.group(1));
        }
        if (image == null) {
            error(exchange, 404, "no photo " + path.group(1));
            return;
        }
        sendBytes(exchange, 200, "image/jpeg", image);
    }

    // Messaging: one-to-one conversations kept in memory per channel "dm~<id>~<id>" (the two
    // messaging ids, sorted); the signed-in user's messaging id is the user's oid, other attendees'
    // their powwow_user_id.
    private static final Map<String, List<JSONObject>> channels = new LinkedHashMap<>();
    /** Per "user channel", the send time up to which the user has read. */
    private static final Map<String, Long> readUpTo = new HashMap<>();
    /** "blocker blocked" pairs. */
    private static final java.util.Set<String> blocks = new java.util.HashSet<>();
    private static long lastSentAt;

    static String channelOf(String a, String b) {
        return a.compareTo(b) < 0 ? "dm~" + a + "~" + b : "dm~" + b + "~" + a;
    }

    /** One messaging id blocks another (the way other attendees' clients block). */
    public static synchronized void block(String user, String other) {
        blocks.add(user + " " + other);
    }

    /**
     * Stores a message from one messaging id to another (the way other attendees' clients send), with a
     * send time later than every earlier one; null when the recipient blocks the sender.
     */
    public static synchronized JSONObject postMessage(String from, String to, String text) throws JSONException {
        if (blocks.contains(to + " " + from)) {
            return null;
        }
        String channel = channelOf(from, to);
        lastSentAt = Math.max(System.currentTimeMillis(), lastSentAt + 1);
        JSONObject message = new JSONObject().put("oid", "msg-" + UUID.randomUUID()).put("channel", channel)
                .put("user", from).put("to", to).put("text", text).put("sent_at", lastSentAt);
        channels.computeIfAbsent(channel, c -> new ArrayList<>()).add(message);
        return message;
    }

    /** Forgets every conversation and block. */
    public static synchronized void clearMessages() {
        channels.clear();
        readUpTo.clear();
        blocks.clear();
    }

    /** The messaging id of the token's user, or null after answering 401. */
    private static String messagingUser(HttpExchange exchange, Map<String, String> query) throws IOException {
        synchronized (ServerStandIn.class) {
            if (tokens.contains(query.get("access_token"))) {
                return user.optString("oid");
            }
        }
        error(exchange, 401, "not signed in");
        return null;
    }

    /** The message as the user sees it: read once the user sent it or read the channel up to it. */
    private static JSONObject seenBy(JSONObject message, String me) throws JSONException {
        long upTo = readUpTo.getOrDefault(me + " " + message.getString("channel"), 0L);
        return new JSONObject(message.toString())
                .put("read", message.getString("user").equals(me) || message.getLong("sent_at") <= upTo);
    }

    /**
     * The user's conversations, newest first: {"data": [{"message": the last one, "blocking": the user blocks the
     * other, "blocked": the other blocks the user}]}.
     */
    private static void inbox(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String me = messagingUser(exchange, query);
        if (me == null) {
            return;
        }
        List<JSONObject> last = new ArrayList<>();
        JSONArray data = new JSONArray();
        synchronized (ServerStandIn.class) {
            for (List<JSONObject> messages : channels.values()) {
                JSONObject message = messages.get(messages.size() - 1);
                if (message.getString("user").equals(me) || message.getString("to").equals(me)) {
                    last.add(message);
                }
            }
            last.sort((a, b) -> Long.compare(b.optLong("sent_at"), a.optLong("sent_at")));
            for (JSONObject message : last) {
                String other = message.getString("user").equals(me) ? message.getString("to") : message.getString("user");
                data.put(new JSONObject().put("message", seenBy(message, me)).put("blocking", blocks.contains(me + " " + other))
                        .put("blocked", blocks.contains(other + " " + me)));
            }
        }
        json(exchange, 200, new JSONObject().put("data", data));
    }

    /** 403 unless the user is one of the channel's two ids; returns the other one. */
    private static String otherInChannel(HttpExchange exchange, String channel, String me) throws IOException {
        String[] ids = channel.split("~");
        if (ids.length == 3 && ids[0].equals("dm") && (ids[1].equals(me) || ids[2].equals(me))) {
            return ids[1].equals(me) ? ids[2] : ids[1];
        }
        error(exchange, 403, "not a channel of " + me + ": " + channel);
        return null;
    }

    /**
     * The channel's messages after since (all without it), oldest first, as {"data": [...]}; mark_read=true
     * marks them read for the user.
     */
    private static void channelMessages(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String me = messagingUser(exchange, query);
        String channel = path.group(1);
        if (me == null || otherInChannel(exchange, channel, me) == null) {
            return;
        }
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : -1;
        JSONArray data = new JSONArray();
        synchronized (ServerStandIn.class) {
            long newest = 0;
            for (JSONObject message : channels.getOrDefault(channel, new ArrayList<>())) {
                if (message.getLong("sent_at") > since) {
                    data.put(seenBy(message, me));
                    newest = message.getLong("sent_at");
                }
            }
            if ("true".equals(query.get("mark_read")) && newest > 0) {
                readUpTo.merge(me + " " + channel, newest, Math::max);
            }
        }
        json(exchange, 200, new JSONObject().put("data", data));
    }

    /**
     * Takes {"text", "user" (must be the token's user), "to" (the channel's other id), "event_oid"}; 201
     * {"data": message}; 422 blank text; 403 when the recipient blocks the user.
     */
    private static void sendMessage(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String me = messagingUser(exchange, query);
        String channel = path.group(1);
        String other = me == null ? null : otherInChannel(exchange, channel, me);
        if (other == null) {
            return;
        }
        JSONObject body;
        body = requestJson(exchange);
        if (!me.equals(body.optString("user")) || !other.equals(body.optString("to"))) {
            error(exchange, 403, "only " + me + " to " + other + " on " + channel);
            return;
        }
        if (body.optString("text").trim().isEmpty()) {
            error(exchange, 422, "blank message");
            return;
        }
        JSONObject message;
        synchronized (ServerStandIn.class) {
            message = postMessage(me, other, body.getString("text"));
            if (message != null) {
                message.put("event_oid", body.optString("event_oid"));
                message = seenBy(message, me);
            }
        }
        if (message == null) {
            error(exchange, 403, other + " does not take messages from " + me);
        } else {
            json(exchange, 201, new JSONObject().put("data", message));
        }
    }

    /** Takes {"blocked": bool}: the user blocks (or no longer blocks) the messages of the id; 200 {"data": {"user", "blocked"}}. */
    private static void block(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String me = messagingUser(exchange, query);
        if (me == null) {
            return;
        }
        boolean blocked;
        blocked = requestJson(exchange).getBoolean("blocked");
        String other = path.group(1);
        synchronized (ServerStandIn.class) {
            if (blocked) {
                blocks.add(me + " " + other);
            } else {
                blocks.remove(me + " " + other);
            }
        }
        json(exchange, 200, new JSONObject().put("data", new JSONObject().put("user", other).put("blocked", blocked)));
    }

    /** Live Q&A by session oid (stubs/standin/live_qa.json: {"enabled", "moderators": [ident]}) and the questions asked. */
    private static final Map<String, List<JSONObject>> liveQaQuestions = new HashMap<>();

    private static JSONObject liveQa(String sessionOid) throws IOException, JSONException {
        return new JSONObject(read(root.resolve("stubs/standin/live_qa.json"))).optJSONObject(sessionOid);
    }

    /** Whether the token's user moderates the session's questions. */
    private static boolean isModerator(JSONObject qa, String token) {
        synchronized (ServerStandIn.class) {
            if (qa == null || !tokens.contains(token)) {
                return false;
            }
        }
        JSONArray moderators = qa.optJSONArray("moderators");
        for (int i = 0; moderators != null && i < moderators.length(); i++) {
            if (moderators.optString(i).equals(user.optString("ident"))) {
                return true;
            }
        }
        return false;
    }

    /** A session's live Q&A: {"session_oid", "enabled", "is_moderator" (the token's user), "questions_count"}. */
    private static void liveQaState(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject qa = liveQa(path.group(1));
        int count;
        synchronized (ServerStandIn.class) {
            count = liveQaQuestions.getOrDefault(path.group(1), new ArrayList<>()).size();
        }
        json(exchange, 200, new JSONObject().put("session_oid", path.group(1)).put("enabled", qa != null && qa.optBoolean("enabled"))
                .put("is_moderator", isModerator(qa, query.get("access_token"))).put("questions_count", count));
    }

    /** Takes {"question"} for a session whose Q&A is on: 201 {"data": the question}; 404 Q&A off, 422 no text. */
    private static void liveQaQuestion(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject body;
        body = requestJson(exchange);
        JSONObject qa = liveQa(path.group(1));
        String text = body.optString("question").trim();
        if (qa == null || !qa.optBoolean("enabled")) {
            error(exchange, 404, "no live Q&A for this session");
        } else if (text.isEmpty()) {
            error(exchange, 422, "empty question");
        } else {
            JSONObject question = new JSONObject().put("oid", "q-" + UUID.randomUUID()).put("question", text);
            synchronized (ServerStandIn.class) {
                liveQaQuestions.computeIfAbsent(path.group(1), s -> new ArrayList<>()).add(question);
            }
            json(exchange, 201, new JSONObject().put("data", question));
        }
    }

    /** The moderator page of a session's questions (?moderator_token=): HTML for a moderator, 403 otherwise. */
    private static void liveQaModeratorPage(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        if (!isModerator(liveQa(path.group(1)), query.get("moderator_token"))) {
            send(exchange, 403, "text/html", "<html><body><p>Only moderators can see this page.</p></body></html>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Questions</h1><ol>");
        synchronized (ServerStandIn.class) {
            for (JSONObject question : liveQaQuestions.getOrDefault(path.group(1), new ArrayList<>())) {
                page.append("<li>").append(question.getString("question").replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
            }
        }
        send(exchange, 200, "text/html", page.append("</ol></body></html>").toString());
    }

    /** Posts to the feed, oldest first; a photo posted about a session is one of its shared photos. */
    private static final List<JSONObject> feedPosts = new ArrayList<>();

    /**
     * Takes {"verb", "object": {"object_type", "content", "image_data"?}, "target": {"object_type", "oid"}, "event_oid"?}:
     * 201 {"data": the post as a feed item (asFeedItem)}; 401 not signed in.
     */
    private static void postFeedItem(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject post;
        post = requestJson(exchange);
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                post = null;
            } else {
                feedPosts.add(asFeedItem(post));
            }
        }
        if (post == null) {
            error(exchange, 401, "not signed in");
        } else {
            json(exchange, 201, new JSONObject().put("data", post));
        }
    }

    /** Photos users shared for a session (stubs/standin/session_photos.json, then photo posts about it): {"data": [{"oid", "asset_url"}]}; 401 not signed in. */
    private static void sessionPhotos(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONArray data = new JSONObject(read(root.resolve("stubs/standin/session_photos.json"))).optJSONArray(path.group(1));
        data = data == null ? new JSONArray() : data;
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                data = null;
            } else {
                for (JSONObject post : feedPosts) {
                    JSONObject target = post.optJSONObject("target");
                    if (target != null && "activities".equals(target.optString("object_type")) && path.group(1).equals(target.optString("oid"))
                            && "photo".equals(post.getJSONObject("object").optString("object_type"))) {
                        data.put(new JSONObject().put("oid", post.getString("oid"))
                                .put("asset_url", "https://hub.eventhub.example/api/v3/feed_items/" + post.getString("oid") + "/image"));
                    }
                }
            }
        }
        if (data == null) {
            error(exchange, 401, "not signed in");
        } else {
            json(exchange, 200, new JSONObject().put("data", data));
        }
    }

    // Activity feed. An event's feed: the posts made (newest first, those of another event left out), then the
    // feed_items rows of its package's event.sql (newest first). Likes, flags and comments are the one user's;
    // comments start from stubs/standin/comments.json ({feedItemOid: [comment...]}).
    private static final Map<String, List<JSONObject>> feedRows = new HashMap<>();
    private static final Map<String, List<JSONObject>> feedComments = new HashMap<>();
    private static final Map<String, byte[]> feedImages = new HashMap<>();
    private static final java.util.Set<String> removedFeedItems = new java.util.HashSet<>();
    private static final String HUB = "https://hub.eventhub.example";
    private static final int COMMENTS_PER_PAGE = 5;

    private static String now() {
        return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    private static JSONObject requestJson(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }
    }

    /** A post as the feed shows it: an oid, the user as actor, published now, the object's counts and urls. */
    private static JSONObject asFeedItem(JSONObject post) throws JSONException {
        String oid = "fd-" + UUID.randomUUID();
        String base = HUB + "/api/v3/feed_items/" + oid;
        JSONObject object = post.getJSONObject("object");
        Object image = object.remove("image_data");
        if (image != null) {
            feedImages.put(oid, java.util.Base64.getDecoder().decode(image.toString()));
            object.put("remote_image", base + "/image").put("thumb_low_res", base + "/image");
        }
        object.put("oid", oid + "-object").put("comments_total_count", 0).put("likes_total_count", 0)
                .put("likes_includes_you", false).put("flag_includes_you", false)
                .put("comment_url", base + "/comments").put("like_url", base + "/likes").put("flag_url", base + "/flags");
        return post.put("oid", oid).put("published", now()).put("actor", new JSONObject().put("ident", user.optString("ident"))
                .put("display_name", user.optString("display_name")).putOpt("remote_image", user.opt("avatar_url")));
    }

    /** The values of one SQL row: quoted texts ('' for a quote), NULL as null, other words as they are. */
    private static List<String> sqlValues(String row) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < row.length(); i++) {
            char c = row.charAt(i);
            if (c == '\'') {
                StringBuilder value = new StringBuilder();
                for (i++; i < row.length() && (row.charAt(i) != '\'' || row.startsWith("''", i)); i++) {
                    value.append(row.charAt(i));
                    i += row.startsWith("''", i) ? 1 : 0;
                }
                values.add(value.toString());
            } else if (c != ',' && !Character.isWhitespace(c)) {
                int start = i;
                while (i < row.length() && row.charAt(i) != ',') {
                    i++;
                }
                String word = row.substring(start, i).trim();
                values.add(word.equalsIgnoreCase("NULL") ? null : word);
            }
        }
        return values;
    }

    /** The event's feed, newest first (hold the class lock). */
    private static List<JSONObject> feedOf(String eventOid) throws IOException, JSONException {
        List<JSONObject> rows = feedRows.get(eventOid);
        if (rows == null) {
            rows = new ArrayList<>();
            Path sql = eventSqlFile(eventOid);
            Matcher insert = Pattern.compile("INSERT INTO feed_items \\(([^)]*)\\) VALUES\\s*\\((.*?)\\);\\s*$",
                    Pattern.DOTALL | Pattern.MULTILINE).matcher(Files.isRegularFile(sql) ? read(sql) : "");
            while (insert.find()) {
                String[] columns = insert.group(1).split(",\\s*");
                List<String> values = sqlValues(insert.group(2));
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    String value = values.get(i);
                    row.put(columns[i], value == null ? JSONObject.NULL : value.startsWith("{") ? new JSONObject(value) : value);
                }
                rows.add(row);
            }
            rows.sort((a, b) -> b.optString("published").compareTo(a.optString("published")));
            feedRows.put(eventOid, rows);
        }
        List<JSONObject> feed = new ArrayList<>();
        for (int i = feedPosts.size() - 1; i >= 0; i--) {
            if (eventOid.equals(feedPosts.get(i).optString("event_oid", eventOid))) {
                feed.add(feedPosts.get(i));
            }
        }
        feed.addAll(rows);
        feed.removeIf(item -> removedFeedItems.contains(item.optString("oid")));
        return feed;
    }

    /** The feed item with this oid (or its object's) in any event's feed; null when there is none (hold the class lock). */
    private static JSONObject feedItem(String oid) throws IOException, JSONException {
        for (String eventOid : events.keySet()) {
            for (JSONObject item : feedOf(eventOid)) {
                if (oid.equals(item.optString("oid")) || oid.equals(item.getJSONObject("object").optString("oid"))) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JSONObject asComment(String feedOid, JSONObject comment) throws JSONException {
        String oid = comment.optString("oid", "cm-" + UUID.randomUUID());
        return comment.put("oid", oid).put("type", "share_comments").put("flag_includes_you", comment.optBoolean("flag_includes_you"))
                .put("flag_url", HUB + "/api/v3/feed_items/" + feedOid + "/comments/" + oid + "/flags");
    }

    /** The item's comments, oldest first (hold the class lock). */
    private static List<JSONObject> commentsOf(String feedOid) throws IOException, JSONException {
        List<JSONObject> comments = feedComments.get(feedOid);
        if (comments == null) {
            comments = new ArrayList<>();
            JSONArray seed = new JSONObject(read(root.resolve("stubs/standin/comments.json"))).optJSONArray(feedOid);
            for (int i = 0; seed != null && i < seed.length(); i++) {
                comments.add(asComment(feedOid, seed.getJSONObject(i)));
            }
            feedComments.put(feedOid, comments);
        }
        return comments;
    }

    /** A copy of the item with its comment count (hold the class lock). */
    private static JSONObject shown(JSONObject item) throws IOException, JSONException {
        JSONObject copy = new JSONObject(item.toString());
        copy.getJSONObject("object").put("comments_total_count", commentsOf(item.getString("oid")).size());
        return copy;
    }

    /** An event's feed, paged (page from 1, per_page, default 10): {"data": [item...], "links": {"next"}}. */
    private static void feed(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        int page = Math.max(1, intParameter(query, "page", 1));
        int perPage = Math.max(1, intParameter(query, "per_page", DEFAULT_PER_PAGE));
        JSONArray data = new JSONArray();
        JSONObject links = new JSONObject();
        synchronized (ServerStandIn.class) {
            List<JSONObject> feed = feedOf(path.group(1));
            for (int i = (page - 1) * perPage; i < Math.min(feed.size(), page * perPage); i++) {
                data.put(shown(feed.get(i)));
            }
            if (page * perPage < feed.size()) {
                links.put("next", HUB + "/api/v3/events/" + path.group(1) + "/feed_items?page=" + (page + 1) + "&per_page=" + perPage);
            }
        }
        json(exchange, 200, new JSONObject().put("data", data).put("links", links));
    }

    /** Takes a post off the feed (as a moderator would): 200; 401 not signed in, 404 no such post. */
    private static void deleteFeedItem(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        int status = 200;
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                status = 401;
            } else if (feedItem(path.group(1)) == null) {
                status = 404;
            } else {
                removedFeedItems.add(path.group(1));
            }
        }
        if (status == 200) {
            json(exchange, 200, new JSONObject().put("data", new JSONObject().put("oid", path.group(1))));
        } else {
            error(exchange, status, status == 401 ? "not signed in" : "no such feed item");
        }
    }

    /** The photo of a photo post. */
    private static void feedImage(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        byte[] image;
        synchronized (ServerStandIn.class) {
            image = feedImages.get(path.group(1));
        }
        if (image == null) {
            error(exchange, 404, "no photo");
            return;
        }
        sendBytes(exchange, 200, "image/jpeg", image);
    }

    /**
     * POST likes or flags the item as the user (token in the body), DELETE takes that back (token in the query):
     * 200 {"response": the item's object}; 401 not signed in, 404 no such post.
     */
    private static void likeOrFlag(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        boolean on = "POST".equals(exchange.getRequestMethod());
        String token = on ? requestJson(exchange).optString("access_token") : query.get("access_token");
        String key = "likes".equals(path.group(2)) ? "likes" : "flag";
        JSONObject response = null;
        int status = 401;
        synchronized (ServerStandIn.class) {
            JSONObject item = feedItem(path.group(1));
            if (tokens.contains(token)) {
                status = 404;
                if (item != null) {
                    JSONObject object = item.getJSONObject("object");
                    if (object.optBoolean(key + "_includes_you") != on && key.equals("likes")) {
                        object.put("likes_total_count", object.optInt("likes_total_count") + (on ? 1 : -1));
                    }
                    object.put(key + "_includes_you", on);
                    response = shown(item).getJSONObject("object");
                }
            }
        }
        if (response == null) {
            error(exchange, status, status == 401 ? "not signed in" : "no such feed item");
        } else {
            json(exchange, 200, new JSONObject().put("response", response));
        }
    }

    /**
     * GET: a page of the post's comments, oldest first: the last 5 before query "before" (default all), {"data": [...],
     * "links": {"next": the page before}}. POST {"body"}: the user's comment, 201 {"data": comment, "metadata": {"id"}};
     * 401 not signed in. 404 for a post not (or no longer) in the feed.
     */
    private static void comments(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        JSONObject body = "POST".equals(exchange.getRequestMethod()) ? requestJson(exchange) : null;
        JSONObject answer = null;
        int status = 404;
        synchronized (ServerStandIn.class) {
            JSONObject item = feedItem(path.group(1));
            String feedOid = item == null ? null : item.getString("oid");
            if (item == null) {
                status = 404;
            } else if (body == null) {
                List<JSONObject> all = commentsOf(feedOid);
                int end = Math.min(all.size(), intParameter(query, "before", all.size()));
                int start = Math.max(0, end - COMMENTS_PER_PAGE);
                JSONObject links = new JSONObject();
                if (start > 0) {
                    links.put("next", HUB + "/api/v3/feed_items/" + feedOid + "/comments?before=" + start);
                }
                answer = new JSONObject().put("data", new JSONArray(all.subList(start, end))).put("links", links);
                status = 200;
            } else if (!tokens.contains(query.get("access_token"))) {
                status = 401;
            } else {
                JSONObject comment = asComment(feedOid, new JSONObject().put("body", body.optString("body")).put("created_at", now())
                        .put("contact_name", user.optString("display_name")).put("contact_ident", user.optString("ident"))
                        .putOpt("contact_avatar", user.opt("avatar_url")));
                commentsOf(feedOid).add(comment);
                answer = new JSONObject().put("data", comment).put("metadata", new JSONObject().put("id", comment.getString("oid")));
                status = 201;
            }
        }
        if (answer == null) {
            error(exchange, status, status == 401 ? "not signed in" : "no such feed item");
        } else {
            json(exchange, status, answer);
        }
    }

    /** POST flags a comment as the user, DELETE takes that back: 200 {"response": the comment}; 401, 404. */
    private static void flagComment(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        boolean on = "POST".equals(exchange.getRequestMethod());
        String token = on ? requestJson(exchange).optString("access_token") : query.get("access_token");
        JSONObject response = null;
        int status = 401;
        synchronized (ServerStandIn.class) {
            if (tokens.contains(token)) {
                status = 404;
                for (JSONObject comment : feedItem(path.group(1)) == null ? new ArrayList<JSONObject>() : commentsOf(path.group(1))) {
                    if (comment.getString("oid").equals(path.group(2))) {
                        response = new JSONObject(comment.put("flag_includes_you", on).toString());
                    }
                }
            }
        }
        if (response == null) {
            error(exchange, status, status == 401 ? "not signed in" : "no such comment");
        } else {
            json(exchange, 200, new JSONObject().put("response", response));
        }
    }

    // Detail pages.
    /**
     * Check-ins and ratings of the sessions named by query oids (comma-separated), from
     * stubs/standin/session_extras.json ({oid: {"checkin_count", "ratings": [1..5...]}}):
     * {"data": [{"oid", "checkin_count", "average_rating", "total_ratings_count"}]}; unknown oids count zero.
     */
    private static void sessionExtras(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject all = new JSONObject(read(root.resolve("stubs/standin/session_extras.json")));
        JSONArray data = new JSONArray();
        for (String oid : query.getOrDefault("oids", "").split(",")) {
            if (oid.isEmpty()) {
                continue;
            }
            JSONObject extras = all.optJSONObject(oid);
            JSONArray ratings = extras == null ? new JSONArray() : extras.optJSONArray("ratings");
            double sum = 0;
            for (int i = 0; i < ratings.length(); i++) {
                sum += ratings.getDouble(i);
            }
            data.put(new JSONObject().put("oid", oid)
                    .put("checkin_count", extras == null ? 0 : extras.optInt("checkin_count"))
                    .put("average_rating", ratings.length() == 0 ? 0 : sum / ratings.length())
                    .put("total_ratings_count", ratings.length()));
        }
        json(exchange, 200, new JSONObject().put("data", data));
    }

    /** The evaluation survey page of a session (SurveyStub posts event_oid and access_token to it). */
    private static void sessionSurveyPage(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException {
        String oid = path.group(1).replace("&", "&amp;").replace("<", "&lt;");
        send(exchange, 200, "text/html", "<html><body><h1>Session survey</h1><form method=\"post\" action=\"/surveys/sessions/"
                + oid + "\"><p>How was the session?</p><input type=\"radio\" name=\"rating\" value=\"5\"> Great "
                + "<input type=\"radio\" name=\"rating\" value=\"3\"> OK <input type=\"radio\" name=\"rating\" value=\"1\"> Poor"
                + "<p><input type=\"submit\" value=\"Send\"></p></form></body></html>");
    }

    // Guide. Game players by "<eventOid> <playerOid>": {"oid", "opted_out", "visible"}.
    private static final Map<String, JSONObject> players = new HashMap<>();

    /** GET: the player ({"data": player}), 404 before the player's first update; POST {"opted_out", "visible"} stores them. */
    private static void player(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String key = path.group(1) + " " + path.group(2);
        JSONObject player;
        synchronized (ServerStandIn.class) {
            if (!events.containsKey(path.group(1))) {
                error(exchange, 404, "no event " + path.group(1));
                return;
            }
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject body;
                body = requestJson(exchange);
                players.put(key, new JSONObject().put("oid", path.group(2))
                        .put("opted_out", body.optBoolean("opted_out")).put("visible", body.optBoolean("visible", true)));
            }
            player = players.get(key);
        }
        if (player == null) {
            error(exchange, 404, "no player " + path.group(2));
        } else {
            json(exchange, 200, new JSONObject().put("data", new JSONObject(player.toString())));
        }
    }

    /** A new survey respondent token for the event: 201 {"data": {"token", "event_oid"}}; 404 unknown event. */
    private static void surveyToken(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        boolean known;
        synchronized (ServerStandIn.class) {
            known = events.containsKey(path.group(1));
        }
        if (!known) {
            error(exchange, 404, "no event " + path.group(1));
        } else {
            json(exchange, 201, new JSONObject().put("data", new JSONObject()
                    .put("token", "respondent-" + UUID.randomUUID()).put("event_oid", path.group(1))));
        }
    }

    /** An event's asset file from stubs/standin/assets/<eventOid>/ (map images). */
    private static void asset(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException {
        Path file = root.resolve("stubs/standin/assets").resolve(path.group(1)).resolve(path.group(2));
        if (!Files.isRegularFile(file)) {
            error(exchange, 404, "no asset " + path.group(1) + "/" + path.group(2));
            return;
        }
        sendBytes(exchange, 200, file.toString().endsWith(".png") ? "image/png"
                : file.toString().endsWith(".pdf") ? "application/pdf" : "application/octet-stream", Files.readAllBytes(file));
    }

    // My Schedule. Appointments by "<eventOid> <oid>": the item's columns as sent, "organizer" (the user's
    // ident) and "invitees" [{"ident", "state"}]. Answers by "<eventOid> <itemOid> <ident>".
    private static final Map<String, JSONObject> appointments = new HashMap<>();
    private static final Map<String, String> replies = new HashMap<>();

    /** Test hook: a copy of the stored appointment, or null. */
    public static synchronized JSONObject appointment(String eventOid, String oid) throws JSONException {
        JSONObject appointment = appointments.get(eventOid + " " + oid);
        return appointment == null ? null : new JSONObject(appointment.toString());
    }

    /** Test hook: the answer the attendee sent to the item, or null. */
    public static synchronized String reply(String eventOid, String itemOid, String ident) {
        return replies.get(eventOid + " " + itemOid + " " + ident);
    }

    /** The signed-in user's ident, or null after answering 401 (unknown token) or 404 (unknown event). */
    private static String signedInIdent(HttpExchange exchange, String eventOid, Map<String, String> query) throws IOException {
        synchronized (ServerStandIn.class) {
            if (!tokens.contains(query.get("access_token"))) {
                error(exchange, 401, "not signed in");
            } else if (!events.containsKey(eventOid)) {
                error(exchange, 404, "no event " + eventOid);
            } else {
                return user.optString("ident");
            }
        }
        return null;
    }

    /**
     * Creates (no oid in the path: 201) or updates (200; 404 unknown, 403 another's) the user's appointment from
     * {"oid", "name", "location", "start_datetime", "end_datetime", "invitees": [ident...], ...}: {"data": appointment}.
     * 422 without a name or when it does not end after it starts. Invitees keep their answers; new ones are PENDING.
     */
    private static void saveAppointment(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String ident = signedInIdent(exchange, path.group(1), query);
        if (ident == null) {
            return;
        }
        JSONObject body;
        body = requestJson(exchange);
        if (body.optString("name").trim().isEmpty()
                || body.optString("end_datetime").compareTo(body.optString("start_datetime")) <= 0) {
            error(exchange, 422, "an appointment needs a name and must end after it starts");
            return;
        }
        String key = path.group(1) + " " + (path.group(2) == null ? body.optString("oid") : path.group(2));
        JSONObject saved;
        synchronized (ServerStandIn.class) {
            JSONObject old = appointments.get(key);
            if (path.group(2) != null && (old == null || !ident.equals(old.optString("organizer")))) {
                error(exchange, old == null ? 404 : 403, "not an appointment of " + ident + ": " + path.group(2));
                return;
            }
            JSONArray invitees = new JSONArray();
            JSONArray idents = body.optJSONArray("invitees");
            for (int i = 0; idents != null && i < idents.length(); i++) {
                String state = replies.get(key + " " + idents.getString(i));
                invitees.put(new JSONObject().put("ident", idents.getString(i)).put("state", state == null ? "PENDING" : state));
            }
            saved = body.put("organizer", ident).put("invitees", invitees);
            appointments.put(key, saved);
            saved = new JSONObject(saved.toString());
        }
        json(exchange, path.group(2) == null ? 201 : 200, new JSONObject().put("data", saved));
    }

    /**
     * The user's answer {"state": "ACCEPTED" | "DECLINED" | "PENDING"} to an invitation: 200 {"data": {"schedule_item_oid",
     * "ident", "state"}}; 422 another state; 403 for a stored appointment that does not invite the user.
     */
    private static void reply(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        String ident = signedInIdent(exchange, path.group(1), query);
        if (ident == null) {
            return;
        }
        String state;
        state = requestJson(exchange).optString("state");
        if (!state.matches("ACCEPTED|DECLINED|PENDING")) {
            error(exchange, 422, "no such answer: " + state);
            return;
        }
        String key = path.group(1) + " " + path.group(2);
        synchronized (ServerStandIn.class) {
            JSONObject appointment = appointments.get(key);
            JSONObject invitee = null;
            for (int i = 0; appointment != null && i < appointment.getJSONArray("invitees").length(); i++) {
                if (ident.equals(appointment.getJSONArray("invitees").getJSONObject(i).optString("ident"))) {
                    invitee = appointment.getJSONArray("invitees").getJSONObject(i);
                }
            }
            if (appointment != null && invitee == null) {
                error(exchange, 403, ident + " is not invited to " + path.group(2));
                return;
            }
            if (invitee != null) {
                invitee.put("state", state);
            }
            replies.put(key + " " + ident, state);
        }
        json(exchange, 200, new JSONObject().put("data", new JSONObject()
                .put("schedule_item_oid", path.group(2)).put("ident", ident).put("state", state)));
    }

    // My Notes. The user's notes by "<eventOid> <ident>", then by oid.
    static {
        ROUTES.add(new Route("hub", "POST", "/api/v3/events/([^/]+)/notes/sync", ServerStandIn::syncNotes));
    }

    private static final Map<String, Map<String, JSONObject>> notes = new HashMap<>();

    /** Test hook: the stand-in user's notes of the event, by oid (the store itself). */
    public static synchronized Map<String, JSONObject> notes(String eventOid) {
        return notes.computeIfAbsent(eventOid + " " + user.optString("ident"), k -> new HashMap<>());
    }

    /**
     * {"notes": [note...], "deleted": [oid...]}: drops the deleted, keeps each note unless the stored one has a
     * later updated_at; 200 {"data": [the user's notes]}.
     */
    private static void syncNotes(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String ident = signedInIdent(exchange, path.group(1), query);
        if (ident == null) {
            return;
        }
        JSONObject body;
        body = requestJson(exchange);
        JSONArray data = new JSONArray();
        synchronized (ServerStandIn.class) {
            Map<String, JSONObject> mine = notes(path.group(1));
            JSONArray deleted = body.optJSONArray("deleted");
            for (int i = 0; deleted != null && i < deleted.length(); i++) {
                mine.remove(deleted.getString(i));
            }
            JSONArray sent = body.optJSONArray("notes");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject note = sent.getJSONObject(i);
                JSONObject old = mine.get(note.getString("oid"));
                if (old == null || old.optString("updated_at").compareTo(note.optString("updated_at")) <= 0) {
                    mine.put(note.getString("oid"), note);
                }
            }
            mine.values().forEach(data::put);
        }
        json(exchange, 200, new JSONObject().put("data", data));
    }

    // Game, data stubs/standin/game.json: the rule actions, other players ({"oid", "name", "score"}) and
    // the Click games. Scores and names of the app's players by "<eventOid> <playerOid>"; Click submissions by image key.
    private static final Map<String, Integer> gameScores = new HashMap<>();
    private static final Map<String, String> gameNames = new HashMap<>();

    /** Forgets the app's players' scores and names. */
    public static synchronized void clearGame() {
        gameScores.clear();
        gameNames.clear();
    }
    private static final Map<String, JSONObject> clickSubmissions = new HashMap<>();

    private static JSONObject gameData() throws IOException, JSONException {
        return new JSONObject(read(root.resolve("stubs/standin/game.json")));
    }

    /** A Click submission: {"challenge_code", "game_short_name", "user", "bytes" (photo size), "status"}; null if none. */
    public static synchronized JSONObject clickSubmission(String imageKey) {
        return clickSubmissions.get(imageKey);
    }

    private static String signedInName(Map<String, String> query) {
        synchronized (ServerStandIn.class) {
            return tokens.contains(query.get("access_token")) ? user.optString("display_name") : null;
        }
    }

    /** 200 {"data": {"rules_url", "rule_actions": [{"trigger_name", "title", "points", "total"}]}}; 404 unknown event. */
    private static void game(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        synchronized (ServerStandIn.class) {
            if (!events.containsKey(path.group(1))) {
                error(exchange, 404, "no event " + path.group(1));
                return;
            }
        }
        json(exchange, 200, new JSONObject().put("data", new JSONObject()
                .put("rules_url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/events/" + path.group(1) + "/game/rules")
                .put("rule_actions", gameData().getJSONArray("rule_actions"))));
    }

    private static void gameRulesPage(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        StringBuilder page = new StringBuilder("<html><body><h1>Game rules</h1><ul>");
        JSONArray rules = gameData().getJSONArray("rule_actions");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            page.append("<li>").append(rule.getString("title")).append(": ").append(rule.getInt("points"))
                    .append(" points, up to ").append(rule.getInt("total")).append(" times</li>");
        }
        send(exchange, 200, "text/html", page.append("</ul></body></html>").toString());
    }

    /** Body {"trigger_name", "points"}: adds the points to the player's score; 201 {"data": {"oid", "score"}}; 422 not a rule. */
    private static void playerAction(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        JSONObject body;
        body = requestJson(exchange);
        if (!gameData().getJSONArray("rule_actions").toString().contains("\"" + body.optString("trigger_name") + "\"")) {
            error(exchange, 422, "no rule " + body.optString("trigger_name"));
            return;
        }
        String key = path.group(1) + " " + path.group(2);
        String name = signedInName(query);
        int score;
        synchronized (ServerStandIn.class) {
            score = gameScores.getOrDefault(key, 0) + body.getInt("points");
            gameScores.put(key, score);
            if (name != null) {
                gameNames.put(key, name);
            }
        }
        json(exchange, 201, new JSONObject().put("data", new JSONObject().put("oid", path.group(2)).put("score", score)));
    }

    /**
     * The event's players by score, query player = the asker: {"players": the top 10 of those playing and shown,
     * each {"oid", "name", "score", "rank"}, "me": the asker with "opted_out"} (players' settings as POSTed to
     * .../game/players/<oid>).
     */
    private static void leaderboard(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        String eventOid = path.group(1);
        String meOid = query.get("player");
        String name = signedInName(query);
        List<JSONObject> all = new ArrayList<>();
        JSONArray others = gameData().getJSONArray("players");
        for (int i = 0; i < others.length(); i++) {
            all.add(others.getJSONObject(i));
        }
        JSONObject me;
        synchronized (ServerStandIn.class) {
            if (name != null) {
                gameNames.put(eventOid + " " + meOid, name);
            }
            for (Map.Entry<String, Integer> score : gameScores.entrySet()) {
                String[] key = score.getKey().split(" ");
                if (key[0].equals(eventOid) && !key[1].equals(meOid)) {
                    all.add(new JSONObject().put("oid", key[1]).put("name", gameNames.getOrDefault(score.getKey(), "Guest")).put("score", score.getValue()));
                }
            }
            String key = eventOid + " " + meOid;
            me = new JSONObject().put("oid", meOid).put("name", gameNames.getOrDefault(key, "Guest"))
                    .put("score", gameScores.getOrDefault(key, 0));
            all.add(me);
            for (JSONObject player : all) {
                JSONObject settings = players.get(eventOid + " " + player.getString("oid"));
                player.put("opted_out", settings != null && settings.optBoolean("opted_out"))
                        .put("visible", settings == null || settings.optBoolean("visible", true));
            }
        }
        all.removeIf(player -> player != me && player.optBoolean("opted_out"));
        all.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        JSONArray top = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            all.get(i).put("rank", i + 1);
            if (top.length() < 10 && all.get(i).optBoolean("visible") && !all.get(i).optBoolean("opted_out")) {
                top.put(all.get(i));
            }
        }
        json(exchange, 200, new JSONObject().put("players", top).put("me", me));
    }

    /** The Click game's page (app_view): its challenges, each linking to nx://camera/click/submit-challenge; 404 unknown game. */
    private static void clickPage(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        JSONObject game = gameData().getJSONObject("click").optJSONObject(path.group(1));
        if (game == null) {
            send(exchange, 404, "text/html", "<html><body><p>No such game.</p></body></html>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>").append(game.getString("name")).append("</h1><script>var Client = {"
                + "submissionPending: function(c) { document.getElementById(c).textContent = 'Sending...'; },"
                + "submissionSent: function(k, c) { document.getElementById(c).textContent = 'Sent'; },"
                + "submissionFailed: function(c) { document.getElementById(c).textContent = 'Failed, try again'; }};</script><ul>");
        JSONArray challenges = game.getJSONArray("challenges");
        for (int i = 0; i < challenges.length(); i++) {
            String code = challenges.getJSONObject(i).getString("code");
            page.append("<li>").append(challenges.getJSONObject(i).getString("title")).append(" <a href=\"nx://camera/click/submit-challenge?challenge_code=")
                    .append(code).append("&game_short_name=").append(path.group(1)).append("\">Submit a photo</a> <span id=\"").append(code).append("\"></span></li>");
        }
        send(exchange, 200, "text/html", page.append("</ul><a href=\"nx://close/browser\">Close</a></body></html>").toString());
    }

    /** Body {access_token, challenge_code, game_short_name}: 201 {"upload_url", "_finish_form": {"url", "params": {"image_key"}}}; 401, 404. */
    private static void clickReserve(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        JSONObject body;
        body = requestJson(exchange);
        String name = signedInName(Map.of("access_token", body.optString("access_token")));
        JSONObject game = gameData().getJSONObject("click").optJSONObject(body.optString("game_short_name"));
        if (name == null) {
            error(exchange, 401, "not signed in");
        } else if (game == null || !game.getJSONArray("challenges").toString().contains("\"" + body.optString("challenge_code") + "\"")) {
            error(exchange, 404, "no challenge " + body.optString("challenge_code"));
        } else {
            String key = "img-" + UUID.randomUUID();
            synchronized (ServerStandIn.class) {
                clickSubmissions.put(key, new JSONObject().put("challenge_code", body.getString("challenge_code"))
                        .put("game_short_name", body.getString("game_short_name")).put("user", name).put("status", "reserved"));
            }
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/submissions/" + key;
            json(exchange, 201, new JSONObject().put("upload_url", base + "/photo").put("_finish_form",
                    new JSONObject().put("url", base + "/finish").put("params", new JSONObject().put("image_key", key))));
        }
    }

    /** .../photo takes the image bytes; .../finish ({"image_key"}) marks the submission sent (409 before a photo). */
    private static void clickUpload(HttpExchange exchange, Matcher path, Map<String, String> query) throws IOException, JSONException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JSONObject submission;
        int status = 200;
        synchronized (ServerStandIn.class) {
            submission = clickSubmissions.get(path.group(1));
            if (submission != null && path.group(2).equals("photo")) {
                submission.put("bytes", body.length).put("status", "uploaded");
                status = 201;
            } else if (submission != null && submission.has("bytes")) {
                submission.put("status", "submitted");
            } else if (submission != null) {
                status = 409;
            }
        }
        if (submission == null) {
            error(exchange, 404, "no submission " + path.group(1));
        } else if (status == 409) {
            error(exchange, 409, "no photo yet");
        } else {
            json(exchange, status, new JSONObject().put("data", new JSONObject(submission.toString()).put("image_key", path.group(1))));
        }
    }

    private static final Map<String, String> contactAnswers = new HashMap<>();
    private static final Map<String, List<JSONObject>> leadScans = new HashMap<>();

    /** Test hook: "accept" or "ignore", the user's answer to the contact's request at the event, or null. */
    public static synchronized String contactAnswer(String eventOid, String contactOid) {
        return contactAnswers.get(eventOid + " " + contactOid);
    }

    /** Test hook: copies of the lead scans the event's hub took in, oldest first. */
    public static synchronized List<JSONObject> leadScans(String eventOid) throws JSONException {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject scan : leadScans.getOrDefault(eventOid, new ArrayList<>())) {
            copies.add(new JSONObject(scan.toString()));
        }
        return copies;
    }

    /** The user's answer to a contact request: 200 {"data": {"oid", "answer"}}; 401 / 404 as appointments. */
    private static void contactAnswer(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        if (signedInIdent(exchange, path.group(1), query) == null) {
            return;
        }
        synchronized (ServerStandIn.class) {
            contactAnswers.put(path.group(1) + " " + path.group(2), path.group(3));
        }
        json(exchange, 200, new JSONObject().put("data", new JSONObject().put("oid", path.group(2)).put("answer", path.group(3))));
    }

    /** A lead scan {"oid", "code", "scanned_at"}: 201 {"data": scan + "scanned_by" (ident)}; 422 without a code; 401 / 404 as appointments. */
    private static void leadScan(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        String ident = signedInIdent(exchange, path.group(1), query);
        if (ident == null) {
            return;
        }
        JSONObject scan;
        scan = requestJson(exchange);
        if (scan.optString("code").trim().isEmpty()) {
            error(exchange, 422, "a scan needs a code");
            return;
        }
        scan.put("scanned_by", ident);
        synchronized (ServerStandIn.class) {
            leadScans.computeIfAbsent(path.group(1), key -> new ArrayList<>()).add(scan);
        }
        json(exchange, 201, new JSONObject().put("data", scan));
    }

    /** A polling survey's questions by its survey id, from stubs/standin/surveys.json: 200 {"data": {"questions": [...]}}; 404 unknown. */
    private static void surveyQuestions(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject survey = new JSONObject(read(root.resolve("stubs/standin/surveys.json"))).optJSONObject(path.group(1));
        if (survey == null) {
            error(exchange, 404, "no survey " + path.group(1));
            return;
        }
        json(exchange, 200, new JSONObject().put("data", survey));
    }

    /** Push subscriptions by "device_token resource_oid": the posted body. */
    private static final Map<String, JSONObject> pushSubscriptions = new LinkedHashMap<>();

    /** The push subscriptions held now, oldest first. */
    public static synchronized List<JSONObject> pushSubscriptions() {
        return new ArrayList<>(pushSubscriptions.values());
    }

    /** Subscribes a device token to an event's pushes: 201 the subscription; 422 without token or event. */
    private static void pushSubscribe(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        JSONObject body;
        body = requestJson(exchange);
        if (body.optString("device_token").isEmpty() || body.optString("resource_oid").isEmpty()) {
            error(exchange, 422, "a subscription needs device_token and resource_oid");
            return;
        }
        synchronized (ServerStandIn.class) {
            pushSubscriptions.put(body.getString("device_token") + " " + body.getString("resource_oid"), body);
        }
        json(exchange, 201, new JSONObject().put("data", body));
    }

    /** Ends a token's subscription to the event in resource_oid: 200 {"removed": whether it existed}. */
    private static void pushUnsubscribe(HttpExchange exchange, Matcher path, Map<String, String> query)
            throws IOException, JSONException {
        boolean removed;
        synchronized (ServerStandIn.class) {
            removed = pushSubscriptions.remove(path.group(1) + " " + query.get("resource_oid")) != null;
        }
        json(exchange, 200, new JSONObject().put("removed", removed));
    }
}
