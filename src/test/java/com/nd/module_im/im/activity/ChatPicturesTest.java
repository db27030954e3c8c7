/*
 * Delivers a picture from peer 20003 through CoreService, waits until the conversation reports it,
 * and opens ChatImageListActivity straight from an intent carrying the conversation id. After
 * checking that the grid shows one cell, the test opens the photo viewer and uses its long-press
 * menu twice: item 0 must start an ACTION_VIEW intent on the picture's http URL. Item 1, once the
 * image is in ImageLoader's disk cache, must copy the cached bytes into the public Pictures
 * folder. tearDown restores StartedIMApplication's user after the test.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.StartedIMApplication;
import com.nd.sdp.core.CoreService;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;

/** The chat's picture grid: a received picture is recorded and shown; its long-press opens it in the browser or saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class ChatPicturesTest {

    @After
    public void tearDown() {
        StartedIMApplication.restoreUser();
    }

    @Test
    public void receivedPictureShowsInTheGridAndOpensInTheBrowser() throws Exception {
        IMProcess.pump();
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("pics2", "20003", EntityGroupType.P2P);
        CoreService.deliver("20003", "pics2", EntityGroupType.P2P.getValue(), "Content-Type: img/xml\r\n\r\n"
                + "<img src=\"dentry2\" mime=\"image/png\" width=\"8\" height=\"8\" size=\"80\" name=\"b.png\"/>");
        // The grid is opened only after the conversation reports the picture as its last message;
        // unlike the picture-list test, nothing saves it to PictureDao by hand.
        IMProcess.waitFor(() -> _IMManager.instance.getConversation("pics2").getLastMessage() instanceof IPictureMessage);

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatImageListActivity.class)
                .putExtra(ChatImageListActivity.INTENT_KEY_CONVERSATIONID, "pics2");
        ChatImageListActivity grid = Robolectric.buildActivity(ChatImageListActivity.class, intent).setup().get();
        final GridView pictures = (GridView) grid.findViewById(R.id.chat_imagelist_gridview);
        IMProcess.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);

        // Measuring and laying out the grid creates its child views, so getChildAt(0) exists for
        // the click.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 480, 800);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        PhotoViewPagerFragment viewer = (PhotoViewPagerFragment) grid.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // A long press on the viewer brings up its menu; item 0 is the browser entry.
        viewer.getView().performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        Intent browse = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The assertion message is the URL itself, so a failure shows what was started.
        assertTrue(browse.getDataString(), browse.getDataString().startsWith("http") && browse.getDataString().contains("dentry2"));

        // once downloaded (in the image cache), "save" copies it into the Pictures folder
        ImageLoader.getInstance().getDiskCache().save(browse.getDataString(), new ByteArrayInputStream(new byte[]{1, 2}), null);
        // Cached bytes are in place now, so item 1 of a second long-press menu saves.
        viewer.getView().performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The saved name is the cache file's name plus ".jpg", inside the public Pictures
        // directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ImageLoader.getInstance().getDiskCache().get(browse.getDataString()).getName() + ".jpg");
        // Two bytes were cached, so a length of 2 shows that the cached bytes themselves were
        // copied.
        assertEquals(2, saved.length());
    }
}
