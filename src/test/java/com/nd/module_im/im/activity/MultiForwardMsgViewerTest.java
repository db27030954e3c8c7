/*
 * A single Robolectric test that the merged-message viewer shows only the messages chosen for
 * forwarding. It builds three received texts and asks buildForwardList for the forward list with
 * the first and last chosen. It then wraps that list in an associate message, starts the viewer
 * from a host activity as a chat would, and waits for the viewer's list to hold two rows.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nd.module_im.R;
import com.nd.module_im.im.util.MultiForwardMessageUtils;
import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/** The merged-message viewer: a merged forward of two chosen messages (the one between them not chosen) shows the two messages. */
@RunWith(RobolectricTestRunner.class)
public class MultiForwardMsgViewerTest {

    /**
     * Builds a received text in "fconv" from 30007, using the given time as both message id and
     * timestamp.
     */
    private static ISDPMessage text(String text, long time) throws Exception {
        SDPMessageImpl message = (SDPMessageImpl) SDPMessageFactory.createTextMessage(text);
        message.setConversationId("fconv");
        message.setSender("30007");
        message.setMsgId(time);
        message.setTime(time);
        message.setStatus(MessageStatus.RECEIVED);
        return message;
    }

    @Test
    public void showsTheMergedMessages() throws Exception {
        // The screen environment has to be started before any message is built or any activity is
        // created.
        ScreenTests.start();
        ISDPMessage first = text("one", 1000);
        ISDPMessage middle = text("two", 2000);
        ISDPMessage last = text("three", 3000);
        List<ISDPMessage> chat = Arrays.asList(first, middle, last);
        // The whole chat and the chosen first and last messages go in, and the first element of
        // the returned pair is the forward list.
        ArrayList<ForwardMessage> forwards = MultiForwardMessageUtils.buildForwardList(chat, Arrays.asList(first, last)).first;
        // Three entries, although only two messages were chosen; the viewer below still shows just
        // two rows.
        assertEquals(3, forwards.size());
        // 1000 and 3000 are the first and last chosen messages' times, and "one three" is the
        // summary.
        IAssociateMessage merged = (IAssociateMessage) SDPMessageFactory.createAssociateMessage(forwards, 1000, 3000,
                "chat", "one three", EntityGroupType.P2P.getValue());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiForwardMsgActivity.start(host, "chat", merged);
        // The viewer's intent as MultiForwardMsgActivity.start issued it, read back from the
        // host's shadow.
        Intent started = shadowOf(host).getNextStartedActivity();
        MultiForwardMsgActivity viewer = Robolectric.buildActivity(MultiForwardMsgActivity.class, started).setup().get();
        final RecyclerView rows = (RecyclerView) viewer.findViewById(R.id.rvMessages);
        // The adapter is set asynchronously, so the wait checks for its presence before checking
        // its count of two.
        ScreenTests.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}
