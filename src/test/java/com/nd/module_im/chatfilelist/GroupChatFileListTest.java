/*
 * Tests a group's file list against the content service, and that deleting is limited to one's own
 * files. A different user, 30003, creates the group and the signed-in user joins it. Both users
 * upload a file into the group session, with a pause so the order is fixed. The screen then lists
 * them newest first. A long press on the other's file only raises a toast, while a long press on
 * one's own removes it, which is checked against the server listing.
 */
package com.nd.module_im.chatfilelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.chatfilelist.bean.Session;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.content.model.Dentry;

import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import standin.Settings;
import standin.server.StubServer;

/** A group's files: listed from the content service; a member deletes their own file but not another's. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatFileListTest {
    /**
     * The group creator and uploader of theirs.txt, a uid other than the signed-in one.
     */
    private static final long OTHER = 30003L;

    static void upload(Session session, String name, long uid) throws Exception {
        // Posts the file into the session's path with the uploader's uid in the query, which the
        // delete rule later checks against; the body is just the file name's bytes.
        HttpURLConnection conn = (HttpURLConnection) new URL(CsManager.getBaseUrl() + "/upload?session=" + session.session
                + "&path=" + Dentry.encode(session.path) + "&name=" + name + "&uid=" + uid).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(name.getBytes("UTF-8"));
        }
        // Fails the test at once if the server refuses the upload.
        assertEquals(200, conn.getResponseCode());
    }


    @Test
    public void listsFilesAndDeletesOnlyOwnFiles() throws Exception {
        long me = ScreenTests.start();
        SdkContext.setUid(OTHER);
        final long gid = GroupFileManager.getInstance().createGroup("files", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Collections.<String>emptyList(), 0).getGroupId();
        SdkContext.setUid(0);
        MyGroups.getInstance().joinGroup(gid, "hi");
        // Clears cached file sessions so getSession fetches one for the new group.
        nd.sdp.android.im.sdk.fileTransmit.SessionProvider.instance.clear();
        Session session = ChatFileSdk.getInstance().getFileList().getSession(2, gid, true);
        upload(session, "theirs.txt", OTHER);
        // The pause makes mine.txt strictly newer than theirs.txt, so it is listed first.
        Thread.sleep(5);
        upload(session, "mine.txt", me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFileListActivity_Group.class)
                .putExtra(ChatFileListActivity.EXTRA_CONTACT_ID, gid)
                .putExtra(ChatFileListActivity.EXTRA_CONVERSATION_ID,
                        MyGroups.getInstance().getLocalGroupByGid(gid).getConvid());
        ChatFileListActivity_Group activity = Robolectric.buildActivity(ChatFileListActivity_Group.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        ScreenTests.await(() -> list.getAdapter().getCount() == 2);
        // Newest first: mine.txt sits at position 0 and theirs.txt at 1.
        assertEquals("mine.txt", ((com.nd.module_im.chatfilelist.bean.FileInfo) list.getAdapter().getItem(0)).getFileName());

        // Long-pressing another member's file is refused with a toast and leaves both rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ScreenTests.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Long-pressing one's own file deletes it, and the list shrinks to one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);
        // The server listing, read directly at 20 per page, newest first, must hold only
        // theirs.txt, so the delete reached the content service and not just the screen.
        assertEquals("theirs.txt", ChatFileSdk.getInstance().getFileList()
                .getFileDentryListNet(null, 20, "updateAt desc", 2, gid).get(0).getName());
    }
}
