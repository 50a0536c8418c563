// Stand-in for the app's REST server and its S3 image store, which cannot be had here. It runs
// in-process on 127.0.0.1 (port of the driven.rest.url setting), keeps its state in memory, seeded
// from stubs/server/seed.json, and computes every answer from that state and the request. Paths
// and fields follow the app's Retrofit interfaces (network/retrofit/apis). S3 objects are PUT and
// GET path-style under /{bucket}/{key}.
package ltd.pte.houdini.driven.standin;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestStandIn {
    private static RestStandIn running;
    private static volatile CountDownLatch held;
    static final Gson GSON = new Gson();

    final State state;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    /**
     * Starts the REST / S3 and Pusher stand-ins once per JVM, as the host's part: Retrofit is told
     * it runs on Android (java.vm.name), so that answers reach the app on its main looper as on a
     * phone.
     */
    public static synchronized RestStandIn startAll() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        RestStandIn rest = start();
        PusherStandIn.start(rest);
        return rest;
    }

    /**
     * What the server holds under a name of State ("users", "listings", "offers", ...), for tests
     * to read and to set up, e.g. a config value.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> held(String name) throws ReflectiveOperationException {
        return (List<T>) State.class.getDeclaredField(name).get(state);
    }

    /** Forgets every change since the start: the state is the seed's again (tests start from it). */
    public void reset() throws IOException {
        state.reset(seed());
    }

    /**
     * Starts the server once per JVM on the port of driven.rest.url.
     */
    public static synchronized RestStandIn start() throws IOException {
        if (running == null) {
            URI uri = URI.create(System.getProperty("driven.rest.url", "http://127.0.0.1:18080"));
            running = new RestStandIn(uri.getPort(), new State(seed()));
        }
        return running;
    }

    /**
     * The seed, with ${s3} standing for the S3 setting; every image it names is put in the S3
     * store (as the placeholder image of the app's resources).
     */
    private static JsonObject seed() throws IOException {
        String base = System.getProperty("driven.s3.url", "http://127.0.0.1:18080");
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/image_placeholder.png"));
        Matcher m = Pattern.compile("\\$\\{s3}(/[^\"]+)").matcher(seed);
        while (m.find()) {
            S3.objects.put(m.group(1), image);
        }
        return new JsonParser().parse(seed.replace("${s3}", base)).getAsJsonObject();
    }

    private RestStandIn(int port, State state) throws IOException {
        this.state = state;
        new Api(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    interface Handler {
        Object answer(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean needsUser;
        final Handler handler;

        Route(String method, String path, boolean needsUser, Handler handler) {
            this.method = method;
            this.path = Pattern.compile("/?" + path.replaceAll("\\{\\w+}", "([^/]+)"));
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    /**
     * A route; in path, {name} stands for one segment. needsUser: answered 401 unless a valid
     * Bearer token comes with it; elsewhere a token only tells who asks.
     */
    void route(String method, String path, boolean needsUser, Handler handler) {
        routes.add(new Route(method, path, needsUser, handler));
    }

    /** One request: its path parts, query, body and the caller. */
    static class Call {
        final HttpExchange exchange;
        final List<String> parts = new ArrayList<>();
        final Map<String, List<String>> query = new HashMap<>();
        byte[] body;
        JsonObject user;
        String jwt;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String part(int i) {
            return parts.get(i);
        }

        long id(int i) {
            return Long.parseLong(parts.get(i));
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        int qInt(String name, int fallback) {
            String value = q(name);
            return value == null ? fallback : Integer.parseInt(value);
        }

        JsonObject json() {
            JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        JsonElement jsonElement() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        long userId() {
            return user.get("id").getAsLong();
        }
    }

    /**
     * A refused request: an HTTP error (401, 403, 404) with an ErrorResponse body, or, as INVALID,
     * an answer of status 0 with the reason in its message (HTTP 200).
     */
    static class Failure extends Exception {
        final int code;

        static final int INVALID = 200;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Answers wait until releaseAnswers, as they would on a slow network: tests let a screen
     * come up before the answers to its first requests arrive.
     */
    public static void holdAnswers() {
        held = new CountDownLatch(1);
    }

    public static void releaseAnswers() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            CountDownLatch latch = held;
            if (latch != null) {
                latch.await(10, TimeUnit.SECONDS);
            }
            Call call = new Call(exchange);
            call.body = readAll(exchange.getRequestBody());
            URI uri = exchange.getRequestURI();
            parseQuery(uri.getRawQuery(), call.query);
            String path = uri.getPath();
            String auth = call.header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                call.jwt = auth.substring(7);
                call.user = state.userByJwt(call.jwt);
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        call.parts.add(URLDecoder.decode(m.group(i), "UTF-8"));
                    }
                    if (route.needsUser && call.user == null) {
                        throw new Failure(401, "Unauthorized");
                    }
                    Object answer;
                    synchronized (state) {
                        answer = route.handler.answer(call);
                    }
                    for (Map.Entry<String, String> h : call.responseHeaders.entrySet()) {
                        exchange.getResponseHeaders().add(h.getKey(), h.getValue());
                    }
                    if (answer instanceof byte[]) {
                        send(exchange, 200, (byte[]) answer, "application/octet-stream");
                    } else {
                        JsonObject out = answer instanceof JsonObject ? (JsonObject) answer : new JsonObject();
                        if (!out.has("status")) {
                            out.addProperty("status", 1);
                        }
                        send(exchange, 200, GSON.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json");
                    }
                    return;
                }
            }
            S3.handle(this, exchange, call);
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("status", f.code == Failure.INVALID ? 0 : -1);
            error.addProperty("message", f.getMessage());
            send(exchange, f.code, GSON.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("status", -1);
            error.addProperty("message", String.valueOf(e));
            send(exchange, 500, GSON.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String raw, Map<String, List<String>> query) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String basicUser(String header) {
        return new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
    }

    static String token() {
        return "jwt-" + UUID.randomUUID();
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    /** One page (1-based; 0 is the first too) of items, with page, pageSize and totalCount. */
    static JsonObject page(String name, List<JsonObject> items, int page, int pageSize) {
        JsonObject out = new JsonObject();
        int p = Math.max(page, 1);
        int size = pageSize <= 0 ? items.size() : pageSize;
        int from = Math.min(items.size(), (p - 1) * size);
        int to = Math.min(items.size(), from + size);
        out.add(name, array(items.subList(from, to)));
        out.addProperty("page", p);
        out.addProperty("pageSize", pageSize);
        out.addProperty("totalCount", items.size());
        return out;
    }

    static Comparator<JsonObject> by(String field, boolean descending) {
        Comparator<JsonObject> c = Comparator.comparing(o -> Filters.value(o, field), Filters::compare);
        return descending ? c.reversed() : c;
    }
}
