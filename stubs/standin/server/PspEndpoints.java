package standin.server;

import com.nd.sdp.core.CoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the official-account (PSP) server, under the path of the setting
 * psp.url (the IM SDK's PSP_URL) + /api/oas. Accounts, each user's follows and collects, menus and content sessions,
 * in memory. The follow list and the menus carry an ETag (a hash of the answer) and answer 304 to a matching
 * If-None-Match. The caller of a follow or collect is the user signed in to the transport replacement, else the user
 * of the settings.
 */
public final class PspEndpoints {

    private static final Map<Long, Map<String, Object>> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<Long, List<Map<String, Object>>> MENUS = new LinkedHashMap<>();
    private static final Map<String, Set<Long>> FOLLOWS = new LinkedHashMap<>();
    private static final Map<String, Set<Long>> COLLECTS = new LinkedHashMap<>();

    private static int sNotModified;

    private PspEndpoints() {
    }

    /** How many answers were 304 (the caller's cached copy still holds). */
    public static synchronized int notModified() {
        return sNotModified;
    }

    /** Adds (or replaces) an account: its id, name, uri, conversation and type (ENT, PSP...). */
    public static synchronized void putAccount(long id, String name, String uri, String convId, String type) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("oa_id", id);
        a.put("oa_name", name);
        a.put("uri", uri);
        a.put("conv_id", convId);
        a.put("type", type);
        a.put("is_visible", 1);
        String[] spelled = GroupEndpoints.spell(name);
        a.put("spell", spelled[0]);
        a.put("spell_index", spelled[1]);
        ACCOUNTS.put(id, a);
    }

    /** Sets an account's menu: one button per name. */
    public static synchronized void putMenu(long id, String... names) {
        List<Map<String, Object>> buttons = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("type", "click");
            b.put("name", name);
            b.put("key", name);
            buttons.add(b);
        }
        MENUS.put(id, buttons);
    }

    public static synchronized void reset() {
        ACCOUNTS.clear();
        MENUS.clear();
        FOLLOWS.clear();
        COLLECTS.clear();
    }

    static void register(StubServer s) {
        String p = URI.create(Settings.get("psp.url", Settings.serverUrl() + "/psp/v1.8")).getPath() + "/api/oas";
        on(s, "GET", p + "/users/{uid}/follows", r -> tagged(r, items(of(set(FOLLOWS, r.param("uid"))))));
        on(s, "POST", p + "/{id}/follows", r -> change(FOLLOWS, me(), r, true));
        on(s, "DELETE", p + "/{id}/follows/{uid}", r -> change(FOLLOWS, r.param("uid"), r, false));
        on(s, "POST", p + "/{id}/collects", r -> change(COLLECTS, me(), r, true));
        on(s, "DELETE", p + "/{id}/collects/{uid}", r -> {
            Map<String, Object> a = change(COLLECTS, r.param("uid"), r, false);
            // the SDK hides the collected account when the agent's notice comes
            AgentEndpoints.notify(AgentEndpoints.PSP, r.param("uid"), "OA_UNCOLLECT", "oa_id", a.get("oa_id"));
            return a;
        });
        on(s, "GET", p, r -> {
            String key = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> a : ACCOUNTS.values()) {
                if (a.get("oa_name").toString().toLowerCase().contains(key)) {
                    found.add(a);
                }
            }
            return items(page(found, r));
        });
        on(s, "POST", p + "/actions/query", r -> {
            Collection<?> ids = (Collection<?>) r.json(Map.class).get("oa_ids");
            List<Object> found = new ArrayList<>();
            for (Object id : ids) {
                if (ACCOUNTS.containsKey(((Number) id).longValue())) {
                    found.add(ACCOUNTS.get(((Number) id).longValue()));
                }
            }
            return items(found);
        });
        on(s, "GET", p + "/recommends", r -> items(page(new ArrayList<Object>(ACCOUNTS.values()), r)));
        on(s, "GET", p + "/{id}/menus", r -> {
            account(r);
            List<Map<String, Object>> menu = MENUS.get(Long.valueOf(r.param("id")));
            return tagged(r, Collections.singletonMap("buttons", menu == null ? new ArrayList<>() : menu));
        });
        on(s, "GET", p + "/{id}/follow_counts", r -> {
            Map<String, Object> a = account(r);
            int n = 0;
            for (Set<Long> follows : FOLLOWS.values()) {
                n += follows.contains((Long) a.get("oa_id")) ? 1 : 0;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("follow_count", n);
            answer.put("is_visible", a.get("is_visible"));
            return answer;
        });
        on(s, "GET", p + "/{id}/cs_sessions", r -> {
            String path = "/psp/" + account(r).get("oa_id");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("session", ContentEndpoints.openSession(path));
            answer.put("path", path);
            return answer;
        });
    }

    private static void on(StubServer s, String method, String path, StubServer.Handler h) {
        s.route(method, path, r -> {
            synchronized (PspEndpoints.class) {
                return h.handle(r);
            }
        });
    }

    /** The user signed in to the transport replacement, else the user of the settings. */
    static String me() {
        return CoreService.signedInUid() != null ? CoreService.signedInUid() : Settings.get("user.uid", null);
    }

    private static Map<String, Object> account(StubServer.Request r) {
        Map<String, Object> a = ACCOUNTS.get(Long.valueOf(r.param("id")));
        if (a == null) {
            throw new StubServer.Failure(404, "OA_NOT_FOUND", "no official account " + r.param("id"));
        }
        return a;
    }

    private static Set<Long> set(Map<String, Set<Long>> map, String uid) {
        if (!map.containsKey(uid)) {
            map.put(uid, new LinkedHashSet<Long>());
        }
        return map.get(uid);
    }

    /** Follows or collects (add) or drops it; answers the account as the user now sees it. */
    private static Map<String, Object> change(Map<String, Set<Long>> map, String uid, StubServer.Request r, boolean add) {
        Map<String, Object> a = account(r);
        Long id = (Long) a.get("oa_id");
        if (add) {
            set(map, uid).add(id);
        } else {
            set(map, uid).remove(id);
        }
        Map<String, Object> answer = new LinkedHashMap<>(a);
        answer.put("is_visible", set(COLLECTS, uid).contains(id) || set(FOLLOWS, uid).contains(id) ? 1 : 0);
        return answer;
    }

    private static List<Object> of(Set<Long> ids) {
        List<Object> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(ACCOUNTS.get(id));
        }
        return list;
    }

    private static Map<String, Object> items(List<Object> list) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", list);
        answer.put("count", list.size());
        return answer;
    }

    private static List<Object> page(List<Object> list, StubServer.Request r) {
        int from = Math.min(list.size(), r.param("$offset") == null ? 0 : Integer.parseInt(r.param("$offset")));
        int limit = r.param("$limit") == null ? list.size() : Integer.parseInt(r.param("$limit"));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    /** The answer with its ETag; 304 without body when the caller's If-None-Match is that ETag. */
    private static StubServer.Reply tagged(StubServer.Request r, Object answer) throws Exception {
        byte[] body = StubServer.JSON.writeValueAsBytes(answer);
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        if (etag.equals(r.header("If-None-Match"))) {
            sNotModified++;
            return new StubServer.Reply(304, "application/json", new byte[0]).header("ETag", etag);
        }
        return new StubServer.Reply(200, "application/json; charset=utf-8", body).header("ETag", etag);
    }
}
