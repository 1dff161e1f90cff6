/*
 * Stand-in for the school's REST server, which is not to be had here. A small HTTP server on the
 * JDK's com.sun.net.httpserver and Gson: it keeps its data in memory, loaded at start from
 * school.json beside this folder, and each *Api class does the work its endpoints imply on that data.
 * Started in-process by the tests and by the start example; `main` runs it alone.
 */
package com.renrira.ssms.stubserver;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    public static final int DEFAULT_PORT = 8642;
    public static final Gson GSON = new Gson();

    /** The whole data set, loaded from school.json and changed by the endpoints. */
    public final JsonObject db;
    /** Day the server started: seeded dates that are relative count from it. */
    public final LocalDate today = LocalDate.now();
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();

    public interface Handler {
        JsonElement handle(Request request) throws ApiException;
    }

    /** A refusal: answered as {"status": false, "message": ...} with the given HTTP status. */
    public static class ApiException extends Exception {
        final int httpStatus;

        public ApiException(int httpStatus, String message) {
            super(message);
            this.httpStatus = httpStatus;
        }
    }

    public static final class Part {
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    private static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    public final class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<Part>> files = new LinkedHashMap<>();
        public JsonElement body;
        public JsonObject user;
        private HttpExchange exchange;

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonObject requireUser() throws ApiException {
            if (user == null) throw new ApiException(401, "Invalid token");
            return user;
        }
    }

    private StubServer(int port, String dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        registerAll();
    }

    private void registerAll() {
        LoginApi.register(this);
        ProfileApi.register(this);
        LeaveApi.register(this);
        HomeApi.register(this);
        CommunicationApi.register(this);
        FeeApi.register(this);
        ContactApi.register(this);
        ResultApi.register(this);
        AccountsApi.register(this);
        HomeworkApi.register(this);
        DownloadApi.register(this);
    }

    /** Port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, System.getProperty("stubserver.data", "stubs/server/school.json"));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    /** Keeps a file and gives the path it is served back under. */
    public synchronized String storeFile(byte[] bytes, String name, String contentType) {
        String path = "media/" + (files.size() + 1) + "/" + name;
        files.put(path, new StoredFile(bytes, contentType));
        return path;
    }

    public synchronized byte[] storedFile(String path) {
        StoredFile file = files.get(trim(path));
        return file == null ? null : file.bytes;
    }

    /** The db.users entry whose token is given, or null. */
    public synchronized JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonElement element : db.getAsJsonArray("users")) {
            JsonElement userToken = element.getAsJsonObject().get("token");
            if (userToken != null && !userToken.isJsonNull() && token.equals(userToken.getAsString()))
                return element.getAsJsonObject();
        }
        return null;
    }

    /** The array under the given db key, created empty when missing. */
    public synchronized JsonArray table(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    /** The rows from the request's "offset" on, at most "limit" of them. */
    public static List<JsonObject> page(Request request, List<JsonObject> rows) {
        int offset = Math.min(Integer.parseInt(request.param("offset")), rows.size());
        return rows.subList(offset, Math.min(rows.size(), offset + Integer.parseInt(request.param("limit"))));
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = trim(exchange.getRequestURI().getPath());
            StoredFile file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, file.contentType, file.bytes);
                return;
            }
            Handler handler = routes.get(path);
            JsonObject envelope = new JsonObject();
            int status = 200;
            if (handler == null) {
                status = 404;
                envelope.addProperty("status", false);
                envelope.addProperty("message", "Not found: " + path);
            } else {
                try {
                    JsonElement data;
                    synchronized (this) {
                        data = handler.handle(parse(exchange, path));
                    }
                    envelope.addProperty("status", true);
                    envelope.addProperty("message", "Success");
                    envelope.add("data", data);
                } catch (ApiException e) {
                    status = e.httpStatus;
                    envelope.addProperty("status", false);
                    envelope.addProperty("message", e.getMessage());
                }
            }
            send(exchange, status, "application/json", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        request.method = exchange.getRequestMethod();
        request.path = path;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) decodeForm(query, request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
            } else if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
            } else if (type.contains("json")) {
                request.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            }
        }
        request.user = userByToken(exchange.getRequestHeaders().getFirst("__token__"));
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // past the CRLF (or the closing "--")
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (part.filename != null)
                request.files.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
            else if (name != null)
                request.params.put(name, new String(part.bytes, StandardCharsets.UTF_8));
            start = next;
        }
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("School server stand-in listening on " + server.url(""));
    }
}
