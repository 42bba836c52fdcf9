/*
 * STAND-IN: the replacement for the app's backend (the real service is not available). One HTTP
 * server on the JDK's com.sun.net.httpserver that the app reaches as its HTTP proxy; it serves
 * every endpoint the app calls (see ../shared/endpoints.md) from its own data in stubs/data and
 * keeps users, sessions, follows, listen lists, labels, orders and TTS jobs in memory. https:// URLs
 * reach the same endpoints through the proxy's CONNECT tunnel and a TLS server with a certificate
 * made for the app's hosts at start; sign-in (SMS code, phone login) and file uploads are served over
 * TLS only, and refused (403) over plain HTTP.
 */
package com.cyvolio.deepvoice.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    /** One POST /tts as received, for tests. */
    public static final class TtsRequest {
        public final long userId, speakerId, segIdx;
        public final int last, status;
        public final String title, text, audioUrl, jobId;

        TtsRequest(long userId, long speakerId, long segIdx, int last, String title, String text, int status, String audioUrl, String jobId) {
            this.userId = userId;
            this.speakerId = speakerId;
            this.segIdx = segIdx;
            this.last = last;
            this.title = title;
            this.text = text;
            this.status = status;
            this.audioUrl = audioUrl;
            this.jobId = jobId;
        }
    }

    static final class Order {
        String id, channel;
        long userId, goodsId;
        int type, count;
        double amount;
        boolean paid;
    }

    static final class FileEntry {
        long id, userId;
        String name, content;
    }

    /** Everything that changes while the server runs. */
    static final class State {
        final Map<Long, Set<Long>> accountFollows = new HashMap<Long, Set<Long>>();
        final Map<Long, Map<Long, Long>> authorFollows = new HashMap<Long, Map<Long, Long>>();
        final Map<Long, LinkedHashMap<Long, Long>> bookings = new HashMap<Long, LinkedHashMap<Long, Long>>();
        final Map<Long, Set<Long>> userLabels = new HashMap<Long, Set<Long>>();
        final List<long[]> playInterest = new ArrayList<long[]>();
        /** "user|article" → the title the user typed and the share toggle, as added by link. */
        final Map<String, String[]> added = new HashMap<String, String[]>();
        final Map<Long, Set<Long>> bought = new HashMap<Long, Set<Long>>();
        final Map<String, Long> sessions = new HashMap<String, Long>();
        final Map<String, Long> wxCodes = new HashMap<String, Long>();
        final Map<String, Long> phones = new HashMap<String, Long>();
        final Map<String, String> smsCodes = new HashMap<String, String>();
        final Map<String, String> lastSms = new HashMap<String, String>();
        final Map<String, Order> orders = new LinkedHashMap<String, Order>();
        final List<FileEntry> files = new ArrayList<FileEntry>();
        final List<TtsRequest> tts = new ArrayList<TtsRequest>();
        final Map<String, String> jobs = new HashMap<String, String>();
        final Map<Long, long[]> audio = new HashMap<Long, long[]>();
        long seq = 0;
        long nextUserId = 1;

        boolean followsAccount(long userId, long accountId) {
            Set<Long> s = accountFollows.get(userId);
            return s != null && s.contains(accountId);
        }

        boolean bought(long userId, long articleId) {
            Set<Long> s = bought.get(userId);
            return s != null && s.contains(articleId);
        }

        int followersOf(long accountId) {
            int n = 0;
            for (Set<Long> s : accountFollows.values()) {
                n += s.contains(accountId) ? 1 : 0;
            }
            return n;
        }

        <V> V get(Map<Long, V> map, long key, V empty) {
            V v = map.get(key);
            if (v == null) {
                v = empty;
                map.put(key, v);
            }
            return v;
        }
    }

    static final class Req {
        String method, host, path, contentType, cookie;
        final Map<String, String> params = new HashMap<String, String>();
    }

    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String cookie;

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A bad or missing parameter, or a refused action: answered as {code, msg}. */
    static final class Bad extends Exception {
        final int code;

        Bad(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NUM_PATH = Pattern.compile("/(\\d+)(\\.\\w+)?");
    /** The app's hosts, named in its certificate. */
    private static final String HOSTS = "dns:service.api.example,dns:api.backend.example,dns:api.speechapp.example,dns:service.deepvoice.cyvolio.com";
    private static final String STORE_PASS = "stubpass";
    /** Requests (method and path under /v1) served over TLS only. */
    private static final Set<String> TLS_ONLY = new HashSet<String>(Arrays.asList("POST /sms", "GET /user/mobile", "POST /file"));

    private final StubData data = new StubData();
    private final State st = new State();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final ExecutorService pool;
    private final Set<String> failNext = new HashSet<String>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        };
        http.createContext("/", handler);
        tls = tlsContext();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(pool);
        https.createContext("/", handler);
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** A key pair and self-signed certificate for the app's hosts, made by the JDK's keytool. */
    private static SSLContext tlsContext() throws IOException {
        File dir = Files.createTempDirectory("stub-tls").toFile();
        File store = new File(dir, "stub.p12");
        char[] pass = STORE_PASS.toCharArray();
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                    "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=service.api.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(store);
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ctx;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
            dir.delete();
        }
    }

    /** The proxy's CONNECT side: the client's tunnel to an https:// URL ends at the TLS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            final Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(new Runnable() {
                public void run() {
                    try {
                        InputStream in = client.getInputStream();
                        StringBuilder head = new StringBuilder();
                        while (head.indexOf("\r\n\r\n") < 0) {
                            int c = in.read();
                            if (c < 0) {
                                throw new IOException("closed before its request");
                            }
                            head.append((char) c);
                        }
                        OutputStream out = client.getOutputStream();
                        if (!head.toString().startsWith("CONNECT ")) {
                            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                            throw new IOException("not a CONNECT");
                        }
                        Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
                        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        pool.execute(pipe(server, client));
                        pipe(client, server).run();
                    } catch (IOException e) {
                        close(client);
                    }
                }
            });
        }
    }

    /** Copies one direction of a tunnel; the end of either side closes both. */
    private static Runnable pipe(final Socket from, final Socket to) {
        return new Runnable() {
            public void run() {
                byte[] buf = new byte[8192];
                int n;
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // the other side closed
                } finally {
                    close(from, to);
                }
            }
        };
    }

    private static void close(Closeable... all) {
        for (Closeable c : all) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Starts the server on a free 127.0.0.1 port. */
    public static StubServer start() {
        try {
            final StubServer s = new StubServer();
            s.http.start();
            s.https.start();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    s.acceptTunnels();
                }
            }, "stub-tunnel");
            t.setDaemon(true);
            t.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        close(tunnel);
        pool.shutdownNow();
    }

    /**
     * Makes this server the JVM's HTTP and HTTPS proxy, with no host bypassing it, and its
     * certificate the one the JVM trusts, as a device trusts the real server's.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Test hook: marks an open (wxpay_app) order paid; a recharge credits its amount, an article is bought. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order o = st.orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        if (o.type == 2) {
            data.users.get(o.userId).balance += o.amount;
        } else {
            st.get(st.bought, o.userId, new LinkedHashSet<Long>()).add(o.goodsId);
        }
        return true;
    }

    /** Test hook: the SMS code last issued for this phone number (null if none was sent). */
    public synchronized String lastSmsCode(String phone) {
        return st.lastSms.get(phone);
    }

    /** Test hook: the next request for this path (e.g. "/v1/label/list") fails with HTTP 500, as a failing server would. */
    public synchronized void failNext(String path) {
        failNext.add(path);
    }

    /** Test hook: the TTS requests received so far, in order. */
    public synchronized List<TtsRequest> ttsRequests() {
        return new ArrayList<TtsRequest>(st.tts);
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req();
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod().toUpperCase();
            r.host = uri.getHost();
            if (r.host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                r.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            r.path = uri.getPath() == null ? "/" : uri.getPath();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (uri.getRawQuery() != null) {
                parseForm(uri.getRawQuery(), r.params);
            }
            byte[] body = readAll(ex);
            if (body.length > 0) {
                if (r.contentType != null && r.contentType.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(body, r.contentType, r.params);
                } else {
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
                }
            }
            Resp resp;
            synchronized (this) {
                if (failNext.remove(r.path)) {
                    throw new IllegalStateException("failed as the test asked");
                }
                if (!(ex instanceof HttpsExchange) && r.path.startsWith("/v1/") && TLS_ONLY.contains(r.method + " " + r.path.substring(3))) {
                    resp = text("text/plain", "https only");
                    resp.status = 403;
                } else {
                    resp = route(r);
                }
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            if (resp.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", resp.cookie);
            }
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            ex.getResponseBody().write(resp.body);
        } catch (Throwable t) {
            System.out.println("[stub server] " + ex.getRequestURI() + ": " + t);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Urlencoded pairs (a leading "&" is fine); the raw text holds one char per byte, decoded as UTF-8. */
    static void parseForm(String raw, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Lenient percent-decoding: a stray "%" stays as it is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** multipart/form-data: fields by name; the file part as "file.name" and "file.content". */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        Matcher b = Pattern.compile("boundary=\"?([^\";\\r\\n]+)").matcher(contentType);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1).trim()))) {
            if (part.startsWith("--")) {
                break;
            }
            part = part.replaceFirst("^\r\n", "");
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String headers = part.substring(0, h);
            String content = part.substring(h + 4).replaceFirst("\r\n$", "");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                into.put("file.name", decode(file.group(1)));
                into.put("file.content", new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name.find()) {
                into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Resp json(JsonElement body) {
        return new Resp("application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return json(o);
    }

    private static Resp ok(Object value) {
        return ok(GSON.toJsonTree(value));
    }

    private static Resp code(int code, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", GSON.toJsonTree(value));
        return json(o);
    }

    private static Resp text(String type, String text) {
        return new Resp(type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp notFound() {
        Resp r = text("text/plain", "not found");
        r.status = 404;
        return r;
    }

    // ---- parameters ----

    private static String str(Req r, String k) throws Bad {
        String v = r.params.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new Bad(1, "missing parameter " + k);
        }
        return v.trim();
    }

    private static long lng(Req r, String k) throws Bad {
        try {
            return Long.parseLong(str(r, k));
        } catch (NumberFormatException e) {
            throw new Bad(1, "bad parameter " + k);
        }
    }

    private static double dbl(Req r, String k) throws Bad {
        try {
            return Double.parseDouble(str(r, k));
        } catch (NumberFormatException e) {
            throw new Bad(1, "bad parameter " + k);
        }
    }

    private static int page(Req r) throws Bad {
        long p = lng(r, "page");
        if (p < 1) {
            throw new Bad(1, "bad parameter page");
        }
        return (int) p;
    }

    private static int pageSize(Req r) throws Bad {
        long s = lng(r, "page_size");
        if (s < 1 || s > 200) {
            throw new Bad(1, "bad parameter page_size");
        }
        return (int) s;
    }

    /** One 1-based page of a list; empty past the end. */
    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private StubData.User user(Req r, String k) throws Bad {
        StubData.User u = data.users.get(lng(r, k));
        if (u == null) {
            throw new Bad(1, "unknown user");
        }
        return u;
    }

    private StubData.Article article(Req r, String k) throws Bad {
        StubData.Article a = data.articles.get(lng(r, k));
        if (a == null) {
            throw new Bad(1, "unknown article");
        }
        return a;
    }

    private StubData.Account account(Req r, String k) throws Bad {
        StubData.Account a = data.accounts.get(lng(r, k));
        if (a == null) {
            throw new Bad(1, "unknown account");
        }
        return a;
    }

    private StubData.Label label(long id) throws Bad {
        StubData.Label l = data.labels.get(id);
        if (l == null) {
            throw new Bad(1, "unknown label " + id);
        }
        return l;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---- routing ----

    private Resp route(Req r) {
        try {
            if (r.path.startsWith("/v1/")) {
                String p = r.path.substring(3);
                Resp x = api(r.method + " " + p, p, r);
                return x != null ? x : notFound();
            }
            return ownPage(r);
        } catch (Bad b) {
            JsonObject o = new JsonObject();
            o.addProperty("code", b.code);
            o.addProperty("msg", b.getMessage());
            if (r.path.endsWith("/sms")) {
                o.addProperty("ok", false);
                o.addProperty("errcode", String.valueOf(b.code));
            }
            return json(o);
        }
    }

    /** The server's own pages, texts, images and audio (not under /v1). */
    private Resp ownPage(Req r) throws Bad {
        if (!"GET".equals(r.method)) {
            return notFound();
        }
        if (r.path.startsWith("/img/")) {
            return new Resp("image/png", StubMedia.png(r.path));
        }
        Matcher m = NUM_PATH.matcher(r.path.substring(Math.max(0, r.path.lastIndexOf('/'))));
        long id = m.matches() ? Long.parseLong(m.group(1)) : -1;
        if (r.path.startsWith("/audio/") && st.audio.containsKey(id)) {
            long[] a = st.audio.get(id);
            return new Resp("audio/wav", StubMedia.wav((int) a[0], a[1]));
        }
        if (r.path.startsWith("/s/") && data.articles.containsKey(id)) {
            StubData.Article a = data.articles.get(id);
            return text("text/html", StubMedia.articlePage(a, data.accounts.get(a.accountId)));
        }
        if (r.path.startsWith("/profile/") && data.accounts.containsKey(id)) {
            return text("text/html", StubMedia.accountPage(data.accounts.get(id), data.articlesOf(id)));
        }
        if (r.path.equals("/weixin")) {
            int type = (int) lng(r, "type");
            String query = r.params.containsKey("query") ? r.params.get("query") : "";
            int page = r.params.containsKey("page") ? page(r) : 1;
            List<Object> found = new ArrayList<Object>();
            if (type == 1) {
                for (StubData.Account c : data.accounts.values()) {
                    if (StubMedia.matches(query, c.name, c.weixin, c.description)) {
                        found.add(c);
                    }
                }
            } else if (type == 2) {
                for (StubData.Article a : data.sortedArticles(new ArrayList<StubData.Article>(data.articles.values()))) {
                    StubData.Account c = data.accounts.get(a.accountId);
                    if (StubMedia.matches(query, a.title, a.description, c.name, c.weixin)) {
                        found.add(a);
                    }
                }
            } else {
                throw new Bad(1, "bad parameter type");
            }
            return text("text/html", StubMedia.searchPage(data, type, query, page, found));
        }
        return notFound();
    }

    /** The API under /v1 on any of the app's hosts; null = unknown. */
    private Resp api(String key, String path, Req r) throws Bad {
        if (key.startsWith("GET /article/text/")) {
            Matcher m = NUM_PATH.matcher(path.substring("/article/text".length()));
            StubData.Article a = m.matches() ? data.articles.get(Long.parseLong(m.group(1))) : null;
            return a == null ? null : text("text/plain", a.text);
        }
        if (key.startsWith("GET /file/")) {
            Matcher m = NUM_PATH.matcher(path.substring("/file".length()));
            for (FileEntry f : st.files) {
                if (m.matches() && f.id == Long.parseLong(m.group(1))) {
                    return text("text/plain", f.content);
                }
            }
            return null;
        }
        switch (key) {
            // ---- users and sessions ----
            case "GET /code/user": {
                String code = str(r, "code");
                Long id = st.wxCodes.get(code);
                StubData.User u = id != null ? data.users.get(id) : newUser(null, "微信用户");
                u.weChatId = "wxid_" + StubData.md5(code).substring(0, 12);
                st.wxCodes.put(code, u.id);
                return session(u);
            }
            case "POST /sms": {
                String phone = str(r, "phone_number");
                if (!phone.matches("\\d{6,15}")) {
                    throw new Bad(1, "bad phone number");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                st.smsCodes.put(phone, code);
                st.lastSms.put(phone, code);
                // The code is never sent to a phone: it is printed to standard output and kept in
                // lastSms, where the test hook lastSmsCode reads it, whereas a real SMS sign-in
                // service delivers it by text message.
                System.out.println("[stub sms] to " + phone + ": your sign-in code is " + code);
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("ok", true);
                o.addProperty("errcode", "0");
                o.addProperty("sendresult", "sent");
                return json(o);
            }
            case "GET /user/mobile": {
                String phone = str(r, "phone_number");
                String code = str(r, "valid_code");
                if (!code.equals(st.smsCodes.get(phone))) {
                    throw new Bad(2, "wrong or expired code");
                }
                st.smsCodes.remove(phone);
                Long id = st.phones.get(phone);
                StubData.User u = id != null ? data.users.get(id) : newUser(phone, "用户" + phone.substring(phone.length() - 4));
                st.phones.put(phone, u.id);
                return session(u);
            }
            case "GET /user/login/off": {
                Matcher m = Pattern.compile("(?:^|;)\\s*session=([^;\\s]+)").matcher(r.cookie == null ? "" : r.cookie);
                if (!m.find()) {
                    throw new Bad(1, "no session");
                }
                Long id = st.sessions.get(m.group(1));
                if (id == null) {
                    throw new Bad(2, "unknown session");
                }
                return ok(data.userJson(data.users.get(id)));
            }
            case "GET /user":
                return ok(data.userJson(user(r, "user_id")));

            // ---- articles and the listen list ----
            case "GET /selected":
                return ok(data.selJson(article(r, "id"), st, -1));
            case "GET /home/list": {
                long uid = lng(r, "user_id");
                int page = page(r);
                List<StubData.Article> all = data.sortedArticles(new ArrayList<StubData.Article>(data.articles.values()));
                JsonObject o = new JsonObject();
                o.add("books_list", data.sels(slice(all, page, pageSize(r)), st, uid));
                o.add("news_list", data.sels(page == 1 ? news() : new ArrayList<StubData.Article>(), st, uid));
                o.add("object_list", new JsonArray());
                o.add("special_column_list", new JsonArray());
                return ok(o);
            }
            case "GET /news/list":
                return ok(data.sels(slice(news(), page(r), pageSize(r)), st, -1));
            case "GET /follow/selected/list": {
                long uid = lng(r, "user_id");
                Set<Long> accs = st.get(st.accountFollows, uid, new LinkedHashSet<Long>());
                Map<Long, Long> authors = st.get(st.authorFollows, uid, new LinkedHashMap<Long, Long>());
                List<StubData.Article> list = new ArrayList<StubData.Article>();
                for (StubData.Article a : data.articles.values()) {
                    if (accs.contains(a.accountId) || authors.containsKey(a.authorId)) {
                        list.add(a);
                    }
                }
                return ok(data.sels(slice(data.sortedArticles(list), page(r), pageSize(r)), st, uid));
            }
            case "GET /selected/list/id": {
                long uid = lng(r, "user_id");
                List<StubData.Article> list = new ArrayList<StubData.Article>();
                for (Long id : st.get(st.bookings, uid, new LinkedHashMap<Long, Long>()).keySet()) {
                    list.add(0, data.articles.get(id));
                }
                JsonArray arr = data.sels(slice(list, page(r), pageSize(r)), st, uid);
                for (JsonElement e : arr) {
                    String[] typed = st.added.get(uid + "|" + e.getAsJsonObject().get("id").getAsLong());
                    if (typed != null) {
                        e.getAsJsonObject().addProperty("title", typed[0]);
                        e.getAsJsonObject().addProperty("type", Integer.parseInt(typed[1]));
                    }
                }
                return ok(arr);
            }
            case "POST /booking": {
                StubData.User u = user(r, "user_id");
                StubData.Article a = article(r, "selected_id");
                LinkedHashMap<Long, Long> b = st.get(st.bookings, u.id, new LinkedHashMap<Long, Long>());
                if (b.containsKey(a.id)) {
                    return code(2, b.get(a.id));
                }
                b.put(a.id, ++st.seq);
                return ok(st.seq);
            }
            case "DELETE /booking/user": {
                StubData.User u = user(r, "user_id");
                long id = lng(r, "selected_id");
                if (st.get(st.bookings, u.id, new LinkedHashMap<Long, Long>()).remove(id) == null) {
                    throw new Bad(1, "not in the listen list");
                }
                return ok(JsonNull.INSTANCE);
            }
            case "POST /admin/selected/url": {
                long uid = lng(r, "u_id");
                String url = str(r, "url");
                String type = String.valueOf(lng(r, "type"));
                StubData.Article a = data.articleAt(url);
                if (a == null) {
                    throw new Bad(3, "page not readable: " + url);
                }
                String name = r.params.containsKey("file_name") && !r.params.get("file_name").trim().isEmpty() ? r.params.get("file_name").trim() : a.title;
                boolean again = st.added.put(uid + "|" + a.id, new String[]{name, type}) != null;
                if (data.users.containsKey(uid)) {
                    LinkedHashMap<Long, Long> b = st.get(st.bookings, uid, new LinkedHashMap<Long, Long>());
                    if (!b.containsKey(a.id)) {
                        b.put(a.id, ++st.seq);
                    }
                }
                return code(again ? 2 : 0, String.valueOf(a.id));
            }
            case "GET /url-title": {
                String url = str(r, "url");
                StubData.Article a = data.articleAt(url);
                StubData.Account c = data.accountAt(url);
                if (a == null && c == null) {
                    throw new Bad(1, "page not readable: " + url);
                }
                return ok(a != null ? a.title : c.name);
            }
            case "POST /resource/url": {
                lng(r, "user_id");
                String url = str(r, "url");
                StubData.Article a = data.articleAt(url);
                if (a == null) {
                    throw new Bad(1, "page not readable: " + url);
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(a.id));
                o.addProperty("title", a.title);
                o.addProperty("content", a.text);
                o.addProperty("hash", a.hash);
                return ok(o);
            }

            // ---- official accounts ----
            case "GET /weixin/subscription":
                return ok(data.subJson(account(r, "id"), st, lng(r, "user_id"), true));
            case "GET /weixin/subscription/selected": {
                long uid = lng(r, "user_id");
                return ok(data.subJson(data.accounts.get(article(r, "selected_id").accountId), st, uid, false));
            }
            case "GET /weixin/subscription/update":
                account(r, "wxs_id");
                return ok(1);
            case "GET /weixin/subscription/recommend": {
                long uid = lng(r, "user_id");
                List<StubData.Account> list = new ArrayList<StubData.Account>(data.accounts.values());
                Collections.sort(list, new Comparator<StubData.Account>() {
                    public int compare(StubData.Account a, StubData.Account b) {
                        return b.followersBase + st.followersOf(b.id) - a.followersBase - st.followersOf(a.id);
                    }
                });
                return ok(subs(slice(list, page(r), pageSize(r)), uid, false));
            }
            case "GET /weixin/subscription/follow/list":
            case "GET /weixin/subscription/update/list": {
                long uid = lng(r, "user_id");
                List<StubData.Account> list = new ArrayList<StubData.Account>();
                for (Long id : st.get(st.accountFollows, uid, new LinkedHashSet<Long>())) {
                    list.add(0, data.accounts.get(id));
                }
                boolean updates = key.endsWith("/update/list");
                if (updates) {
                    Collections.sort(list, new Comparator<StubData.Account>() {
                        public int compare(StubData.Account a, StubData.Account b) {
                            return data.updateTime(b).compareTo(data.updateTime(a));
                        }
                    });
                }
                return ok(subs(slice(list, page(r), pageSize(r)), uid, updates));
            }
            case "GET /weixin/subscription/article/list": {
                StubData.Account c = account(r, "wxs_id");
                JsonArray arr = new JsonArray();
                for (StubData.Article a : slice(data.articlesOf(c.id), page(r), pageSize(r))) {
                    arr.add(data.wxArtJson(a, st, -1, true));
                }
                return ok(arr);
            }
            case "PUT /weixin/detail/follow":
            case "PUT /weixin/unfollow": {
                StubData.User u = user(r, "user_id");
                StubData.Account c = account(r, "wxs_id");
                Set<Long> s = st.get(st.accountFollows, u.id, new LinkedHashSet<Long>());
                if (key.endsWith("/follow")) {
                    s.add(c.id);
                } else {
                    s.remove(c.id);
                }
                return ok(JsonNull.INSTANCE);
            }

            // ---- search pages and their parsing ----
            case "GET /weixin/subscription/sogou":
                return ok(StubData.SEARCH + "?type=1&query=%s");
            case "GET /weixin/subscription/article/sogou":
                return ok(StubData.SEARCH + "?type=2&query=%s");
            case "POST /weixin/subscription/parse_html": {
                long uid = lng(r, "user_id");
                String html = str(r, "html_content");
                JsonArray forms = StubMedia.parseAccounts(html);
                for (JsonElement e : forms) {
                    StubData.Account c = data.accounts.get(e.getAsJsonObject().get("id").getAsLong());
                    if (c != null) {
                        JsonObject known = data.subJson(c, st, uid, false);
                        for (String k : new String[]{"create_time", "update_time", "first_article_id", "followers", "followed"}) {
                            e.getAsJsonObject().add(k, known.get(k));
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("has_next_page", StubMedia.hasNext(html) ? 1 : 0);
                o.add("weixin_subscription_forms", forms);
                return ok(o);
            }
            case "POST /weixin/article/parse_html": {
                String html = str(r, "html_content");
                JsonObject o = new JsonObject();
                o.addProperty("has_next_page", StubMedia.hasNext(html) ? 1 : 0);
                o.add("weixin_article_forms", StubMedia.parseArticles(html));
                return ok(o);
            }
            case "POST /weixin/subscription/detail/parse_html": {
                long uid = lng(r, "user_id");
                long followType = lng(r, "follow_type");
                long id = StubMedia.parseProfileId(str(r, "html_content"));
                StubData.Account c = data.accounts.get(id);
                if (c == null) {
                    throw new Bad(1, "not an account page");
                }
                if (followType == 1) {
                    if (!data.users.containsKey(uid)) {
                        throw new Bad(1, "unknown user");
                    }
                    st.get(st.accountFollows, uid, new LinkedHashSet<Long>()).add(c.id);
                }
                JsonObject o = new JsonObject();
                o.addProperty("subscriptionId", c.id);
                o.add("weixinArticleFormList", StubMedia.parseArticles(r.params.get("html_content")));
                return ok(o);
            }
            case "GET /search/hot/list":
                return ok(slice(data.hotWords, page(r), pageSize(r)));

            // ---- labels ----
            case "GET /label/list": {
                String type = str(r, "type");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (StubData.Label l : data.labels.values()) {
                    if (l.type.equals(type)) {
                        list.add(data.labelJson(l));
                    }
                }
                return ok(slice(list, page(r), pageSize(r)));
            }
            case "GET /user/label/added":
            case "GET /user/label/unadded": {
                Set<Long> mine = st.get(st.userLabels, lng(r, "user_id"), new LinkedHashSet<Long>());
                boolean added = key.endsWith("/added");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (StubData.Label l : data.labels.values()) {
                    if ("find".equals(l.type) && mine.contains(l.id) == added) {
                        list.add(data.labelJson(l));
                    }
                }
                return ok(slice(list, page(r), pageSize(r)));
            }
            case "POST /user/label/ids": {
                StubData.User u = user(r, "user_id");
                List<Long> ids = new ArrayList<Long>();
                for (String s : str(r, "label_ids").split(",")) {
                    try {
                        ids.add(label(Long.parseLong(s.trim())).id);
                    } catch (NumberFormatException e) {
                        throw new Bad(1, "bad parameter label_ids");
                    }
                }
                int n = 0;
                for (Long id : ids) {
                    n += st.get(st.userLabels, u.id, new LinkedHashSet<Long>()).add(id) ? 1 : 0;
                }
                return ok(n);
            }
            case "DELETE /user/label": {
                StubData.User u = user(r, "user_id");
                if (!st.get(st.userLabels, u.id, new LinkedHashSet<Long>()).remove(lng(r, "label_id"))) {
                    throw new Bad(1, "label not added");
                }
                return ok(JsonNull.INSTANCE);
            }
            case "POST /user/label": {
                StubData.User u = user(r, "user_id");
                st.playInterest.add(new long[]{u.id, article(r, "selected_id").id});
                return ok(JsonNull.INSTANCE);
            }
            case "GET /label/selected/list": {
                long uid = lng(r, "user_id");
                StubData.Label l = label(lng(r, "label_id"));
                List<StubData.Article> list = new ArrayList<StubData.Article>();
                for (StubData.Article a : data.articles.values()) {
                    if (a.labels.contains(l.id)) {
                        list.add(a);
                    }
                }
                return ok(data.sels(slice(data.sortedArticles(list), page(r), pageSize(r)), st, uid));
            }

            // ---- following authors ----
            case "POST /follow":
            case "POST /follow/delete":
            case "GET /follow/status": {
                StubData.User u = user(r, "user_id");
                StubData.User other = user(r, "related_user_id");
                Map<Long, Long> f = st.get(st.authorFollows, u.id, new LinkedHashMap<Long, Long>());
                if (key.equals("GET /follow/status")) {
                    return f.containsKey(other.id) ? ok(true) : code(1, false);
                }
                if (key.equals("POST /follow/delete")) {
                    if (f.remove(other.id) == null) {
                        throw new Bad(1, "not followed");
                    }
                    return ok(JsonNull.INSTANCE);
                }
                if (u.id == other.id) {
                    throw new Bad(1, "cannot follow oneself");
                }
                if (!f.containsKey(other.id)) {
                    f.put(other.id, ++st.seq);
                }
                return ok(f.get(other.id));
            }

            // ---- speech ----
            case "GET /speak/list":
                return ok(slice(data.speakers, page(r), pageSize(r)));
            case "POST /tts": {
                long uid = lng(r, "u_id");
                long spk = lng(r, "spk_id");
                if (!speakerExists(spk)) {
                    throw new Bad(1, "unknown speaker");
                }
                String txt = str(r, "txt");
                long segIdx = lng(r, "seg_idx");
                int last = r.params.containsKey("last") ? (int) lng(r, "last") : 0;
                long audioId = ++st.seq;
                st.audio.put(audioId, new long[]{txt.length(), spk});
                String url = StubData.AUDIO + audioId + ".mp3";
                JsonObject o = new JsonObject();
                String job = null;
                if (st.tts.size() % 2 == 0) {
                    o.addProperty("status", 1);
                    o.addProperty("url", url);
                } else {
                    job = "job" + audioId;
                    st.jobs.put(job, url);
                    o.addProperty("status", 0);
                    o.addProperty("id", job);
                }
                st.tts.add(new TtsRequest(uid, spk, segIdx, last, r.params.get("title"), txt, job == null ? 1 : 0, url, job));
                return ok(o);
            }
            case "GET /txt-mp3": {
                String url = st.jobs.get(str(r, "id"));
                if (url == null) {
                    throw new Bad(1, "unknown job");
                }
                return ok(url);
            }

            // ---- money ----
            case "GET /apple/goods/list": {
                long op = lng(r, "op_type");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject g : data.goods) {
                    if (g.get("op_type").getAsLong() == op) {
                        list.add(g);
                    }
                }
                return ok(slice(list, page(r), pageSize(r)));
            }
            case "POST /order": {
                Order o = new Order();
                o.userId = user(r, "u_id").id;
                o.type = (int) lng(r, "type");
                o.goodsId = lng(r, "goods_id");
                o.amount = dbl(r, "amount");
                o.count = (int) lng(r, "count");
                o.channel = str(r, "channel");
                if (o.amount < 0 || o.count < 1) {
                    throw new Bad(1, "bad amount or count");
                }
                if (!o.channel.equals("balance") && !o.channel.equals("wxpay_app")) {
                    throw new Bad(1, "unknown channel");
                }
                if (o.type == 2 ? !goodsExists(o.goodsId) : !data.articles.containsKey(o.goodsId)) {
                    throw new Bad(1, "unknown goods");
                }
                JsonObject d = new JsonObject();
                if (o.channel.equals("balance")) {
                    // paid at once from the balance at the server's price, or refused with no order id
                    StubData.User u = data.users.get(o.userId);
                    o.amount = o.type == 2 ? o.amount : data.articles.get(o.goodsId).price * o.count;
                    if (u.balance < o.amount) {
                        d.addProperty("order_id", "");
                        JsonObject refused = new JsonObject();
                        refused.addProperty("code", 1);
                        refused.addProperty("msg", "balance too low");
                        refused.add("data", d);
                        return json(refused);
                    }
                    u.balance -= o.amount;
                    if (o.type != 2) {
                        st.get(st.bought, u.id, new LinkedHashSet<Long>()).add(o.goodsId);
                    }
                    o.paid = true;
                }
                o.id = "ORD" + (++st.seq);
                st.orders.put(o.id, o);
                d.addProperty("appid", "wx_stub_app");
                d.addProperty("partnerid", "stub_partner");
                d.addProperty("prepayid", "prepay_" + o.id);
                d.addProperty("package", "Sign=WXPay");
                d.addProperty("noncestr", token().substring(0, 16));
                d.addProperty("timestamp", String.valueOf(new Date().getTime() / 1000));
                // This sign is only an uppercase MD5 of the order id and the nonce, with no
                // merchant key. In WeChat Pay's APP payment parameters, the sign covers all the
                // other fields together with the merchant's key, so a real payment client would
                // not accept these fields.
                d.addProperty("sign", StubData.md5(o.id + d.get("noncestr").getAsString()).toUpperCase());
                d.addProperty("order_id", o.id);
                return ok(d);
            }

            // ---- files ----
            case "POST /file": {
                FileEntry f = new FileEntry();
                f.userId = lng(r, "user_id");
                f.name = r.params.containsKey("file_name") ? str(r, "file_name") : str(r, "file.name");
                f.content = r.params.containsKey("file.content") ? r.params.get("file.content") : "";
                f.id = ++st.seq;
                st.files.add(f);
                return ok(String.valueOf(f.id));
            }
            case "GET /file": {
                long uid = lng(r, "user_id");
                long size = pageSize(r);
                long skip = size * (lng(r, "page_num") - 1); // page_num: 1-based page, newest first
                JsonArray arr = new JsonArray();
                for (int i = st.files.size() - 1; i >= 0 && arr.size() < size; i--) {
                    FileEntry f = st.files.get(i);
                    if (f.userId == uid && skip-- <= 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("path", StubData.FILE + f.id + ".txt");
                        o.addProperty("name", f.name);
                        String first = f.content.split("\n", 2)[0];
                        o.addProperty("description", first.length() > 40 ? first.substring(0, 40) : first);
                        o.addProperty("fileMd5", StubData.md5(f.content));
                        arr.add(o);
                    }
                }
                return ok(arr);
            }
            default:
                return null;
        }
    }

    private List<StubData.Article> news() {
        List<StubData.Article> list = new ArrayList<StubData.Article>();
        for (StubData.Article a : data.articles.values()) {
            if (a.news) {
                list.add(a);
            }
        }
        return data.sortedArticles(list);
    }

    private JsonArray subs(List<StubData.Account> list, long uid, boolean withArticle) {
        JsonArray arr = new JsonArray();
        for (StubData.Account c : list) {
            arr.add(data.subJson(c, st, uid, withArticle));
        }
        return arr;
    }

    private boolean speakerExists(long id) {
        for (JsonObject s : data.speakers) {
            if (s.get("id").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private boolean goodsExists(long id) {
        for (JsonObject g : data.goods) {
            if (g.get("id").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private StubData.User newUser(String mobile, String nickPrefix) {
        StubData.User u = new StubData.User();
        u.id = st.nextUserId++;
        u.mobile = mobile;
        u.nickName = mobile == null ? nickPrefix + u.id : nickPrefix;
        u.sex = 0;
        u.headImg = StubData.IMG + "user/" + u.id + ".png";
        u.createTime = now();
        data.users.put(u.id, u);
        return u;
    }

    /** A login reply: the user, and a new session in Set-Cookie. */
    private Resp session(StubData.User u) {
        String t = token();
        st.sessions.put(t, u.id);
        Resp resp = ok(data.userJson(u));
        resp.cookie = "session=" + t + "; Path=/";
        return resp;
    }
}
