package standin.server;

import com.nd.sdp.core.CoreService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Settings;

/**
 * Stand-in infrastructure, not the maker's code: the entity-group server's one-to-one conversations, under the path of
 * the setting im.entity_group_url (the IM SDK's ENTITY_GROUP_URL). GET /group_p2p?to_uri= gives the conversation of
 * the caller (the user signed in to the transport replacement, else the user of the settings) with that user,
 * numbered when new; GET /group_p2p?convid= gives a known one. Both answer {"items": [{gid, convid, member1,
 * member2}]}, empty when there is none. The conversations are ImServerState's, the ones the transport carries.
 */
public final class ImEndpoints {

    private ImEndpoints() {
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
    }
}
