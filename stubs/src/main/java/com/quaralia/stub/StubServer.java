// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, bound to 127.0.0.1. Serves the IEmpApi, IFrameApi, WeatherApi,
 * ISignInApi and DeviceInfoApi endpoints at the root, MobileshieldApi under /mobileshield/,
 * the H5 pages and files of stubs/data/www under /www/ and uploaded files under /attach/, with
 * Content-Length and single-range (Range: bytes=a-b) support. It is also the OAuth server of the
 * stand-in sso plugin (token endpoint at oauth-rest-url + oauth-rest-path, plain form fields) and
 * answers the stand-in contact plugin's "getuserinfo" for the Bearer token's user (401 without a
 * live token), and the contact and message plugins' "contact/<method>" and "message/<method>"
 * (ContactBackend, MessageBackend). Requests are form posts whose field
 * "params" holds JSON text. State starts from stubs/data/state.json (data folder: system property
 * "stub.data", else ./stubs/data, else ./data) and lives in memory.
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final File wwwDir;
    private final String baseUrl;
    private final StubBackend backend;
    private final CertServerBackend certServer;

    private StubServer(int port) throws IOException {
        File dataDir = dataDir();
        wwwDir = new File(dataDir, "www").getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JsonObject state;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "state.json")), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        backend = new StubBackend(state, baseUrl);
        certServer = new CertServerBackend(state);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh copy of the data file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** The SMS code last sent to the mobile number and not used yet, or null: what the user reads on the phone. */
    public String smsCode(String mobile) {
        return backend.smsCode(mobile);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend running at " + server.baseUrl());
    }

    private static File dataDir() {
        String configured = System.getProperty("stub.data");
        if (configured != null) {
            return new File(configured);
        }
        File inRepo = new File("stubs/data");
        return inRepo.isDirectory() ? inRepo : new File("data");
    }

    private void route(HttpExchange exchange) throws IOException {
        // The decoded path; trailing blanks are dropped ("common/validatecode " arrives either way).
        String path = exchange.getRequestURI().getPath().replaceAll("\\s+$", "");
        path = path.startsWith("/") ? path.substring(1) : path;
        if (path.startsWith("www/")) {
            File file = new File(wwwDir, path.substring(4)).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(wwwDir.getPath() + File.separator)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            serveFile(exchange, readAll(new FileInputStream(file)), contentType(file.getName()), null);
            return;
        }
        if (path.startsWith("attach/")) {
            String guid = path.substring(7);
            byte[] data = backend.uploadBytes(guid);
            if (data == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = backend.uploadName(guid);
            serveFile(exchange, data, contentType(name), name);
            return;
        }

        byte[] body = readAll(exchange.getRequestBody());
        if (path.equals(backend.oauthPath())) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", backend.oauthToken(form).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("mkey/")) {
            JsonObject answer = certServer.call(path.substring(5), new String(body, StandardCharsets.UTF_8));
            send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("getuserinfo")) {
            JsonObject user = backend.userInfo(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                send(exchange, 401, "text/plain; charset=utf-8", "invalid token".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", user.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.equals("getbztToken")) {
            // The BZT token hand-off that modules marked isbzt=1 open: the page goes on to the uri it is given.
            String uri = formField(String.valueOf(exchange.getRequestURI().getRawQuery()), "uri");
            exchange.getResponseHeaders().set("Location", uri == null ? baseUrl : uri);
            send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        if (!path.startsWith("mobileshield/") && !backend.liveToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain; charset=utf-8", "invalid token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject params = new JsonObject();
        Multipart upload = null;
        JsonObject reply;
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            upload = Multipart.parse(type, body);
        }
        String text = upload == null ? formField(new String(body, StandardCharsets.UTF_8), "params") : null;
        JsonElement parsed = null;
        try {
            parsed = text == null || text.trim().isEmpty() ? params : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            // left null: not JSON
        }
        if (parsed == null || !parsed.isJsonObject()) {
            reply = StubBackend.fail("参数错误");
        } else {
            reply = backend.call(path, parsed.getAsJsonObject(), upload, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (reply == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whole file (200) or one byte range (206), with Content-Length equal to the bytes sent. */
    private void serveFile(HttpExchange exchange, byte[] data, String contentType, String downloadName) throws IOException {
        int length = data.length;
        int start = 0;
        int end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (downloadName != null) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + downloadName + "\"");
        }
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, length - Integer.parseInt(spec.substring(1)));
                } else {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(Integer.parseInt(spec.substring(dash + 1)), length - 1);
                    }
                }
                status = 206;
            } catch (RuntimeException e) {
                start = 0;
                end = length - 1;
            }
            if (status == 206 && (start >= length || start > end)) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (status == 206) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
        }
        int count = Math.max(0, end - start + 1);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data, start, count);
            out.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
