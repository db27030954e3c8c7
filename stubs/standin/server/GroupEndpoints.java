package standin.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the IM group server's endpoints on the stub server, under the path of
 * the setting im.group_url (the URL that the IM SDK takes as its group base URL). Groups, members and their roles
 * (grade 1 normal, 2 admin, 3 owner), invitations (the invitee's invite_cfg: 1 join at once, 2 confirm, 3 refuse), join
 * requests (the group's request_policy: 1 grant, 2 wait for an admin, 3 refuse), notices, the user's settings and
 * related groups (flag 0 invited, 1 requested; status 0 pending, 1 accepted, 2 refused), all in memory. The caller is
 * the user named in the header X-Uid. Every change is logged with a new revision, per user for the group list and per
 * group for the members (action 1 added, 2 changed, 3 removed), for the incremental syncs. After each change the group
 * agent sends the users concerned its system notification.
 */
public final class GroupEndpoints {

    private static final Object LOCK = new Object();
    private static final Map<Long, Map<String, Object>> GROUPS = new TreeMap<>();
    /** gid -> uri -> member {gid, uri, grade, note, add_type, cfg_mobile} */
    private static final Map<Long, Map<String, Map<String, Object>>> MEMBERS = new HashMap<>();
    private static final Map<Long, Map<String, Object>> NOTICES = new TreeMap<>();
    private static final Map<String, Map<String, Object>> REQUESTS = new LinkedHashMap<>();
    /** uid -> gid -> {info, operator, status, flag} */
    private static final Map<String, Map<Long, Map<String, Object>>> RELATED = new HashMap<>();
    private static final Map<String, Integer> PRIVACY = new HashMap<>();
    /** {uid, gid, rev, action, info} for the group-list sync; {gid, rev, action, info} for the member sync */
    private static final List<Map<String, Object>> GROUP_LOG = new ArrayList<>();
    private static final List<Map<String, Object>> MEMBER_LOG = new ArrayList<>();
    private static long sRev;
    private static long sNextId = 10000;

    private GroupEndpoints() {
    }

    private interface Body {
        Object handle(StubServer.Request r, String me) throws Exception;
    }

    private static void on(StubServer server, String method, String path, Body body) {
        server.route(method, path, r -> {
            String me = r.header("X-Uid");
            synchronized (LOCK) {
                return body.handle(r, me);
            }
        });
    }

    static void register(StubServer s) {
        String p = URI.create(Settings.get("im.group_url", Settings.serverUrl() + "/im-group/v0.2")).getPath();
        on(s, "POST", p + "/groups", GroupEndpoints::create);
        on(s, "GET", p + "/groups", (r, me) -> items(r.param("gno") != null && GROUPS.containsKey(Long.valueOf(r.param("gno")))
                ? list(GROUPS.get(Long.valueOf(r.param("gno")))) : new ArrayList<>()));
        on(s, "GET", p + "/groups/actions/search", (r, me) -> {
            String key = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> g : GROUPS.values()) {
                if (g.get("gname").toString().toLowerCase().contains(key) || g.get("gno").equals(key)) {
                    found.add(g);
                }
            }
            return items(page(found, r));
        });
        on(s, "GET", p + "/groups/recommended", (r, me) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> g : GROUPS.values()) {
                if (member(g, me) == null && ((Number) g.get("tag")).intValue() == 0) {
                    found.add(g);
                }
            }
            Map<String, Object> answer = items(page(found, r));
            answer.put("total", found.size());
            return answer;
        });
        on(s, "GET", p + "/groups/{gid}", (r, me) -> group(r));
        on(s, "PATCH", p + "/groups/{gid}", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 2);
            Map<?, ?> values = r.json(Map.class);
            for (String key : new String[]{"gname", "introduction", "request_policy", "invite_policy"}) {
                if (values.containsKey(key)) {
                    // the policies are numbers on the server, whether they come as numbers or as text
                    g.put(key, key.endsWith("_policy") ? Integer.valueOf(String.valueOf(values.get(key))) : values.get(key));
                }
            }
            spell(g);
            for (String uri : members(g).keySet()) {
                logGroup(uri, g, 2);
            }
            tell(members(g).keySet(), "NTF_GROUP_INFO_CHANGED", "operator", me, "info", g);
            return g;
        });
        on(s, "DELETE", p + "/groups/{gid}", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 3);
            for (String uri : new ArrayList<>(members(g).keySet())) {
                logGroup(uri, g, 3);
            }
            tell(members(g).keySet(), "GROUP_DISMISSED", "info", g);
            GROUPS.remove(g.get("gid"));
            MEMBERS.remove(g.get("gid"));
            return null;
        });
        on(s, "GET", p + "/groups/{gid}/file_session", (r, me) -> session(group(r)));
        on(s, "GET", p + "/groups/{gid}/members/sync/rev", (r, me) -> {
            long rev = 0;
            for (Map<String, Object> e : MEMBER_LOG) {
                rev = e.get("gid").equals(Long.valueOf(r.param("gid"))) ? (Long) e.get("rev") : rev;
            }
            return one("member_rev", rev);
        });
        on(s, "GET", p + "/groups/{gid}/members/sync", (r, me) -> changes(MEMBER_LOG, "gid", Long.valueOf(r.param("gid")), r));
        on(s, "GET", p + "/groups/{gid}/members", (r, me) -> items(page(new ArrayList<Object>(members(group(r)).values()), r)));
        on(s, "GET", p + "/groups/{gid}/members/{uri}", (r, me) -> target(group(r), r.param("uri")));
        on(s, "PATCH", p + "/groups/{gid}/members/{uri}", (r, me) -> {
            Map<String, Object> g = group(r);
            Map<String, Object> m = target(g, r.param("uri"));
            if (!me.equals(m.get("uri"))) {
                manager(g, me, 2);
            }
            Object note = r.json(Map.class).get("note");
            m.put("note", note);
            logMember(g, m, 2);
            return null;
        });
        on(s, "DELETE", p + "/groups/{gid}/members/{uri}", (r, me) -> {
            Map<String, Object> g = group(r);
            Map<String, Object> m = target(g, r.param("uri"));
            if (me.equals(m.get("uri")) ? grade(m) == 3 : grade(member(g, me)) <= grade(m) || grade(member(g, me)) < 2) {
                throw new StubServer.Failure(403, "FORBIDDEN", me + " can't remove " + m.get("uri"));
            }
            remove(g, m);
            List<String> gone = Collections.singletonList((String) m.get("uri"));
            if (me.equals(m.get("uri"))) {
                tell(gone, "GROUP_SELF_EXIT", "info", g);
                tell(members(g).keySet(), "NTF_GROUP_MEMBER_EXIT", "gid", g.get("gid"), "operator", me);
            } else {
                tell(gone, "GROUP_KICKED", "info", g);
                tell(members(g).keySet(), "NTF_GROUP_MEMBER_REMOVED", "gid", g.get("gid"), "operator", me, "members", gone);
            }
            return null;
        });
        on(s, "PATCH", p + "/groups/{gid}/members/{uri}/config", (r, me) -> {
            Map<String, Object> g = group(r);
            Map<String, Object> m = target(g, r.param("uri"));
            m.put("cfg_mobile", Integer.valueOf(r.json(Map.class).get("cfg_mobile").toString()));
            logGroup(me, g, 2);
            return null;
        });
        on(s, "POST", p + "/groups/{gid}/admins", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 3);
            Collection<?> uris = (Collection<?>) r.json(Map.class).get("uris");
            for (Object uri : uris) {
                role(g, target(g, uri.toString()), 2);
            }
            roleChanged(g, uris, 2);
            return null;
        });
        on(s, "DELETE", p + "/groups/{gid}/admins/{uri}", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 3);
            role(g, target(g, r.param("uri")), 1);
            roleChanged(g, Collections.singletonList(r.param("uri")), 1);
            return null;
        });
        on(s, "PATCH", p + "/groups/{gid}/owner", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 3);
            Map<String, Object> heir = target(g, r.json(Map.class).get("uri").toString());
            role(g, member(g, me), 1);
            role(g, heir, 3);
            g.put("owner_uri", heir.get("uri"));
            g.put("creatorid", heir.get("uri"));
            roleChanged(g, Collections.singletonList(me), 1);
            roleChanged(g, Collections.singletonList(heir.get("uri")), 3);
            return null;
        });
        on(s, "POST", p + "/groups/{gid}/invitations", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, ((Number) g.get("invite_policy")).intValue() == 1 ? 1 : 2);
            Map<String, Object> invited = invite(g, me, (Collection<?>) r.json(Map.class).get("uris"));
            added(g, me, (Collection<?>) invited.get("accepted"));
            return invited;
        });
        on(s, "PATCH", p + "/groups/{gid}/invitations/{uid}", (r, me) -> {
            Map<String, Object> g = group(r);
            Map<String, Object> related = related(r.param("uid"), g, 0);
            if (related == null) {
                throw new StubServer.Failure(404, "NO_INVITATION", r.param("uid") + " is not invited");
            }
            boolean agreed = agree(r);
            answer(g, related, r.param("uid"), agreed, 1);
            added(g, r.param("uid"), agreed ? Collections.singletonList(r.param("uid")) : Collections.emptyList());
            return null;
        });
        on(s, "POST", p + "/groups/{gid}/requests", (r, me) -> {
            Map<String, Object> g = group(r);
            int policy = ((Number) g.get("request_policy")).intValue();
            if (member(g, me) == null && policy == 1) {
                join(g, me, 2);
                added(g, me, Collections.singletonList(me));
            } else if (member(g, me) == null && policy == 2) {
                Map<String, Object> req = new LinkedHashMap<>();
                req.put("id", String.valueOf(++sNextId));
                req.put("gid", g.get("gid"));
                req.put("uri", me);
                req.put("note", r.json(Map.class).get("note"));
                REQUESTS.put((String) req.get("id"), req);
                relate(me, g, me, 1);
            }
            return one("result", member(g, me) != null ? 1 : policy == 2 ? 2 : 3);
        });
        on(s, "GET", p + "/groups/{gid}/requests", (r, me) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> req : REQUESTS.values()) {
                if (req.get("gid").equals(group(r).get("gid"))) {
                    found.add(req);
                }
            }
            return items(page(found, r));
        });
        on(s, "PATCH", p + "/groups/{gid}/requests/{id}", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 2);
            Map<String, Object> req = REQUESTS.remove(r.param("id"));
            if (req == null || !req.get("gid").equals(g.get("gid"))) {
                throw new StubServer.Failure(404, "NO_REQUEST", "no request " + r.param("id"));
            }
            boolean agreed = agree(r);
            answer(g, related((String) req.get("uri"), g, 1), (String) req.get("uri"), agreed, 2);
            added(g, me, agreed ? Collections.singletonList(req.get("uri")) : Collections.emptyList());
            return null;
        });
        on(s, "POST", p + "/groups/{gid}/notices", (r, me) -> {
            Map<String, Object> g = group(r);
            manager(g, me, 2);
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", ++sNextId);
            notice.put("gid", g.get("gid"));
            notice.put("uri", me);
            notice.put("content", r.json(Map.class).get("content"));
            notice.put("time", System.currentTimeMillis());
            NOTICES.put((Long) notice.get("id"), notice);
            return notice;
        });
        on(s, "GET", p + "/groups/{gid}/notices", (r, me) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> n : NOTICES.values()) {
                if (n.get("gid").equals(group(r).get("gid"))) {
                    found.add(n);
                }
            }
            Map<String, Object> answer = items(page(found, r));
            answer.put("total", found.size());
            return answer;
        });
        on(s, "PATCH", p + "/groups/{gid}/notices/{nid}", (r, me) -> {
            Map<String, Object> notice = notice(r, me);
            notice.put("content", r.json(Map.class).get("content"));
            return notice;
        });
        on(s, "DELETE", p + "/groups/{gid}/notices/{nid}", (r, me) -> NOTICES.remove(notice(r, me).get("id")));
        on(s, "GET", p + "/users/{uid}/group_config", (r, me) -> one("invite_cfg", privacy(r.param("uid"))));
        on(s, "PATCH", p + "/users/{uid}/group_config", (r, me) -> {
            PRIVACY.put(r.param("uid"), ((Number) r.json(Map.class).get("invite_cfg")).intValue());
            return null;
        });
        on(s, "GET", p + "/users/{uid}/related_groups", (r, me) -> {
            Map<Long, Map<String, Object>> mine = RELATED.get(r.param("uid"));
            return items(page(mine == null ? new ArrayList<>() : new ArrayList<Object>(mine.values()), r));
        });
        on(s, "DELETE", p + "/users/{uid}/related_groups/{gid}", (r, me) -> {
            Map<Long, Map<String, Object>> mine = RELATED.get(r.param("uid"));
            if (mine == null || mine.remove(Long.valueOf(r.param("gid"))) == null) {
                throw new StubServer.Failure(404, "NOT_FOUND", "no related group " + r.param("gid"));
            }
            return null;
        });
        on(s, "GET", p + "/users/{uid}/groups/sync/rev", (r, me) -> {
            long rev = 0;
            for (Map<String, Object> e : GROUP_LOG) {
                rev = e.get("uid").equals(r.param("uid")) ? (Long) e.get("rev") : rev;
            }
            return one("group_rev", rev);
        });
        on(s, "GET", p + "/users/{uid}/groups/sync", (r, me) -> changes(GROUP_LOG, "uid", r.param("uid"), r));
        on(s, "GET", p + "/users/{uid}/groups", (r, me) -> {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> g : GROUPS.values()) {
                if (member(g, r.param("uid")) != null) {
                    mine.add(node(g, r.param("uid")));
                }
            }
            return items(page(mine, r));
        });
        on(s, "GET", p + "/users/{uid}/groups/{gid}", (r, me) -> node(group(r), r.param("uid")));
    }

    // ---- the changes

    private static Object create(StubServer.Request r, String me) throws Exception {
        Map<?, ?> body = r.json(Map.class);
        long gid = ++sNextId;
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("gid", gid);
        g.put("gno", String.valueOf(gid));
        g.put("convid", String.valueOf(gid));
        g.put("gname", body.get("gname"));
        g.put("introduction", body.get("introduction"));
        g.put("tag", body.get("tag") == null ? 0 : body.get("tag"));
        g.put("request_policy", body.get("request_policy") == null ? 1 : body.get("request_policy"));
        g.put("invite_policy", 1);
        g.put("owner_uri", me);
        g.put("creatorid", me);
        g.put("ctime", System.currentTimeMillis());
        g.put("create_time", String.valueOf(g.get("ctime")));
        spell(g);
        GROUPS.put(gid, g);
        MEMBERS.put(gid, new TreeMap<>());
        join(g, me, 3);
        role(g, member(g, me), 3);
        invite(g, me, body.get("members") == null ? new ArrayList<>() : (Collection<?>) body.get("members"));
        tell(Collections.singletonList(me), "NTF_GROUP_CREATED", "operator", me, "info", g);
        return g;
    }

    /** Adds (invite_cfg 1), leaves waiting (2) or refuses (3) each invitee. */
    private static Map<String, Object> invite(Map<String, Object> g, String me, Collection<?> uris) {
        List<String> accepted = new ArrayList<>();
        List<String> waiting = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (Object o : uris) {
            String uri = o.toString();
            int privacy = privacy(uri);
            if (member(g, uri) != null || privacy == 1) {
                join(g, uri, 1);
                accepted.add(uri);
            } else if (privacy == 2) {
                relate(uri, g, me, 0);
                waiting.add(uri);
            } else {
                refused.add(uri);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accepted", accepted);
        answer.put("waiting", waiting);
        answer.put("refused", refused);
        return answer;
    }

    private static void answer(Map<String, Object> g, Map<String, Object> related, String uri, boolean agree, int addType) {
        if (related != null) {
            related.put("status", agree ? 1 : 2);
        }
        if (agree) {
            join(g, uri, addType);
        }
    }

    private static void join(Map<String, Object> g, String uri, int addType) {
        if (member(g, uri) != null) {
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", g.get("gid"));
        m.put("uri", uri);
        m.put("grade", 1);
        m.put("note", null);
        m.put("add_type", addType);
        m.put("cfg_mobile", 0);
        members(g).put(uri, m);
        g.put("member_num", members(g).size());
        logMember(g, m, 1);
        logGroup(uri, g, 1);
    }

    private static void remove(Map<String, Object> g, Map<String, Object> m) {
        members(g).remove(m.get("uri"));
        g.put("member_num", members(g).size());
        logMember(g, m, 3);
        logGroup((String) m.get("uri"), g, 3);
    }

    private static void role(Map<String, Object> g, Map<String, Object> m, int grade) {
        m.put("grade", grade);
        logMember(g, m, 2);
        logGroup((String) m.get("uri"), g, 2);
    }

    private static void relate(String uid, Map<String, Object> g, String operator, int flag) {
        Map<String, Object> related = new LinkedHashMap<>();
        related.put("info", g);
        related.put("operator", operator);
        related.put("status", 0);
        related.put("flag", flag);
        RELATED.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put((Long) g.get("gid"), related);
    }

    private static void logGroup(String uid, Map<String, Object> g, int action) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("uid", uid);
        e.put("rev", ++sRev);
        e.put("action", action);
        e.put("info", node(g, uid));
        GROUP_LOG.add(e);
    }

    private static void logMember(Map<String, Object> g, Map<String, Object> m, int action) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("gid", g.get("gid"));
        e.put("rev", ++sRev);
        e.put("action", action);
        e.put("info", new LinkedHashMap<>(m));
        MEMBER_LOG.add(e);
    }

    /** The group agent's system notification to each of the users. */
    private static void tell(Collection<String> uids, String cmd, Object... fields) {
        for (String uid : uids) {
            AgentEndpoints.notify(AgentEndpoints.GROUP, uid, cmd, fields);
        }
    }

    /** Tells the members, the new ones too, who joined the group. */
    private static void added(Map<String, Object> g, String operator, Collection<?> uris) {
        if (!uris.isEmpty()) {
            tell(members(g).keySet(), "NTF_GROUP_MEMBER_ADDED", "gid", g.get("gid"), "operator", operator,
                    "members", uris, "info", g);
        }
    }

    private static void roleChanged(Map<String, Object> g, Collection<?> uris, int grade) {
        tell(members(g).keySet(), "NTF_GROUP_MEMBER_ROLE_CHANGED", "gid", g.get("gid"), "members", uris,
                "member_grade", grade);
    }

    // ---- the reads

    /** The log entries of the key after the revision rev, at most $limit of them; end 1 when none is left. */
    private static Map<String, Object> changes(List<Map<String, Object>> log, String key, Object value, StubServer.Request r) {
        long rev = r.param("rev") == null ? 0 : Long.parseLong(r.param("rev"));
        int limit = r.param("$limit") == null ? 50 : Integer.parseInt(r.param("$limit"));
        List<Object> found = new ArrayList<>();
        int left = 0;
        for (Map<String, Object> e : log) {
            if (e.get(key).equals(value) && (Long) e.get("rev") > rev) {
                if (found.size() < limit) {
                    found.add(e);
                } else {
                    left++;
                }
            }
        }
        Map<String, Object> answer = items(found);
        answer.put("end", left == 0 ? 1 : 0);
        return answer;
    }

    /** The group as one user sees it: GroupNode {group_info, member_grade, cfg_mobile}. */
    private static Map<String, Object> node(Map<String, Object> g, String uid) {
        Map<String, Object> m = member(g, uid);
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("group_info", new LinkedHashMap<>(g));
        node.put("member_grade", m == null ? 0 : m.get("grade"));
        node.put("cfg_mobile", m == null ? 0 : m.get("cfg_mobile"));
        return node;
    }

    private static Map<String, Object> session(Map<String, Object> g) {
        String path = "/im_group/" + g.get("gid");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("path", path);
        answer.put("session", ContentEndpoints.openSession(path));
        return answer;
    }

    private static Map<String, Object> group(StubServer.Request r) {
        Map<String, Object> g = GROUPS.get(Long.valueOf(r.param("gid")));
        if (g == null) {
            throw new StubServer.Failure(404, "GROUP_NOT_FOUND", "no group " + r.param("gid"));
        }
        return g;
    }

    private static Map<String, Map<String, Object>> members(Map<String, Object> g) {
        return MEMBERS.get(g.get("gid"));
    }

    private static Map<String, Object> member(Map<String, Object> g, String uri) {
        return uri == null ? null : members(g).get(uri);
    }

    private static Map<String, Object> target(Map<String, Object> g, String uri) {
        Map<String, Object> m = member(g, uri);
        if (m == null) {
            throw new StubServer.Failure(404, "MEMBER_NOT_FOUND", uri + " is not in group " + g.get("gid"));
        }
        return m;
    }

    private static int grade(Map<String, Object> m) {
        return m == null ? 0 : ((Number) m.get("grade")).intValue();
    }

    /** 403 unless the caller has at least the grade in the group. */
    private static void manager(Map<String, Object> g, String me, int grade) {
        if (grade(member(g, me)) < grade) {
            throw new StubServer.Failure(403, "FORBIDDEN", me + " may not do that in group " + g.get("gid"));
        }
    }

    private static Map<String, Object> related(String uid, Map<String, Object> g, int flag) {
        Map<String, Object> related = RELATED.containsKey(uid) ? RELATED.get(uid).get(g.get("gid")) : null;
        return related != null && ((Number) related.get("flag")).intValue() == flag
                && ((Number) related.get("status")).intValue() == 0 ? related : null;
    }

    private static Map<String, Object> notice(StubServer.Request r, String me) {
        manager(group(r), me, 2);
        Map<String, Object> notice = NOTICES.get(Long.valueOf(r.param("nid")));
        if (notice == null || !notice.get("gid").equals(group(r).get("gid"))) {
            throw new StubServer.Failure(404, "NOTICE_NOT_FOUND", "no notice " + r.param("nid"));
        }
        return notice;
    }

    private static int privacy(String uid) {
        return PRIVACY.containsKey(uid) ? PRIVACY.get(uid) : 1;
    }

    private static boolean agree(StubServer.Request r) throws Exception {
        return ((Number) r.json(Map.class).get("agree")).intValue() == 1;
    }

    private static List<Object> page(List<Object> all, StubServer.Request r) {
        int offset = r.param("$offset") == null ? 0 : Integer.parseInt(r.param("$offset"));
        int limit = r.param("$limit") == null ? all.size() : Integer.parseInt(r.param("$limit"));
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + Math.max(limit, 0), all.size())));
    }

    private static List<Object> list(Object one) {
        List<Object> list = new ArrayList<>();
        list.add(one);
        return list;
    }

    private static Map<String, Object> items(List<?> items) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        return answer;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, value);
        return answer;
    }

    /** The group name's sequencers: its full pinyin and its initials. */
    private static void spell(Map<String, Object> g) {
        String[] spelled = spell(String.valueOf(g.get("gname")));
        g.put("full_sequencer", spelled[0]);
        g.put("simple_sequencer", spelled[1]);
    }

    /** A name's full pinyin and its initials (the name itself, twice, where it has no pinyin). */
    static String[] spell(String name) {
        try {
            return new String[]{PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE),
                    PinyinHelper.getShortPinyin(name)};
        } catch (PinyinException e) {
            return new String[]{name, name};
        }
    }
}
