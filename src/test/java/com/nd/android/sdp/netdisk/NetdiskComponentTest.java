package com.nd.android.sdp.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.ui.activity.ChooseNetDiskFileActivity;
import com.nd.android.sdp.netdisk.ui.activity.DentryListActivity;
import com.nd.android.sdp.netdisk.ui.activity.DirectoryListActivity;
import com.nd.android.sdp.netdisk.ui.activity.FileListActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.Settings;
import standin.server.ContentEndpoints;
import standin.server.StubServer;

/** The netdisk component joined to the host: sign-in, its pages, the chat's file picker and save-by-md5. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskComponentTest {

    static final String ID = "com.nd.social.netdisk";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Started before the component is registered and initialized; every SDK call and content()
        // upload in the tests goes to this server.
        StubServer.start();
        mApp = RuntimeEnvironment.getApplication();
        AppFactory.instance().registerComponent(ID, NetdiskComponent.class);
        // Initialization follows registration, so the component is included when the factory
        // starts.
        AppFactory.instance().init(mApp);
    }

    @Test
    public void signedInUserIsLoggedInAtStartAndLogoutClosesScreens() {
        // Clears the SDK's session first, so the uid check below can only pass if the new init
        // signs the current user in again.
        NetDiskSdk.instance.onLogout();
        AppFactory.instance().init(mApp);
        assertEquals(Settings.get("user.uid"), NetDiskSdk.instance.getUid());

        FileListActivity open = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // A logout from the account manager must reach the SDK and the open file list: the uid
        // goes to null and the screen finishes. A new login restores the same uid.
        UCManager.getInstance().logout();
        assertNull(NetDiskSdk.instance.getUid());
        assertTrue(open.isFinishing());
        UCManager.getInstance().login();
        assertEquals(Settings.get("user.uid"), NetDiskSdk.instance.getUid());
    }

    @Test
    public void hostOpensMainAndDirectoryPages() throws Exception {
        NetDiskDentry folder = folder();
        NetDiskSdk.instance.createFolder(folder.id, "sub");
        NetDiskSdk.instance.quickUpload(folder.id, content("f.txt", "x"), "f.txt");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // Each goPage records at most one started activity on the caller, and
        // getNextStartedActivity takes it off, so each check sees only the page just requested.
        AppFactory.instance().goPage(caller, "cmp://" + ID + "/netdisk_main");
        assertEquals(FileListActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        AppFactory.instance().goPage(caller, "cmp://" + ID + "/netdisk_page_directory_list?dir_id=" + folder.id);
        Intent dirs = shadowOf(caller).getNextStartedActivity();
        // An unknown page name starts nothing, so the queue stays empty and the answer is null.
        AppFactory.instance().goPage(caller, "cmp://" + ID + "/no_such_page");
        assertNull(shadowOf(caller).getNextStartedActivity());

        // the directory page opens in the folder of the URI and lists its folders only
        DirectoryListActivity page = Robolectric.buildActivity(DirectoryListActivity.class, dirs).setup().get();
        // The listing arrives asynchronously, so the test waits for it. "sub/" is a folder shown
        // with a trailing slash, while the uploaded f.txt is left out because this page lists
        // folders only.
        await(() -> names(page).size() > 0);
        assertEquals("[sub/]", names(page).toString());
    }

    @Test
    public void chatPicksNetdiskFileAndGetsItsMd5NameAndSize() throws Exception {
        NetDiskDentry folder = folder();
        String md5 = content("a.txt", "hello");
        NetDiskSdk.instance.quickUpload(folder.id, md5, "a.txt");
        final Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        // The picker is opened for a result: the listener supplies the calling activity and
        // request code 26. The query puts the file list into single-choice mode.
        AppFactory.instance().goPageForResult(new PageUri("cmp://" + ID
                + "/netdisk_main?netdisk_key_file_list_activity_mode=netdisk_key_single_choice"), new ICallBackListener() {
            @Override
            public Activity getActivityContext() {
                return chat;
            }

            @Override
            public int getRequestCode() {
                return 26;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(26, started.requestCode);
        // The picker is built from the intent the factory started, so it receives the mode and any
        // extras exactly as the chat would.
        ChooseNetDiskFileActivity picker = Robolectric.buildActivity(ChooseNetDiskFileActivity.class, started.intent)
                .setup().get();
        // Folders are listed as name plus "/", so the test first enters the test folder and then
        // taps the file.
        click(picker, folder.name + "/");
        click(picker, "a.txt");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // read as ChatFragment.onNetDiskResult reads it
        ArrayList<?> sendList = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("send_list");
        HashMap<?, ?> file = (HashMap<?, ?>) sendList.get(0);
        assertEquals(md5, file.get("md5"));
        assertEquals("a.txt", file.get("file_name"));
        // 5 is the UTF-8 length of "hello". The size comes back as a Long, so it is unboxed before
        // it is compared.
        assertEquals(5L, (long) (Long) file.get("file_size"));
    }

    @Test
    public void saveEventFilesChatFileByMd5InChosenFolderAndUnknownContentIsRefused() throws Exception {
        NetDiskDentry folder = folder();
        // The save page is opened for content stored beforehand; "chat file" is 9 bytes in UTF-8,
        // which is the size checked below.
        DirectoryListActivity save = saveEvent(content("b.txt", "chat file"), "b.txt");
        click(save, folder.name + "/");
        // The action button saves into the folder currently shown, which is the test folder
        // entered just before.
        save.findViewById(R.id.netdisk_action).performClick();
        await(save::isFinishing);
        List<NetDiskDentry> saved = NetDiskSdk.instance.list(folder.id);
        assertEquals("b.txt", saved.get(0).name);
        assertEquals(9L, saved.get(0).size);

        // An md5 that no content() call stored: the save is refused with a toast, and the page
        // stays open.
        DirectoryListActivity unknown = saveEvent("0123456789abcdef0123456789abcdef", "c.txt");
        unknown.findViewById(R.id.netdisk_action).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(unknown.isFinishing());
    }

    /**
     * Fires the host event with the md5 and file name. It is triggered on the application, not an
     * activity, so the started page is read from the application's shadow and built from that
     * intent.
     */
    private DirectoryListActivity saveEvent(String md5, String name) {
        MapScriptable<String, String> event = new MapScriptable<>();
        event.put("md5", md5);
        event.put("filename", name);
        AppFactory.instance().triggerEvent(mApp, "event_save_to_netdisk", event);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        return Robolectric.buildActivity(DirectoryListActivity.class, intent).setup().get();
    }

    /** A new folder of the user's netdisk, so that each test sees its own entries. */
    public static NetDiskDentry folder() throws Exception {
        // Made under the root with a random UUID in the name, so tests on the same server never
        // see each other's entries.
        return NetDiskSdk.instance.createFolder(NetDiskDentry.ROOT_ID, "t-" + UUID.randomUUID());
    }

    /** Stores the text in the content service (as a chat file upload does) and returns its md5. */
    public static String content(String name, String text) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        // Uploads the raw bytes in a POST to the content service's /upload, inside a session
        // opened for "/chat"; anything but HTTP 200 fails the test.
        HttpURLConnection conn = (HttpURLConnection) new URL(Settings.get("content.url") + "/upload?session="
                + ContentEndpoints.openSession("/chat") + "&name=" + name).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, conn.getResponseCode());
        // The md5 is computed locally. BigInteger(1, ...) reads the digest as positive, and %032x
        // pads to 32 hex digits, so a digest starting with a zero byte keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /**
     * Entries are read through String.valueOf of each adapter item, so folders appear in the form
     * the other tests compare against, e.g. "sub/".
     */
    static List<String> names(DentryListActivity screen) {
        ListView list = screen.findViewById(R.id.netdisk_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Waits until the screen shows the entry, then taps it. */
    public static void click(DentryListActivity screen, String entry) {
        await(() -> names(screen).contains(entry));
        ListView list = screen.findViewById(R.id.netdisk_list);
        // The index in names matches the adapter position, and it is passed as both position and
        // id; no item view is supplied.
        int position = names(screen).indexOf(entry);
        list.performItemClick(null, position, position);
    }

    static void await(BooleanSupplier condition) {
        // At most 500 rounds of running the main looper's queued tasks and sleeping 10 ms, about 5
        // s. Background results reach the screen only when the looper runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last run of the looper and a final check, so a timeout fails as an assertion rather
        // than passing silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
