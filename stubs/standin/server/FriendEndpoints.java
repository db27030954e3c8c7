package standin.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the friend server's endpoints on the stub server, under the path of
 * the setting friend.url, as the signed-in user sees them: friends, friend groups (tags), blacklist, friend requests
 * received and sent, concerns and the org add-friend policies, all in memory. Friends, tags and the blacklist keep a
 * change log ({rev, info, action}: 1 add, 2 update, 3 remove) that the sync lists page through after a revision.
 * The static methods change the server's state as another user or device would (the tests' input); after each change
 * through the endpoints the friend agent sends the signed-in user its system notification.
 */
public final class FriendEndpoints {

    private static final Map<String, Map<String, Object>> FRIENDS = new LinkedHashMap<>();
    private static final Map<Long, Map<String, Object>> TAGS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> BLACKLIST = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> REQUESTS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> SENT = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> CONCERNS = new LinkedHashMap<>();
    private static final Map<String, Integer> POLICIES = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> LOGS = new LinkedHashMap<>();
    private static long sRev;
    private static long sTagId;

    private FriendEndpoints() {
    }

    /** Adds or changes a friend on the server. */
    public static synchronized void friend(String uri, long tagId, String description) {
        Map<String, Object> f = FRIENDS.get(uri);
        boolean added = f == null;
        if (added) {
            f = new LinkedHashMap<>();
            f.put("uri", uri);
            f.put("conv_id", "conv_" + uri);
            FRIENDS.put(uri, f);
        }
        f.put("tag_id", tagId);
        f.put("description", description);
        f.put("full_sequencer", description == null ? uri : description.toLowerCase());
        log("friends", f, added ? 1 : 2);
    }

    /** Ends a friendship on the server. */
    public static synchronized void unfriend(String uri) {
        Map<String, Object> f = FRIENDS.remove(uri);
        if (f != null) {
            log("friends", f, 3);
        }
    }

    /** Adds a friend group on the server; returns its id. */
    public static synchronized long tag(String title) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("tag_id", ++sTagId);
        t.put("title", title);
        TAGS.put(sTagId, t);
        log("tags", t, 1);
        return sTagId;
    }

    /** Puts a user on the blacklist on the server. */
    public static synchronized void block(String uri) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("userId", uri);
        BLACKLIST.put(uri, b);
        log("blacklist", b, 1);
    }

    /** A friend request that a user sends to the signed-in user. */
    public static synchronized void request(String uri, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uri", uri);
        r.put("message", message);
        r.put("approval", -1);
        REQUESTS.put(uri, r);
    }

    /** The add-friend policy value of an org. */
    public static synchronized void policy(String orgId, int value) {
        POLICIES.put(orgId, value);
    }

    /** The friend request that the signed-in user sent to uri, or null. */
    public static synchronized Map<String, Object> sent(String uri) {
        return SENT.get(uri);
    }

    /** A received request (its approval: -1 pending, 0 accepted, 1 refused), or null. */
    public static synchronized Map<String, Object> received(String uri) {
        return REQUESTS.get(uri);
    }

    public static synchronized boolean isFriend(String uri) {
        return FRIENDS.containsKey(uri);
    }

    public static synchronized Map<String, Object> friendOf(String uri) {
        return FRIENDS.get(uri);
    }

    public static synchronized Collection<Map<String, Object>> tags() {
        return new ArrayList<>(TAGS.values());
    }

    public static synchronized boolean isBlocked(String uri) {
        return BLACKLIST.containsKey(uri);
    }

    public static synchronized boolean isConcern(String uri) {
        return CONCERNS.containsKey(uri);
    }

    /** Forgets everything. */
    public static synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[]{FRIENDS, TAGS, BLACKLIST, REQUESTS, SENT, CONCERNS, POLICIES, LOGS}) {
            m.clear();
        }
    }

    private static void log(String list, Map<String, Object> info, int action) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("rev", ++sRev);
        entry.put("info", new LinkedHashMap<>(info));
        entry.put("action", action);
        LOGS.computeIfAbsent(list, k -> new ArrayList<>()).add(entry);
    }

    /** The friend agent's notification of a change to the signed-in user. */
    private static void notice(String cmd, Object... fields) {
        AgentEndpoints.notify(AgentEndpoints.FRIEND, null, cmd, fields);
    }

    private static long lastRev(String list) {
        List<Map<String, Object>> log = LOGS.get(list);
        return log == null || log.isEmpty() ? 0 : (Long) log.get(log.size() - 1).get("rev");
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, StubServer.Request r, String offset,
            String limit) {
        int from = Math.min(all.size(), r.param(offset) == null ? 0 : Integer.parseInt(r.param(offset)));
        int to = r.param(limit) == null ? all.size() : Math.min(all.size(), from + Integer.parseInt(r.param(limit)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", new ArrayList<>(all.subList(from, to)));
        answer.put("total", all.size());
        return answer;
    }

    private static <T> T need(T value, String what) {
        if (value == null) {
            throw new StubServer.Failure(404, "NOT_FOUND", "no " + what);
        }
        return value;
    }

    static void register(StubServer server) {
        String p = URI.create(Settings.get("friend.url", Settings.serverUrl() + "/friend/v0.1")).getPath();
        server.route("GET", p + "/sync/revisions", r -> {
            synchronized (FriendEndpoints.class) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("tag_rev", lastRev("tags"));
                answer.put("friend_rev", lastRev("friends"));
                answer.put("blacklist_rev", lastRev("blacklist"));
                return answer;
            }
        });
        for (String list : new String[]{"tags", "friends", "blacklist"}) {
            server.route("GET", p + "/sync/" + list, r -> {
                synchronized (FriendEndpoints.class) {
                    long rev = Long.parseLong(r.param("rev"));
                    int limit = Integer.parseInt(r.param("$limit"));
                    List<Map<String, Object>> after = new ArrayList<>();
                    for (Map<String, Object> entry : LOGS.getOrDefault(list, new ArrayList<>())) {
                        if ((Long) entry.get("rev") > rev) {
                            after.add(entry);
                        }
                    }
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("items", new ArrayList<>(after.subList(0, Math.min(limit, after.size()))));
                    answer.put("end", after.size() <= limit ? 1 : 0);
                    return answer;
                }
            });
        }
        server.route("GET", p + "/friends", r -> {
            synchronized (FriendEndpoints.class) {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> f : FRIENDS.values()) {
                    if ((r.param("uri") == null || r.param("uri").equals(f.get("uri")))
                            && (r.param("tag_id") == null || r.param("tag_id").equals(String.valueOf(f.get("tag_id"))))) {
                        all.add(f);
                    }
                }
                return page(all, r, "$offset", "$limit");
            }
        });
        server.route("PATCH", p + "/friends/{uri}", r -> {
            synchronized (FriendEndpoints.class) {
                Map<String, Object> f = need(FRIENDS.get(r.param("uri")), "friend " + r.param("uri"));
                Map<?, ?> body = r.json(Map.class);
                friend((String) f.get("uri"),
                        body.containsKey("tag_id") ? ((Number) body.get("tag_id")).longValue() : (Long) f.get("tag_id"),
                        body.containsKey("description") ? (String) body.get("description") : (String) f.get("description"));
                notice("FRIEND_EDIT", "friend", f);
                return f;
            }
        });
        server.route("DELETE", p + "/friends/{uri}", r -> {
            need(friendOf(r.param("uri")), "friend " + r.param("uri"));
            unfriend(r.param("uri"));
            notice("FRIEND_REMOVED", "uri", r.param("uri"));
            return null;
        });
        server.route("GET", p + "/tags", r -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", tags());
            return answer;
        });
        server.route("POST", p + "/tags", r -> {
            long id = tag((String) r.json(Map.class).get("title"));
            synchronized (FriendEndpoints.class) {
                notice("FRIEND_GROUP_ADD", "tag", TAGS.get(id));
                return TAGS.get(id);
            }
        });
        server.route("PATCH", p + "/tags/{id}", r -> {
            synchronized (FriendEndpoints.class) {
                Map<String, Object> t = need(TAGS.get(Long.parseLong(r.param("id"))), "tag " + r.param("id"));
                t.put("title", r.json(Map.class).get("title"));
                log("tags", t, 2);
                notice("FRIEND_GROUP_MODIFY", "tag", t);
                return t;
            }
        });
        server.route("DELETE", p + "/tags/{id}", r -> {
            synchronized (FriendEndpoints.class) {
                log("tags", need(TAGS.remove(Long.parseLong(r.param("id"))), "tag " + r.param("id")), 3);
                notice("FRIEND_GROUP_DEL", "tag_id", Long.parseLong(r.param("id")));
                return null;
            }
        });
        server.route("GET", p + "/blacklist", r -> {
            synchronized (FriendEndpoints.class) {
                return page(new ArrayList<>(BLACKLIST.values()), r, "$start", "$size");
            }
        });
        server.route("POST", p + "/blacklist", r -> {
            String uri = (String) r.json(Map.class).get("userId");
            block(uri);
            synchronized (FriendEndpoints.class) {
                notice("BLACK_ADD", "uri", uri);
                return BLACKLIST.get(uri);
            }
        });
        server.route("DELETE", p + "/blacklist/{uri}", r -> {
            synchronized (FriendEndpoints.class) {
                log("blacklist", need(BLACKLIST.remove(r.param("uri")), "blacklisted " + r.param("uri")), 3);
                notice("BLACK_REMOVE", "uri", r.param("uri"));
                return null;
            }
        });
        server.route("POST", p + "/requests", r -> {
            synchronized (FriendEndpoints.class) {
                Map<String, Object> body = new LinkedHashMap<>(r.json(Map.class));
                String org = Settings.get("user.orgId", "0");
                boolean direct = r.param("policy") != null && r.param("policy").contains("friend_without_approval")
                        && POLICIES.getOrDefault(org, 0) == 1;
                body.put("approval", direct ? 0 : -1);
                SENT.put((String) body.get("uri"), body);
                if (direct) {
                    friend((String) body.get("uri"), 0, null);
                    notice("NTF_FRIEND_WITHOUT_APPROVAL", "friend", FRIENDS.get(body.get("uri")));
                }
                return body;
            }
        });
        server.route("GET", p + "/requests", r -> {
            synchronized (FriendEndpoints.class) {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> q : REQUESTS.values()) {
                    if (r.param("uri") == null || r.param("uri").equals(q.get("uri"))) {
                        all.add(q);
                    }
                }
                return page(all, r, "$offset", "$limit");
            }
        });
        server.route("PATCH", p + "/requests/{uri}", r -> {
            synchronized (FriendEndpoints.class) {
                Map<String, Object> q = need(REQUESTS.get(r.param("uri")), "request " + r.param("uri"));
                int approval = Integer.parseInt(r.param("approval"));
                q.put("approval", approval);
                Object tag = r.json(Map.class).get("tag_id");
                q.put("tag_id", tag);
                if (approval == 0) {
                    friend(r.param("uri"), tag == null ? 0 : ((Number) tag).longValue(), null);
                    notice("NTF_FRIEND_APPROVAL_CONVERSATION", "friend_sender", FRIENDS.get(r.param("uri")),
                            "friend_receiver", Collections.singletonMap("uri", PspEndpoints.me()));
                }
                return q;
            }
        });
        server.route("DELETE", p + "/requests/{uri}", r -> {
            synchronized (FriendEndpoints.class) {
                need(REQUESTS.remove(r.param("uri")), "request " + r.param("uri"));
                return null;
            }
        });
        server.route("GET", p + "/concerns", r -> {
            synchronized (FriendEndpoints.class) {
                List<Map<String, Object>> items = new ArrayList<>();
                if (CONCERNS.containsKey(r.param("uri"))) {
                    items.add(CONCERNS.get(r.param("uri")));
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("items", items);
                return answer;
            }
        });
        server.route("POST", p + "/concerns", r -> {
            synchronized (FriendEndpoints.class) {
                String uri = (String) r.json(Map.class).get("uri");
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("uri", uri);
                c.put("conv_id", "conv_" + uri);
                CONCERNS.put(uri, c);
                notice("CONCERN_ADD", "concern", c);
                return c;
            }
        });
        server.route("DELETE", p + "/concerns/{uri}", r -> {
            synchronized (FriendEndpoints.class) {
                need(CONCERNS.remove(r.param("uri")), "concern " + r.param("uri"));
                notice("CONCERN_DELETE", "uri", r.param("uri"));
                return null;
            }
        });
        server.route("GET", p + "/policies/org/{org}", r -> {
            synchronized (FriendEndpoints.class) {
                List<Map<String, Object>> items = new ArrayList<>();
                if (POLICIES.containsKey(r.param("org"))) {
                    Map<String, Object> policy = new LinkedHashMap<>();
                    policy.put("policy", "friend_without_approval");
                    policy.put("policy_value", POLICIES.get(r.param("org")));
                    items.add(policy);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("items", items);
                return answer;
            }
        });
    }
}
