/*
 * Feeds the friend server's system notifications straight to the processors that
 * BusinessProcessorFactory selects, and checks the local store and the four listener kinds after
 * each one. All listeners write prefixed strings into the single shared list told, and expect
 * polls it on the main looper. The steps depend on one another: an edit or removal refers to a
 * friend added earlier, and a group modify or delete reuses tag id 901.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.im.concern.ConcernObserver;

/** The friend server's system notifications, through the processors registered for them: database and listeners. */
@RunWith(RobolectricTestRunner.class)
public class FriendNotificationTest extends FriendTestBase {

    /**
     * One list for every listener; the prefixes friend, black, group and concern keep the events
     * apart.
     */
    private final List<String> told = new ArrayList<>();

    /**
     * Single quotes let the JSON sit inside Java strings; they are swapped for double quotes
     * before parsing. The processor is chosen from the message's system notify key and then called
     * directly, with no transport involved.
     */
    private void notify(String json) {
        SystemMessageImpl message = new SystemMessageImpl();
        message.setRawMessage(json.replace('\'', '"'));
        BusinessProcessorFactory.instance.getBusinessProcessor(message.getSystemNotify()).onSystemMessage(message);
    }

    /**
     * Blocks until the named event has been recorded, or fails after waitFor's time limit.
     */
    private void expect(final String event) throws Exception {
        waitFor(() -> told.contains(event));
    }

    @Test
    public void notificationsUpdateStoreAndListeners() throws Exception {
        friends.registerFriendListener(new FriendListener() {
            public void onFriendDataInit() { }
            public void onAddFriend(Friend f) { told.add("friend+ " + f.getUserId()); }
            public void onRemoveFriend(String uri) { told.add("friend- " + uri); }
            public void onFriendInfoChanged(Friend f) { told.add("friend~ " + f.getRemarkName()); }
        });
        friends.registerBlackListListener(new BlackListListener() {
            public void onInited() { }
            public void onAddBlackList(String id) { told.add("black+ " + id); }
            public void onRemoveBlackList(String id) { told.add("black- " + id); }
        });
        friends.registerFriendGroupListener(new FriendGroupListener() {
            public void onInitFriendGroup() { }
            public void onAddFriendGroup(FriendGroup g) { told.add("group+ " + g.getFriendGroupName()); }
            public void onRemoveFriendGroup(long id) { told.add("group- " + id); }
            public void onRenameFriendGroup(FriendGroup g) { told.add("group~ " + g.getFriendGroupName()); }
        });
        friends.registerConcernObserver(new ConcernObserver() {
            public void onAddConcern(Concern c) { told.add("concern+ " + c.getUri()); }
            public void onDeleteConcern(String uri) { told.add("concern- " + uri); }
        });

        // The test waits only for n2's add event and then reads n1. It relies on the notifications
        // being handled in the order they were sent.
        notify("{'cmd':'NTF_FRIEND_WITHOUT_APPROVAL','friend':{'uri':'n1','tag_id':0,'description':'Ida'}}");
        notify("{'cmd':'NTF_FRIEND_ACCEPTED','friend':{'uri':'n2','tag_id':0}}");
        expect("friend+ n2");
        assertEquals("Ida", friends.getFriend("n1").getRemarkName());
        // The test expects isFriendBlocked to answer true once the accepted friend n2 is stored.
        assertTrue(friends.isFriendBlocked("n2"));
        // An edit to n1's description must change the stored remark name and fire the changed
        // event carrying Iris.
        notify("{'cmd':'FRIEND_EDIT','friend':{'uri':'n1','tag_id':0,'description':'Iris'}}");
        expect("friend~ Iris");
        assertEquals("Iris", friends.getFriend("n1").getRemarkName());
        notify("{'cmd':'FRIEND_REMOVED','uri':'n2'}");
        expect("friend- n2");
        assertNull(friends.getFriend("n2"));

        // isFriendOnline follows blacklist membership here, true after BLACK_ADD and false after
        // BLACK_REMOVE, as in BlacklistTest.
        notify("{'cmd':'BLACK_ADD','uri':'n3'}");
        expect("black+ n3");
        assertTrue(friends.isFriendOnline("n3"));
        notify("{'cmd':'BLACK_REMOVE','uri':'n3'}");
        expect("black- n3");
        assertFalse(friends.isFriendOnline("n3"));

        // Tag id 901 ties the add, modify and delete together. get(0) works because Gym, later
        // Pool, is this user's only group.
        notify("{'cmd':'FRIEND_GROUP_ADD','tag':{'tag_id':901,'title':'Gym'}}");
        expect("group+ Gym");
        notify("{'cmd':'FRIEND_GROUP_MODIFY','tag':{'tag_id':901,'title':'Pool'}}");
        expect("group~ Pool");
        assertEquals("Pool", friends.getFriendDao().getFriendGroups().get(0).getFriendGroupName());
        notify("{'cmd':'FRIEND_GROUP_DEL','tag_id':901}");
        expect("group- 901");
        assertNull(FriendModules.createFriendGroupDao(SdkContext.getAppContext()).getFriendGroup(901));

        // This notification carries no shake value, yet the stored concern is expected to have
        // shake 1.
        notify("{'cmd':'CONCERN_ADD','concern':{'uri':'n4','conv_id':'conv_n4'}}");
        expect("concern+ n4");
        assertEquals(1, friends.getConcerns().get(0).getShake());
        notify("{'cmd':'CONCERN_DELETE','uri':'n4'}");
        expect("concern- n4");
        assertTrue(friends.getConcerns().isEmpty());
    }
}
