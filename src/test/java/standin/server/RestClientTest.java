package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RequestCommand;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nd.sdp.android.im.core.im.bean.CNFSession;
import nd.sdp.android.im.core.im.dao.ConferenceRepository;
import nd.sdp.android.im.sdk.MeetingAddressHolder;
import standin.Settings;

/** The REST client replacement (RestDao over ClientResource) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    public static class Tag {
        public String id;
        public String title;
        public String owner;
    }

    static class TagDao extends RestDao<Tag> {
        TagDao(String id) {
            super(id);
        }

        @Override
        protected String getResourceUri() {
            return Settings.serverUrl() + "/test/tags?owner=${owner}";
        }
    }

    private static final Map<String, Tag> TAGS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start()
                .route("GET", "/test/api/conferences/{id}/cs_sessions", r -> {
                    if ("gone".equals(r.param("id"))) {
                        throw new StubServer.Failure(404, "NOT_FOUND", "no conference");
                    }
                    CNFSession s = new CNFSession();
                    s.path = "/conference/" + r.param("id");
                    s.session = ContentEndpoints.openSession(s.path);
                    return s;
                })
                .route("POST", "/test/tags", r -> {
                    Tag tag = r.json(Tag.class);
                    tag.id = String.valueOf(IDS.incrementAndGet());
                    tag.owner = r.param("owner");
                    TAGS.put(tag.id, tag);
                    return tag;
                })
                .route("PATCH", "/test/tags/{id}", r -> {
                    Tag tag = tag(r);
                    tag.title = (String) r.json(Map.class).get("title");
                    return tag;
                })
                .route("GET", "/test/tags/{id}", RestClientTest::tag)
                .route("DELETE", "/test/tags/{id}", r -> {
                    TAGS.remove(tag(r).id);
                    return null;
                });
    }

    private static Tag tag(StubServer.Request r) {
        Tag tag = TAGS.get(r.param("id"));
        if (tag == null || !tag.owner.equals(r.param("owner"))) {
            throw new StubServer.Failure(404, "NOT_FOUND", "no tag " + r.param("id"));
        }
        return tag;
    }

    @Test
    public void conferenceSessionIsReadThroughItsDao() throws Exception {
        MeetingAddressHolder.setMeetingAddr(Settings.serverUrl() + "/test");
        CNFSession session = ConferenceRepository.getConferenceSession("c7");
        assertEquals("/conference/c7", session.getSessionKey());
        assertEquals(36, session.getSessionId().length());
        try {
            ConferenceRepository.getConferenceSession("gone");
            fail();
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void postPatchDeleteFillArgumentsAndObjectId() throws Exception {
        Map<String, Object> owner = new HashMap<>();
        owner.put("owner", "me & you");
        Tag sent = new Tag();
        sent.title = "a";
        Tag created = new TagDao(null).post(sent, owner, Tag.class);
        assertEquals("me & you", created.owner);

        Map<String, Object> change = new HashMap<>();
        change.put("title", "b");
        assertEquals("b", new TagDao(created.id).patch(change, owner).title);
        assertEquals("b", new TagDao(created.id).get(owner).title);

        assertNull(new TagDao(created.id).delete(owner));
        try {
            new TagDao(created.id).get(owner);
            fail();
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void commandResultsComeOnTheMainThread() throws Exception {
        final Object[] got = new Object[4];
        new RequestCommand<String>() {
            @Override
            public String execute() {
                return Thread.currentThread().getName();
            }
        }.post(new CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got[0] = result;
                got[1] = Thread.currentThread();
            }

            @Override
            public void onFail(Exception e) {
                got[0] = e;
            }
        });
        new RequestCommand<String>() {
            @Override
            public String execute() throws Exception {
                throw new IllegalStateException("broken");
            }
        }.post(new CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got[2] = result;
            }

            @Override
            public void onFail(Exception e) {
                got[2] = e;
                got[3] = Thread.currentThread();
            }
        });
        for (int i = 0; i < 500 && (got[1] == null || got[3] == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("command", got[0]);
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        assertEquals("broken", ((Exception) got[2]).getMessage());
        assertSame(Looper.getMainLooper().getThread(), got[3]);
    }
}
