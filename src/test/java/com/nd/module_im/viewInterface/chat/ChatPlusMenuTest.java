/*
 * Checks the "+" panel of a P2P and of a group chat: which entries each shows, in order, and what
 * tapping each one starts. The nested Pages component stands in for both the collection and the
 * ERP components by being added to the "components" setting before ScreenTests.start; collection
 * taps reach its goPageForResult and the assignment tap reaches its order method through an event.
 * The helpers labels and tap read and click panel children by their text; the setting is restored
 * in a finally block so other tests see the original list.
 */
package com.nd.module_im.viewInterface.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.sdp.common.photopicker.PhotoPickerActivity;
import com.nd.android.sdp.netdisk.ui.activity.ChooseNetDiskFileActivity;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import nd.com.handwrite.ChatActivityWriting;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;

/** The "+" menu of a P2P and of a group chat, and what each of its entries opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatPlusMenuTest {

    /** Stands for the collection and ERP components: records the page opened for a result and the order event. */
    public static class Pages extends ComponentBase {
        /**
         * Static fields let the test read what the component instance got; each is set by exactly
         * one method below.
         */
        static PageUri sPage;
        /**
         * The request code carried by the listener of the last goPageForResult call.
         */
        static int sRequestCode;
        static MapScriptable sOrder;

        @Override
        public void onInit() {
            // Binds IMComponent's ERP order event to this component's "order" method, so the
            // Assign entry's event lands in sOrder.
            AppFactory.instance().registerEvent(getContext(), IMComponent.EVENT_PLACE_ERP_ORDER, getId(), "order", false);
        }

        @Override
        public void goPageForResult(PageUri pageUri, ICallBackListener listener) {
            // Collection opens its page for a result through the component, not as an Activity, so
            // the page and request code are kept here.
            sPage = pageUri;
            sRequestCode = listener.getRequestCode();
        }

        public MapScriptable order(Context context, MapScriptable param) {
            sOrder = param;
            return null;
        }
    }

    /**
     * Every child of the panel, in order, each followed by '|', so a compared string also pins
     * order and count.
     */
    private static String labels(Activity chat) {
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.gvBottomFunction);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++) {
            sb.append(((TextView) panel.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Taps the entry; returns the Activity it starts (null when none). */
    private static Intent tap(Activity chat, int label) {
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.gvBottomFunction);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Labels are compared by their resolved string, so the panel's text must equal the
            // resource text exactly.
            if (chat.getString(label).equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                panel.getChildAt(i).performClick();
                // Returns whatever the click queued, or null when the entry starts no Activity, as
                // with Collection and Assign.
                return shadowOf(chat).getNextStartedActivity();
            }
        }
        // An entry missing from the panel fails the test here.
        throw new AssertionError(chat.getString(label) + " not in the + menu");
    }

    @Test
    public void eachChatTypeShowsItsFunctionsAndEachOpensItsPicker() throws Exception {
        // The setting is a comma-separated list of name:class pairs; both components are mapped to
        // Pages so one class records both kinds of call.
        String components = Settings.get("components");
        Settings.set("components", components + ",com.nd.social.collection:" + Pages.class.getName()
                + ",com.nd.social.ERP:" + Pages.class.getName());
        // Everything after the setting change runs inside try so the finally always restores it.
        try {
            ScreenTests.start();
            CoreService.reset();
            // The nickname set here is the username the order event must carry below.
            Settings.set("user.20031.nickName", "Ann");
            IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("pp31", "20031", EntityGroupType.P2P);
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                    RuntimeEnvironment.getApplication(), "20031", "pp31", "Ann", ChatFragment_P2P.class)).setup().get();
            // Collection and Assign close the list now that their components are registered.
            assertEquals("Video|Camera|Photos|Burn after reading|File|Handwriting|Scrawl|Shake|Net disk|Collection|Assign|",
                    labels(chat));

            assertEquals(PhotoPickerActivity.class.getName(), tap(chat, R.string.im_chat_attach_photo).getComponent().getClassName());
            Intent writing = tap(chat, R.string.im_chat_attach_writing);
            assertEquals(ChatActivityWriting.class.getName(), writing.getComponent().getClassName());
            // The handwriting screen is opened with mode 1; the -1 default means a missing extra
            // fails.
            assertEquals(1, writing.getIntExtra("mode", -1));
            // Scrawl opens with mode 0; only its mode is checked, not its target screen.
            assertEquals(0, tap(chat, R.string.im_chat_attach_scrawl).getIntExtra("mode", -1));
            assertEquals(ChooseNetDiskFileActivity.class.getName(),
                    tap(chat, R.string.im_chat_attach_net_disk).getComponent().getClassName());
            // The return is ignored because Collection starts no Activity; its effect is read from
            // Pages.
            tap(chat, R.string.im_chat_collection);
            assertEquals("collection_send_page", Pages.sPage.getPageName());
            assertEquals(27, Pages.sRequestCode);
            tap(chat, R.string.im_chat_attach_assignment);
            // The order event reaches Pages asynchronously, so the test waits for it.
            ScreenTests.await(() -> Pages.sOrder != null);
            // The event carries the peer's uid and the nickname set for that uid.
            assertEquals("20031", Pages.sOrder.get("uid"));
            assertEquals("Ann", Pages.sOrder.get("username"));

            // a group chat: no burn, shake or assignment
            Group group = MyGroups.getInstance().createGroup("crew", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                    Arrays.asList("20031"));
            ChatActivity groupChat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                    RuntimeEnvironment.getApplication(), String.valueOf(group.getGid()), group.getConvid(), "crew",
                    ChatFragment_Group.class)).setup().get();
            // The group panel drops Burn after reading, Shake and Assign but keeps Collection.
            assertEquals("Video|Camera|Photos|File|Handwriting|Scrawl|Net disk|Collection|", labels(groupChat));
        } finally {
            // Puts back the list read at the start so the added components do not reach other
            // tests.
            Settings.set("components", components);
        }
    }
}
