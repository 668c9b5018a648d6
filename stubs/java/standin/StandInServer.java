package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's servers, which can't be had here: the account and user-center server,
 * the union channel server, the pay server and the data-ingest server, as one small HTTP server on
 * 127.0.0.1. Each server's endpoints live in their own class and answer from the request and from
 * what they hold in memory. start() points the app at it through the setting {@link #SETTING}: every
 * place that forms a base URL puts that value in place of the maker's scheme and host and keeps its
 * path.
 */
public final class StandInServer {
    /** System property holding "http://127.0.0.1:port"; unset, the app calls the maker's hosts. */
    public static final String SETTING = "sdk.server.base";

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> pathParams = new HashMap<>();
        /** The caller's IP address. */
        public String address;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /** A query, form or path parameter. */
        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : pathParams.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final class Response {
        public final int status;
        public final String body;
        public final String contentType;

        public Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(String body) {
            return new Response(200, body, "application/json; charset=utf-8");
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String path, Map<String, String> pathParams) {
            if (!this.method.equals(method)) return false;
            String[] segments = path.split("/");
            if (segments.length != parts.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    pathParams.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a fresh server on a free port with every endpoint, and points the setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        new PayEndpoints(server);
        new AccountEndpoints(server);
        new CenterEndpoints(server);
        new UnionEndpoints(server);
        new IngestEndpoints(server);
        server.http.start();
        System.setProperty(SETTING, server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** pattern: a path whose "{name}" segments match any one segment. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            request.address = exchange.getRemoteAddress().getAddress().getHostAddress();
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            String type = request.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(request.body, request.params);
            }
            response = new Response(404, "no such endpoint: " + path, "text/plain");
            for (Route route : routes) {
                Map<String, String> pathParams = new HashMap<>();
                if (route.matches(request.method, path, pathParams)) {
                    request.pathParams.putAll(pathParams);
                    response = route.handler.handle(request);
                    break;
                }
            }
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e), "text/plain");
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pairs "a=1,b=2" of a system property the player sets at the start; none when unset. */
    static Map<String, String> setting(String name) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : System.getProperty(name, "").split(",")) {
            if (!pair.isEmpty()) pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return pairs;
    }

    /** Sets target's public fields (numbers or text) from the pairs of a system property (see setting). */
    static void setFields(Object target, String name) {
        setting(name).forEach((k, v) -> {
            try {
                java.lang.reflect.Field field = target.getClass().getField(k);
                field.set(target, field.getType() == String.class ? v : Integer.valueOf(v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(name + ": can't set " + k);
            }
        });
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
