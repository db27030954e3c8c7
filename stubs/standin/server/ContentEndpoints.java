package standin.server;

import java.math.BigInteger;
import java.net.URI;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the content service's endpoints on the stub server, under the path of
 * the setting content.url. Sessions (a UUID granting a folder path), uploads (raw bytes, answered with the dentry),
 * download by dentry id, listing, query, search and deletion of dentries; all in memory. Other stub servers hand out
 * content sessions through openSession.
 */
public final class ContentEndpoints {

    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> DENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> CONTENTS = new ConcurrentHashMap<>();

    private ContentEndpoints() {
    }

    /** A new session for the folder path; its UUID is what the content-service calls carry as session. */
    public static String openSession(String path) {
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, path);
        return session;
    }

    static void register(StubServer server) {
        String p = URI.create(Settings.get("content.url", Settings.serverUrl() + "/cs/v0.1")).getPath();
        server.route("POST", p + "/sessions", r -> {
            Map<?, ?> body = r.json(Map.class);
            Object path = body == null ? null : body.get("path");
            if (path == null) {
                throw new StubServer.Failure(400, "INVALID_ARGUMENT", "path is missing");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("session", openSession(path.toString()));
            answer.put("path", path);
            return answer;
        });
        server.route("POST", p + "/upload", ContentEndpoints::upload);
        server.route("GET", p + "/download", r -> {
            String id = r.param("dentryId");
            Map<String, Object> dentry = id == null ? null : DENTRIES.get(id);
            if (dentry == null) {
                throw new StubServer.Failure(404, "DENTRY_NOT_FOUND", "no dentry " + id);
            }
            Object mime = ((Map<?, ?>) dentry.get("inode")).get("mime");
            return new StubServer.Reply(200, String.valueOf(mime), CONTENTS.get(id));
        });
        server.route("GET", p + "/dentries", r -> {
            String sessionPath = session(r);
            String dir = r.param("path") != null ? r.param("path") : sessionPath;
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> dentry : DENTRIES.values()) {
                if (dir.equals(parent((String) dentry.get("path")))) {
                    found.add(dentry);
                }
            }
            return select(found, r.param("$filter"), r.param("$orderby"), r.param("$limit"));
        });
        server.route("DELETE", p + "/dentries/{id}", r -> {
            session(r);
            if (DENTRIES.remove(r.param("id")) == null) {
                throw new StubServer.Failure(404, "DENTRY_NOT_FOUND", "no dentry " + r.param("id"));
            }
            CONTENTS.remove(r.param("id"));
            return null;
        });
        server.route("POST", p + "/dentries/actions/query", r -> {
            session(r);
            Map<?, ?> body = r.json(Map.class);
            Collection<?> ids = body.get("dentry_ids") == null ? Collections.emptyList() : (Collection<?>) body.get("dentry_ids");
            Collection<?> paths = body.get("paths") == null ? Collections.emptyList() : (Collection<?>) body.get("paths");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> dentry : DENTRIES.values()) {
                if (ids.contains(dentry.get("dentry_id")) || paths.contains(dentry.get("path"))) {
                    found.add(dentry);
                }
            }
            return select(found, null, (String) body.get("$orderby"), null);
        });
        server.route("GET", p + "/dentries/actions/search", r -> {
            String sessionPath = session(r);
            String dir = r.param("path") != null ? r.param("path") : sessionPath;
            String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> dentry : DENTRIES.values()) {
                if (((String) dentry.get("path")).startsWith(dir + "/")
                        && ((String) dentry.get("name")).toLowerCase().contains(name)
                        && (r.param("dentry_id") == null || r.param("dentry_id").equals(dentry.get("dentry_id")))) {
                    found.add(dentry);
                }
            }
            return select(found, r.param("$filter"), r.param("$orderby"), r.param("$limit"));
        });
    }

    /** The folder path of the request's session; 403 when the session is unknown. */
    private static String session(StubServer.Request r) {
        String path = r.param("session") == null ? null : SESSIONS.get(r.param("session"));
        if (path == null) {
            throw new StubServer.Failure(403, "INVALID_SESSION", "unknown session " + r.param("session"));
        }
        return path;
    }

    /** An upload of the body, or with md5 (and no body) of the content held with that md5; 404 when none is held. */
    private static Object upload(StubServer.Request r) throws NoSuchAlgorithmException {
        String sessionPath = session(r);
        Map<String, Object> held = r.param("md5") == null ? null : dentryOfMd5(r.param("md5"));
        if (r.param("md5") != null && held == null) {
            throw new StubServer.Failure(404, "CONTENT_NOT_FOUND", "no content of md5 " + r.param("md5"));
        }
        byte[] body = held == null ? r.body : CONTENTS.get(held.get("dentry_id"));
        String filePath = r.param("file_path");
        String dir = filePath != null ? parent(filePath) : r.param("path") != null ? r.param("path") : sessionPath;
        String name = filePath != null ? filePath.substring(filePath.lastIndexOf('/') + 1) : r.param("name");
        if (name == null || name.isEmpty()) {
            throw new StubServer.Failure(400, "INVALID_ARGUMENT", "name is missing");
        }
        String path = dir + "/" + name;
        String id = UUID.randomUUID().toString();
        for (Map<String, Object> old : DENTRIES.values()) {
            if (path.equals(old.get("path"))) {
                id = (String) old.get("dentry_id");
            }
        }
        Map<String, Object> inode = new LinkedHashMap<>();
        inode.put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body))));
        inode.put("size", body.length);
        String mime = URLConnection.guessContentTypeFromName(name);
        inode.put("mime", mime == null ? "application/octet-stream" : mime);
        long now = System.currentTimeMillis();
        Map<String, Object> dentry = new LinkedHashMap<>();
        dentry.put("dentry_id", id);
        dentry.put("name", name);
        dentry.put("other_name", r.param("other_name") == null ? name : r.param("other_name"));
        dentry.put("path", path);
        dentry.put("scope", r.param("scope") == null ? 0 : Integer.parseInt(r.param("scope")));
        dentry.put("expire_days", r.param("expire_days") == null ? 0 : Integer.parseInt(r.param("expire_days")));
        dentry.put("create_at", DENTRIES.containsKey(id) ? DENTRIES.get(id).get("create_at") : now);
        dentry.put("update_at", now);
        dentry.put("inode", inode);
        dentry.put("uid", r.param("uid") == null ? 0 : Long.parseLong(r.param("uid")));
        CONTENTS.put(id, body);
        DENTRIES.put(id, dentry);
        return dentry;
    }

    private static String parent(String path) {
        return path.substring(0, Math.max(0, path.lastIndexOf('/')));
    }

    /**
     * The dentries that pass the filter ("updateAt lt 1500000000000": field, lt/le/gt/ge/eq, value), in the order
     * ("updateAt desc"), at most limit of them, as {"items": [...]}.
     */
    private static Map<String, Object> select(List<Map<String, Object>> dentries, String filter, String orderBy,
                                              String limit) {
        List<Map<String, Object>> items = new ArrayList<>();
        String[] f = filter == null ? null : filter.trim().split("\\s+", 3);
        for (Map<String, Object> dentry : dentries) {
            if (f == null || f.length < 3 || passes(compare(dentry.get(field(f[0])), f[2]), f[1])) {
                items.add(dentry);
            }
        }
        if (orderBy != null) {
            String[] o = orderBy.trim().split("\\s+");
            final String key = field(o[0]);
            Comparator<Map<String, Object>> order = (a, b) -> compare(a.get(key), String.valueOf(b.get(key)));
            Collections.sort(items, o.length > 1 && "desc".equalsIgnoreCase(o[1]) ? order.reversed() : order);
        }
        if (limit != null && Integer.parseInt(limit) >= 0 && items.size() > Integer.parseInt(limit)) {
            items = new ArrayList<>(items.subList(0, Integer.parseInt(limit)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        return answer;
    }

    /** updateAt -> update_at */
    private static String field(String name) {
        return name.replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    private static int compare(Object value, String other) {
        if (value instanceof Number) {
            return Long.compare(((Number) value).longValue(), Long.parseLong(other));
        }
        return String.valueOf(value).compareTo(other);
    }

    private static boolean passes(int c, String op) {
        switch (op) {
            case "lt": return c < 0;
            case "le": return c <= 0;
            case "gt": return c > 0;
            case "ge": return c >= 0;
            default: return c == 0;
        }
    }

    /** The inode (md5, size, mime) of content stored with this md5, or null when none is stored. */
    static Map<?, ?> inodeOfMd5(String md5) {
        Map<String, Object> dentry = dentryOfMd5(md5);
        return dentry == null ? null : (Map<?, ?>) dentry.get("inode");
    }

    private static Map<String, Object> dentryOfMd5(String md5) {
        for (Map<String, Object> dentry : DENTRIES.values()) {
            if (((Map<?, ?>) dentry.get("inode")).get("md5").equals(md5)) {
                return dentry;
            }
        }
        return null;
    }
}
