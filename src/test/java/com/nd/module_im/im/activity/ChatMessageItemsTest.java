/*
 * Opens a P2P chat with peer 20004 in setUp and then delivers messages of each content type
 * through CoreService. arrives() returns the content view of each message once the chat list shows
 * it. Each arrival is numbered by mArrived, so the nth delivery is read at position n, and later
 * checks reuse those positions directly. Taps on the items start activities or put a
 * PhotoViewPagerFragment into the chat's content view, which viewer() reads. tearDown restores the
 * default Locale, changed by the language test, and the application's user.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.StartedIMApplication;
import com.nd.module_im.appFactoryComponent.comppage.impl.MultiForwardMsgPageTest;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.server.AgentEndpoints;

/** The chat list's items of each kind, as messages from the peer arrive through the transport in an open chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class ChatMessageItemsTest {
    private static final String PEER = "20004";
    /**
     * Saved when the test instance is created, so tearDown can undo the Locale.US set in the
     * language test.
     */
    private final Locale mLocale = Locale.getDefault();
    private ChatActivity mChat;
    private int mArrived;

    @Before
    public void setUp() {
        IMProcess.pump();
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("items", PEER, EntityGroupType.P2P);
        mChat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), PEER, "items", "Peer", ChatFragment_P2P.class)).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        StartedIMApplication.restoreUser();
    }

    /** The peer's message arrives; returns its content view once the chat list shows it. */
    private View arrives(String contentType, String body) throws Exception {
        CoreService.deliver(PEER, "items", EntityGroupType.P2P.getValue(),
                "Content-Type: " + contentType + "\r\n\r\n" + body);
        // Incremented before the wait, so the first delivery is read at 1, the second at 2, and so
        // on. This is why the language check can read position 3 directly.
        final int position = ++mArrived;
        IMProcess.waitFor(() -> ScreenTests.content(mChat, position) != null);
        return ScreenTests.content(mChat, position);
    }

    private PhotoViewPagerFragment viewer() {
        return (PhotoViewPagerFragment) mChat.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A merged forward shows its title and summary; a tap opens the merged-message viewer on its messages. */
    @Test
    public void mergedMessageShowsItsTitleAndOpensTheViewer() throws Exception {
        View merged = arrives("associate/xml", MultiForwardMsgPageTest.mergedWithList("Chat with Bob"));
        // The text shows the title, a newline, then the summary of the merged messages.
        assertEquals("Chat with Bob\none two", ((TextView) merged).getText().toString());
        merged.performClick();
        MultiForwardMsgActivity opened = Robolectric.buildActivity(MultiForwardMsgActivity.class,
                shadowOf(mChat).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) opened.findViewById(R.id.rvMessages);
        // The viewer built from the started intent must list the merged message's two entries.
        IMProcess.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }

    /** A rich text shows its picture, a smiley its image (a quarter of the screen wide), a text the user's language. */
    @Test
    public void richSmileyAndMultiLanguageMessagesShowThroughTheirPresenters() throws Exception {
        TextView rich = (TextView) arrives("rich/xml",
                "<div><span>look</span><img src=\"dentry6\" width=\"8\" height=\"8\" size=\"80\"/></div>");
        assertTrue(rich.getText().toString().startsWith("look"));
        // The rich message's one img must appear as exactly one ImageSpan after the "look" text.
        assertEquals(1, ((Spanned) rich.getText()).getSpans(0, rich.length(), ImageSpan.class).length);

        ImageView smiley = (ImageView) arrives("smiley/xml", "<smiley><thumb src=\"dentry7\" mime=\"image/png\""
                + " width=\"100\" height=\"50\"/><original src=\"dentry7\" mime=\"image/png\"/></smiley>");
        int quarter = mChat.getResources().getDisplayMetrics().widthPixels / 4;
        // The thumb is 100x50, so the shown size keeps its 2:1 ratio at a quarter of the screen
        // width: for a 480-pixel screen, 120 by 60.
        assertEquals(quarter, smiley.getLayoutParams().width);
        assertEquals(quarter / 2, smiley.getLayoutParams().height);

        // With the default set to US, the "en" template and resource registered next are the ones
        // the message resolves.
        Locale.setDefault(Locale.US);
        AgentEndpoints.putTemplate("en", "t-items", "$user$ joined #25041#");
        AgentEndpoints.putResource("en", "25041", "the team");
        // Extra headers are joined onto the content type with CRLF. The template "$user$ joined
        // #25041#" takes user from params and resource 25041 from the ids, giving "Tom joined the
        // team".
        arrives("text/plain\r\nSupport-Language: zh-CN, en-US\r\nLanguage-Template: t-items\r\n"
                + "Language-Resource: {\"ids\":[\"25041\"],\"params\":{\"user\":\"Tom\"}}", "原文");
        // The text is polled because the translated form can replace the body after the item is
        // first shown.
        IMProcess.waitFor(() -> "Tom joined the team".equals(
                ((TextView) ScreenTests.content(mChat, 3)).getText().toString()));

        // a smiley without a thumb size wraps its image
        ImageView unsized = (ImageView) arrives("smiley/xml", "<smiley><thumb src=\"dentry7\" mime=\"image/png\"/>"
                + "<original src=\"dentry7\" mime=\"image/png\"/></smiley>");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, unsized.getLayoutParams().height);
    }

    /** A picture or a video shows its thumbnail; a tap opens the photo viewer on it. */
    @Test
    public void pictureAndVideoOpenInThePhotoViewer() throws Exception {
        arrives("img/xml", "<img src=\"dentry8\" mime=\"image/png\" width=\"8\" height=\"8\" size=\"80\"/>");
        arrives("video/xml", "<div><img src=\"thumb9\" mime=\"image/jpeg\" width=\"8\" height=\"8\" size=\"80\"/>"
                + "<video src=\"video9\" mime=\"video/mp4\" dura=\"3\" size=\"800\"/></div>");
        // The video is item 2; its viewer entry previews the thumbnail's dentry. Tapping item 1
        // after it shows that viewer() reads whichever viewer is current.
        ScreenTests.content(mChat, 2).performClick();
        assertTrue(viewer().getCurrentInfo().getPreviewUrl().contains("thumb9"));
        ScreenTests.content(mChat, 1).performClick();
        assertTrue(viewer().getCurrentInfo().url.contains("dentry8"));
    }
}
