/*
 * Creates a group with two named members, so its member screen lists three, counting the creator.
 * Searching "STONE" narrows the list to Bob Stone, "nobody" empties it, and clearing the search
 * restores all three. A screen opened for a gid with no group must show the fetch-failed toast.
 */
package com.nd.module_im.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.group.activity.GroupMemberAtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import standin.Settings;

/** The group's member screen: the members loaded from the group server, searched by name, all again when cleared. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberSearchTest {

    @Test
    public void membersLoadAndAreSearchedByName() throws Exception {
        ScreenTests.start();
        Settings.set("user.30041.nickName", "Bob Stone");
        Settings.set("user.30042.nickName", "Carol");
        Group group = MyGroups.getInstance().createGroup("club", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30041", "30042"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberAtActivity.class)
                .putExtra("gid", group.getGid());
        GroupMemberAtActivity screen = Robolectric.buildActivity(GroupMemberAtActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Three rows: the creator plus 30041 and 30042.
        ScreenTests.await(() -> list.getAdapter().getCount() == 3);

        EditText search = (EditText) screen.findViewById(android.R.id.input);
        // The upper-case "STONE" must still match "Bob Stone", so the search ignores case.
        search.setText("STONE");
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("30041", ((GroupMember) list.getAdapter().getItem(0)).getUri());
        search.setText("nobody");
        ScreenTests.await(() -> list.getAdapter().getCount() == 0);
        // An empty search text brings back the full list of three.
        search.setText("");
        ScreenTests.await(() -> list.getAdapter().getCount() == 3);

        // a group that can't be loaded shows the failure
        Robolectric.buildActivity(GroupMemberAtActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupMemberAtActivity.class).putExtra("gid", 987654L)).setup();
        // For gid 987654, which no group has, the failure is shown as the
        // im_chat_fetch_group_detail_failed toast.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.im_chat_fetch_group_detail_failed);
        ScreenTests.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
