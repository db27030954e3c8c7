/*
 * A Robolectric test that follows a system agent's notification from delivery to an emptied system
 * chat. It registers an English template with the agent endpoints, starts the launcher, and
 * delivers a system/json friend-request command from the friend agent's URI with template
 * parameters. It then waits for the row to show the agent's name and the filled-in template.
 * Tapping the row opens the chat, whose toolbar and content show the same texts. The top menu's
 * clear action, confirmed in its dialog, then removes the notification from the screen and from
 * the message database.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.StartedIMApplication;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import standin.server.AgentEndpoints;

/**
 * A system agent's notification (a friend request from the friend agent) is listed under the agent's name from the
 * agent server and shows as its language template; tapped, the system chat shows it under the agent's name and its
 * menu clears the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class SystemChatTest {
    /**
     * Kept so that tearDown can destroy the launcher the test builds.
     */
    private ActivityController<RecentConversationActivity> mLauncher;

    /** The launcher goes, so the SDK tells it nothing more; the settings get their user back. */
    @After
    public void tearDown() {
        mLauncher.destroy();
        StartedIMApplication.restoreUser();
    }

    @Test
    public void friendRequestOpensTheNamedSystemChatWhichClearsItsHistory() throws Exception {
        // $user$ is filled from the Language-Resource params below, giving "Bob asks to be your
        // friend".
        AgentEndpoints.putTemplate("en", "ntf-friend-requested", "$user$ asks to be your friend");
        // Pending work runs before the launcher is built.
        IMProcess.pump();
        // Built without an intent, since the test only needs the launcher's list.
        mLauncher = Robolectric.buildActivity(RecentConversationActivity.class).setup();
        RecentConversationActivity launcher = mLauncher.get();
        // The headers give the supported languages, the template key and its parameters, and the
        // JSON body names the command and the requesting uri.
        CoreService.deliver(MessageEntity.FRIEND_AGENT_URI, null, 1, "Content-Type: system/json\r\n"
                + "Support-Language: zh-CN,en-US\r\nLanguage-Template: ntf-friend-requested\r\n"
                + "Language-Resource: {\"params\":{\"user\":\"Bob\"}}\r\n\r\n"
                + "{\"cmd\":\"NTF_FRIEND_REQUESTED\",\"uri\":\"30009\"}");
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.rvRecentConversation);
        IMProcess.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lays the list out at exactly 480 by 1600, so that position 0 has a bound view holder to
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row gets the agent's name from the agent server and the filled-in template
        // asynchronously, so this waits for both texts.
        IMProcess.waitFor(() -> ScreenTests.texts(row).containsAll(
                Arrays.asList("Friend notifications", "Bob asks to be your friend")));
        row.performClick();

        // The intent that the row's tap started; it also carries the conversation id read at the
        // end.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        // The toolbar shows the agent's name, not a uid.
        IMProcess.waitFor(() -> ScreenTests.texts(chat.findViewById(R.id.toolbar)).contains("Friend notifications"));
        IMProcess.waitFor(() -> ScreenTests.shown(chat).containsAll(
                Arrays.asList("Friend notifications", "Bob asks to be your friend")));
        // Opens the chat's top menu action, which shows a confirmation dialog whose positive
        // button is pressed next.
        ScreenTests.topMenu(chat, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The notification text leaves the screen once the history is cleared.
        IMProcess.waitFor(() -> !ScreenTests.shown(chat).contains("Bob asks to be your friend"));
        String convId = opened.getStringExtra(ChatFragment.CHAT_CONVID);
        // The database lookup, asked for up to 10 messages, comes back empty, so the clear reached
        // storage and not only the screen.
        assertTrue(MessageDbUtils.listMessagesBefore(convId, null, 10).isEmpty());
    }
}
