/*
 * Tests the selChatFile page for a person chat. The test signs in, creates the peer-to-peer
 * conversation with user 7402 on the server and locally, and uploads plan.txt into that chat's
 * file session as the signed-in user. goPage must start ChatFileListActivity_SelPsnFile for
 * result. Tapping the one listed file must finish the picker with RESULT_OK and the file's name in
 * RESULT_NAME.
 */
package com.nd.module_im.chatfilelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.nd.module_im.ScreenTests;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_SelPsnFile;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.server.ImServerState;

/** The IM component's page selChatFile for a person chat: its files are listed and the one tapped is handed back. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilePickPageTest {

    @Test
    public void pagePicksAFileOfThePersonChat() throws Exception {
        // ScreenTests.start returns the signed-in uid, which is used for the server conversation
        // and as the uploader.
        long me = ScreenTests.start();
        String cid = ImServerState.p2p(String.valueOf(me), "7402").id;
        // The local conversation is created with the server's conversation id, so the page's
        // conversationId resolves to a person chat with 7402.
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(cid, "7402", EntityGroupType.P2P);
        // Session kind 1 with contact 7402 is the person-chat file session, and the upload helper
        // of the group test is reused for it.
        GroupChatFileListTest.upload(ChatFileSdk.getInstance().getFileList().getSession(1, 7402, true), "plan.txt", me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AppFactory.instance().goPage(host, "cmp://com.nd.social.im/selChatFile?conversationId=" + cid);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The page must start the picker for result with request code 1004.
        assertEquals(1004, started.requestCode);
        ChatFileListActivity_SelPsnFile picker = Robolectric.buildActivity(ChatFileListActivity_SelPsnFile.class,
                started.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(android.R.id.list);
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);

        // A single tap picks the file, and the picker's result is set at once, with no wait.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("plan.txt", shadowOf(picker).getResultIntent().getStringExtra(ChatFileListActivity.RESULT_NAME));
    }
}
