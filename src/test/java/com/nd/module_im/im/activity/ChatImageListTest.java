/*
 * Delivers a picture message from peer 20002 through CoreService, then records it with PictureDao
 * before any screen opens. It then opens a P2P ChatActivity, picks the picture entry from its top
 * menu, builds the ChatImageListActivity the chat started, and checks the grid's title and single
 * cell. Finally it taps the cell and expects the photo viewer fragment in the content view. The
 * application is StartedIMApplication, and tearDown restores its user after the test.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.StartedIMApplication;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;

/** The chat's picture grid, opened from the P2P chat's top menu: a delivered picture shows and opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class ChatImageListTest {

    @After
    public void tearDown() {
        StartedIMApplication.restoreUser();
    }

    @Test
    public void deliveredPictureShowsAndOpensInTheViewer() throws Exception {
        // Runs pending work first, so the conversation and delivery start from a settled state.
        IMProcess.pump();
        IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation("pics1", "20002", EntityGroupType.P2P);
        // The message is a Content-Type header, a blank line, then an img element naming the
        // dentry, type, 8x8 size and file name.
        CoreService.deliver("20002", "pics1", EntityGroupType.P2P.getValue(), "Content-Type: img/xml\r\n\r\n"
                + "<img src=\"dentry1\" mime=\"image/png\" width=\"8\" height=\"8\" size=\"80\" name=\"a.png\"/>");
        // Delivery is asynchronous; the picture is saved below only after the conversation reports
        // it as its last message.
        IMProcess.waitFor(() -> _IMManager.instance.getConversation("pics1").getLastMessage() instanceof IPictureMessage);
        PictureDao.saveKeyMessage(_IMManager.instance.getConversation("pics1").getLastMessage());

        Activity chat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), "20002", "pics1", "Peer", ChatFragment_P2P.class)).setup().get();
        ScreenTests.topMenu(chat, chat.getString(R.string.im_chat_top_menu_p2p_picture));
        // The grid is built from the intent the chat started, so it receives whatever conversation
        // extras the chat put there.
        Intent started = shadowOf(chat).getNextStartedActivity();
        ChatImageListActivity grid = Robolectric.buildActivity(ChatImageListActivity.class, started).setup().get();
        assertEquals("Pictures", grid.getSupportActionBar().getTitle().toString());
        final GridView pictures = (GridView) grid.findViewById(R.id.chat_imagelist_gridview);
        IMProcess.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
        // A GridView creates no child views until measured and laid out; without this,
        // getChildAt(0) would be null for the click.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 480, 800);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        // The tap replaces the activity's content view with the photo viewer fragment.
        assertTrue(grid.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoViewPagerFragment);
    }
}
