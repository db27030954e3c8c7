/*
 * Beyond the description below, the search skips recalled messages, and a missing keyword matches
 * every message, since any string contains the empty one. An $offset past the end gives an empty
 * list, and without $limit the rest of the matches come back.
 */
package standin.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the history-message server (setting history.url, the IM SDK's
 * HISTORY_MSG_URL: GET api/msg/{conv}/actions/seach?keyword=&$offset=&$limit= finds the messages of ImServerState's
 * conversation whose content holds the keyword, newest first) and the conference server (setting meeting.url, MEETING_URL: GET
 * /api/conferences/{id}/cs_sessions opens a content-service session for the conference's files).
 */
public final class HistoryEndpoints {

    private HistoryEndpoints() {
    }

    static void register(StubServer s) {
        String h = URI.create(Settings.get("history.url", Settings.serverUrl() + "/his-message/")).getPath();
        s.route("GET", h + (h.endsWith("/") ? "" : "/") + "api/msg/{conv}/actions/seach", r -> {
            ImServerState.Conversation c = ImServerState.get(r.param("conv"));
            String key = r.param("keyword") == null ? "" : r.param("keyword");
            List<Object> found = new ArrayList<>();
            if (c != null) {
                synchronized (ImServerState.class) {
                    for (int i = c.messages.size() - 1; i >= 0; i--) {
                        ImServerState.Message m = c.messages.get(i);
                        if (!m.recalled && m.content.contains(key)) {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("sender", m.sender);
                            item.put("msg_id", String.valueOf(m.msgId));
                            item.put("conv_msg_id", String.valueOf(m.msgId));
                            item.put("content", m.content);
                            found.add(item);
                        }
                    }
                }
            }
            int from = Math.min(found.size(), r.param("$offset") == null ? 0 : Integer.parseInt(r.param("$offset")));
            int limit = r.param("$limit") == null ? found.size() : Integer.parseInt(r.param("$limit"));
            return Collections.singletonMap("items", found.subList(from, Math.min(found.size(), from + limit)));
        });
        String m = URI.create(Settings.get("meeting.url", Settings.serverUrl() + "/conference")).getPath();
        s.route("GET", m + "/api/conferences/{id}/cs_sessions", r -> {
            String path = "/conference/" + r.param("id");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("session", ContentEndpoints.openSession(path));
            answer.put("path", path);
            return answer;
        });
    }
}
