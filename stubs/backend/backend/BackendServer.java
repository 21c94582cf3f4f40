package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvavio.patientfacingapp.AppConfigClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's REST backend (the server behind AppConfigClass's URL fields), which can't
 * be had here. It listens on 127.0.0.1 at the port of AppConfigClass.baseUrl, keeps all state in
 * memory for its run, starts from stubs/backend/seed.json (class-path resource "/seed.json"), and
 * serves stored uploads and a plain placeholder image under "files/".
 *
 * Requests are routed by their first path segment, which is the AppConfigClass field name; the
 * further "/a/b" segments, the query string and the body (JSON, form or multipart) are the
 * request's parameters.
 *
 * Adding an area: write one class per area, e.g. backend/DoctorRoutes.java, with
 * {@code static void register(BackendServer s)} that calls {@code s.route("getDocList", r -> ...)}
 * for each of its URL fields, and call it in the list in the constructor below. A handler reads
 * {@code r.param("key")} (JSON body, form or multipart field, else query), {@code r.part(0)} (the
 * path suffix), {@code r.json()}, {@code r.file("file")} and {@code r.patient()} (the signed-in
 * patient, or a 401), keeps its data in {@code s.seed} and {@code s.table("name")}, and returns a
 * JSONObject (sent with 200), a {@link Reply}, or throws {@code BackendServer.fail(status, message)}
 * (sent as {"message": ...}).
 */
public class BackendServer {

    /** One route: turns a request into a JSONObject, JSONArray or Reply. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static BackendServer instance;

    /** The seed data, changed in place by the routes that create or delete. */
    public final JSONObject seed;
    private final Map<String, Handler> routes = new HashMap<>();
    // Concurrent: the tests read and add rows while the server thread serves the app.
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger active = new AtomicInteger();
    private volatile long lastServed = System.nanoTime();
    private HttpServer http;

    BackendServer() {
        seed = readSeed();
        // ---- Area routes: one register call per area class ----
        StartRoutes.register(this);
        DoctorRoutes.register(this);
        RecordRoutes.register(this);
        MedicineRoutes.register(this);
        HealthRoutes.register(this);
        LabRoutes.register(this);
        ProfileRoutes.register(this);
        ChatRoutes.register(this);
        // ---- end of area routes ----
    }

    /** Starts the server once per JVM; a port already bound (by another class loader's start or process) counts as running. */
    public static synchronized BackendServer ensureStarted() {
        if (instance == null) {
            BackendServer s = new BackendServer();
            try {
                s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
                s.http.createContext("/", s::serve);
                s.http.start();
            } catch (BindException e) {
                s.http = null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance = s;
        }
        return instance;
    }

    private static JSONObject readSeed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json missing or unreadable", e);
        }
    }

    /** Back to the seed data with no patients, tokens, codes or uploads, as at a fresh start. */
    public synchronized void reset() {
        JSONObject fresh = readSeed();
        List<String> keys = new ArrayList<>();
        seed.keys().forEachRemaining(keys::add);
        for (String key : keys) {
            seed.remove(key);
        }
        for (Iterator<String> it = fresh.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                seed.put(key, fresh.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        tables.clear();
        counters.clear();
        tokens.clear();
        otps.clear();
        uploads.clear();
    }

    /** True when no request is being served and none has been for {@code millis}. */
    public boolean quietFor(long millis) {
        return active.get() == 0 && System.nanoTime() - lastServed >= millis * 1_000_000L;
    }

    /** True when this instance owns the listening socket (false when another start already held the port). */
    public boolean serving() {
        return http != null;
    }

    public static void main(String[] args) {
        BackendServer s = ensureStarted();
        System.out.println("Backend stand-in " + (s.serving() ? "listening on " : "already running on ") + AppConfigClass.baseUrl);
    }

    static int port() {
        URI uri = URI.create(AppConfigClass.baseUrl);
        return uri.getPort() == -1 ? 80 : uri.getPort();
    }

    public void route(String name, Handler handler) {
        if (routes.put(name, handler) != null) {
            throw new IllegalStateException("route registered twice: " + name);
        }
    }

    // ---------------------------------------------------------------- state

    /** A named in-memory list of records, created on first use. */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * The next id for a table: above every id it holds or ever handed out. Patients are numbered
     * above every doctor, so that no patient shares an id with a doctor.
     */
    public synchronized int nextId(String table) {
        int max = counters.getOrDefault(table, 0);
        if (table.equals("patients")) {
            for (JSONObject d : seedList("doctors")) {
                max = Math.max(max, d.optInt("id"));
            }
        }
        for (JSONObject o : table(table)) {
            max = Math.max(max, o.optInt("id"));
        }
        counters.put(table, max + 1);
        return max + 1;
    }

    public static JSONObject byId(Iterable<JSONObject> items, int id) {
        for (JSONObject o : items) {
            if (o.optInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    /** The objects of a JSON array, for loops and byId. */
    public static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    /** A seed section that is an array of objects. */
    public List<JSONObject> seedList(String key) {
        return list(seed.optJSONArray(key));
    }

    /** A seed value that is either plain text or an object of texts per language code. */
    public static String text(Object value, String lang) {
        if (value instanceof JSONObject) {
            JSONObject texts = (JSONObject) value;
            return texts.has(lang) ? texts.optString(lang) : texts.optString("en");
        }
        return value == null ? "" : String.valueOf(value);
    }

    public JSONObject patientById(int id) {
        return byId(table("patients"), id);
    }

    /** The patient whose phone or email (any case) is the given login. */
    public JSONObject findPatient(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        for (JSONObject p : table("patients")) {
            if (p.optString("phone").equals(login.trim()) || p.optString("email").equalsIgnoreCase(login.trim())) {
                return p;
            }
        }
        return null;
    }

    /** The patient as the app sees it, without the password fields. */
    public static JSONObject publicPatient(JSONObject patient) throws JSONException {
        JSONObject copy = new JSONObject(patient.toString());
        copy.remove("salt");
        copy.remove("password_hash");
        return copy;
    }

    public void setPassword(JSONObject patient, String password) throws JSONException {
        String salt = hex(randomBytes(16));
        patient.put("salt", salt);
        patient.put("password_hash", hash(salt, password));
    }

    public boolean checkPassword(JSONObject patient, String password) {
        return password != null && patient.has("salt") && hash(patient.optString("salt"), password).equals(patient.optString("password_hash"));
    }

    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String issueToken(JSONObject patient) throws JSONException {
        String token = hex(randomBytes(24));
        tokens.put(token, patient.getInt("id"));
        return token;
    }

    public void revokeToken(String token) {
        tokens.remove(token);
    }

    public JSONObject patientForToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : patientById(id);
    }

    /** A new six-digit code for the key (e.g. "signup:<phone>"), replacing an earlier one. */
    public String newOtp(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(key, code);
        return code;
    }

    public String pendingOtp(String key) {
        return otps.get(key);
    }

    public void clearOtp(String key) {
        otps.remove(key);
    }

    /** Keeps an upload under files/<dir><n>-<fileName> and returns its URL. */
    public String storeUpload(String dir, String fileName, byte[] data) {
        String clean = dir == null ? "" : dir.replaceAll("[^A-Za-z0-9/_-]", "").replaceAll("^/+", "");
        if (!clean.isEmpty() && !clean.endsWith("/")) {
            clean += "/";
        }
        String path = "uploads/" + clean + nextId("uploads") + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, data);
        return fileUrl(path);
    }

    /** The URL of a stored file or seed image path; full URLs are returned unchanged. */
    public static String fileUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = AppConfigClass.baseUrl.endsWith("/") ? AppConfigClass.baseUrl : AppConfigClass.baseUrl + "/";
        return base + "files/" + path.replaceAll("^/+", "");
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- replies and errors

    /** A reply with its own status or a non-JSON body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", String.valueOf(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by a handler; sent as {"message": ...} with its status. */
    public static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static HttpError fail(int status, String message) {
        return new HttpError(status, message);
    }

    /** {"response": value}, the envelope most of the app's calls read. */
    public static JSONObject response(Object value) throws JSONException {
        return new JSONObject().put("response", value == null ? JSONObject.NULL : value);
    }

    // ---------------------------------------------------------------- requests

    /** A multipart file part. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One parsed request. */
    public static final class Req {
        public final String method;
        public final String name;
        /** The path segments after the route name. */
        public final List<String> parts;
        public final Map<String, String> query;
        /** Form body fields, or a multipart body's text fields. */
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Headers headers;
        public final String body;
        private Object json;
        private final BackendServer server;

        Req(BackendServer server, HttpExchange ex, List<String> path, byte[] raw) {
            this.server = server;
            this.method = ex.getRequestMethod();
            this.name = path.isEmpty() ? "" : path.get(0);
            this.parts = path.isEmpty() ? path : path.subList(1, path.size());
            this.query = decodeForm(ex.getRequestURI().getRawQuery());
            this.headers = ex.getRequestHeaders();
            this.body = new String(raw, StandardCharsets.UTF_8);
            String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            String trimmed = body.trim();
            if (type.startsWith("multipart/") && boundary.find()) {
                parseMultipart(raw, boundary.group(1));
            } else if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                // Volley's JSON requests; a StringRequest may also claim JSON in its headers
                // while sending a form body, so the body itself decides.
                try {
                    json = new JSONTokener(trimmed).nextValue();
                } catch (JSONException e) {
                    throw fail(400, "Malformed JSON body");
                }
            } else if (!trimmed.isEmpty()) {
                form.putAll(decodeForm(trimmed));
            }
        }

        /** The JSON object body, or an empty object. */
        public JSONObject json() {
            return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        }

        /** The JSON array body, or null. */
        public JSONArray jsonArray() {
            return json instanceof JSONArray ? (JSONArray) json : null;
        }

        /** A parameter from the JSON body, the form or multipart fields, else the query; null when absent. */
        public String param(String key) {
            JSONObject j = json();
            if (j.has(key) && !j.isNull(key)) {
                return String.valueOf(j.opt(key));
            }
            if (form.containsKey(key)) {
                return form.get(key);
            }
            return query.get(key);
        }

        public String param(String key, String fallback) {
            String v = param(key);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A parameter that must be present and not blank, else 400. */
        public String require(String key) {
            String v = param(key);
            if (v == null || v.trim().isEmpty()) {
                throw fail(400, key + " is required");
            }
            return v.trim();
        }

        /** The i-th path segment after the route name, or null. */
        public String part(int i) {
            return i < parts.size() ? parts.get(i) : null;
        }

        public Upload file(String field) {
            return files.get(field);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The requested language code, "en" when none is given. */
        public String lang() {
            return param("lang", "en");
        }

        /** The Bearer token, or null when missing or empty. */
        public String token() {
            String auth = header("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                return null;
            }
            String t = auth.substring(7).trim();
            return t.isEmpty() || t.equals("null") ? null : t;
        }

        /** The signed-in patient, or null. */
        public JSONObject optPatient() {
            return server.patientForToken(token());
        }

        /** The signed-in patient; a bad or missing token ends the request with 401. */
        public JSONObject patient() {
            JSONObject p = optPatient();
            if (p == null) {
                throw fail(401, "Unauthenticated");
            }
            return p;
        }

        private void parseMultipart(byte[] raw, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            Pattern namePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
            Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
            Pattern typePattern = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(raw, delim, start);
                int headEnd = indexOf(raw, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher name = namePattern.matcher(head);
                Matcher file = filePattern.matcher(head);
                Matcher type = typePattern.matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1).trim() : "application/octet-stream", data));
                    } else {
                        form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        active.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastServed = System.nanoTime();
            active.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            List<String> path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) {
                    path.add(URLDecoder.decode(seg, StandardCharsets.UTF_8));
                }
            }
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            reply = dispatch(new Req(this, ex, path, raw));
        } catch (HttpError e) {
            reply = Reply.json(e.status, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"message\":" + JSONObject.quote("Server error: " + e) + "}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req r) throws Exception {
        if (r.name.equals("files")) {
            return file(String.join("/", r.parts));
        }
        Handler h = routes.get(r.name);
        if (h == null) {
            throw fail(404, "No such endpoint: " + r.name);
        }
        Object result = h.handle(r);
        if (result instanceof Reply) {
            return (Reply) result;
        }
        return Reply.json(200, result == null ? new JSONObject() : result);
    }

    /** A stored upload, the placeholder image for a seed image path ("img/..."), or a library file's placeholder (HealthRoutes). */
    private Reply file(String path) {
        byte[] data = uploads.get(path);
        if (data != null) {
            String lower = path.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".pdf") ? "application/pdf"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, data);
        }
        if (path.startsWith("img/")) {
            return new Reply(200, "image/png", placeholderPng(path));
        }
        if (path.startsWith("docs/") || path.startsWith("videos/")) {
            return HealthRoutes.libraryFile(this, path);
        }
        throw fail(404, "No such file: " + path);
    }

    /** A 64x64 PNG in one solid colour, picked from the name so that different images differ. */
    static byte[] placeholderPng(String name) {
        int[] palette = {0x4F7CAC, 0x5FA36A, 0xC9834A, 0x9A6BB5, 0xC05A6A};
        int rgb = palette[Math.floorMod(name.hashCode(), palette.length)];
        int size = 64;
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int off = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                rows[off + 1 + x * 3] = (byte) (rgb >> 16);
                rows[off + 2 + x * 3] = (byte) (rgb >> 8);
                rows[off + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
