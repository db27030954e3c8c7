/*
 * Round-trips every message content type: a message is created through the factory or newInstance,
 * packed into its wire text, and parsed again by MessageBuilder.buildMessage. The builder is
 * always called with the same envelope values, which roundTrip checks on each result. The
 * signed-in uid set in setUp is what the at-me header and the Content-Receivers filter compare
 * against. A second test covers the raw texts the builder drops and answers with null.
 */
package nd.sdp.android.im.core.im.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.messageImpl.ArticleMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.AudioMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.BoxMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages built from raw IM text, and each content type written out and read back. */
@RunWith(RobolectricTestRunner.class)
public class MessageBuilderTest {

    @Before
    public void setUp() {
        // 5001 is the self uid: the at-me check and the receivers filter compare against it.
        SdkContext.initAppContext(RuntimeEnvironment.getApplication());
        SdkContext.setUid(5001L);
    }

    private static SDPMessageImpl build(String raw) {
        // Every message is built with msgId 77 and the conversation "conv1", and the last argument
        // gives EntityGroupType.P2P, as roundTrip checks.
        return MessageBuilder.buildMessage(raw, "6002", 77, 1000, 5, "conv1", false, 1);
    }

    /** Packs a created message, sends its wire text through the builder and checks the envelope. */
    @SuppressWarnings("unchecked")
    private static <T extends SDPMessageImpl> T roundTrip(ISDPMessage created) {
        SDPMessageImpl sent = (SDPMessageImpl) created;
        // packMessage fills the send content, which is then handed to the builder as if it had
        // been received.
        sent.packMessage();
        SDPMessageImpl got = build(sent.getSendContent());
        // The content type is used as the failure message, so a null result names the type that
        // was dropped.
        assertNotNull(sent.getContentType(), got);
        assertSame(sent.getClass(), got.getClass());
        assertEquals(sent.getContentType(), got.getContentType());
        assertEquals(77, got.getMsgId());
        assertEquals("conv1", got.getConversationId());
        assertEquals(EntityGroupType.P2P, got.getEntityGroupType());
        return (T) got;
    }

    @Test
    public void writesAndReadsEveryContentType() throws Exception {
        // The blank line inside the text survives, so the body is everything after the first blank
        // line, which ends the header block.
        ISDPMessage created = SDPMessageFactory.createTextMessage("hi\r\n\r\nthere");
        // The at list includes the self uid 5001, so after the round trip isAtMe is true.
        created.getHeader(MessageHeader_At.class).setAtUids(new String[]{"7", "5001"});
        TextMessageImpl text = roundTrip(created);
        assertEquals("hi\r\n\r\nthere", text.getText());
        assertFalse(text.isFromSelf());
        assertTrue(text.getHeader(MessageHeader_At.class).isAtMe());

        // Arguments are md5, name, size 1234, width 40, height 30 and extension, of which the md5,
        // width and size are checked.
        PictureMessageImpl picture = roundTrip(SDPMessageFactory.createPictureMessageByMd5(
                "md5p", "a.jpg", 1234, 40, 30, "jpg", null));
        assertEquals("md5p", picture.getOriPicture().getMd5());
        assertEquals(40, picture.getOriPicture().getWidth());
        assertEquals(1234, picture.getOriPicture().getFilesize());

        FileMessageImpl file = roundTrip(SDPMessageFactory.createFileMessageByMd5("md5f", "doc.pdf", 99, null));
        assertEquals("doc.pdf", file.getFile().getName());
        assertEquals(99, file.getFile().getFilesize());

        AudioMessageImpl audio = roundTrip(SDPMessageFactory.createAudioMessageByMd5("md5a", "v.amr", 7, 321, null));
        assertEquals(7, audio.getAudioFile().getDuration());

        // Of the video and thumbnail values, the duration 12 and the thumbnail md5 "md5t" are
        // checked.
        VideoMessageImpl video = roundTrip(SDPMessageFactory.createVideoMessage("md5v", null, "mp4", 640, 480,
                1000, 12, "md5t", null, "jpg", 64, 48, 100));
        assertEquals(12, video.getVideoFile().getDuration());
        assertEquals("md5t", video.getThumb().getMd5());

        LinkMessageImpl link = roundTrip(SDPMessageFactory.createLinkMessage("http://h/a", "http://h/pc", null,
                "Title", "Sum", "From"));
        assertEquals("http://h/a", link.getUrl());
        assertEquals("http://h/pc", link.getPcUrl());
        assertEquals("Sum", link.getSummary());
        assertEquals("From", link.getFrom());

        SmileyMessageImpl smiley = roundTrip(SDPMessageFactory.createSmileyMessage("t1", "o1", "png", "gif", 20, 30, true));
        assertEquals("t1", smiley.getThumbSrc());
        assertEquals(30, smiley.getThumbHeight());
        assertTrue(smiley.isForwardable());

        // An empty item list still round-trips; 100 and 200 are the start and end times, and the
        // end time is checked.
        AssociateMessageImpl associate = roundTrip(AssociateMessageImpl.newInstance(new ArrayList<ForwardMessage>(),
                100, 200, "Chat", "a: hi", 1));
        assertEquals("Chat", associate.getTitle());
        assertEquals(200, associate.getEndTime());

        ControlMessageImpl control = roundTrip(SDPMessageFactory.createControlMessage(ControlType.SHAKING));
        assertEquals(ControlType.SHAKING, control.getControlType());

        // The data-replaceid attribute of the box markup comes back as the replace id "r9".
        BoxMessageImpl box = roundTrip(SDPMessageFactory.createBoxMessage("<box data-replaceid=\"r9\">hello</box>"));
        assertEquals("r9", box.getReplaceId());

        // Articles are built from raw text directly, not round-tripped, and the display text is
        // the title of the first item.
        ArticleMessageImpl article = (ArticleMessageImpl) build("Content-Type: article/xml\r\n\r\n<article>"
                + "<item data-href=\"http://h/1\"><title>News</title><summary>s</summary></item></article>");
        assertEquals("News", article.getDisplayText());
        assertEquals("http://h/1", article.getItems().get(0).href);

        // The cmd "NTF_GROUP_ADDED" of the JSON body maps to SystemNotify.GROUP_ADDED.
        SystemMessageImpl system = (SystemMessageImpl) build("Content-Type: system/json\r\n\r\n{\"cmd\":\"NTF_GROUP_ADDED\"}");
        assertEquals(SystemNotify.GROUP_ADDED, system.getSystemNotify());

        // parseSDPMessage reads wire text without the envelope values that the builder takes.
        ISDPMessage parsed = SDPMessageFactory.parseSDPMessage(((SDPMessageImpl) SDPMessageFactory.createTextMessage("x")).getSendContent());
        assertEquals("x", ((TextMessageImpl) parsed).getText());
    }

    @Test
    public void dropsMessagesNotMeantForThisClient() {
        // The remote/xml type is always dropped.
        assertNull(build("Content-Type: remote/xml\r\n\r\n<x/>"));
        // receivers are whole uids: 15001 is not 5001
        assertNull(build("Content-Type: text/plain\r\nContent-Receivers: 15001,7\r\n\r\nhi"));
        // The same header with 5001 in the list is kept.
        assertNotNull(build("Content-Type: text/plain\r\nContent-Receivers: 7,5001\r\n\r\nhi"));
        // an unknown type is kept unless it names other platforms only
        assertNull(build("Content-Type: new/type\r\nSupport-Platform: ios,pc\r\n\r\nhi"));
        assertEquals("new/type", build("Content-Type: new/type\r\n\r\nhi").getContentType());
        // no header: the whole text is a text message
        assertEquals("a: b", ((TextMessageImpl) build("a: b")).getText());
    }
}
