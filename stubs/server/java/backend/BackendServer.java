// Stand-in for the product's back end (the real one can't be had): an in-process HTTP server on
// 127.0.0.1 with the paths that WebserviceWrapper names, computing every answer from an in-memory model.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public final class BackendServer {

    /** A 4xx/5xx answer with the app's error body {code, errors:[{base:[..]}]} (the app shows message and errors one after the other). */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static ApiException error(int status, String message) {
        return new ApiException(status, message);
    }

    /** Answers with status and message when condition holds (the message is built either way). */
    static void failIf(boolean condition, int status, String message) {
        if (condition) {
            throw new ApiException(status, message);
        }
    }

    /** A non-JSON answer (served files, generated documents). */
    static final class Raw {
        final byte[] data;
        final String contentType;
        final String fileName;

        Raw(byte[] data, String contentType, String fileName) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    /** One uploaded multipart part that carried a file name. */
    static final class Upload {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        final List<Upload> files = new ArrayList<>();
        JsonObject user;

        String p(String name) {
            return params.get(name);
        }

        /** A query value; absent, empty and the literal "null" all read as null. */
        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() || v.equalsIgnoreCase("null") ? null : v;
        }

        /** A body value as text (JSON text for objects/arrays), with "null" read as null. */
        String b(String name) {
            String v = Json.str(body, name);
            return v == null || v.equalsIgnoreCase("null") ? null : v;
        }

        /** Query first, then body. */
        String arg(String name) {
            String v = q(name);
            return v != null ? v : b(name);
        }

        int intArg(String name, int def) {
            return Json.toInt(arg(name), def);
        }

        String userId() {
            return Json.str(user, "id");
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final Set<String> methods;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(Set<String> methods, String[] pattern, boolean open, Handler handler) {
            this.methods = methods;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    final Store store;

    private BackendServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.dataDir = Files.createTempDirectory("backend-stub");
        this.store = new Store(baseUrlFor(server.getAddress().getPort()), dataDir);
        new CoreApi(store).register(this);
        new ActionApi(store).register(this);
        new ContentApi(store).register(this);
        new AuditApi(store).register(this);
        route("GET", "files/{id}/{key}/{*}", true, this::serveFile);
        this.executor = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads the seed and starts serving. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the back-end stand-in: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrlFor(port());
    }

    private static String baseUrlFor(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> walk = Files.walk(dataDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // the temp folder is left behind
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    /**
     * Registers a route. methods is "GET" or "PUT,PATCH"; path segments in braces are parameters,
     * "{*}" as the last segment takes the rest of the path. Earlier routes win.
     */
    void route(String methods, String path, Handler h) {
        route(methods, path, false, h);
    }

    void route(String methods, String path, boolean open, Handler h) {
        Set<String> m = new HashSet<>(Arrays.asList(methods.split(",")));
        routes.add(new Route(m, path.split("/"), open, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            result = dispatch(ex);
        } catch (ApiException e) {
            status = e.status;
            result = errorBody(e.status, e.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalArgumentException e) {
            status = 400;
            result = errorBody(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            result = errorBody(500, "Internal Server Error: " + e);
        }
        byte[] out;
        String type;
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            out = raw.data;
            type = raw.contentType;
            if (raw.fileName != null) {
                ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + raw.fileName + "\"");
            }
        } else {
            JsonElement json = result instanceof JsonElement ? (JsonElement) result : Json.el(result);
            out = Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject errorBody(int code, String message) {
        JsonArray base = new JsonArray();
        base.add(message);
        JsonObject err = new JsonObject();
        err.add("base", base);
        JsonArray errors = new JsonArray();
        errors.add(err);
        return Json.obj("code", code, "errors", errors);
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.headers = ex.getRequestHeaders();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        r.path = normalizePath(rawPath);
        parseQuery(rawQuery, r.query);
        String[] segs = r.path.isEmpty() ? new String[0] : r.path.split("/");

        Route found = null;
        boolean pathMatched = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.pattern, segs);
            if (params == null) {
                continue;
            }
            pathMatched = true;
            if (route.methods.contains(r.method)) {
                found = route;
                r.params.putAll(params);
                break;
            }
        }
        if (found == null) {
            throw pathMatched ? error(405, "Method " + r.method + " not allowed on /" + r.path)
                    : error(404, "No route for /" + r.path);
        }
        readBody(ex, r);
        synchronized (store) {
            if (!found.open) {
                r.user = authenticate(r);
            }
            return found.handler.handle(r);
        }
    }

    /** Decodes each segment and drops the braces a placeholder bug leaves ("{5}", "%7B5%7D"). */
    private static String normalizePath(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String seg : rawPath.split("/")) {
            if (seg.isEmpty()) {
                continue;
            }
            String s = decode(seg);
            if (s.startsWith("{") && s.endsWith("}") && s.length() > 2) {
                s = s.substring(1, s.length() - 1);
            }
            out.add(s);
        }
        return String.join("/", out);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A key-only part ("5" in ".../5?5") carries nothing and is ignored.
            if (eq < 0) {
                continue;
            }
            String key = decode(pair.substring(0, eq).replace("+", " "));
            String val = decode(pair.substring(eq + 1).replace("+", " "));
            into.put(key, val);
        }
    }

    private static Map<String, String> match(String[] pattern, String[] segs) {
        boolean rest = pattern.length > 0 && pattern[pattern.length - 1].equals("{*}");
        int fixed = rest ? pattern.length - 1 : pattern.length;
        if (rest ? segs.length <= fixed : segs.length != fixed) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < fixed; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), segs[i]);
            } else if (!p.equals(segs[i])) {
                return null;
            }
        }
        if (rest) {
            params.put("*", String.join("/", Arrays.copyOfRange(segs, fixed, segs.length)));
        }
        return params;
    }

    private JsonObject authenticate(Req r) {
        String header = r.headers.getFirst("Authorization");
        failIf(header == null || header.trim().isEmpty(), 401, "Authorization header missing");
        String[] parts = header.trim().split("\\s+", 2);
        failIf(parts.length != 2 || !parts[0].equalsIgnoreCase("bearer"), 401, "Unsupported authorization, expected a bearer token");
        JsonObject user = store.userForToken(parts[1].trim());
        failIf(user == null, 401, "Invalid or expired access token");
        return user;
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] data;
        try (InputStream in = ex.getRequestBody()) {
            data = in.readAllBytes();
        }
        if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = gz.readAllBytes();
            }
        }
        if (data.length == 0) {
            return;
        }
        String type = r.headers.getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            parseMultipart(data, type, r);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseQuery(new String(data, StandardCharsets.UTF_8), form);
            form.forEach((k, v) -> r.body.addProperty(k, v));
        } else {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return;
            }
            JsonElement parsed = Json.parse(text);
            failIf(parsed == null, 400, "Malformed JSON body");
            if (parsed.isJsonObject()) {
                r.body = parsed.getAsJsonObject();
            } else {
                r.body.add("_", parsed);
            }
        }
    }

    /**
     * Multipart: the part named "body" holds the JSON params; other parts with a file name are
     * uploads; other plain parts become body values (JSON when they parse as an object/array).
     * The body is split as ISO-8859-1 text, which maps every byte to one char and back.
     */
    private static void parseMultipart(byte[] data, String contentType, Req r) {
        String boundary = headerParam(contentType, "boundary");
        failIf(boundary == null, 400, "Multipart body without boundary");
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) {
                continue;
            }
            String head = new String(part.substring(0, split).trim().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String body = part.substring(split + 4);
            byte[] content = (body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body).getBytes(StandardCharsets.ISO_8859_1);
            String name = null;
            String fileName = null;
            String type = "application/octet-stream";
            for (String line : head.split("\r?\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null && fileName != null) {
                r.files.add(new Upload(name, fileName, type, content));
            } else if (name != null) {
                String text = new String(content, StandardCharsets.UTF_8);
                JsonElement parsed = Json.parse(text.trim());
                if (name.equals("body") && parsed != null && parsed.isJsonObject()) {
                    parsed.getAsJsonObject().entrySet().forEach(e -> r.body.add(e.getKey(), e.getValue()));
                } else if (parsed != null && (parsed.isJsonObject() || parsed.isJsonArray())) {
                    r.body.add(name, parsed);
                } else {
                    r.body.addProperty(name, text);
                }
            }
        }
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            String t = p.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /** GET files/{id}/{key}/{name}: a bearer token or the file's own key (as put in its URL) grants access. */
    private Object serveFile(Req r) throws IOException {
        JsonObject file = store.files.get(r.p("id"));
        failIf(file == null, 404, "File not found");
        String key = r.p("key");
        if (key == null || !key.equals(Json.str(file, "key"))) {
            authenticate(r);
        }
        byte[] data = Files.readAllBytes(Path.of(Json.str(file, "path")));
        return new Raw(data, Json.str(file, "content_type", "application/octet-stream"), Json.str(file, "name"));
    }

}
