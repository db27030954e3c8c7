/*
 * Exercises friend groups against the stub server, using the server's tag list as the record to
 * compare with. The first read finds nothing stored, so it fetches from the server and fills the
 * local DAO. Creating, renaming and removing are each checked on the server through title and on
 * the listener through told.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.core.SdkContext;
import standin.server.FriendEndpoints;

/** Friend groups: list (from the server when none is stored), create, rename, delete, with the listeners told. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupsTest extends FriendTestBase {

    /**
     * Scans the stub server's tags for the given id and returns its title, or null when no tag has
     * it; that null is how deletion is confirmed. tag_id is read as a Number so both Integer and
     * Long values compare correctly.
     */
    private static String title(long id) {
        for (Map<String, Object> tag : FriendEndpoints.tags()) {
            if (((Number) tag.get("tag_id")).longValue() == id) {
                return (String) tag.get("title");
            }
        }
        return null;
    }

    @Test
    public void listCreateRenameDelete() throws Exception {
        // School exists only on the server at this point. The first getFriendGroups call must
        // fetch it and store it, which the DAO count of 1 confirms.
        final long school = FriendEndpoints.tag("School");
        assertEquals("School", friends.getFriendGroups().get(0).getFriendGroupName());
        assertEquals(1, FriendModules.createFriendGroupDao(SdkContext.getAppContext()).getAllFriendGroups().size());

        final List<String> told = new ArrayList<>();
        friends.registerFriendGroupListener(new FriendGroupListener() {
            public void onInitFriendGroup() { }
            public void onAddFriendGroup(FriendGroup g) { told.add("add " + g.getFriendGroupName()); }
            public void onRemoveFriendGroup(long id) { told.add("remove " + id); }
            public void onRenameFriendGroup(FriendGroup g) { told.add("rename " + g.getFriendGroupName()); }
        });
        // Given a name with no group yet, getFriendGroupOf is expected to create it on the server
        // and tell the listener; the list then holds School and Club.
        final FriendGroup club = friends.getFriendGroupOf("Club");
        assertEquals("Club", title(club.getFriendGroupId()));
        waitFor(() -> told.contains("add Club"));
        assertEquals(2, friends.getFriendGroups().size());

        // A rename must change the object, the server title and the listener event together.
        assertTrue(club.updateFriendGroupName("Chess club"));
        assertEquals("Chess club", club.getFriendGroupName());
        assertEquals("Chess club", title(club.getFriendGroupId()));
        waitFor(() -> told.contains("rename Chess club"));

        // The listener receives the removed group's id rather than the group, so the event string
        // is built from school.
        friends.removeFriendGroup(school);
        assertNull(title(school));
        waitFor(() -> told.contains("remove " + school));
        assertEquals(1, friends.getFriendGroups().size());
    }
}
