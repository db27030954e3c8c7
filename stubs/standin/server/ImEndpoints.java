/*
 * The routes share static state. Forward lists are kept by rid under the lock of FORWARDS.
 * Policies are kept per caller under the class lock, which policies() also takes. Each policy
 * write stamps a modify_time above the previous one and the current clock, so a reader passing
 * back the update_time it was given gets only later changes. Removing a policy before putting it
 * again moves it to the end of the LinkedHashMap, so the paged change list runs in write order.
 * Both policy answers report the latest modify_time among the items they return, or 0 when there
 * are none.
 */
package standin.server;

import com.nd.sdp.core.CoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the entity-group server's one-to-one conversations, under the path of
 * the setting im.entity_group_url (the IM SDK's ENTITY_GROUP_URL). GET /group_p2p?to_uri= gives the conversation of
 * the caller (the user signed in to the transport replacement, else the user of the settings) with that user,
 * numbered when new; GET /group_p2p?convid= gives a known one. Both answer {"items": [{gid, convid, member1,
 * member2}]}, empty when there is none. The conversations are ImServerState's, the ones the transport carries.
 * Also: GET /groups?convid= (the entity group of a conversation: {"items": [{convid, gid, grouptype}]}), POST
 * /groups/{gid}/content/session (a content-service session for the group's files), merged-forward lists (POST
 * /conversations/multi_messages answers {"rid"}, GET /conversations/multi_messages/{rid} gives the list back), and each
 * user's no-disturb policies (POST /conversations/{cid}/policies/nodisturb, POST .../policies/nodisturb/actions/query,
 * GET /conversations/policies/nodisturb?update_time=&$offset=&$limit= for the changes after update_time).
 */
public final class ImEndpoints {

    private static final Map<String, Object> FORWARDS = new HashMap<>();
    /** uid -> conversation -> {convid, no_disturb, modify_time} */
    private static final Map<String, Map<String, Map<String, Object>>> NO_DISTURB = new HashMap<>();
    private static long sLastModify;

    private ImEndpoints() {
    }

    private static String me() {
        return CoreService.signedInUid() != null ? CoreService.signedInUid() : Settings.get("user.uid", null);
    }

    private static synchronized Map<String, Map<String, Object>> policies() {
        if (!NO_DISTURB.containsKey(me())) {
            NO_DISTURB.put(me(), new LinkedHashMap<String, Map<String, Object>>());
        }
        return NO_DISTURB.get(me());
    }

    static void register(StubServer s) {
        String p = URI.create(Settings.get("im.entity_group_url", Settings.serverUrl() + "/im-entity/v0.1")).getPath();
        s.route("GET", p + "/group_p2p", r -> {
            ImServerState.Conversation c;
            if (r.param("to_uri") != null) {
                String me = CoreService.signedInUid() != null ? CoreService.signedInUid() : Settings.get("user.uid", null);
                c = ImServerState.p2p(me, r.param("to_uri"));
            } else {
                c = ImServerState.get(r.param("convid"));
            }
            List<Map<String, Object>> items = new ArrayList<>();
            if (c != null && c.type == ImServerState.P2P) {
                Iterator<String> members = new ArrayList<>(c.members).iterator();
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("gid", Long.valueOf(c.id));
                g.put("convid", c.id);
                String member1 = members.next();
                g.put("member1", member1);
                g.put("member2", members.hasNext() ? members.next() : member1);
                items.add(g);
            }
            return Collections.singletonMap("items", items);
        });
        s.route("GET", p + "/groups", r -> {
            ImServerState.Conversation c = ImServerState.get(r.param("convid"));
            List<Map<String, Object>> items = new ArrayList<>();
            if (c != null) {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("convid", c.id);
                g.put("gid", c.id);
                g.put("grouptype", c.type);
                items.add(g);
            }
            return Collections.singletonMap("items", items);
        });
        s.route("POST", p + "/groups/{gid}/content/session", r -> {
            String path = "/entity/" + r.param("gid");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("session", ContentEndpoints.openSession(path));
            for (String kind : new String[]{"file", "img", "audio", "video"}) {
                answer.put(kind + "_path", path + "/" + kind);
            }
            return answer;
        });
        s.route("POST", p + "/conversations/multi_messages", r -> {
            Object messages = r.json(Map.class).get("messages");
            String rid = UUID.randomUUID().toString();
            synchronized (FORWARDS) {
                FORWARDS.put(rid, messages);
            }
            return Collections.singletonMap("rid", rid);
        });
        s.route("GET", p + "/conversations/multi_messages/{rid}", r -> {
            synchronized (FORWARDS) {
                if (!FORWARDS.containsKey(r.param("rid"))) {
                    throw new StubServer.Failure(404, "NOT_FOUND", "no forward list " + r.param("rid"));
                }
                return Collections.singletonMap("messages", FORWARDS.get(r.param("rid")));
            }
        });
        s.route("POST", p + "/conversations/{cid}/policies/nodisturb", r -> {
            Map<?, ?> body = r.json(Map.class);
            Map<String, Object> policy = new LinkedHashMap<>();
            policy.put("convid", r.param("cid"));
            policy.put("no_disturb", body.get("no_disturb"));
            synchronized (ImEndpoints.class) {
                sLastModify = Math.max(sLastModify + 1, System.currentTimeMillis());
                policy.put("modify_time", sLastModify);
                policies().remove(r.param("cid"));
                policies().put(r.param("cid"), policy);
            }
            Map<String, Object> answer = new LinkedHashMap<>(policy);
            answer.put("uri", me());
            return answer;
        });
        s.route("POST", p + "/conversations/policies/nodisturb/actions/query", r -> {
            List<?> ids = (List<?>) r.json(Map.class).get("convid");
            List<Object> items = new ArrayList<>();
            synchronized (ImEndpoints.class) {
                for (Object id : ids) {
                    if (policies().containsKey(id)) {
                        items.add(policies().get(id));
                    }
                }
                return updates(items);
            }
        });
        s.route("GET", p + "/conversations/policies/nodisturb", r -> {
            long after = r.param("update_time") == null ? 0 : Long.parseLong(r.param("update_time"));
            int from = r.param("$offset") == null ? 0 : Integer.parseInt(r.param("$offset"));
            int limit = r.param("$limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.param("$limit"));
            List<Object> changed = new ArrayList<>();
            synchronized (ImEndpoints.class) {
                for (Map<String, Object> policy : policies().values()) {
                    if ((Long) policy.get("modify_time") > after) {
                        changed.add(policy);
                    }
                }
                from = Math.min(from, changed.size());
                return updates(changed.subList(from, Math.min(changed.size(), from + limit)));
            }
        });
    }

    /** {"items": [...], "update_time": the latest modify_time of the items}. */
    private static Map<String, Object> updates(List<Object> items) {
        long latest = 0;
        for (Object item : items) {
            latest = Math.max(latest, (Long) ((Map<?, ?>) item).get("modify_time"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", new ArrayList<>(items));
        answer.put("update_time", latest);
        return answer;
    }
}
