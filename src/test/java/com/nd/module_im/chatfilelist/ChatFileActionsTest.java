/*
 * Tests the actions on a group's chat file list. openGroupWith signs in and has user 30003 create
 * a group, which the signed-in user joins. It uploads the named files over HTTP into the group's
 * content-service session and opens ChatFileListActivity_Group on it. act taps a row and picks an
 * item of the action dialog. The tests cover paging and search, download and open, forwarding to a
 * recent contact through the contact picker and chat screen, and saving to the netdisk root.
 */
package com.nd.module_im.chatfilelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.ui.activity.DirectoryListActivity;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.bean.FileState;
import com.nd.module_im.chatfilelist.bean.Session;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.model.Dentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.SessionProvider;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import standin.Settings;

/** A group's file list: pages, search, a file's download and open, forward to a contact, save to the netdisk. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileActionsTest {
    /**
     * Set by openGroupWith; every helper reads the list and screen the latest call opened.
     */
    private ListView mList;
    private ChatFileListActivity_Group mScreen;

    /** A group of another user that I join, holding these files (uploaded in this order), its list screen open. */
    private void openGroupWith(String... names) throws Exception {
        ScreenTests.start();
        // The group is created under uid 30003, so the signed-in user is only a member and not the
        // owner.
        SdkContext.setUid(30003L);
        long gid = GroupFileManager.getInstance().createGroup("files", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Collections.<String>emptyList(), 0).getGroupId();
        // Switches SdkContext back to uid 0 before joining, so the join is made by the signed-in
        // user.
        SdkContext.setUid(0);
        MyGroups.getInstance().joinGroup(gid, "hi");
        // Clears cached sessions so getSession fetches one for this new group.
        SessionProvider.instance.clear();
        // Session kind 2 is used for groups here, with kind 1 for person chats in the other tests.
        Session session = ChatFileSdk.getInstance().getFileList().getSession(2, gid, true);
        for (String name : names) {
            HttpURLConnection conn = (HttpURLConnection) new URL(CsManager.getBaseUrl() + "/upload?session="
                    + session.session + "&path=" + Dentry.encode(session.path) + "&name=" + name).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("content of " + name).getBytes("UTF-8"));
            }
            assertEquals(200, conn.getResponseCode());
            // A short pause between uploads gives each file a later time, so the list's
            // newest-first order matches the reverse of the upload order.
            Thread.sleep(2);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFileListActivity_Group.class)
                .putExtra(ChatFileListActivity.EXTRA_CONTACT_ID, gid)
                .putExtra(ChatFileListActivity.EXTRA_CONVERSATION_ID,
                        MyGroups.getInstance().getLocalGroupByGid(gid).getConvid());
        mScreen = Robolectric.buildActivity(ChatFileListActivity_Group.class, intent).setup().get();
        mList = (ListView) mScreen.findViewById(android.R.id.list);
        // The list loads asynchronously, so the helper returns only once at least one row is
        // shown.
        ScreenTests.await(() -> mList.getAdapter().getCount() > 0);
    }

    private FileInfo item(int position) {
        return (FileInfo) mList.getAdapter().getItem(position);
    }

    /** Taps the file and picks the action (0 download or open, 1 forward, 2 save to the netdisk). */
    private void act(int position, int action) {
        // A tap opens the action dialog, and clickOnItem picks the action by its index in that
        // dialog.
        mList.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(action);
    }

    @Test
    public void pagesAtTheEndAndSearchesByName() throws Exception {
        // Uploads 21 files, f00.txt to f20.txt, one more than the first page holds.
        String[] names = new String[21];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("f%02d.txt", i);
        }
        openGroupWith(names);
        assertEquals(20, mList.getAdapter().getCount());
        // Selecting the last row of the 20 makes the list ask for the next page; the single
        // remaining file is the oldest, f00.txt, so it ends up at position 20.
        mList.setSelection(19);
        ScreenTests.await(() -> mList.getAdapter().getCount() == 21);
        assertEquals("f00.txt", item(20).getFileName());

        ((EditText) mScreen.findViewById(R.id.chat_file_search)).setText("f1");
        ScreenTests.await(() -> mList.getAdapter().getCount() == 10);
        assertEquals("f19.txt", item(0).getFileName());
    }

    @Test
    public void downloadedFileLandsInTheDownloadFolderAndOpens() throws Exception {
        openGroupWith("notes.txt");
        act(0, 0);
        // The first tap downloads; the wait holds until the row's state turns TRANSMIT_SUCCESS,
        // and the bytes on disk must match those uploaded.
        ScreenTests.await(() -> item(0).getState() == FileState.TRANSMIT_SUCCESS);
        assertArrayEquals("content of notes.txt".getBytes("UTF-8"), Files.readAllBytes(Paths.get(item(0).getFilePath())));

        act(0, 0);
        // The second tap on a downloaded file opens it: the started Intent wraps an ACTION_VIEW
        // Intent in EXTRA_INTENT, pointing at the local file path.
        Intent open = shadowOf(mScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(item(0).getFilePath(), open.getData().getPath());
    }

    /**
     * Returns the laid-out row titled "Fay", or null while the recent list has not shown it; rows
     * without a title view are skipped.
     */
    private static android.view.View fay(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvItemTitle);
            if (title != null && "Fay".equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void forwardedFileIsSentToTheChosenContact() throws Exception {
        openGroupWith("plan.doc");
        // The nickname Fay is set in Settings before the recent conversation is made, so the
        // picker row shows it.
        Settings.set("user.7302.nickName", "Fay");
        ConversationImpl fay = ScreenTests.recent("c7302", "7302", EntityGroupType.P2P);

        act(0, 1);
        // The forward starts the contact picker from the Application context, so the Intent is
        // read from the Application's shadow.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        RecyclerView recent = (RecyclerView) picker.findViewById(R.id.rv_recent_contact);
        ScreenTests.await(() -> fay(recent) != null);
        fay(recent).performClick();
        // Tapping Fay starts the chat screen, and the file is expected to be sent only once that
        // screen is set up.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup();
        // The send completes asynchronously, so the test polls until the conversation's last
        // message is a file message and then checks its name.
        ScreenTests.await(() -> _IMManager.instance.getConversation("c7302").getLastMessage() instanceof IFileMessage);
        assertEquals("plan.doc", ((IFileMessage) _IMManager.instance.getConversation("c7302").getLastMessage())
                .getFile().getName());
    }

    @Test
    public void savedFileIsFiledInTheNetdisk() throws Exception {
        // A nanoTime name cannot match a file saved to the netdisk root earlier, so finding it
        // proves this save.
        String name = "kept-" + System.nanoTime() + ".txt";
        openGroupWith(name);
        act(0, 2);
        DirectoryListActivity save = Robolectric.buildActivity(DirectoryListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        save.findViewById(com.nd.android.sdp.netdisk.R.id.netdisk_action).performClick();
        // The directory screen finishes once the save is done, and only then is the netdisk root
        // listed.
        ScreenTests.await(save::isFinishing);
        boolean found = false;
        for (NetDiskDentry dentry : NetDiskSdk.instance.list(NetDiskDentry.ROOT_ID)) {
            found |= name.equals(dentry.name);
        }
        assertTrue(found);
    }
}
