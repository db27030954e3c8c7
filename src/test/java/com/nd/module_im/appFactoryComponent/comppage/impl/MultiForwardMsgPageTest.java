/*
 * Drives the multiforwardmsg host page end to end. mergedWithList builds two received text
 * messages and turns them into a forward list. It uploads that list to the entity-group server,
 * keeps the returned rid in a merged associate message and serializes the message. The test passes
 * the URL-encoded body with a source id to the page, then checks the Intent extras. It opens the
 * viewer from that Intent and lays out its RecyclerView, and checks that both texts show with no
 * sending label.
 */
package com.nd.module_im.appFactoryComponent.comppage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.im.activity.MultiForwardMsgActivity;
import com.nd.module_im.im.util.MultiForwardMessageUtils;
import com.nd.module_im.ScreenTests;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.entityGroup.ForwardMessageBeanList;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.imCore.messageParser.AssociateMessageParser;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * The host page multiforwardmsg: a collected merged message (URL-encoded) and its source open the merged-message
 * viewer, which fetches the merged messages from the entity-group server and shows them with no sending state.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiForwardMsgPageTest {

    /**
     * Builds a received text message in conversation "fconv" from sender 30007. The time doubles
     * as the message id, so the two messages, at 1000 and 2000, are distinct and ordered.
     */
    private static ISDPMessage text(String text, long time) {
        SDPMessageImpl message = (SDPMessageImpl) SDPMessageFactory.createTextMessage(text);
        message.setConversationId("fconv");
        message.setSender("30007");
        message.setMsgId(time);
        message.setTime(time);
        message.setStatus(MessageStatus.RECEIVED);
        return message;
    }

    /** The body of a merged forward of "one" and "two" whose list is on the entity-group server, as it travels. */
    public static String mergedWithList(String title) throws Exception {
        // Passing the same list twice to buildForwardList asks for every message of the chat to be
        // forwarded; the Pair's first element is the forward list.
        List<ISDPMessage> chat = Arrays.asList(text("one", 1000), text("two", 2000));
        ArrayList<ForwardMessage> forwards = MultiForwardMessageUtils.buildForwardList(chat, chat).first;
        // The merged message spans the first and last times, 1000 to 2000, with "one two" as its
        // summary and the title the caller gives.
        AssociateMessageImpl merged = (AssociateMessageImpl) SDPMessageFactory.createAssociateMessage(forwards, 1000,
                2000, title, "one two", EntityGroupType.P2P.getValue());
        ForwardMessageBeanList list = new ForwardMessageBeanList();
        list.messages.addAll(forwards);
        // Uploading the forward list returns the rid that the viewer uses later to fetch the
        // merged messages, so the body carries only the rid and not the list.
        merged.setRid(EntityGroupRepository.sendForwardMessages(list).rid);
        return new AssociateMessageParser().serialize(merged);
    }

    @Test
    public void multiForwardMsgOpensTheViewer() throws Exception {
        ScreenTests.start();
        String content = Uri.encode(mergedWithList("chat"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AppFactory.instance().goPage(host, "cmp://com.nd.social.im/multiforwardmsg?sourceId=fav1&content=" + content);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MultiForwardMsgActivity.class.getName(), started.getComponent().getClassName());
        // The viewer's title must come from the title inside the merged body ("chat") and not from
        // the page URL.
        assertEquals("chat", started.getStringExtra("preview_title"));
        assertEquals("fav1", started.getStringExtra("source_id"));
        // The viewer is built from the exact Intent the page started, so its extras are the ones
        // checked above.
        MultiForwardMsgActivity viewer = Robolectric.buildActivity(MultiForwardMsgActivity.class, started).setup().get();
        final RecyclerView rows = (RecyclerView) viewer.findViewById(R.id.rvMessages);
        // The rows arrive only after the fetch from the entity-group server, so the test polls
        // until the adapter holds both messages.
        ScreenTests.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates row views only when laid out, and the 1600-pixel height leaves
        // room for both rows, so their texts can be read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        List<String> shown = ScreenTests.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("one", "two")));
        // Shown messages must not carry the sending-state label, because they are received
        // messages and not ones being sent.
        assertFalse(shown.contains(viewer.getString(R.string.im_chat_state_sending)));
    }
}
