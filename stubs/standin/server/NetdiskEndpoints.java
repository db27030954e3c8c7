package standin.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the netdisk server's endpoints on the stub server, under the path
 * of the setting component.com.nd.social.netdisk.server. Each user's entries (folders, type 0; files, type 1) under
 * folders, the root being "0": listing, new folder, rename (no two entries of one name in a folder), and the quick
 * upload that files content the content service holds (ContentEndpoints) by its md5; all in memory.
 */
public final class NetdiskEndpoints {

    private static final String ROOT = "0";
    private static final Map<String, Map<String, Object>> ENTRIES = new LinkedHashMap<>();

    private NetdiskEndpoints() {
    }

    static void register(StubServer server) {
        String p = URI.create(Settings.get("component.com.nd.social.netdisk.server")).getPath()
                + "/users/{uid}/dentries";
        server.route("GET", p, r -> {
            String parent = r.param("parent_id") == null ? ROOT : r.param("parent_id");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", list(r.param("uid"), parent));
            return answer;
        });
        server.route("POST", p, r -> {
            Map<?, ?> body = body(r);
            return add(r.param("uid"), (String) body.get("parent_id"), (String) body.get("name"), null);
        });
        server.route("POST", p + "/actions/quick_upload", r -> {
            Map<?, ?> body = body(r);
            Map<?, ?> inode = ContentEndpoints.inodeOfMd5(String.valueOf(body.get("md5")));
            if (inode == null) {
                throw new StubServer.Failure(404, "CONTENT_NOT_FOUND", "no content of md5 " + body.get("md5"));
            }
            return add(r.param("uid"), (String) body.get("parent_id"), (String) body.get("name"), inode);
        });
        server.route("PATCH", p + "/{id}", r -> rename(r.param("uid"), r.param("id"), (String) body(r).get("name")));
    }

    private static Map<?, ?> body(StubServer.Request r) throws java.io.IOException {
        Map<?, ?> body = r.json(Map.class);
        if (body == null || body.get("name") == null || body.get("name").toString().trim().isEmpty()) {
            throw new StubServer.Failure(400, "INVALID_ARGUMENT", "name is missing");
        }
        return body;
    }

    private static synchronized List<Map<String, Object>> list(String uid, String parent) {
        folder(uid, parent);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> entry : ENTRIES.values()) {
            if (uid.equals(entry.get("uid")) && parent.equals(entry.get("parent_id"))) {
                found.add(entry);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> e) -> (Integer) e.get("type"))
                .thenComparing(e -> (String) e.get("name")));
        return found;
    }

    /** A new folder, or with the inode a file, in the parent folder (the root when null). */
    private static synchronized Map<String, Object> add(String uid, String parent, String name, Map<?, ?> inode) {
        parent = parent == null ? ROOT : parent;
        folder(uid, parent);
        unique(uid, parent, name);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("dentry_id", UUID.randomUUID().toString());
        entry.put("uid", uid);
        entry.put("parent_id", parent);
        entry.put("name", name);
        entry.put("type", inode == null ? 0 : 1);
        if (inode != null) {
            entry.put("md5", inode.get("md5"));
            entry.put("size", ((Number) inode.get("size")).longValue());
        }
        entry.put("update_at", System.currentTimeMillis());
        ENTRIES.put((String) entry.get("dentry_id"), entry);
        return entry;
    }

    private static synchronized Map<String, Object> rename(String uid, String id, String name) {
        Map<String, Object> entry = ENTRIES.get(id);
        if (entry == null || !uid.equals(entry.get("uid"))) {
            throw new StubServer.Failure(404, "DENTRY_NOT_FOUND", "no entry " + id);
        }
        if (!name.equals(entry.get("name"))) {
            unique(uid, (String) entry.get("parent_id"), name);
        }
        entry.put("name", name);
        entry.put("update_at", System.currentTimeMillis());
        return entry;
    }

    private static void folder(String uid, String id) {
        Map<String, Object> entry = ENTRIES.get(id);
        if (!ROOT.equals(id) && (entry == null || !uid.equals(entry.get("uid")) || !entry.get("type").equals(0))) {
            throw new StubServer.Failure(404, "DIR_NOT_FOUND", "no folder " + id);
        }
    }

    private static void unique(String uid, String parent, String name) {
        for (Map<String, Object> entry : ENTRIES.values()) {
            if (uid.equals(entry.get("uid")) && parent.equals(entry.get("parent_id")) && name.equals(entry.get("name"))) {
                throw new StubServer.Failure(409, "NAME_EXISTS", name + " is already there");
            }
        }
    }
}
