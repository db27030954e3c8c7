package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stub-server part (stand-in infrastructure, not the maker's code): the e-learning server's continuous-study record
 * that my-study's ContinueStudyStore asks for. Registered under the path of the setting mystudy.base_url, it answers
 * GET &lt;path&gt;/v1/continue_study_info?type=&lt;n&gt; with the record kept for that type (JSON), 404 when none is.
 */
public class MyStudyHandler implements HttpHandler {

    private final Map<String, String> mRecords = new ConcurrentHashMap<>();

    /** Keeps the record (JSON) served for a type. */
    public void put(int type, String json) {
        mRecords.put(String.valueOf(type), json);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String type = query != null && query.startsWith("type=") ? query.substring(5) : "";
        String json = exchange.getRequestURI().getPath().endsWith("/v1/continue_study_info") ? mRecords.get(type) : null;
        if (json == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
