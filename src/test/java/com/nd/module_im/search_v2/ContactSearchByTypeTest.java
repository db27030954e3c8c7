/*
 * Exercises the forward picker end to end. The test gives a recent P2P chat a nickname and makes a
 * recent group chat. It then asks SelectContactManager to forward a text message from a plain host
 * activity and builds the picker from the intent that call started. A query goes into the picker's
 * search view, and `row` polls the screen until a list row with that title appears. The row is
 * clicked, and the next started intent is checked for the chat fragment class and the ids. The
 * group entry in the recent list opens a second picker that is searched by pinyin. Every `next()`
 * call takes the oldest intent the application has started, so each call must follow the click
 * that started it.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.search_v2.activity.SelectContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.Settings;

/** Searching contacts by type in the forward picker: persons, and groups in its group subtype; the chosen one goes to the caller's action (its chat opens with what to forward). */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchByTypeTest {

    /** The row (of a list under the given view of the screen) whose title shows the text, once it shows. */
    private static View row(Activity activity, int id, String text) throws Exception {
        // A one-element array carries the match out of the lambda, because a local captured by a
        // lambda must be effectively final.
        View[] found = new View[1];
        // `await` calls `find` again until it returns true; each call lays the lists out afresh,
        // so rows bound after the query are picked up on a later call.
        ScreenTests.await(() -> find(activity.findViewById(id), text, found));
        return found[0];
    }

    /**
     * Depth-first search from `view`: it stops at the first matching row, stores that row in
     * `found[0]` and returns true; it returns false when nothing under `view` matches.
     */
    private static boolean find(View view, String text, View[] found) {
        if (view instanceof RecyclerView) {
            // Forces a measure and layout at a fixed 480x2000 so that the RecyclerView lays out
            // its rows before they are read; without this, `getChildCount` may not reflect the
            // adapter.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 2000);
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View child = ((RecyclerView) view).getChildAt(i);
                // A child that is itself a TextView, such as a section header, is its own title;
                // any other row is searched for `tvItemTitle`, which can be null.
                TextView title = (TextView) (child instanceof TextView ? child : child.findViewById(R.id.tvItemTitle));
                // `isShown` skips lists inside hidden containers, so a matching row in a section
                // that is not on screen is not taken.
                if (view.isShown() && title != null && text.equals(title.getText().toString())) {
                    found[0] = child;
                    return true;
                }
            }
        }
        // The loop condition also ends the walk at views that are not ViewGroups; a RecyclerView's
        // own children are searched here as well, after the row check above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text, found)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops the next intent from the application's queue of started activities; it returns null if
     * nothing was started since the last pop.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void forwardPickerFindsPersonsAndGroups() throws Exception {
        ScreenTests.start();
        Settings.set("user.7601.nickName", "Ivy");
        ScreenTests.recent("c7601", "7601", EntityGroupType.P2P);
        Group group = MyGroups.getInstance().createGroup("读书会", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT, Arrays.asList("30004"));
        ScreenTests.recent(group.getConvid(), String.valueOf(group.getGid()), EntityGroupType.GROUP);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The forward request only starts an activity, so the picker itself is built on the next
        // line from the queued intent.
        SelectContactManager.startSelectContactActivityByForward(host, SDPMessageFactory.createTextMessage("fwd"));
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, next()).setup().get();
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery("ivy", false);
        // Clicking the person row runs the forward action, which starts that person's chat; the
        // next intent popped is that chat.
        row(picker, R.id.container, "Ivy").performClick();
        Intent chat = next();
        assertEquals(ChatFragment_P2P.class, chat.getSerializableExtra(ActivityUtil.CHAT_CLASS));
        assertEquals("c7601", chat.getStringExtra(ChatFragment.CHAT_CONVID));
        assertEquals("7601", chat.getStringExtra(ChatFragment.CHAT_CONTACT_ID));

        // the group subtype: a picker of groups, searched by pinyin
        row(picker, R.id.rv_recent_contact, picker.getString(R.string.im_chat_search_group)).performClick();
        // The group entry starts a further SelectContactActivity instead of a chat, and that
        // activity is built here from its intent.
        SelectContactActivity groups = Robolectric.buildActivity(SelectContactActivity.class, next()).setup().get();
        ((SearchView) groups.findViewById(R.id.search_view)).setQuery("dushu", false);
        row(groups, R.id.container, "读书会").performClick();
        chat = next();
        assertEquals(ChatFragment_Group.class, chat.getSerializableExtra(ActivityUtil.CHAT_CLASS));
        assertEquals(group.getConvid(), chat.getStringExtra(ChatFragment.CHAT_CONVID));
        // A default of -1 makes the assertion fail when the repost type extra is missing.
        assertEquals(ChatFragment.REPOST_TYPE_FORWARD, chat.getIntExtra(ChatFragment.REPOST_TYPE, -1));
    }
}
