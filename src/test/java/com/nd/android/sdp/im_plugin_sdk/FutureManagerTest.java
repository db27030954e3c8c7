/*
 * Checks that FutureManager's single INSTANCE forwards chat-screen calls and synchronous events to
 * plugins registered by class name. GroupAd writes what it is told into the Chat map. Echo answers
 * an event with one map from the event id to the param's "k" value. The test then reads both
 * results back after calling only FutureManager.
 */
package com.nd.android.sdp.im_plugin_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.group_ad.IGroupAdFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Plugins registered by class name get the chat's calls. */
@RunWith(RobolectricTestRunner.class)
public class FutureManagerTest {

    /** A group-ad plugin: notes what the chat told it in the chat's own values. */
    public static class GroupAd implements IGroupAdFunction {
        @Override
        public void onUserInteraction(PluginClass chat) {
            // Unboxes the current count before adding one, so "interactions" must already hold an
            // Integer; the test seeds it with 0, and a missing key would throw on unboxing.
            chat.put("interactions", (Integer) chat.get("interactions") + 1);
        }

        @Override
        public void afterCheckNoTip(Context context, PluginClass chat, String gid) {
            chat.put("checked_gid", gid);
        }
    }

    public static class Echo implements ITriggerEventAction {
        @Override
        public Map[] triggerEventSync(Context context, String eventId, Map param) {
            // Answers with a one-element array, e.g. event "e" with param {k=v} gives [{e=v}].
            return new Map[]{Collections.singletonMap(eventId, param.get("k"))};
        }
    }

    /** The chat screen as the plugins see it (ChatFragment implements PluginClass). */
    static class Chat implements PluginClass {
        /**
         * The plugins keep their state here and not in fields of their own, so the test can read
         * what they did through get.
         */
        final Map<String, Object> values = new HashMap<>();

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }
    }

    @Test
    public void registeredPluginsReceiveChatCallsAndSyncEvents() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs before the registrations below; with no ITriggerEventAction plugin the call answers
        // null rather than an empty array.
        assertNull(FutureManager.INSTANCE.triggerEventSync(context, "e", new HashMap()));
        // Registration passes only a class name, not an instance; both plugin classes are public,
        // static and have implicit no-argument constructors.
        FutureManager.INSTANCE.regFuture(IGroupAdFunction.class, GroupAd.class.getName());
        FutureManager.INSTANCE.regFuture(ITriggerEventAction.class, Echo.class.getName());
        Chat chat = new Chat();
        chat.put("interactions", 0);

        // These calls go through FutureManager only; the assertions that follow show they reached
        // GroupAd with the same Chat object.
        FutureManager.INSTANCE.onUserInteraction(chat);
        FutureManager.INSTANCE.afterCheckNoTip(context, chat, "g7");
        assertEquals(1, chat.get("interactions"));
        assertEquals("g7", chat.get("checked_gid"));
        Map[] answers = FutureManager.INSTANCE.triggerEventSync(context, "e", Collections.singletonMap("k", "v"));
        assertEquals("v", answers[0].get("e"));
    }
}
