package standin.server;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

/**
 * Stub-server part (stand-in infrastructure, not the maker's code): the e-learning server's continuous-study record
 * that my-study's ContinueStudyStore asks for. Under the path of the setting
 * component.com.nd.hy.elearning.mystudy.base_url it answers GET &lt;path&gt;/v1/continue_study_info?type=&lt;n&gt;
 * with the record kept for that type (JSON), 404 when none is.
 */
public final class MyStudyHandler {

    private static final Map<String, String> sRecords = new ConcurrentHashMap<>();

    private MyStudyHandler() {
    }

    /** Keeps the record (JSON) served for a type; null removes it. */
    public static void put(int type, String json) {
        if (json == null) {
            sRecords.remove(String.valueOf(type));
        } else {
            sRecords.put(String.valueOf(type), json);
        }
    }

    static void register(StubServer server) {
        String path = URI.create(Settings.get("component.com.nd.hy.elearning.mystudy.base_url")).getPath();
        server.route("GET", path + "/v1/continue_study_info", request -> {
            String json = sRecords.get(String.valueOf(request.param("type")));
            if (json == null) {
                throw new StubServer.Failure(404, "NOT_FOUND", "no record of type " + request.param("type"));
            }
            return new StubServer.Reply(200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
        });
    }
}
