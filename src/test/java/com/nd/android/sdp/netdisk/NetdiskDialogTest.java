/*
 * Drives the two input dialogs of the file list, which is opened inside a fresh folder for each
 * test through the shared helpers. Each test opens the list, triggers a dialog, and finds it
 * through its fragment tag. It types names into the dialog's input and watches the positive
 * button's enabled state and the input's error. Once the button is accepted, the test waits for
 * the new entry in the list. tearDown joins the list's worker threads so that nothing is left
 * running into the next test.
 */
package com.nd.android.sdp.netdisk;

import static com.nd.android.sdp.netdisk.NetdiskComponentTest.await;
import static com.nd.android.sdp.netdisk.NetdiskComponentTest.content;
import static com.nd.android.sdp.netdisk.NetdiskComponentTest.folder;
import static com.nd.android.sdp.netdisk.NetdiskComponentTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.ui.activity.DentryListActivity;
import com.nd.android.sdp.netdisk.ui.activity.FileListActivity;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.server.StubServer;

/** The file list's dialogs: a new folder (name check, length limit) and a rename of the base name. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskDialogTest {

    private NetDiskDentry mFolder;
    private FileListActivity mList;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppFactory.instance().registerComponent(NetdiskComponentTest.ID, NetdiskComponent.class);
        AppFactory.instance().init(RuntimeEnvironment.getApplication());
        // Each test gets an empty folder of its own, so the list counts and orders below see only
        // the entries it creates.
        mFolder = folder();
    }

    /** The list's last server call ends within the test (its answer would land in the next test's looper). */
    @After
    public void tearDown() throws InterruptedException {
        // Every live thread is scanned, and each one named "netdisk" is joined before the next
        // test starts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("netdisk".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    /**
     * The list opens on this test's folder through the KEY_DIR_ID extra.
     */
    private void open() {
        mList = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra(DentryListActivity.KEY_DIR_ID, mFolder.id)).setup().get();
    }

    private MaterialDialog dialog(String tag) {
        // The dialog fragment is added by a pending transaction, so the pending transactions are
        // run first. Without that, the tag lookup would find nothing.
        mList.getFragmentManager().executePendingTransactions();
        return (MaterialDialog) ((DialogFragment) mList.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void createFolderRefusesIllegalAndTooLongNamesAndCreatesTrimmedName() {
        open();
        // The action button of the file list opens the dialog tagged "create_folder".
        mList.findViewById(R.id.netdisk_action).performClick();
        MaterialDialog dialog = dialog("create_folder");
        EditText input = dialog.getInputEditText();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);

        // A name containing ':' disables the positive button and sets an error on the input.
        input.setText("a:b");
        assertFalse(ok.isEnabled());
        assertNotNull(input.getError());
        // A 211-character name is over the length limit, so the button stays disabled.
        char[] tooLong = new char[211];
        Arrays.fill(tooLong, 'x');
        input.setText(new String(tooLong));
        assertFalse(ok.isEnabled());
        // Surrounding spaces do not block the name; the folder appears as "docs/", without the
        // spaces.
        input.setText("  docs ");
        assertTrue(ok.isEnabled());
        ok.performClick();
        await(() -> names(mList).contains("docs/"));
    }

    @Test
    public void renameEditsBaseNameAndRefusesUnchangedOrTakenNames() throws Exception {
        // Both files are quick-uploaded from one stored content under different names, so the
        // folder holds two entries with the same md5.
        String md5 = content("r.pdf", "pdf");
        NetDiskSdk.instance.quickUpload(mFolder.id, md5, "report.pdf");
        NetDiskSdk.instance.quickUpload(mFolder.id, md5, "notes.pdf");
        open();
        await(() -> names(mList).size() == 2);
        ListView list = mList.findViewById(R.id.netdisk_list);
        int report = names(mList).indexOf("report.pdf");
        // A long press on report.pdf opens the dialog tagged "rename". The input holds only the
        // base name, and ".pdf" is kept, as the texts tried below show.
        mList.onItemLongClick(list, null, report, report);
        MaterialDialog dialog = dialog("rename");
        EditText input = dialog.getInputEditText();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);

        // The unchanged base name is refused with the does-not-change message.
        input.setText("report");
        assertFalse(ok.isEnabled());
        assertEquals(mList.getString(R.string.netdisk_name_does_not_change), input.getError().toString());
        // "notes" would become notes.pdf, which already exists, so it is refused with the
        // already-created message.
        input.setText("notes");
        assertFalse(ok.isEnabled());
        assertEquals(mList.getString(R.string.netdisk_already_created_files), input.getError().toString());
        input.setText("summary");
        assertTrue(ok.isEnabled());
        ok.performClick();
        await(() -> names(mList).contains("summary.pdf"));
        // After the rename, the folder holds exactly these two entries, listed in this order.
        assertEquals("[notes.pdf, summary.pdf]", names(mList).toString());
    }
}
