/*
 * Checks two things a real IM start sets going: my subscribed official accounts are loaded from
 * the stub PSP endpoints, and a picture is uploaded as a compressed copy. The test binds the SDK
 * to a CoreService built by Robolectric, starts the IM and waits on the loading observer. It then
 * creates a P2P conversation with the server's id for me and 73001, sends a large PNG, and waits
 * on the upload listener.
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nd.sdp.core.CoreService;
import com.nd.smartcan.content.model.Dentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType;
import nd.sdp.android.im.contact.psp.notify.LoadingStatusObserver;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadListener;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.Settings;
import standin.server.ImServerState;
import standin.server.PspEndpoints;

/** What IM start sets going here: my official accounts are loaded, pictures are sent as their compressed copy. */
@RunWith(RobolectricTestRunner.class)
public class ImStartTest extends ImServersTestBase {

    @Test
    public void startLoadsMyAccountsAndCompressesPictures() throws Exception {
        // The PSP stub is emptied, then given one account, id 11, which is subscribed before the
        // start.
        PspEndpoints.reset();
        PspEndpoints.putAccount(11, "Library", "9011", "c-oa11", "PSP");
        MyOfficialAccounts.INSTANCE.subscribeOfficialAccount(11);
        // The list is synchronized because loading statuses and upload results may be added from
        // other threads.
        final List<Integer> loaded = Collections.synchronizedList(new ArrayList<Integer>());
        LoadingStatusObserver observer = loaded::add;
        OfficialAccountNotifier.getInstance().addLoadingObserver(observer);
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        MyGroups.setBaseUrl(Settings.get("im.group_url"));
        // the transport replacement answers the SDK's binding
        CoreService core = Robolectric.buildService(CoreService.class).create().get();
        // Robolectric answers the SDK's bindService for CoreService with this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class), core.onBind(new Intent()));
        try {
            assertTrue(_IMManager.instance.startIM());
            // Waits for loading status 10021. The observer is removed in finally, even on timeout,
            // so no later test keeps it registered.
            waitFor(() -> loaded.contains(10021));
        } finally {
            OfficialAccountNotifier.getInstance().removeLoadingObserver(observer);
        }
        // Once loading is done, the first subscribed account on page 0 is the one registered
        // above.
        assertEquals("Library", MyOfficialAccounts.INSTANCE.getSubscribeListByPage(
                OfficialAccountType.OfficialAccountAll, 0, 10).get(0).getPsp_name());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2000×1500 PNG at quality 100. The assertion below requires the uploaded path to
            // end in _compress.jpg, not the PNG's own path.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The conversation id comes from the server's P2P record for me and 73001, so the send and
        // the upload use the id the server knows.
        String cid = ImServerState.p2p(String.valueOf(uid), "73001").id;
        ConversationImpl conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation(cid, "73001", EntityGroupType.P2P);
        final List<String> uploaded = Collections.synchronizedList(new ArrayList<String>());
        // Records the path on success, or "fail " plus the error, so a failed upload shows up in
        // the assertion message.
        UploadManagerFactory.INSTANCE.getUploadManager(cid).addUploadListener(new UploadListener() {
            public void onProgress(String path, long now, long total) { }
            public void onFail(String path, Exception error) { uploaded.add("fail " + error); }
            public void onSuccess(Dentry dentry, String path) { uploaded.add(path); }
        });
        conversation.deleteMessage(SDPMessageFactory.createPictureMessage(photo.getAbsolutePath(), true));
        waitFor(() -> !uploaded.isEmpty());
        assertTrue(uploaded.toString(), uploaded.get(0).endsWith("_compress.jpg"));
    }
}
