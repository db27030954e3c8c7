package standin.server;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the history-message server's search (the IM component's setting
 * HISTORY_MSG_URL): the messages of a conversation of the transport replacement (ImServerState) whose content holds
 * the keyword, newest first, paged by $offset and $limit.
 */
public final class HistoryEndpoints {
    private HistoryEndpoints() {
    }

    static void register(StubServer server) {
        String base = Settings.get("component.com.nd.social.im.HISTORY_MSG_URL", Settings.serverUrl() + "/his-message/");
        String p = URI.create(base).getPath();
        server.route("GET", p + "api/msg/{convId}/actions/seach", r -> {
            ImServerState.Conversation c = ImServerState.get(r.param("convId"));
            String key = r.param("keyword") == null ? "" : r.param("keyword");
            int offset = r.param("$offset") == null ? 0 : Integer.parseInt(r.param("$offset"));
            int limit = r.param("$limit") == null ? 20 : Integer.parseInt(r.param("$limit"));
            List<Map<String, Object>> found = new ArrayList<>();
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
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
            return answer;
        });
    }
}
