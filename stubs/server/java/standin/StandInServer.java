// Stand-in for the app's web servers (test and local-run use only, not part of the app).
// One HTTPS server on 127.0.0.1:443 answers every host name the app calls (see ../hosts); the
// Host header tells which one was asked. It starts from the plain files in ../data, keeps what is
// uploaded, the new users and the issued tokens in memory, and builds every answer from what it
// holds. Run standalone: java -cp <classes> standin.StandInServer <keystore.p12> <password> [dataDir]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final int PORT = 443;

    static final String MAIN = "https://www.invasive-mapping.example";
    static final String IMAGES = MAIN + "/images/";
    static final String SPECIES_MAP = "https://www.species-map.example";
    static final String APP = "https://www.app.example";
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private static StandInServer instance;

    private final HttpsServer server;        // null when another process already serves port 443
    private final ExecutorService pool;
    private final File dataDir;
    private final boolean log;
    private final SecureRandom random = new SecureRandom();

    // ---- state: loaded from the data files, then changed by requests ----
    private List<Map<String, Object>> users, subjects, dataPackages, customPackages, mappings, revisits,
            mapPackages, kmls, mbtiles, projects, forms, sites, stateLists;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Long, byte[]> mapZips = new HashMap<>(), mbtilesFiles = new HashMap<>(), kmlFiles = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, String> refreshOf = new HashMap<>(); // access token -> its refresh token
    private final Map<String, List<Map<String, Object>>> received = new LinkedHashMap<>();
    private final Map<String, List<Object>> requestIds = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>(); // path -> error status answered
    private byte[] privacyPage, speedTestFile;
    private long nextId;

    private StandInServer(HttpsServer server, ExecutorService pool, File dataDir, boolean log) {
        this.server = server;
        this.pool = pool;
        this.dataDir = dataDir;
        this.log = log;
    }

    // =====================================================================================
    // Public API for tests and the start command
    // =====================================================================================

    /** Starts (or returns the running) server with the data in stubs/server/data (or -Dstandin.data). */
    public static StandInServer start(File keystore, String password) throws IOException {
        return start(keystore, password, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    /**
     * Starts the server once per JVM; later calls return the same instance. When port 443 is
     * already taken by another process (a standalone stand-in), it returns an external handle:
     * isExternal() is true, stop() does nothing and the state accessors are unavailable.
     */
    public static synchronized StandInServer start(File keystore, String password, File dataDir) throws IOException {
        if (instance != null) return instance;
        boolean log = Boolean.getBoolean("standin.log");
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), PORT), 64);
        } catch (BindException e) {
            instance = new StandInServer(null, null, dataDir, log);
            return instance;
        }
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
        } catch (Exception e) {
            https.stop(0);
            throw new IOException("cannot use key store " + keystore + ": " + e, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(https, pool, dataDir, log);
        s.load();
        https.createContext("/", s::handle);
        https.setExecutor(pool);
        https.start();
        instance = s;
        return s;
    }

    public synchronized void stop() {
        synchronized (StandInServer.class) {
            if (server != null) {
                server.stop(0);
                pool.shutdownNow();
            }
            if (instance == this) instance = null;
        }
    }

    public boolean isExternal() { return server == null; }

    /** Drops everything uploaded, registered or issued, and reloads the data files. */
    public synchronized void reset() throws IOException {
        requireLocal();
        load();
    }

    /** Makes every issued access token invalid (refresh tokens stay valid), to exercise the refresh path. */
    public synchronized void expireAccessTokens() {
        requireLocal();
        accessTokens.clear();
    }

    /** Answers every request for this path (any host and query) with this error status, until reset. */
    public synchronized void fail(String path, int code) {
        requireLocal();
        failing.put(path, code);
    }

    /** Drops a monitoring zone from its project, as when the project's owner removes it. */
    public synchronized void removeZone(long siteId) {
        requireLocal();
        for (Map<String, Object> pj : projects) {
            Map<String, Object> zone = find(Json.objs(pj.get("monitoringzone")), "siteid", siteId);
            if (zone != null) ((List<?>) pj.get("monitoringzone")).remove(zone);
        }
    }

    /**
     * What was received, by kind: mappings, revisits, reports, occurrenceImages, sites, siteImages,
     * reviews, contests, recordDumps, crashReports, preparations, registrations, logouts,
     * deletedUsers. Each entry is a copy of the request's fields plus the ids given.
     */
    public synchronized List<Map<String, Object>> received(String kind) {
        requireLocal();
        return Json.copy(received.getOrDefault(kind, new ArrayList<>()));
    }

    /** The user record held for this e-mail (case-insensitive), or null. */
    public synchronized Map<String, Object> user(String email) {
        requireLocal();
        Map<String, Object> u = userByEmail(email);
        return u == null ? null : Json.copy(u);
    }

    private void requireLocal() {
        if (server == null) throw new IllegalStateException("the stand-in server on port 443 runs in another process");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java standin.StandInServer <keystore.p12> <password> [dataDir]");
            System.exit(2);
        }
        System.setProperty("standin.log", System.getProperty("standin.log", "true"));
        StandInServer s = args.length > 2 ? start(new File(args[0]), args[1], new File(args[2])) : start(new File(args[0]), args[1]);
        if (s.isExternal()) {
            System.err.println("port " + PORT + " is already in use");
            System.exit(1);
        }
        System.err.println("stand-in server listening on 127.0.0.1:" + PORT + " with data from " + s.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(File keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // =====================================================================================
    // Data loading
    // =====================================================================================

    private synchronized void load() throws IOException {
        users = read("users.json");
        subjects = read("subjects.json");
        dataPackages = read("datapackages.json");
        customPackages = read("custompackages.json");
        mappings = read("mappings.json");
        revisits = read("revisits.json");
        mapPackages = read("mappackages.json");
        kmls = read("kmls.json");
        mbtiles = read("mbtiles.json");
        projects = read("projects.json");
        forms = read("forms.json");
        sites = read("sites.json");
        stateLists = read("statelists.json");
        accessTokens.clear();
        refreshTokens.clear();
        refreshOf.clear();
        received.clear();
        requestIds.clear();
        failing.clear();
        images.clear();
        mapZips.clear();
        mbtilesFiles.clear();
        kmlFiles.clear();

        // Every photo a data file links to under /images/ is made here, so each link answers.
        Pattern p = Pattern.compile(Pattern.quote(IMAGES) + "([A-Za-z0-9._-]+)");
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data directory: " + dataDir.getAbsolutePath());
        for (File f : files) {
            Matcher m = p.matcher(Files.readString(f.toPath()));
            while (m.find()) if (!images.containsKey(m.group(1))) images.put(m.group(1), Blobs.photo(m.group(1)));
        }
        for (Map<String, Object> mp : mapPackages) {
            mapZips.put(Json.num(mp, "packageId", 0), Blobs.tileZip(Blobs.tiles(obj(mp.get("tiles")))));
        }
        for (Map<String, Object> mb : mbtiles) {
            Map<String, String> meta = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : obj(mb.get("metadata")).entrySet()) meta.put(e.getKey(), String.valueOf(e.getValue()));
            mbtilesFiles.put(Json.num(mb, "packageId", 0), Blobs.mbtiles(meta, Blobs.tiles(obj(mb.get("tiles")))));
        }
        for (Map<String, Object> k : kmls) {
            kmlFiles.put(Json.num(k, "id", 0), Files.readAllBytes(new File(dataDir, "kml/" + Json.str(k, "filename")).toPath()));
        }
        privacyPage = Files.readAllBytes(new File(dataDir, "privacy.html").toPath());
        speedTestFile = speedTestZip();

        long max = 1000000;
        for (List<Map<String, Object>> l : List.of(users, mappings, revisits, sites)) {
            for (Map<String, Object> m : l) {
                for (String k : new String[]{"id", "objectId", "revisitId"}) max = Math.max(max, Json.num(m, k, 0));
                for (Map<String, Object> img : Json.objs(m.get("images"))) max = Math.max(max, Json.num(img, "id", 0));
            }
        }
        nextId = max + 1;
    }

    private List<Map<String, Object>> read(String name) throws IOException {
        return Json.objs(Json.parse(Files.readString(new File(dataDir, name).toPath())));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** A zip holding 256 KiB of incompressible bytes (seeded, so every run serves the same file). */
    private static byte[] speedTestZip() throws IOException {
        byte[] data = new byte[256 * 1024];
        new java.util.Random(42).nextBytes(data);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("speed_test.bin"));
            zos.write(data);
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    static final class Req {
        String method, host, path, raw, contentType, authorization;
        Map<String, String> query = new HashMap<>();
        byte[] body;

        String q(String k) { return query.get(k); }

        long qnum(String k) {
            try { return Long.parseLong(query.getOrDefault(k, "").trim()); } catch (NumberFormatException e) { return 0; }
        }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        boolean is(String m, String p) { return method.equals(m) && path.equals(p); }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp json(Object o) { return json(200, o); }

    private static Resp error(int code, String message) { return json(code, Json.map("error", message)); }

    private static Resp bytes(String type, byte[] b) { return new Resp(200, type, b); }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Resp resp;
        try {
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.raw = ex.getRequestURI().toString();
            String raw = r.raw.replaceFirst("^[a-zA-Z]+://[^/]+", "");
            int q = raw.indexOf('?');
            // Collapsing repeated slashes makes "//phone/service/..." route like "/phone/service/...".
            r.path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/");
            if (q >= 0) {
                for (String kv : raw.substring(q + 1).split("&")) {
                    if (kv.isEmpty()) continue;
                    int e = kv.indexOf('=');
                    String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
                    String v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8);
                    r.query.put(k, v);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                resp = failing.containsKey(r.path) ? error(failing.get(r.path), "failing on purpose") : route(r);
            }
        } catch (Exception e) {
            resp = error(500, String.valueOf(e));
            if (log) e.printStackTrace();
        }
        if (log) System.err.println("stand-in: " + r.host + " " + r.method + " " + r.raw + " -> " + resp.code);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if ("HEAD".equals(r.method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
            ex.sendResponseHeaders(resp.code, -1);
        } else {
            ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(resp.body);
                }
            }
        }
        ex.close();
    }

    // =====================================================================================
    // Routing: host first, then method and path (repeated slashes already collapsed)
    // =====================================================================================

    private Resp route(Req r) throws IOException {
        String p = r.path;
        boolean get = r.method.equals("GET") || r.method.equals("HEAD");
        Matcher m;
        switch (r.host) {
            case "www.invasive-mapping.example":
                if (get && p.equals("/phone/eddmapspro/subjects.cfm")) return json(visible(subjects, r.qnum("userid")));
                if (get && p.equals("/phone/eddmapspro/datapackages.cfm")) return json(packageList(dataPackages, r.qnum("userid"), MAIN + "/phone/eddmapspro/preparepackage.cfm"));
                if (get && p.equals("/phone/eddmapspro/mappackages.cfm")) return json(mapPackageList(r.qnum("userid")));
                if (get && p.equals("/phone/eddmapspro/preparepackage.cfm")) return prepare(r, dataPackages, "https://downloads.example/pro/");
                if (get && (m = match("/phone/mappackages/(\\d+)/map\\.zip", p)) != null) return file(mapZips, m, "application/zip");
                if (get && (m = match("/images/([A-Za-z0-9._-]+)", p)) != null) return image(m.group(1));
                if (r.is("POST", "/phone/upload_revisit.cfm")) return revisitUpload(r);
                if (r.is("POST", "/phone/eddmapspro/eddmapspro.cfc")) {
                    String method = String.valueOf(r.q("method"));
                    if (method.equals("CreateSite")) return createSite(r);
                    if (method.equals("UploadSiteImages")) return uploadSiteImage(r);
                    if (method.equals("reviewRecord")) return storeForm(r, "reviews", "reviewid");
                    if (method.equals("contestReview")) return storeForm(r, "contests", "contestid");
                }
                break;
            case "downloads.example":
                if (get && (m = match("/pro/(\\d+)/(\\d+)\\.json", p)) != null) return packageFile(dataPackages, m);
                break;
            case "www.app.example":
                if (get && p.equals("/phone/customdatapackages.cfm")) return json(packageList(customPackages, r.qnum("userid"), APP + "/phone/preparecustompackage.cfm"));
                if (get && p.equals("/phone/preparecustompackage.cfm")) return prepare(r, customPackages, "https://packages.example/eddmaps/pro/");
                break;
            case "packages.example":
                if (get && (m = match("/eddmaps/pro/(\\d+)/(\\d+)\\.json", p)) != null) return packageFile(customPackages, m);
                break;
            case "www.species-map.example":
                if (get && p.equals("/phone/eddmapspro/eddmapspro.cfc") && "getMyKmls".equals(r.q("method"))) return json(kmlList(r.qnum("userid")));
                if (get && p.equals("/phone/eddmapspro/maptiles.cfm")) return json(mbtilesList(r.qnum("userid")));
                if (get && (m = match("/phone/kml/(\\d+)/[^/]+", p)) != null) return file(kmlFiles, m, "application/vnd.google-earth.kml+xml");
                if (get && (m = match("/phone/mbtiles/(\\d+)/[^/]+", p)) != null) return file(mbtilesFiles, m, "application/vnd.sqlite3");
                break;
            case "api.field-cloud.example":
            case "api.zonecloud.example": {
                Long uid = bearer(r);
                if (uid == null) return error(403, "invalid or expired token");
                if (get && p.equals("/v2/user/me/projects")) return json(projectList(uid));
                if (get && (m = match("/v2/projects/(\\d+)/subject", p)) != null) return projectSubjects(uid, Long.parseLong(m.group(1)));
                if (get && (m = match("/v2/user/me/projects/(\\d+)/sites/(\\d+)/locations", p)) != null)
                    return zoneLocations(uid, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)));
                break;
            }
            case "api.reports.example": {
                Long uid = bearer(r);
                if (uid == null) return error(403, "invalid or expired token");
                if (r.is("POST", "/v2/occurrence")) return occurrenceUpload(r, uid);
                if (r.method.equals("POST") && (m = match("/v2/occurrence/(\\d+)/image", p)) != null) return occurrenceImages(r, uid, Long.parseLong(m.group(1)));
                if (r.method.equals("POST") && (m = match("/v2/projects/(\\d+)/sites/(\\d+)/report", p)) != null)
                    return siteReport(r, uid, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)));
                break;
            }
            case "api.service.example":
                if (r.is("POST", "/v2/refreshtoken")) return refresh(r);
                break;
            case "api.example":
                if (r.is("POST", "/v2/login")) return login(r);
                if (r.is("POST", "/v2/register")) return register(r);
                if (r.is("POST", "/v2/logout")) return logout(r);
                if (r.is("DELETE", "/v2/user/me")) return me(r);
                break;
            case "data.example":
                if (get && p.equals("/phone/app/statelists.cfm")) return json(Json.copy(stateLists));
                if (r.is("POST", "/phone/app/apprecordsdump.cfm")) return recordDump(r);
                break;
            case "www.service.example":
                if (get && p.equals("/phone/service/service.cfc")) {
                    if ("getSiteGroups".equals(r.q("method"))) return json(siteList(r.qnum("userid"), true, null));
                    if ("getSitesByGroup".equals(r.q("method"))) return json(siteList(r.qnum("userid"), false, r.qnum("parentid")));
                }
                break;
            case "www.fieldmaps.example":
                if (get && p.equals("/phone/app/app.cfc") && "getSites".equals(r.q("method"))) return json(siteList(r.qnum("userid"), false, null));
                break;
            case "speedtest.example":
                if (get && p.equals("/random/speed_test.zip")) return bytes("application/zip", speedTestFile);
                // The speed test posts the downloaded bytes back to measure the upload.
                if (r.is("POST", "/random/speed_test.zip")) return json(Json.map("status", "OK", "bytes", (long) r.body.length));
                break;
            case "www.fieldmapper.example":
                if (get && p.equals("/about/privacypolicycontent.cfm")) return bytes("text/html; charset=utf-8", privacyPage);
                break;
            case "crashreports.example":
                if (r.is("POST", "/phone/android/main/crashreports.cfm")) {
                    record("crashReports", Json.map("contentType", r.contentType, "body", r.text()));
                    return json(Json.map("status", "OK"));
                }
                break;
            default:
                // The host named in the app's Referer headers (see ../hosts) serves only getSites.
                if (get && p.equals("/phone/eddmapspro/eddmapspro.cfc") && "getSites".equals(r.q("method"))) return json(siteList(r.qnum("userid"), false, null));
                return error(404, "unknown host " + r.host);
        }
        return error(404, "no such resource on " + r.host + ": " + r.method + " " + r.raw);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private Resp file(Map<Long, byte[]> files, Matcher m, String type) {
        byte[] b = files.get(Long.parseLong(m.group(1)));
        return b == null ? error(404, "no such file") : bytes(type, b);
    }

    private Resp image(String name) {
        byte[] b = images.get(name);
        if (b == null) return error(404, "no such image " + name);
        return bytes(name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private void record(String kind, Map<String, Object> entry) {
        entry.put("receivedAt", Instant.now().toString());
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    private long newId() { return nextId++; }

    // =====================================================================================
    // Users and tokens
    // =====================================================================================

    private Map<String, Object> userById(long id) {
        for (Map<String, Object> u : users) if (Json.num(u, "id", -1) == id) return u;
        return null;
    }

    private Map<String, Object> userByEmail(String email) {
        if (email == null) return null;
        for (Map<String, Object> u : users) if (email.trim().equalsIgnoreCase(Json.str(u, "email"))) return u;
        return null;
    }

    private static String name(Map<String, Object> u) {
        return (Json.str(u, "firstname") + " " + Json.str(u, "lastname")).trim();
    }

    /** The user id of a valid "Authorization: Bearer <token>" header, or null. */
    private Long bearer(Req r) {
        if (r.authorization == null || !r.authorization.startsWith("Bearer ")) return null;
        Long uid = accessTokens.get(r.authorization.substring(7).trim());
        return uid != null && userById(uid) != null ? uid : null;
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Map<String, Object> issue(long uid) {
        String access = token(), refresh = token();
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        refreshOf.put(access, refresh);
        return Json.map("token", access, "refreshtoken", refresh,
                "expires", Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
    }

    private Map<String, Object> session(Map<String, Object> u) {
        long uid = Json.num(u, "id", 0);
        Map<String, Object> out = Json.map("id", uid, "name", name(u), "email", Json.str(u, "email"));
        out.putAll(issue(uid));
        return out;
    }

    private Resp login(Req r) {
        Map<String, Object> body = Json.obj(r.text());
        Map<String, Object> u = userByEmail(Json.str(body, "username"));
        if (u == null || !Json.str(u, "password").equals(Json.str(body, "password"))) return error(401, "invalid username or password");
        return json(session(u));
    }

    private Resp register(Req r) {
        Map<String, Object> body = Json.obj(r.text());
        String email = Json.str(body, "email"), password = Json.str(body, "password");
        if (email == null || email.isBlank() || !email.contains("@") || password == null || password.isEmpty()) {
            return error(400, "email and password are required");
        }
        if (userByEmail(email) != null) return error(409, "an account with this e-mail already exists");
        Map<String, Object> u = Json.map("id", newId(), "firstname", strOr(body, "firstname"), "lastname", strOr(body, "lastname"),
                "organization", strOr(body, "organization"), "email", email.trim(), "password", password);
        users.add(u);
        Map<String, Object> copy = Json.copy(u);
        copy.remove("password");
        record("registrations", copy);
        return json(session(u));
    }

    private Resp refresh(Req r) {
        Map<String, Object> body = Json.obj(r.text().isBlank() ? "{}" : r.text());
        String rt = Json.str(body, "refreshtoken");
        Long uid = rt == null ? null : refreshTokens.get(rt);
        if (uid == null || userById(uid) == null) return error(401, "invalid refresh token");
        refreshTokens.remove(rt);
        if (r.authorization != null && r.authorization.startsWith("Bearer ")) {
            String old = r.authorization.substring(7).trim();
            accessTokens.remove(old);
            refreshOf.remove(old);
        }
        return json(issue(uid));
    }

    private Resp logout(Req r) {
        Long uid = bearer(r);
        if (uid == null) return error(403, "invalid or expired token");
        String t = r.authorization.substring(7).trim();
        accessTokens.remove(t);
        String rt = refreshOf.remove(t);
        if (rt != null) refreshTokens.remove(rt); // other sessions of the same user stay signed in
        record("logouts", Json.map("userId", uid));
        return json(Json.map("status", "logged out"));
    }

    private Resp me(Req r) {
        Long uid = bearer(r);
        if (uid == null) return error(403, "invalid or expired token");
        Map<String, Object> u = userById(uid);
        users.remove(u);
        accessTokens.values().removeIf(v -> v.equals(uid));
        refreshTokens.values().removeIf(v -> v.equals(uid));
        record("deletedUsers", Json.map("userId", uid, "email", Json.str(u, "email")));
        return json(Json.map("status", "deleted"));
    }

    private static String strOr(Map<String, Object> m, String k) {
        String s = Json.str(m, k);
        return s == null ? "" : s;
    }

    // =====================================================================================
    // Lists
    // =====================================================================================

    /** An item with a "userids" list is seen only by those users; others are seen by everyone. */
    private static boolean visibleTo(Map<String, Object> item, long uid) {
        if (!item.containsKey("userids")) return true;
        for (Object o : Json.list(item, "userids")) if (o instanceof Number && ((Number) o).longValue() == uid) return true;
        return false;
    }

    private static List<Map<String, Object>> visible(List<Map<String, Object>> items, long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : items) {
            if (!visibleTo(i, uid)) continue;
            Map<String, Object> c = Json.copy(i);
            c.remove("userids");
            out.add(c);
        }
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, long id) {
        for (Map<String, Object> i : items) if (Json.num(i, key, Long.MIN_VALUE) == id) return i;
        return null;
    }

    private List<Map<String, Object>> packageList(List<Map<String, Object>> packages, long uid, String prepareUrl) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pk : packages) {
            if (!visibleTo(pk, uid)) continue;
            long id = Json.num(pk, "packageId", 0);
            // The app appends "&userid=..&deviceid=..", so the URL carries a query already.
            out.add(Json.map("packageId", id, "packageName", Json.str(pk, "packageName"), "downloadUrl", prepareUrl + "?packageid=" + id));
        }
        return out;
    }

    private List<Map<String, Object>> mapPackageList(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mp : mapPackages) {
            if (!visibleTo(mp, uid)) continue;
            long id = Json.num(mp, "packageId", 0);
            out.add(Json.map("packageId", id, "packageName", Json.str(mp, "packageName"),
                    "downloadUrl", MAIN + "/phone/mappackages/" + id + "/map.zip", "size", (long) mapZips.get(id).length));
        }
        return out;
    }

    private List<Map<String, Object>> kmlList(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : kmls) {
            if (Json.num(k, "userid", -1) != uid) continue;
            long id = Json.num(k, "id", 0);
            Map<String, Object> o = Json.map("id", id, "name", Json.str(k, "name"), "filename", Json.str(k, "filename"),
                    "createddate", Json.str(k, "createddate"), "userid", uid,
                    "filepath", SPECIES_MAP + "/phone/kml/" + id + "/" + Json.str(k, "filename"));
            if (k.get("latitude") != null && k.get("longitude") != null) {
                o.put("latitude", Json.dbl(k, "latitude"));
                o.put("longitude", Json.dbl(k, "longitude"));
            }
            out.add(o);
        }
        return out;
    }

    private List<Map<String, Object>> mbtilesList(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mb : mbtiles) {
            if (!visibleTo(mb, uid)) continue;
            long id = Json.num(mb, "packageId", 0);
            out.add(Json.map("packageId", id, "filename", Json.str(mb, "filename"), "packageName", Json.str(mb, "packageName"),
                    "downloadUrl", SPECIES_MAP + "/phone/mbtiles/" + id + "/" + Json.str(mb, "filename"),
                    "size", (long) mbtilesFiles.get(id).length));
        }
        return out;
    }

    // ---- data and custom packages ----

    private Resp prepare(Req r, List<Map<String, Object>> packages, String downloadBase) {
        long id = r.qnum("packageid"), uid = r.qnum("userid");
        Map<String, Object> pk = find(packages, "packageId", id);
        if (pk == null || !visibleTo(pk, uid)) return error(404, "no package " + id + " for user " + uid);
        record("preparations", Json.map("packageId", id, "userId", uid, "deviceId", r.q("deviceid")));
        // No query string: the app appends "?t=<millis>" to this URL.
        return json(Json.map("STATUS", "Package is ready", "DOWNLOADURL", downloadBase + uid + "/" + id + ".json"));
    }

    private static boolean inPackage(Map<String, Object> pk, Map<String, Object> mapping) {
        if (pk.containsKey("subIds") && !Json.list(pk, "subIds").contains(mapping.get("subId"))) return false;
        return !pk.containsKey("reporterIds") || Json.list(pk, "reporterIds").contains(mapping.get("userId"));
    }

    /** The package file: counts first, then the package's mappings and their revisits (no nulls). */
    private Resp packageFile(List<Map<String, Object>> packages, Matcher m) {
        long uid = Long.parseLong(m.group(1)), id = Long.parseLong(m.group(2));
        Map<String, Object> pk = find(packages, "packageId", id);
        if (pk == null || !visibleTo(pk, uid)) return error(404, "no package " + id + " for user " + uid);
        List<Object> ms = new ArrayList<>(), rs = new ArrayList<>();
        List<Object> objectIds = new ArrayList<>();
        for (Map<String, Object> mapping : mappings) {
            if (!inPackage(pk, mapping)) continue;
            Map<String, Object> c = Json.copy(mapping);
            String last = lastRevisitDate(Json.num(mapping, "objectId", 0));
            if (last != null) c.put("lastRevisitDate", last);
            c.values().removeIf(v -> v == null);
            ms.add(c);
            objectIds.add(mapping.get("objectId"));
        }
        for (Map<String, Object> rv : revisits) {
            if (!objectIds.contains(rv.get("objectId"))) continue;
            Map<String, Object> c = Json.copy(rv);
            c.values().removeIf(v -> v == null);
            rs.add(c);
        }
        return json(Json.map("mappingCount", (long) ms.size(), "revisitCount", (long) rs.size(), "mappings", ms, "revisits", rs));
    }

    private String lastRevisitDate(long objectId) {
        LocalDate best = null;
        for (Map<String, Object> rv : revisits) {
            if (Json.num(rv, "objectId", -1) != objectId) continue;
            try {
                LocalDate d = LocalDate.parse(Json.str(rv, "revisitDate"), MDY);
                if (best == null || d.isAfter(best)) best = d;
            } catch (Exception ignored) { }
        }
        return best == null ? null : best.format(MDY);
    }

    // ---- projects and monitoring zones ----

    private List<Map<String, Object>> projectList(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pj : projects) {
            if (!visibleTo(pj, uid)) continue;
            Map<String, Object> o = Json.map("projectid", pj.get("projectid"), "projectname", Json.str(pj, "projectname"),
                    "acceptingdata", Json.bool(pj, "acceptingdata"));
            List<Map<String, Object>> zones = Json.objs(pj.get("monitoringzone"));
            if (!zones.isEmpty()) {
                List<Object> zs = new ArrayList<>();
                for (Map<String, Object> z : zones) zs.add(Json.map("siteid", z.get("siteid"), "sitename", Json.str(z, "sitename")));
                o.put("monitoringzone", zs);
            }
            out.add(o);
        }
        return out;
    }

    private Resp projectSubjects(long uid, long projectId) {
        Map<String, Object> pj = find(projects, "projectid", projectId);
        if (pj == null || !visibleTo(pj, uid)) return error(404, "no project " + projectId);
        List<Object> data = new ArrayList<>();
        for (Object s : Json.list(pj, "subjects")) data.add(Json.map("subjectid", s));
        return json(Json.map("data", data));
    }

    private Resp zoneLocations(long uid, long projectId, long siteId) {
        Map<String, Object> pj = find(projects, "projectid", projectId);
        if (pj == null || !visibleTo(pj, uid)) return error(404, "no project " + projectId);
        Map<String, Object> zone = find(Json.objs(pj.get("monitoringzone")), "siteid", siteId);
        if (zone == null) return error(404, "no zone " + siteId + " in project " + projectId);
        List<Object> schemas = new ArrayList<>(), sitesOut = new ArrayList<>();
        List<String> formIds = new ArrayList<>();
        for (Map<String, Object> loc : Json.objs(zone.get("locations"))) {
            sitesOut.add(Json.map("siteid", loc.get("siteid"), "sitename", Json.str(loc, "sitename"),
                    "lat", Json.dbl(loc, "lat"), "lon", Json.dbl(loc, "lon"), "form", Json.copy(Json.list(loc, "form"))));
            for (Object f : Json.list(loc, "form")) if (!formIds.contains(String.valueOf(f))) formIds.add(String.valueOf(f));
        }
        for (String f : formIds) {
            for (Map<String, Object> schema : forms) if (f.equals(Json.str(schema, "formid"))) schemas.add(Json.copy(schema));
        }
        return json(Json.map("formschema", schemas, "sites", sitesOut));
    }

    // ---- photo-project sites ----

    private List<Map<String, Object>> siteList(long uid, boolean groups, Long parentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : sites) {
            if (Json.num(s, "userid", -1) != uid || Json.bool(s, "sitegroup") != groups) continue;
            if (parentId != null && Json.num(s, "parentID", 0) != parentId) continue;
            Map<String, Object> o = Json.map("id", s.get("id"), "sitename", strOr(s, "sitename"), "notes", strOr(s, "notes"),
                    "latitude", Json.dbl(s, "latitude"), "longitude", Json.dbl(s, "longitude"), "sitegroup", Json.bool(s, "sitegroup"),
                    "parentID", Json.num(s, "parentID", 0), "createddate", strOr(s, "createddate"), "time", Json.num(s, "time", 0),
                    "polygon", strOr(s, "polygon"));
            List<Object> imgs = new ArrayList<>();
            for (Map<String, Object> img : Json.objs(s.get("images"))) {
                imgs.add(Json.map("id", img.get("id"), "date", strOr(img, "date"), "overlay", strOr(img, "overlay"),
                        "imagename", strOr(img, "imagename"), "filename", strOr(img, "filename"), "imagepath", strOr(img, "imagepath")));
            }
            o.put("images", imgs);
            out.add(o);
        }
        return out;
    }

    // =====================================================================================
    // Uploads
    // =====================================================================================

    /** Builds a stored mapping with the model's field names and types from normalized upload values. */
    private Map<String, Object> newMapping(long uid, long subId, String observed, Double lat, Double lon, String wkt, Map<String, String> text, Long eradication) {
        Map<String, Object> u = userById(uid);
        Map<String, Object> subject = find(subjects, "subId", subId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("objectId", newId());
        m.put("observationDate", toMdy(observed));
        m.put("subId", subId);
        if (subject != null) {
            m.put("subjectCommonName", Json.str(subject, "commonName"));
            m.put("subjectScientificName", Json.str(subject, "scientificName"));
            m.put("subjectType", Json.str(subject, "subjectType"));
        }
        m.put("userId", uid);
        m.put("reporter", u == null ? "" : name(u));
        for (Map.Entry<String, String> e : text.entrySet()) if (e.getValue() != null && !e.getValue().isEmpty()) m.put(e.getKey(), e.getValue());
        if (lat != null && lon != null) {
            m.put("latitude", lat);
            m.put("longitude", lon);
        }
        String shape = wkt != null && !wkt.isBlank() ? wkt.trim() : (lat != null && lon != null ? "POINT (" + lon + " " + lat + ")" : null);
        if (shape != null) {
            m.put("shape", shape);
            m.put("geogType", shape.toUpperCase(Locale.ROOT).startsWith("POLYGON") || shape.toUpperCase(Locale.ROOT).startsWith("MULTIPOLYGON") ? "POLYGON" : "POINT");
        }
        if (eradication != null) m.put("eradicationstatus", eradication);
        m.put("reviewstatus", 0L);
        mappings.add(m);
        return m;
    }

    /** POST api.reports.example/v2/occurrence: JSON {"requestid","reports":[...]} -> {"objectids":[...]}. */
    private Resp occurrenceUpload(Req r, long uid) {
        Map<String, Object> body = Json.obj(r.text());
        String requestId = Json.str(body, "requestid");
        if (requestId != null && requestIds.containsKey(requestId)) return json(Json.map("objectids", requestIds.get(requestId)));
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> rep : Json.objs(body.get("reports"))) {
            Map<String, String> text = new LinkedHashMap<>();
            text.put("notes", Json.str(rep, "Comments"));
            text.put("timeSpent", Json.str(rep, "CollectionTimeInMinutes"));
            text.put("habitat", Json.str(rep, "Habitat"));
            text.put("density", Json.str(rep, "density"));
            text.put("amountQty", Json.str(rep, "APPXQuantity"));
            text.put("lifeStatus", Json.str(rep, "LifeStatus"));
            text.put("hostName", Json.str(rep, "hostname"));
            text.put("hostDamage", Json.str(rep, "HostDamage"));
            text.put("txAbundance", Json.str(rep, "IncidenceString"));
            text.put("infestedarea", Json.str(rep, rep.containsKey("Infestedarea") ? "Infestedarea" : "Grossarea"));
            text.put("infestedareaunits", Json.str(rep, rep.containsKey("Infestedareaunits") ? "Infestedareaunits" : "Grossareaunits"));
            text.put("coordinateuncertaintyinmeters", Json.str(rep, "CoordinateUncertaintyInMeters"));
            Map<String, Object> m = newMapping(uid, Json.num(rep, "SubjectNumber", 0), Json.str(rep, "ObservationDate"),
                    Json.dbl(rep, "Latitude_Decimal"), Json.dbl(rep, "Longitude_Decimal"), Json.str(rep, "GeogWKT"), text,
                    Json.num(rep, "EradicationStatus", 0));
            ids.add(m.get("objectId"));
            Map<String, Object> rec = Json.copy(rep);
            rec.put("objectId", m.get("objectId"));
            rec.put("userId", uid);
            record("mappings", rec);
        }
        if (requestId != null) requestIds.put(requestId, ids);
        return json(Json.map("objectids", ids));
    }

    /** POST api.reports.example/v2/projects/<p>/sites/<s>/report: a monitoring report -> {"objectids":[...]}. */
    private Resp siteReport(Req r, long uid, long projectId, long siteId) {
        Map<String, Object> body = Json.obj(r.text());
        String requestId = Json.str(body, "requestid");
        if (requestId != null && requestIds.containsKey(requestId)) return json(Json.map("objectids", requestIds.get(requestId)));
        Map<String, Object> pj = find(projects, "projectid", projectId);
        if (pj == null || !visibleTo(pj, uid)) return error(404, "no project " + projectId);
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> rep : Json.objs(body.get("reports"))) {
            long id = newId();
            ids.add(id);
            Map<String, Object> rec = Json.copy(rep);
            rec.put("objectId", id);
            rec.put("projectId", projectId);
            rec.put("siteId", siteId);
            rec.put("userId", uid);
            record("reports", rec);
        }
        if (requestId != null) requestIds.put(requestId, ids);
        return json(Json.map("objectids", ids));
    }

    /** POST api.reports.example/v2/occurrence/<id>/image: {"images":[{"filename","base64Encoded"}]}. */
    private Resp occurrenceImages(Req r, long uid, long objectId) {
        Map<String, Object> mapping = find(mappings, "objectId", objectId);
        boolean report = false;
        for (Map<String, Object> rep : received.getOrDefault("reports", new ArrayList<>())) {
            if (Json.num(rep, "objectId", -1) == objectId) report = true;
        }
        if (mapping == null && !report) return error(404, "no occurrence " + objectId);
        List<Object> urls = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> img : Json.objs(Json.obj(r.text()).get("images"))) {
            n++;
            byte[] data = Base64.getMimeDecoder().decode(strOr(img, "base64Encoded"));
            String name = "occ-" + objectId + "-" + n + ".jpg";
            images.put(name, data);
            urls.add(IMAGES + name);
            if (mapping != null && n <= 5) mapping.put("image" + n, IMAGES + name);
            record("occurrenceImages", Json.map("objectId", objectId, "filename", Json.str(img, "filename"), "bytes", (long) data.length, "url", IMAGES + name));
        }
        return json(Json.map("status", "UPLOADED_OK", "objectid", objectId, "images", urls));
    }

    /** POST /phone/upload_revisit.cfm (multipart) -> {"status":"UPLOADED_OK","revisitid"}. */
    private Resp revisitUpload(Req r) {
        List<Blobs.Part> parts = Blobs.multipart(r.contentType, r.body);
        Map<String, String> f = Blobs.fields(parts);
        long objectId = parseLong(f.get("objectId")), uid = parseLong(f.get("reporter"));
        if (find(mappings, "objectId", objectId) == null) return error(404, "no occurrence " + objectId);
        Map<String, Object> u = userById(uid);
        if (u == null) return error(403, "unknown user " + uid);
        long id = newId();
        Map<String, Object> rv = new LinkedHashMap<>();
        rv.put("revisitId", id);
        rv.put("objectId", objectId);
        rv.put("visitType", f.getOrDefault("visitType", ""));
        rv.put("userId", uid);
        rv.put("reporter", name(u));
        rv.put("revisitDate", toMdy(f.get("revisitDate")));
        rv.put("revisitStatus", f.getOrDefault("status", ""));
        rv.put("notes", f.getOrDefault("notes", ""));
        int n = 0;
        for (Blobs.Part p : parts) {
            if (p.filename == null || ++n > 5) continue;
            String name = "rev-" + id + "-" + n + ".jpg";
            images.put(name, p.data);
            rv.put("image" + n, IMAGES + name);
        }
        revisits.add(rv);
        Map<String, Object> rec = new LinkedHashMap<>(f);
        rec.put("revisitId", id);
        rec.put("files", (long) n);
        record("revisits", rec);
        return json(Json.map("status", "UPLOADED_OK", "revisitid", id));
    }

    /** CreateSite (multipart) -> {"status":"UPLOADED_OK","siteid"}; the same uuid gets the same id. */
    private Resp createSite(Req r) {
        Map<String, String> f = Blobs.fields(Blobs.multipart(r.contentType, r.body));
        long uid = parseLong(f.get("UserID"));
        if (userById(uid) == null) return error(403, "unknown user " + uid);
        String uuid = f.getOrDefault("uuid", "");
        for (Map<String, Object> s : sites) {
            if (!uuid.isEmpty() && uuid.equals(Json.str(s, "uuid"))) return json(Json.map("status", "UPLOADED_OK", "siteid", s.get("id")));
        }
        long id = newId();
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("uuid", uuid);
        s.put("userid", uid);
        s.put("sitename", f.getOrDefault("projectname", ""));
        s.put("notes", f.getOrDefault("projectnotes", ""));
        s.put("latitude", parseDouble(f.get("projectlat")));
        s.put("longitude", parseDouble(f.get("projectlng")));
        s.put("sitegroup", "1".equals(f.get("sitegroup")));
        s.put("parentID", parseLong(f.get("parent")));
        s.put("createddate", f.getOrDefault("projectdate", ""));
        s.put("time", System.currentTimeMillis());
        s.put("polygon", f.getOrDefault("wkt", ""));
        s.put("images", new ArrayList<>());
        sites.add(s);
        Map<String, Object> rec = new LinkedHashMap<>(f);
        rec.put("siteid", id);
        record("sites", rec);
        return json(Json.map("status", "UPLOADED_OK", "siteid", id));
    }

    /** UploadSiteImages (multipart with "projectimage") -> {"status":"UPLOADED_OK","imageid"}. */
    @SuppressWarnings("unchecked")
    private Resp uploadSiteImage(Req r) {
        List<Blobs.Part> parts = Blobs.multipart(r.contentType, r.body);
        Map<String, String> f = Blobs.fields(parts);
        long siteId = parseLong(f.get("siteid"));
        Map<String, Object> site = find(sites, "id", siteId);
        if (site == null) return error(404, "no site " + siteId);
        byte[] data = null;
        for (Blobs.Part p : parts) if ("projectimage".equals(p.name)) data = p.data;
        if (data == null) return error(400, "projectimage part missing");
        String uuid = f.getOrDefault("uuid", "");
        for (Map<String, Object> img : Json.objs(site.get("images"))) {
            if (!uuid.isEmpty() && uuid.equals(Json.str(img, "uuid"))) return json(Json.map("status", "UPLOADED_OK", "imageid", img.get("id")));
        }
        long id = newId();
        String name = "site-" + siteId + "-" + id + ".jpg";
        images.put(name, data);
        Map<String, Object> img = Json.map("id", id, "uuid", uuid, "date", f.getOrDefault("imagedate", ""),
                "overlay", f.getOrDefault("imageoverlay", ""), "imagename", f.getOrDefault("imagename", ""),
                "filename", name, "imagepath", IMAGES + name);
        if (!(site.get("images") instanceof List)) site.put("images", new ArrayList<>());
        ((List<Object>) site.get("images")).add(img);
        Map<String, Object> rec = new LinkedHashMap<>(f);
        rec.put("imageid", id);
        rec.put("bytes", (long) data.length);
        record("siteImages", rec);
        return json(Json.map("status", "UPLOADED_OK", "imageid", id));
    }

    /** reviewRecord / contestReview (multipart): stored with a new id, answered UPLOADED_OK. */
    private Resp storeForm(Req r, String kind, String idKey) {
        Map<String, String> f = Blobs.fields(Blobs.multipart(r.contentType, r.body));
        long objectId = parseLong(f.get("objectid"));
        if (find(mappings, "objectId", objectId) == null) return error(404, "no occurrence " + objectId);
        long id = newId();
        Map<String, Object> rec = new LinkedHashMap<>(f);
        rec.put(idKey, id);
        record(kind, rec);
        return json(Json.map("status", "UPLOADED_OK", idKey, id));
    }

    private Resp recordDump(Req r) {
        List<Blobs.Part> parts = Blobs.multipart(r.contentType, r.body);
        Map<String, Object> rec = new LinkedHashMap<>(Blobs.fields(parts));
        for (Blobs.Part p : parts) if (p.filename != null) rec.put(p.name, p.text());
        if (!rec.containsKey("file")) return error(400, "file part missing");
        record("recordDumps", rec);
        return json(Json.map("status", "UPLOADED_OK"));
    }

    // =====================================================================================
    // Small parsers
    // =====================================================================================

    private static long parseLong(String s) {
        try { return s == null ? 0 : (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static Double parseDouble(String s) {
        try { return s == null || s.isBlank() ? null : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** Dates as the app's parsers read them (MM/dd/yyyy); unreadable input gives today's date. */
    static String toMdy(String s) {
        if (s != null) {
            String t = s.trim();
            for (String pattern : new String[]{"MM/dd/yyyy", "M/d/yyyy", "yyyy-MM-dd"}) {
                try {
                    String part = pattern.startsWith("yyyy") && t.length() >= 10 ? t.substring(0, 10) : t;
                    return LocalDate.parse(part, DateTimeFormatter.ofPattern(pattern, Locale.US)).format(MDY);
                } catch (Exception ignored) { }
            }
        }
        return LocalDate.now().format(MDY);
    }
}
