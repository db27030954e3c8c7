/*
 * Drives the search screen with a real query. The test makes a recent group chat and opens
 * SearchTypesActivity with a `click_location` extra. It types the group's pinyin into the search
 * view and polls the content area until a TextView shows the group's name. It then climbs from
 * that text to the nearest ancestor with a click listener, clicks it, and checks that the started
 * chat intent carries the group id and the group chat fragment.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.search_v2.activity.SearchTypesActivity;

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

/** The search screen's query goes to its sections by type; a group found by pinyin opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchTypesScreenTest {

    /**
     * Depth-first search that returns the first TextView whose text equals `text` exactly, or null
     * when none under `view` does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void queryFindsARecentGroupThatOpensItsChat() throws Exception {
        ScreenTests.start();
        Group group = MyGroups.getInstance().createGroup("读书会", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
        ScreenTests.recent(group.getConvid(), String.valueOf(group.getGid()), EntityGroupType.GROUP);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTypesActivity.class)
                .putExtra("click_location", new int[]{0, 0});
        final SearchTypesActivity activity = Robolectric.buildActivity(SearchTypesActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("dushu", false);
        final View content = activity.findViewById(R.id.rl_content);
        // The result may not be in place straight after `setQuery`, so the test polls until the
        // name shows.
        ScreenTests.await(() -> find(content, "读书会") != null);

        View row = find(content, "读书会");
        // The title text is not itself clickable; walking up the parents reaches the row view that
        // holds the click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The chat is started from the activity, so its intent is read from the activity's shadow
        // rather than the application's.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.valueOf(group.getGid()), chat.getStringExtra("contactId"));
        assertEquals(ChatFragment_Group.class, chat.getSerializableExtra(ActivityUtil.CHAT_CLASS));
    }
}
