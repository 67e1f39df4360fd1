// Stand-in for the servers the library talks to (cafe API gateway with its comment endpoints, lounge API, uploads, login tokens): a small in-process HTTP server that keeps in memory what it is sent and answers from that and from seed data.
package com.naver.plug.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start it, seed it, point GlinkSdk.Config.serverUrl at getUrl(). Each area registers its endpoints
 * in its own file of this package, through one line in the constructor.
 */
public class StubServer {

    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    public final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, JsonElement> store = new HashMap<>();
    private int lastId = 1000;
    private HttpServer http;

    public StubServer() {
        // one line per area
        new CafeStub(this);
        new UploadStub(this);
        new CafeArticleStub(this);
        new CafeArticlesStub(this);
        new MootStub(this);
        new MootPostStub(this);
        new PermissionStub(this);
    }

    /** method "GET"/"POST"/..., path with "*" for any one segment, e.g. "/lounge/communities/*". */
    public void on(String method, String path, Endpoint endpoint) {
        endpoints.put(method + " " + path, endpoint);
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // --- the memory: JSON values by key ---

    public synchronized void seed(String key, Object value) {
        store.put(key, gson.toJsonTree(value));
    }

    public synchronized JsonElement get(String key) {
        return store.get(key);
    }

    public synchronized JsonObject object(String key) {
        JsonElement e = store.get(key);
        if (e == null) {
            e = new JsonObject();
            store.put(key, e);
        }
        return e.getAsJsonObject();
    }

    public synchronized JsonArray list(String key) {
        JsonElement e = store.get(key);
        if (e == null) {
            e = new JsonArray();
            store.put(key, e);
        }
        return e.getAsJsonArray();
    }

    /** A string field of a stored value, "" when it is absent or null. */
    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** The member id behind the call's login token, or null. */
    public synchronized String userOf(Call call) {
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        JsonElement user = object("tokens").get(auth.substring(7));
        return user == null ? null : user.getAsString();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        try {
            Endpoint endpoint = find(exchange.getRequestMethod(), call.segments);
            synchronized (this) {
                if (endpoint == null) {
                    call.error(404, "NOT_FOUND", "no endpoint " + exchange.getRequestURI().getPath());
                } else {
                    endpoint.handle(call);
                }
            }
        } catch (RuntimeException e) {
            call.error(500, "SERVER_ERROR", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private synchronized Endpoint find(String method, String[] segments) {
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            if (!key[0].equals(method)) {
                continue;
            }
            String[] pattern = key[1].split("/");
            if (pattern.length != segments.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(segments[i]);
            }
            if (match) {
                return e.getValue();
            }
        }
        return null;
    }

    /** One request: its path segments, query and form (or multipart) fields, and the answer. */
    public static class Call {
        public final StubServer server;
        public final HttpExchange exchange;
        public final String[] segments;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final byte[] body;

        Call(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            segments = exchange.getRequestURI().getPath().split("/");
            parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String segment(int index) {
            return segments[index];
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int defaultValue) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
        }

        public String user() {
            return server.userOf(this);
        }

        public void json(Object value) throws IOException {
            send(200, value instanceof String ? (String) value : server.gson.toJson(value));
        }

        public void error(int status, String errorCode, String errorMessage) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", errorCode);
            o.addProperty("errorMessage", errorMessage);
            send(status, o.toString());
        }

        public void send(int status, String text) throws IOException {
            send(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** Kept bytes, with the type that their first bytes tell (or application/octet-stream); 404 for none. */
        public void sendFile(byte[] bytes) throws IOException {
            if (bytes == null) {
                error(404, "NOT_FOUND", "no file");
                return;
            }
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
            send(200, type == null ? "application/octet-stream" : type, bytes);
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String data = part.substring(headerEnd + 4, part.length() - 2);
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, headerEnd).contains("filename=")) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
