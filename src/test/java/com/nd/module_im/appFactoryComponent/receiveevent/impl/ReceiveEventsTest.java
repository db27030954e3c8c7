package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.ImTestHost;
import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import standin.Settings;
import standin.server.FriendEndpoints;
import standin.server.ImServerState;

/** The events other modules send the IM component through the host: each does its work and answers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveEventsTest {
    private static final String PEER = "63001";

    @Rule
    public final ImTestHost host = new ImTestHost();

    @Before
    public void setUp() {
        AppFactory.instance().init(host.app);
        host.started();
    }

    @SuppressWarnings("unchecked")
    private static MapScriptable param(Object... pairs) {
        MapScriptable map = new MapScriptable();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Whether the server holds a message of the conversation whose content has the text. */
    private boolean onServer(String convId, String text) {
        ImServerState.Conversation c = ImServerState.get(convId);
        if (c == null) {
            return false;
        }
        for (ImServerState.Message m : c.messages) {
            if (m.content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records the answers the IM component sends on the host. */
    public static class Answers extends ComponentBase {
        static final List<Object> HEARD = new ArrayList<>();

        @Override
        public void onInit() {
        }

        void answer(Context context, MapScriptable param) {
            HEARD.add(param.get("operate") + ":" + param.get("result"));
        }
    }

    /** operate-friend-request: a check finds the friend (answered 1), a confirmed delete removes it on the server. */
    @Test
    public void opFriendChecksAndDeletesAndAnswers() throws Exception {
        FriendEndpoints.reset();
        FriendEndpoints.friend("63002", FriendEndpoints.tag("mates"), "");
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        FriendManager.getInstance().startSync();
        host.waitFor(() -> _IMManager.instance.getMyFriends().getFriend("63002") != null);
        Answers.HEARD.clear();
        AppFactory.instance().registerComponent("test.answers", Answers.class);
        AppFactory.instance().registerEvent(host.app, IMComponent.EVENT_FRIEND_OP_RESULT, "test.answers", "answer", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.im_chat_IMModuleTheme);

        AppFactory.instance().triggerEventSync(activity, "im_event_operate_friend_request", param("operate", 0, "uid", "63002"));
        host.waitFor(() -> Answers.HEARD.contains("0:1"));

        AppFactory.instance().triggerEventSync(activity, "im_event_operate_friend_request",
                param("operate", 2, "uid", "63002", "username", "Dan"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor(() -> Answers.HEARD.contains("2:1"));
        assertFalse(FriendEndpoints.isFriend("63002"));
    }

    @Test
    public void sendMessageAndSyncMessagesReachTheTransport() throws Exception {
        String convId = ConversationHelper.getOrCreateConversation(PEER).getDraft();
        AppFactory.instance().triggerEvent(host.app, "event_ims_message_post", param("type", 1, "URI", PEER,
                "message", "[{\"content_type\":\"text/plain\",\"content\":\"from another module\"}]"));
        host.waitFor(() -> onServer(convId, "from another module"));

        AppFactory.instance().triggerEvent(host.app, "send_customIMMessage",
                param("conversationId", convId, "msg", "{\"mid\":\"1\",\"content\":\"synced\"}"));
        host.waitFor(() -> onServer(convId, "synced"));

        AppFactory.instance().triggerEvent(host.app, "send_customIMMessage_personal",
                param("uid", PEER, "msg", "meeting://room7"));
        host.waitFor(() -> onServer(convId, "room7"));
    }
}
