/*
 * Shared setup and view helpers for the IM screen tests. start() brings up the stub server and the
 * host, and waits until the host's own IM start has finished its follow-list, related-group and
 * group-sync loads. It then points the SDK at this test's Application and a fresh uid. The other
 * helpers poll the main looper for a condition, switch the transport's user, collect visible
 * texts, lay out the chat list and press the toolbar menu.
 */
package com.nd.module_im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.smartcan.appfactory.AppFactory;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.psp.notify.LoadingStatusObserver;
import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.contact.group.GroupInnerUtil;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.GroupChangedAdapter;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;
import standin.server.StubServer;

/** The start of the screen tests: the stub server, the host, IM for the signed-in user of the settings. */
public final class ScreenTests {
    /**
     * Incremented before each use, so the first start() runs as 61001 and each later one a step
     * higher within the JVM.
     */
    private static long sSdkUid = 61000L;

    private ScreenTests() {
    }

    /**
     * Starts everything on this test's Application (the SDK keeps the first context it is given: set it anew). The IM
     * SDK runs for a uid of its own per test (its databases are per uid, so no test sees another's conversations or
     * friends); returns the signed-in user of the settings.
     */
    public static long start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // the host's start signs in the settings' user and starts IM, whose follow-list load then empties the
        // store of the uid current at its end, its related-group load, and its group sync, whose end reloads (drops
        // from the recent list) the group conversations of the uid then current that it didn't fetch: they end
        // before the test's uid is set. The sync's end is its observers' call (GroupInnerUtil.isLoad can be cleared
        // by an earlier sync's late end while this one runs)
        final List<Integer> loaded = new CopyOnWriteArrayList<>();
        // Collects every loading status the follow-list load reports; one entry counts as done.
        LoadingStatusObserver observer = loaded::add;
        final List<Boolean> synced = new CopyOnWriteArrayList<>();
        // Either outcome ends the group sync: success adds true, failure adds false.
        GroupChangedObserver groups = new GroupChangedAdapter() {
            @Override
            public void onGroupListInit() {
                synced.add(true);
            }

            @Override
            public void onGroupInitFailed(Throwable error) {
                synced.add(false);
            }
        };
        OfficialAccountNotifier.getInstance().addLoadingObserver(observer);
        MyGroups.getInstance().addGroupChangedObserver(groups);
        AppFactory.instance().init(app);
        // All three loads must have ended before the uid switch below, or their late ends would
        // act on the test's uid.
        await(() -> !loaded.isEmpty() && !GroupInnerUtil.INSTANCE.isLoadingRelatedGroup() && !synced.isEmpty());
        // Removed so that later loads do not append to this call's lists.
        OfficialAccountNotifier.getInstance().removeLoadingObserver(observer);
        MyGroups.getInstance().removeGroupChangedObserver(groups);
        // The static appContext is overwritten with this test's Application.
        Field context = SdkContext.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, app);
        MyGroups.setBaseUrl(Settings.get("im.group_url"));
        // Pre-increment, so no two tests share a uid or its databases.
        long sdkUid = ++sSdkUid;
        SdkContext.setUid(sdkUid);
        _IMManager.instance.setIMManager(sdkUid, app);
        // Returns the settings' user, not the SDK uid just set.
        return Long.parseLong(Settings.get("user.uid"));
    }

    /** Runs the main looper until the condition holds (at most 10 s, as IMProcess.waitFor). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then the deadline, then runs the looper, sleeping 10 ms
        // between tries.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The transport signs in the SDK's own user of this test (arrivals are for their owner); returns the settings'
     * user, which the test gives back to the settings at its end.
     */
    public static String signInTransportAsSdkUser() {
        String user = Settings.get("user.uid");
        // From here the settings hold the SDK uid; the caller must restore the returned value.
        Settings.set("user.uid", SdkContext.getUidString());
        _IMManager.instance.getCoreOperator().clearAll();
        return user;
    }

    /** The texts of the visible text views in the view and below it. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the text view's own visibility is checked. Views are visited depth-first, parent
        // before children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The texts of the chat's message list, laid out anew. */
    public static List<String> shown(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Exact specs of 480 by 4000 make the list bind every row that fits in 4000 pixels; rows
        // beyond that are absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return texts(list);
    }

    /** The content view (text, picture, voice...) of the chat list's row at the adapter position, laid out anew. */
    public static View content(Activity activity, int position) {
        shown(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no bound row; otherwise the first child of the row's
        // flContent frame.
        return row == null ? null : ((ViewGroup) row.itemView.findViewById(R.id.flContent)).getChildAt(0);
    }

    /**
     * Taps the chat toolbar's menu button as a user does; then, with a label, the entry of the top menu that drops
     * below the toolbar.
     */
    public static void topMenu(Activity chat, String label) {
        // Searches the toolbar's views for the shown button of the chat_menu_detail item.
        View button = button(chat.findViewById(R.id.toolbar));
        if (button == null) {
            throw new AssertionError("no menu button on the toolbar");
        }
        button.performClick();
        // With no label, only the menu is opened.
        if (label == null) {
            return;
        }
        // The entries are the direct children of the latest popup's content view, each read as a
        // TextView; the label must match exactly.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists the entries that were there.
        throw new AssertionError(label + " not in the top menu " + texts(items));
    }

    /** The toolbar's shown button of the menu item chat_menu_detail. */
    private static View button(View view) {
        // isShown also requires every ancestor to be visible.
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == R.id.chat_menu_detail) {
            return view;
        }
        // Depth-first; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A conversation with a last message, as the recent list and the contact pickers list them. */
    public static ConversationImpl recent(String convId, String contactId, EntityGroupType type) {
        ConversationImpl conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation(convId, contactId, type);
        ConversationLastMessage draft = conversation.getExtension(ConversationLastMessage.class);
        draft.isMentioned("hi");
        conversation.removeItem(draft);
        return conversation;
    }
}
