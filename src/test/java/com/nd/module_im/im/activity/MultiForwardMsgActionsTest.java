/*
 * Robolectric tests of the merged-message viewer's menu actions. setUp adds the nested Collection
 * component to the components setting before the screen environment starts, and tearDown restores
 * the setting. open builds a merged message from two texts, hands it to a P2P conversation, waits
 * for its id and starts the viewer from a host activity as a chat would. The tests then either
 * forward the message through the contact picker into a second chat and check both the chat and
 * the server state, or collect it and delete a collected copy, checking what Collection recorded.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.im.util.MultiForwardMessageUtils;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.Settings;
import standin.server.ImServerState;

/** The merged-message viewer's menu: forward (the merged message arrives in the chosen chat), collect, delete the collected one. */
@RunWith(RobolectricTestRunner.class)
public class MultiForwardMsgActionsTest {
    /**
     * The components setting as it was before setUp, kept so tearDown can restore it exactly.
     */
    private String mComponents;

    /** The collection component: keeps what it is given, finds a collected one by source id, deletes by fav id. */
    public static class Collection extends ComponentBase {
        /**
         * Parameters of the last add call. It is static because the framework, not the test,
         * creates the component instance. The collect test clears it first, then reads its message
         * entry.
         */
        static MapScriptable sAdded;
        /**
         * The fav_id value passed to the last delete call, kept as an Object so the test can check
         * its boxed type as well as its value.
         */
        static Object sDeleted;

        /**
         * Registers the three collection events under this component's id with the method names
         * add, get and delete, so that triggering an event reaches the method of that name below.
         */
        @Override
        public void onInit() {
            AppFactory.instance().registerEvent(getContext(), "collection_add_event", getId(), "add", true);
            AppFactory.instance().registerEvent(getContext(), "collection_batch_get_event", getId(), "get", true);
            AppFactory.instance().registerEvent(getContext(), "collection_delete_event", getId(), "delete", true);
        }

        /**
         * Records the parameters and reports success, without storing anything else.
         */
        public MapScriptable add(Context context, MapScriptable param) {
            sAdded = param;
            MapScriptable result = new MapScriptable();
            result.put("result", true);
            return result;
        }

        /**
         * Answers the lookup of a collected item from only the first entry of source_ids. It drops
         * that entry's first three characters and parses the rest as a long. For "fav42" the
         * answer is items = [{fav_id: 42}]. A shorter entry, or one whose rest is not numeric,
         * throws.
         */
        public MapScriptable get(Context context, MapScriptable param) throws Exception {
            MapScriptable result = new MapScriptable();
            String source = String.valueOf(((java.util.List<?>) param.get("source_ids")).get(0));
            result.put("items", new JSONArray().put(new JSONObject().put("fav_id", Long.parseLong(source.substring(3)))));
            return result;
        }

        /**
         * Records the fav_id and reports success.
         */
        public MapScriptable delete(Context context, MapScriptable param) {
            sDeleted = param.get("fav_id");
            MapScriptable result = new MapScriptable();
            result.put("result", true);
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Saved before it is changed, so that tearDown can put it back.
        mComponents = Settings.get("components");
        // Appends the collection component's entry mapped to this test's Collection class. It is
        // set before ScreenTests.start so that the started environment includes the component.
        Settings.set("components", mComponents + ",com.nd.social.collection:" + Collection.class.getName());
        ScreenTests.start();
    }

    @After
    public void tearDown() {
        // Restores the components setting so that later tests do not load Collection.
        Settings.set("components", mComponents);
    }

    /**
     * Builds a received text in conversation "fconv" from sender 30007. The given time serves as
     * both message id and timestamp, so messages with distinct times have distinct, ordered ids.
     */
    private static ISDPMessage text(String text, long time) throws Exception {
        SDPMessageImpl message = (SDPMessageImpl) SDPMessageFactory.createTextMessage(text);
        message.setConversationId("fconv");
        message.setSender("30007");
        message.setMsgId(time);
        message.setTime(time);
        message.setStatus(MessageStatus.RECEIVED);
        return message;
    }

    /** A merged forward of two messages sent in a chat (its list uploaded), opened in the viewer as the chat opens it (with the collected one's source id, if any). */
    private static MultiForwardMsgActivity open(String sourceId) throws Exception {
        // Times 1000 and 2000 make "one" the earlier message and "two" the later one.
        ISDPMessage one = text("one", 1000);
        ISDPMessage two = text("two", 2000);
        // Both messages are passed as the whole chat and as the chosen ones, and the first element
        // of the returned pair is the forward list. The numbers 1000 and 2000 are the first and
        // last messages' times, and "one two" is the summary the forward test checks.
        IAssociateMessage merged = (IAssociateMessage) SDPMessageFactory.createAssociateMessage(
                MultiForwardMessageUtils.buildForwardList(Arrays.asList(one, two), Arrays.asList(one, two)).first,
                1000, 2000, "chat", "one two", EntityGroupType.P2P.getValue());
        // Declares P2P conversation c7500 between the settings' user and 7500, so the merged
        // message has a conversation to belong to.
        CoreService.declareConversation("c7500", EntityGroupType.P2P.getValue(), Settings.get("user.uid"), "7500");
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("c7500", "7500", EntityGroupType.P2P)
                .deleteMessage(merged);
        // The viewer is started only once the merged message carries a positive id.
        IMProcess.waitFor(() -> merged.getMsgId() > 0);
        // A plain host activity to start the viewer from; its shadow records the intent that
        // start() issues.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a source id the viewer is started as from a chat. With one, the other overload
        // also passes that source id, as for a collected copy.
        if (sourceId == null) {
            MultiForwardMsgActivity.start(host, "chat", merged);
        } else {
            MultiForwardMsgActivity.start(host, "chat", merged, sourceId);
        }
        // Builds the viewer from the intent the host recorded, so that its extras are exactly
        // those MultiForwardMsgActivity.start put in.
        MultiForwardMsgActivity viewer = Robolectric.buildActivity(MultiForwardMsgActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) viewer.findViewById(R.id.rvMessages);
        // One row per forwarded message: two.
        ScreenTests.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        return viewer;
    }

    @Test
    public void forwardsTheMergedMessageToTheChosenContact() throws Exception {
        // Hal's nickname is the text used to find his row in the contact picker.
        Settings.set("user.7501.nickName", "Hal");
        // Declares the target conversation c7501, so that the forward can be sent into it and
        // found in the server state.
        CoreService.declareConversation("c7501", EntityGroupType.P2P.getValue(), Settings.get("user.uid"), "7501");
        // Puts c7501 into the recent list, which is where the picker's recent contacts come from.
        ScreenTests.recent("c7501", "7501", EntityGroupType.P2P);

        MultiForwardMsgActivity viewer = open(null);
        // clickMenuItem returns true only if the viewer handled the forward item.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.chat_menu_forward));
        // The picker's intent is taken from the application's shadow, not the viewer's.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.rv_recent_contact);
        // A one-element array so the polling lambda can hand the found row back out.
        View[] hal = new View[1];
        // The picker's rows bind asynchronously, so every poll scans all current children for a
        // title reading "Hal".
        ScreenTests.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvItemTitle);
                if (title != null && "Hal".equals(title.getText().toString())) {
                    hal[0] = list.getChildAt(i);
                }
            }
            return hal[0] != null;
        });
        hal[0].performClick();
        // The chat that the pick starts is built and set up. The wait below then checks that
        // c7501's last message has become an associate message.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ScreenTests.await(() -> _IMManager.instance.getConversation("c7501").getLastMessage() instanceof IAssociateMessage);
        IAssociateMessage arrived = (IAssociateMessage) _IMManager.instance.getConversation("c7501").getLastMessage();
        // The arrived message's id turns positive only after it is sent, so the server lookup
        // waits for that.
        IMProcess.waitFor(() -> arrived.getMsgId() > 0);
        assertEquals("one two", arrived.getSummary());
        // The server state holds the message under the same id, so the forward went out and not
        // only into the local conversation.
        assertTrue(ImServerState.get("c7501").find(arrived.getMsgId()) != null);
    }

    @Test
    public void collectsAndDeletesTheCollectedOne() throws Exception {
        // sAdded is static and outlives each test, so it is cleared to prove that this test's
        // collect action sets it.
        Collection.sAdded = null;
        MultiForwardMsgActivity viewer = open(null);
        shadowOf(viewer).clickMenuItem(R.id.chat_menu_collection);
        // The collected parameters' message entry carries the merged message's summary "one two".
        assertTrue(Collection.sAdded.get("message").toString().contains("one two"));

        // A second viewer opened as a collected copy. Collection.get turns "fav42" into fav id 42.
        MultiForwardMsgActivity collected = open("fav42");
        // Delete asks for confirmation in a dialog; its positive button is pressed next.
        shadowOf(collected).clickMenuItem(R.id.chat_menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The viewer finishes once the delete has been done.
        ScreenTests.await(collected::isFinishing);
        // The value is compared as a Long. get produced it with Long.parseLong, so this also
        // checks that the viewer passes it on to delete as a Long.
        assertEquals(42L, Collection.sDeleted);
    }
}
