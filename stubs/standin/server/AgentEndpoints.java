package standin.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.sdp.core.CoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the agent server, under the path of the setting agent.url (the IM
 * SDK's AGENT_URL). Agent users by uri (the system agents known from the start), and the language resources and
 * templates by id in the language of the request's Accept-Language (its language part, e.g. en of en-US), in memory.
 * The servers' system notifications go out from their agents through {@link #notify}.
 */
public final class AgentEndpoints {

    /** The system agents of the group, friend and official-account servers. */
    public static final String GROUP = "281474976720001";
    public static final String FRIEND = "281474976720002";
    public static final String PSP = "281474976720009";

    private static final Map<String, Map<String, Object>> USERS = new HashMap<>();
    /** language -> id -> text, for resources and templates. */
    private static final Map<String, Map<String, String>> RESOURCES = new HashMap<>();
    private static final Map<String, Map<String, String>> TEMPLATES = new HashMap<>();

    static {
        // the system agents that the IM server sends its notifications for, and the user's own file assistant
        putAgentUser(GROUP, "group", "Group notifications");
        putAgentUser(FRIEND, "friend", "Friend notifications");
        putAgentUser("281474976720003", "file", "File assistant");
        putAgentUser(PSP, "psp", "Official account notifications");
    }

    private AgentEndpoints() {
    }

    public static synchronized void putAgentUser(String uri, String agent, String name) {
        Map<String, Object> u = new HashMap<>();
        u.put("uri", uri);
        u.put("agent", agent);
        u.put("agentuser", name);
        u.put("cachename", name);
        USERS.put(uri, u);
    }

    /**
     * The system notification (Content-Type system/json, its "cmd" and the fields that the SDK's handler reads) that a
     * server sends from its agent after a change, in the agent's one-to-one conversation with the user (null: the
     * user signed in to the transport replacement, else the settings' user): into the user's inbox, and through the
     * transport at once when the user is signed in there.
     */
    public static void notify(String agentUri, String uid, String cmd, Object... fields) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("cmd", cmd);
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        try {
            CoreService.deliver(agentUri, uid == null ? null : ImServerState.p2p(agentUri, uid).id, ImServerState.P2P,
                    "Content-Type: system/json\r\n\r\n" + StubServer.JSON.writeValueAsString(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void putResource(String language, String id, String text) {
        put(RESOURCES, language, id, text);
    }

    public static synchronized void putTemplate(String language, String id, String text) {
        put(TEMPLATES, language, id, text);
    }

    private static void put(Map<String, Map<String, String>> map, String language, String id, String text) {
        if (!map.containsKey(language)) {
            map.put(language, new HashMap<String, String>());
        }
        map.get(language).put(id, text);
    }

    static void register(StubServer s) {
        String p = URI.create(Settings.get("agent.url", Settings.serverUrl() + "/agent/v0.2/api")).getPath();
        s.route("GET", p + "/agents/users/{uri}", r -> {
            synchronized (AgentEndpoints.class) {
                if (!USERS.containsKey(r.param("uri"))) {
                    throw new StubServer.Failure(404, "AGENT_NOT_FOUND", "no agent user " + r.param("uri"));
                }
                return USERS.get(r.param("uri"));
            }
        });
        s.route("GET", p + "/agents/langs/resources", r -> lookup(RESOURCES, r));
        s.route("GET", p + "/agents/langs/templates", r -> lookup(TEMPLATES, r));
    }

    /** {"items": [{id: text}, ...]} for the ids of the request that the language has. */
    private static synchronized Map<String, Object> lookup(Map<String, Map<String, String>> map, StubServer.Request r) {
        String tag = r.header("Accept-Language") == null ? "" : r.header("Accept-Language");
        Map<String, String> texts = map.get(tag.split("[-_,;]")[0]);
        List<Map<String, String>> items = new ArrayList<>();
        for (String id : r.param("ids") == null ? new String[0] : r.param("ids").split(",")) {
            if (texts != null && texts.containsKey(id)) {
                items.add(Collections.singletonMap(id, texts.get(id)));
            }
        }
        return Collections.<String, Object>singletonMap("items", items);
    }
}
