package standin.server;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

/**
 * Stub-server part (stand-in infrastructure, not the maker's code): the content service's interaction resources that
 * the player's DownloadThread fetches. Under the path of the setting component.com.nd.player.interaction_url it
 * answers GET &lt;path&gt;/&lt;id&gt; with the resource's package (a zip of resource.json and its images), 404 for an
 * unknown id.
 */
public final class InteractionHandler {

    private static final Map<String, byte[]> sPackages = new ConcurrentHashMap<>();

    private InteractionHandler() {
    }

    /** Serves a package under an interaction id (the tests make the packages). */
    public static void put(String interactionId, byte[] zip) {
        sPackages.put(interactionId, zip);
    }

    static void register(StubServer server) {
        String path = URI.create(Settings.get("component.com.nd.player.interaction_url")).getPath();
        server.route("GET", path + "/{id}", request -> {
            byte[] zip = sPackages.get(request.pathParams.get("id"));
            if (zip == null) {
                throw new StubServer.Failure(404, "NOT_FOUND", "no interaction " + request.pathParams.get("id"));
            }
            return new StubServer.Reply(200, "application/zip", zip);
        });
    }
}
