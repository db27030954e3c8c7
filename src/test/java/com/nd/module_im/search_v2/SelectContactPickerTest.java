/*
 * Checks SelectContactActivity's recent list for two search types. For PersonType with the
 * `Choose` action, the list shows a section header and the recent person's row. Clicking the row
 * hands the result and the picker's intent extras to `Choose`, which stores them in static fields
 * for the assertions. The agents' picker is then opened and must show the same recent-contacts
 * header.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.type.AgentType;
import com.nd.module_im.search_v2.type.PersonType;
import com.nd.module_im.search_v2.type.SearchTypeGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;

/** The contact picker: the recent persons listed under their section; the chosen one handed to the picker's action with its extras; the agents' picker opens. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactPickerTest {
    /**
     * These fields are static because the picker receives only `Choose.class` and makes its own
     * instance, so the test never holds that object; the last click wins.
     */
    static PersonResult sChosen;
    static Bundle sExtras;

    /**
     * Records the clicked result and the bundle the picker passes along.
     */
    public static class Choose implements OnSearchResultClick<PersonResult> {
        @Override
        public void onClick(View view, PersonResult result, Bundle bundle) {
            sChosen = result;
            sExtras = bundle;
        }
    }

    @Test
    public void listsRecentPersonsAndHandsOnTheChosenOne() throws Exception {
        ScreenTests.start();
        Settings.set("user.7201.nickName", "Dan");
        ScreenTests.recent("c7201", "7201", EntityGroupType.P2P);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra(SelectContactActivity.PARAM_SEARCH_TYPE, new PersonType(Choose.class))
                .putExtra("forward_text", "hi");
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.rv_recent_contact);
        // Waits for both the adapter count and the laid-out children to reach two, the header plus
        // the one person row, so `getChildAt(1)` is safe below.
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The first child is the section header, a bare TextView showing the recent-contacts
        // title.
        assertEquals(picker.getString(R.string.im_chat_recent_contact), ((TextView) list.getChildAt(0)).getText().toString());
        View dan = list.getChildAt(1);
        assertEquals("Dan", ((TextView) dan.findViewById(R.id.tvItemTitle)).getText().toString());

        dan.performClick();
        assertEquals("7201", sChosen.getUid());
        assertEquals("c7201", sChosen.getConvId());
        assertEquals("hi", sExtras.getString("forward_text"));

        // the agents' picker shows its recent section too (it set no title resource before)
        Intent agents = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra(SelectContactActivity.PARAM_SEARCH_TYPE, new AgentType(SearchTypeGenerator.OnSendMsgAgentClick.class));
        SelectContactActivity agentPicker = Robolectric.buildActivity(SelectContactActivity.class, agents).setup().get();
        final RecyclerView agentList = (RecyclerView) agentPicker.findViewById(R.id.rv_recent_contact);
        // Waits for exactly one laid-out child, the section header that the next line compares
        // with the recent-contacts title.
        ScreenTests.await(() -> agentList.getChildCount() == 1);
        assertEquals(picker.getString(R.string.im_chat_recent_contact), ((TextView) agentList.getChildAt(0)).getText().toString());
    }
}
