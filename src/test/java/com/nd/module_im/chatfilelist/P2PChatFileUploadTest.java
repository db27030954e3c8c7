/*
 * Drives a one-to-one chat with peer "7401" from its top menu to its file list and sends a picked
 * file. Each screen is built from the intent the previous one started, so the steps must run in
 * this order. The test registers the conversation, opens the chat, follows the file menu and asks
 * for an upload. It answers the file explorer with a freshly written cache file and waits until
 * the list shows that file as transferred. It then finds the file name in three places: the send
 * intent handed to a service, the conversation's last message, and the file list read back for the
 * peer.
 */
package com.nd.module_im.chatfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nd.android.sdp.module_file_explorer.LocalFileExplorerActivity;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.bean.FileState;
import com.nd.module_im.ScreenTests;
import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.fragment.ChatFragment_P2P;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import standin.server.ImServerState;

/** A person chat's file list, opened from the chat's top menu: a file picked there is uploaded and sent as a file message. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatFileUploadTest {

    @Test
    public void pickedFileIsUploadedAndSentInTheChat() throws Exception {
        // The conversation id comes from ImServerState.p2p, given the own uid that
        // ScreenTests.start returns and the peer uid "7401"; the same peer uid is used again for
        // the chat intent and the file list query.
        String cid = ImServerState.p2p(String.valueOf(ScreenTests.start()), "7401").id;
        // The local conversation gets the same id, so conv.getLastMessage at the end sees the
        // message the upload sends.
        ConversationImpl conv = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation(cid, "7401", EntityGroupType.P2P);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), "7401", cid, "Peer", ChatFragment_P2P.class)).setup().get();
        ScreenTests.topMenu(chat, chat.getString(R.string.im_chat_top_menu_p2p_file));
        // The file list is built from the intent the menu click started; without that click
        // getNextStartedActivity returns null and no screen can be built.
        ChatFileListActivity_P2P screen = Robolectric.buildActivity(ChatFileListActivity_P2P.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        shadowOf(screen).clickMenuItem(R.id.chat_file_upload);
        // The upload item must start the local file explorer for a result, and the next line
        // asserts that it does.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LocalFileExplorerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file is really written to the app's cache dir, so the absolute path handed back
        // points at readable content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("minutes of the meeting".getBytes("UTF-8"));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        // The reply goes to the same intent the screen started, with RESULT_OK and the picked
        // absolute paths under "paths".
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));

        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The wait ends only when there is exactly one row and that row's FileInfo has reached
        // TRANSMIT_SUCCESS; a row still transferring keeps the wait going.
        ScreenTests.await(() -> list.getAdapter().getCount() == 1
                && ((FileInfo) list.getAdapter().getItem(0)).getState() == FileState.TRANSMIT_SUCCESS);
        // the file message goes to the transport (send, code 10023) once its file is uploaded
        Intent send;
        // Services started earlier in the run with other codes are skipped one by one. If none
        // carries the send code, getNextStartedService returns null and the loop fails with a
        // NullPointerException.
        do {
            send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (send.getIntExtra("CODE", 0) != 10023);
        assertTrue(((BaseSdpMessage) send.getParcelableExtra("MSG")).getSendContent().contains("minutes.txt"));
        assertEquals("minutes.txt", ((IFileMessage) conv.getLastMessage()).getFile().getName());
        // The list for 7401 is queried with the order "updateAt desc", so the uploaded file must
        // come first.
        assertEquals("minutes.txt", ChatFileSdk.getInstance().getFileList()
                .getFileDentryListNet(null, 20, "updateAt desc", 1, 7401).get(0).getName());
    }
}
