/*
 * Tests the host event im_event_operate_friend_request and the answer the IM component sends back.
 * Answers is registered as a host component, and EVENT_FRIEND_OP_RESULT is routed to its answer
 * method, which records each answer as "operate:result". The test seeds friend 63002 on the server
 * and locally, then triggers a check (operate 0). Next it triggers a delete (operate 2) and
 * confirms it in the dialog, and waits for each answer before checking the server.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.ScreenTests;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import standin.Settings;
import standin.server.FriendEndpoints;

/** The operate-friend-request event of the host. */
@RunWith(RobolectricTestRunner.class)
public class OpFriendEventTest {

    /**
     * Reads the arguments as alternating key and value; an odd count throws on the missing last
     * value.
     */
    @SuppressWarnings("unchecked")
    private static MapScriptable param(Object... pairs) {
        MapScriptable map = new MapScriptable();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Records the answers the IM component sends on the host. */
    public static class Answers extends ComponentBase {
        /**
         * Static, so it outlives every Answers instance AppFactory creates and is shared across
         * tests; the test clears it before triggering events.
         */
        static final List<Object> HEARD = new ArrayList<>();

        @Override
        public void onInit() {
        }

        void answer(Context context, MapScriptable param) {
            // Joins operate and result with a colon, so a check answered 1 is recorded as "0:1".
            HEARD.add(param.get("operate") + ":" + param.get("result"));
        }
    }

    /** operate-friend-request: a check finds the friend (answered 1), a confirmed delete removes it on the server. */
    @Test
    public void opFriendChecksAndDeletesAndAnswers() throws Exception {
        // Clears the server's friends before the host starts, so no earlier test's friend is
        // loaded.
        FriendEndpoints.reset();
        ScreenTests.start();
        FriendEndpoints.friend("63002", FriendEndpoints.tag("mates"), "");
        // Points the friend module at the server URL from Settings before any friend call is made.
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        Friend friend = new Friend();
        friend.setUserId("63002");
        // Sends the friend update to the local manager; the wait then confirms the IM manager's
        // friend list has picked it up before any event is triggered.
        FriendManager.getInstance().onFriendUpdated(friend);
        ScreenTests.await(() -> _IMManager.instance.getMyFriends().getFriend("63002") != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.im_chat_IMModuleTheme);
        Answers.HEARD.clear();
        AppFactory.instance().registerComponent("test.answers", Answers.class);
        // Routes the component's result event to Answers.answer, by method name, on the component
        // registered just above.
        AppFactory.instance().registerEvent(activity, IMComponent.EVENT_FRIEND_OP_RESULT, "test.answers", "answer", false);

        AppFactory.instance().triggerEventSync(activity, "im_event_operate_friend_request", param("operate", 0, "uid", "63002"));
        ScreenTests.await(() -> Answers.HEARD.contains("0:1"));

        // A delete asks for confirmation, and the username is passed for that dialog; the positive
        // button of the latest dialog confirms it.
        AppFactory.instance().triggerEventSync(activity, "im_event_operate_friend_request",
                param("operate", 2, "uid", "63002", "username", "Dan"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ScreenTests.await(() -> Answers.HEARD.contains("2:1"));
        // Besides the "2:1" answer, the friend must be gone from the server itself.
        assertFalse(FriendEndpoints.isFriend("63002"));
    }
}
