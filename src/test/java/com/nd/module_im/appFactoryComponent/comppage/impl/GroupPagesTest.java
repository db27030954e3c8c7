package com.nd.module_im.appFactoryComponent.comppage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_SelGroupFile;
import com.nd.module_im.group.activity.GroupShowNoticeActivity;
import com.nd.module_im.ScreenTests;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/** The IM component's group pages on the host: groupNotice opens the notice (editable by its owner), selChatFile the file picker. */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {

    @Test
    public void groupNoticeAndSelChatFileOpenTheirScreens() throws Exception {
        ScreenTests.start();
        // The signed-in user creates the group, so they are its owner, which is why the notice
        // screen is expected to be editable.
        Group group = MyGroups.getInstance().createGroup("board", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Collections.<String>emptyList());
        // Looks up the group's conversation by gid before any page asks for the group.
        MessageEntity.GROUP.getConversation(String.valueOf(group.getGid()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowActivity shadow = shadowOf(host);

        AppFactory.instance().goPage(host, "cmp://com.nd.social.im/groupNotice?gid=" + group.getGid());
        final Intent[] started = new Intent[1];
        // The notice screen may start only after asynchronous work, so the check polls. A
        // one-element array carries the started Intent out of the lambda, because a lambda can
        // only capture effectively final locals.
        ScreenTests.await(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(GroupShowNoticeActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("editable", false));

        AppFactory.instance().goPage(host, "cmp://com.nd.social.im/selChatFile?conversationId=" + group.getConvid());
        // The picker's start is read at once, with no wait; the test expects goPage to have
        // recorded it by the time the call returns.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ChatFileListActivity_SelGroupFile.class.getName(), picker.intent.getComponent().getClassName());
        // The page must start the picker for result with request code 1004.
        assertEquals(1004, picker.requestCode);
    }
}
