package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stub-server part (stand-in infrastructure, not the maker's code): the content service's interaction resources that
 * the player's DownloadThread fetches. Registered under the path of the setting player.interaction_url, it answers
 * GET &lt;path&gt;/&lt;id&gt; with the resource's package (a zip of resource.json and its images), 404 for an unknown id.
 */
public class InteractionHandler implements HttpHandler {

    private final Map<String, byte[]> mPackages = new ConcurrentHashMap<>();

    /** Serves a package under an interaction id (the tests make the packages). */
    public void put(String interactionId, byte[] zip) {
        mPackages.put(interactionId, zip);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] zip = mPackages.get(path.substring(path.lastIndexOf('/') + 1));
        if (zip == null || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip);
        }
    }
}
