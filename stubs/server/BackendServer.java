/*
 * Stand-in for the app's server, which cannot be had here: a plain HTTP server on the loopback address that
 * answers each path the app's API clients call from its own in-memory state, and records every call it gets
 * so that it can be read back. Start it with `BackendServer.start(0)` (tests, the screens' starts) or its main.
 * The app reaches it through the system property app.server.url (see app.base.net.ApiClient).
 */
package server;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** Answers one call from the server's state; the parameters are the query's and the form's. */
    public interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    /** The live status that each stream last reported, by stream name. */
    public final Map<String, String> liveStatus = new ConcurrentHashMap<>();

    /** The people the server knows, as JSON, by puid. */
    public final Map<String, String> contacts = new ConcurrentHashMap<>();
    /** The live log reports received (each a JSON text), oldest first. */
    public final List<String> liveLogs = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        registerRoutes();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server: " + server.url());
    }

    /** The server's address, for the system property app.server.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The parameters of each call to the path so far, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> calls = received.get(path);
        return calls == null ? Collections.emptyList() : new ArrayList<>(calls);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void registerRoutes() {
        route("/live/updateLiveStatus", params -> {
            liveStatus.put(params.get("streamName"), params.get("status"));
            return "{\"result\":1}";
        });
        route("/api/contacts/person", params -> {
            String person = contacts.get(params.get("puid"));
            return person == null ? "{\"result\":0,\"errorMsg\":\"no such person\"}"
                    : "{\"result\":1,\"data\":" + person + "}";
        });
        route("/live/log", params -> {
            liveLogs.add(params.get("log"));
            return "{\"result\":1}";
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0) {
            params.put("body", new String(body, StandardCharsets.ISO_8859_1));
        }
        received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(params);
        Route route = routes.get(path);
        int code = 200;
        String answer;
        if (route == null) {
            code = 404;
            answer = "{\"result\":0,\"errorMsg\":\"no such path\"}";
        } else {
            try {
                answer = route.answer(params);
            } catch (Exception e) {
                code = 500;
                answer = "{\"result\":0,\"errorMsg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
