/*
 * Creates two groups owned by user 30004 through MyGroups, opens the group search screen and types
 * two keywords into its input, checking the result list after each. The name search expects one
 * exact row, while the number search uses the gid returned by createGroup, so the test does not
 * depend on how gids are assigned. Both checks poll through ScreenTests.await, because the list
 * changes some time after setText.
 */
package com.nd.module_im.group;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.nd.module_im.group.activity.SelGroupSearchActivity;
import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;

/** The group search screen: the user's groups (created on the group server) found by name and by number. */
@RunWith(RobolectricTestRunner.class)
public class SelGroupSearchTest {

    @Test
    public void findsGroupsByNameAndNumber() throws Exception {
        ScreenTests.start();
        MyGroups.getInstance().createGroup("rowing club", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT, Arrays.asList("30004"));
        Group chess = MyGroups.getInstance().createGroup("chess", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT, Arrays.asList("30004"));
        SelGroupSearchActivity activity = Robolectric.buildActivity(SelGroupSearchActivity.class).setup().get();
        EditText keyword = (EditText) activity.findViewById(android.R.id.input);
        final ListView results = (ListView) activity.findViewById(android.R.id.list);

        keyword.setText("rowing");
        // The search runs asynchronously, so the count is polled instead of read right after
        // setText. Of the two names, only "rowing club" holds "rowing".
        ScreenTests.await(() -> results.getAdapter().getCount() == 1);
        assertEquals("rowing club", results.getAdapter().getItem(0));

        keyword.setText(String.valueOf(chess.getGid()));
        // The predicate returns null unless the list has narrowed to exactly one row, so it passes
        // only when that row is "chess". If the list never narrows, the test fails by timing out
        // in await rather than by an assertion.
        ScreenTests.await(() -> "chess".equals(results.getAdapter().getCount() == 1 ? results.getAdapter().getItem(0) : null));
    }
}
