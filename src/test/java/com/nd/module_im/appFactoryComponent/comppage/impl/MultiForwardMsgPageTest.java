package com.nd.module_im.appFactoryComponent.comppage.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nd.module_im.im.activity.MultiForwardMsgActivity;
import com.nd.module_im.im.util.MultiForwardMessageUtils;
import com.nd.module_im.ScreenTests;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.imCore.messageParser.AssociateMessageParser;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/** The host page multiforwardmsg: a merged message (URL-encoded) and its source open the merged-message viewer. */
@RunWith(RobolectricTestRunner.class)
public class MultiForwardMsgPageTest {

    private static ISDPMessage text(String text, long time) {
        SDPMessageImpl message = (SDPMessageImpl) SDPMessageFactory.createTextMessage(text);
        message.setConversationId("fconv");
        message.setSender("30007");
        message.setMsgId(time);
        message.setTime(time);
        message.setStatus(MessageStatus.RECEIVED);
        return message;
    }

    @Test
    public void multiForwardMsgOpensTheViewer() throws Exception {
        ScreenTests.start();
        List<ISDPMessage> chat = Arrays.asList(text("one", 1000), text("three", 3000));
        AssociateMessageImpl merged = (AssociateMessageImpl) SDPMessageFactory.createAssociateMessage(
                MultiForwardMessageUtils.buildForwardList(chat, chat).first, 1000, 3000, "chat", "one three", EntityGroupType.P2P.getValue());
        String content = Uri.encode(new AssociateMessageParser().serialize(merged));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AppFactory.instance().goPage(host, "cmp://com.nd.social.im/multiforwardmsg?sourceId=fav1&content=" + content);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MultiForwardMsgActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("chat", started.getStringExtra("preview_title"));
        assertEquals("fav1", started.getStringExtra("source_id"));
    }
}
