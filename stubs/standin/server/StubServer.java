package standin.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the one in-memory HTTP server that stands in for the REST servers the
 * program calls. Bound to 127.0.0.1 on the port of the setting server.port (when that port is taken, on a free one,
 * written back to the setting so that ${server} follows). Endpoints are routes of a method and a path pattern whose
 * {name} segments become parameters; a handler gets the request and returns what is written back as JSON (or a Reply,
 * or throws a Failure for an error status). Each server's endpoints and in-memory state live in one class with a
 * static register(StubServer), called from start().
 */
public final class StubServer {

    /** One endpoint. Returns the answer, written as JSON with status 200 (null: 204 without body). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer other than JSON: raw bytes with a content type. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An error answer: the status with {"code": code, "message": message}. */
    public static final class Failure extends RuntimeException {
        final int status;
        final String code;

        public Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams;
        public final Map<String, String> query;
        public final byte[] body;
        private final HttpExchange exchange;

        Request(String method, String path, Map<String, String> pathParams, Map<String, String> query, byte[] body,
                HttpExchange exchange) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.body = body;
            this.exchange = exchange;
        }

        /** A path parameter, else a query parameter; null when neither is there or it is empty. */
        public String param(String name) {
            String value = pathParams.containsKey(name) ? pathParams.get(name) : query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public <T> T json(Class<T> type) throws IOException {
            return body.length == 0 ? null : JSON.readValue(body, type);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static StubServer sInstance;

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    private StubServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /**
     * Starts the server once per process, with every server's endpoints; later calls return the same one. Each call
     * points the setting server.port at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            InetAddress host = InetAddress.getByName(Settings.get("server.host", "127.0.0.1"));
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(host, Settings.getInt("server.port", 18765)), 0);
            } catch (BindException taken) {
                http = HttpServer.create(new InetSocketAddress(host, 0), 0);
                Settings.set("server.port", String.valueOf(http.getAddress().getPort()));
            }
            StubServer stub = new StubServer(http);
            ContentEndpoints.register(stub);
            InteractionHandler.register(stub);
            MyStudyHandler.register(stub);
            MeEndpoints.register(stub);
            NetdiskEndpoints.register(stub);
            ImEndpoints.register(stub);
            FriendEndpoints.register(stub);
            GroupEndpoints.register(stub);
            HistoryEndpoints.register(stub);
            http.start();
            sInstance = stub;
        }
        // a test may have pointed the setting elsewhere meanwhile
        Settings.set("server.port", String.valueOf(sInstance.server.getAddress().getPort()));
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.server.stop(0);
            sInstance = null;
        }
    }

    /** Adds an endpoint: method (GET, POST, PUT, PATCH, DELETE), path pattern such as /cs/v0.1/dentries/{id}. */
    public StubServer route(String method, String pathPattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pathPattern);
        StringBuffer regex = new StringBuffer();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pathPattern.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
        return this;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override.toUpperCase();
            }
            String path = exchange.getRequestURI().getPath();
            Object answer = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(method) && m.matches()) {
                    Map<String, String> pathParams = new LinkedHashMap<>();
                    for (int i = 0; i < route.names.size(); i++) {
                        pathParams.put(route.names.get(i), decode(m.group(i + 1)));
                    }
                    answer = route.handler.handle(new Request(method, path, pathParams,
                            parseQuery(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()),
                            exchange));
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new Failure(404, "NOT_FOUND", "no endpoint " + method + " " + path);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
            } else if (answer instanceof Reply) {
                Reply reply = (Reply) answer;
                send(exchange, reply.status, reply.contentType, reply.body);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
            }
        } catch (Failure f) {
            Map<String, String> error = new LinkedHashMap<>();
            error.put("code", f.code);
            error.put("message", f.getMessage());
            send(exchange, f.status, "application/json; charset=utf-8", JSON.writeValueAsBytes(error));
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    query.put(decode(pair), "");
                }
            }
        }
        return query;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
