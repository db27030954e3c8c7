/*
 * Checks MessageDbUtils and PictureDao against the signed-in user's database, each test signing in
 * as its own uid so their files stay apart. Messages are built with MessageBuilder from raw text
 * and saved. They are then listed, counted, marked read and deleted per conversation. Marking a
 * conversation read also starts a service intent, which is read back from Robolectric's
 * started-service queue. Box messages sharing a replace id overwrite each other, and the picture
 * index skips recalled pictures.
 */
package nd.sdp.android.im.core.orm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nd.sdp.core.aidl.BaseSdpMessage;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages and the picture index in the per-user IM database. */
@RunWith(RobolectricTestRunner.class)
public class MessageDbUtilsTest {

    private static final String CONV = "c100";

    private static void signIn(long uid) {
        _IMManager.instance.setIMManager(uid, RuntimeEnvironment.getApplication());
    }

    /**
     * Saves the built message at once, failing the test if saveMessage returns false, and returns
     * it so later calls can anchor on it.
     */
    private static SDPMessageImpl received(String conv, String raw, long msgId, long time, boolean read) {
        SDPMessageImpl m = MessageBuilder.buildMessage(raw, "6002", msgId, time, 0, conv, read, 1);
        assertTrue(MessageDbUtils.saveMessage(m));
        return m;
    }

    /**
     * Valid only for messages built from plain text, as here, which come back as TextMessageImpl.
     */
    private static String text(ISDPMessage m) {
        return ((TextMessageImpl) m).getText();
    }

    @Test
    public void storesListsMarksAndDeletesMessages() {
        signIn(41001L);
        // one is read, two and three are unread in CONV; c200 gets its own unread row with the
        // same msgId 1, kept apart by conversation.
        received(CONV, "one", 1, 1000, true);
        received(CONV, "two", 2, 2000, false);
        SDPMessageImpl three = received(CONV, "three", 3, 3000, false);
        received("c200", "other", 1, 1500, false);

        assertEquals(2, MessageDbUtils.getUnreadCount(CONV));
        // A null anchor lists from the newest, so three comes first.
        List<ISDPMessage> all = MessageDbUtils.listMessagesBefore(CONV, null, 10);
        assertEquals(3, all.size());
        assertEquals("three", text(all.get(0)));
        assertEquals("two", text(MessageDbUtils.getMessageByMsgId(CONV, 2)));
        // Anchored on three with limit 1, only the next older message, two, is returned.
        List<ISDPMessage> before = MessageDbUtils.listMessagesBefore(CONV, three, 1);
        assertEquals(1, before.size());
        assertEquals("two", text(before.get(0)));
        assertEquals("three", text(MessageDbUtils.getLastMessage(CONV)));

        // inclusive bound, this conversation only
        assertTrue(MessageDbUtils.markReadBeforeMsgId(CONV, 2, null));
        // msgIds 1 and 2 are now read, leaving three unread; c200's msgId 1 is untouched.
        assertEquals(1, MessageDbUtils.getUnreadCount(CONV));
        assertEquals(1, MessageDbUtils.getUnreadCount("c200"));
        assertTrue(MessageDbUtils.markConversationRead(CONV));
        assertEquals(0, MessageDbUtils.getUnreadCount(CONV));
        // the transport is told up to which message the conversation is read
        // (among the intents that other tests' SDK threads may still start)
        List<String> told = new ArrayList<>();
        // Drains every started service; intents without an MSG extra add null, and only
        // containment is checked, so foreign intents do no harm.
        for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            BaseSdpMessage sent = in.getParcelableExtra("MSG");
            told.add(sent == null ? null : sent.getLocalMsgID());
        }
        assertTrue(told.contains(three.getLocalMsgID()));

        // Deleting the newest makes two the last message again; deleting the conversation's
        // messages then empties CONV while c200 keeps its own.
        assertTrue(MessageDbUtils.deleteMessage(three));
        assertEquals("two", text(MessageDbUtils.getLastMessage(CONV)));
        assertTrue(MessageDbUtils.deleteConversationMessages(CONV));
        assertNull(MessageDbUtils.getLastMessage(CONV));
        assertEquals("other", text(MessageDbUtils.getLastMessage("c200")));
    }

    @Test
    public void replacesABoxMessageByItsReplaceId() throws Exception {
        signIn(41002L);
        // Both messages carry data-replaceid r1, so the second save replaces the first instead of
        // adding a row.
        String box = "Content-Type: box/xml\r\n\r\n<box data-replaceid=\"r1\" data-replacetime=\"false\">%s</box>";
        SDPMessageImpl first = MessageBuilder.buildMessage(String.format(box, "v1"), "6002", 1, 1000, 0, CONV, true, 1);
        SDPMessageImpl second = MessageBuilder.buildMessage(String.format(box, "v2"), "6002", 2, 2000, 0, CONV, false, 1);
        // saveMessageWithDb takes the database explicitly; here it is the same instance getImDb
        // returns.
        assertTrue(MessageDbUtils.saveMessageWithDb(first, ImDbUtils.getImDb()));
        assertTrue(MessageDbUtils.saveMessageWithDb(second, ImDbUtils.getImDb()));

        List<ISDPMessage> all = MessageDbUtils.listMessagesBefore(CONV, null, 10);
        // One row remains, carrying the body of v2.
        assertEquals(1, all.size());
        assertTrue(all.get(0).getRawMessage().contains("v2"));
        // data-replacetime="false": the stored time and read state stay
        assertEquals(1000, all.get(0).getTime());
        assertEquals(0, MessageDbUtils.getUnreadCount(CONV));
    }

    @Test
    public void indexesPicturesOfAConversation() throws Exception {
        signIn(41003L);
        // Created from an md5 with size 1234; the original picture's url set below becomes the
        // record's url.
        PictureMessageImpl picture = (PictureMessageImpl) SDPMessageFactory.createPictureMessageByMd5(
                "md5p", "a.jpg", 1234, 40, 30, "jpg", null);
        picture.setConversationId(CONV);
        picture.setTime(5000);
        picture.getOriPicture().setUrl("dentry-1");
        // Indexes the picture in the pictures table under CONV.
        PictureDao.saveKeyMessage(picture);

        PictureMessageImpl recalled = (PictureMessageImpl) SDPMessageFactory.createPictureMessageByMd5(
                "md5q", "b.jpg", 99, 4, 3, "jpg", null);
        recalled.setConversationId(CONV);
        // A picture flagged as a received recall is not indexed, so the query finds only md5p.
        recalled.setRecallFlag(RecallFlag.RECALL_RECEIVED.getValue());
        PictureDao.saveKeyMessage(recalled);

        List<PictureRecord> records = PictureDao.queryKeyMessages(CONV, null);
        assertEquals(1, records.size());
        assertEquals("dentry-1", records.get(0).getUrl());
        assertEquals("md5p", records.get(0).getMd5());
        assertEquals(1234, records.get(0).getSize());

        // Removing the only indexed picture leaves an empty list, not null.
        assertTrue(PictureDao.deleteKeyMessage(picture, CONV, true));
        assertTrue(PictureDao.queryKeyMessages(CONV, null).isEmpty());
    }
}
