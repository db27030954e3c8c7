/*
 * Drives the me component's home page under Robolectric against the stub server. Each test puts
 * canned page, header or badge answers into MeEndpoints, opens the page through AppFactory
 * routing, and polls with await until loading ends. It then checks the action bar, the list rows
 * and the header views. Page opens aimed at other components land in PagesComponent, which is
 * registered under their ids, so tests assert on recorded URIs instead of starting real
 * activities. The recorded lists, Settings and the signed-in user are shared static state, so
 * setUp clears the lists and the @After method restores user 10001 signed in.
 */
package com.nd.android.meui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.meui.activity.MeHomePageActivity;
import com.nd.android.meui.activity.QrCodeShowActivity;
import com.nd.android.meui.component.MeComponent;
import com.nd.android.pagesdk.bean.PageCategoryItem;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.dataProvider.KvDataProviderBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Settings;
import standin.server.MeEndpoints;
import standin.server.StubServer;

/** The me home page opened through the host: its rows, header, refresh, targets and badges, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeHomePageTest {

    private static final String ME = "com.nd.social.me";

    /** Stands for the components the page opens pages of: keeps each page asked for and each avatar event. */
    public static class PagesComponent extends ComponentBase {
        /**
         * Static because AppFactory creates the component instances itself. These lists therefore
         * outlive each test and must be cleared in setUp. Entries are in call order, so index 0 is
         * the first page opened in a test.
         */
        static final List<String> PAGES = new ArrayList<>();
        static final List<Object> AVATAR_UIDS = new ArrayList<>();

        @Override
        public void onInit() {
        }

        @Override
        public void goPage(Context context, PageUri pageUri) {
            PAGES.add(pageUri.getPageUrl());
        }

        /**
         * The target of the "me_onClickPersonAvatar" event registered in setUp. It records the
         * "uid" parameter, which the header test expects to be the Long 10001.
         */
        void onAvatar(Context context, MapScriptable param) {
            AVATAR_UIDS.add(param.get("uid"));
        }
    }

    private Application mApp;
    /**
     * Every activity built by open, torn down after each test so that no activity or pending
     * loader leaks into the next test.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts the stub server before the endpoints are cleared and filled, since every test
        // expects its canned answers in place before open runs.
        StubServer.start();
        MeEndpoints.clear();
        PagesComponent.PAGES.clear();
        PagesComponent.AVATAR_UIDS.clear();
        // This is the nickname the other-user page shows for uid 20002. The next line sets the
        // signature that the header test expects, under the realm named by "sign_realm".
        Settings.set("user.20002.nickName", "Olga");
        Settings.set("user.realmEx.uc.sdp.nd.signature", "Hello there");
        mApp = RuntimeEnvironment.getApplication();
        AppFactory factory = AppFactory.instance();
        // Components must be registered before factory.init, which this setup calls only after all
        // registrations.
        factory.registerComponent(ME, MeComponent.class);
        // These are the ids the page routes to: the test target, the login page, the QR code, the
        // VIP centre and the profile editor. Each of them records instead of opening.
        for (String id : new String[]{"test.target", "com.nd.sdp.uc_component", "com.nd.social.qr-code",
                "com.nd.pbl.vip-component", "com.nd.social.me-profile"}) {
            factory.registerComponent(id, PagesComponent.class);
        }
        factory.init(mApp);
        // Binds the page's avatar-click event to PagesComponent.onAvatar under the "test.target"
        // id.
        factory.registerEvent(mApp, "me_onClickPersonAvatar", "test.target", "onAvatar", false);
    }

    @After
    public void closeAndSignInAgain() {
        // pause, stop and destroy walk each activity back down its lifecycle, so its callbacks run
        // before the next test's setUp.
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        // Tests switch to uid 10003 or log out, so this puts back user 10001 and signs in again
        // for the next test.
        Settings.set("user.uid", "10001");
        UCManager.getInstance().login();
    }

    private static Object json(String text) throws Exception {
        // Lets tests write JSON with single quotes. For example, the Java text
        // '{\'need_login\':0}' becomes "{\"need_login\":0}", a JSON string that holds a nested
        // object.
        return StubServer.JSON.readValue(text.replace('\'', '"'), Map.class);
    }

    private MeHomePageActivity open(String page) {
        // Opens the page through routing, as the host would. The activity is not created yet; only
        // its start intent is queued.
        AppFactory.instance().goPage(mApp, "cmp://" + ME + "/" + page);
        // Takes the intent that routing started, so the activity is built with exactly the extras
        // the component put in it.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        ActivityController<MeHomePageActivity> controller = Robolectric.buildActivity(MeHomePageActivity.class, intent);
        mOpened.add(controller);
        // setup() runs create, start, postCreate, resume and visible, so the page has begun
        // loading when this returns.
        return controller.setup().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks first, then sleeps 10 ms and drains the main looper between checks, so results
        // posted from background threads get applied. There are at most 500 rounds, about 5 s.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that only became true on the last round
        // still passes.
        assertTrue("timed out", done.call());
    }

    private static PullToRefreshListView list(MeHomePageActivity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.lvContent);
    }

    private static List<PageCategoryItem> rows(MeHomePageActivity activity) {
        ListView list = list(activity).getRefreshableView();
        List<PageCategoryItem> rows = new ArrayList<>();
        // Skips the header views, the user card at the top, so index 0 is the first page row.
        // Every later adapter item is cast to PageCategoryItem.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add((PageCategoryItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the row with this title as a user would; the page handles taps after a short delay. */
    private static void tap(MeHomePageActivity activity, String title) {
        ListView list = list(activity).getRefreshableView();
        // Scans every position, header views included, and clicks every row whose title matches,
        // not only the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof PageCategoryItem && title.equals(((PageCategoryItem) row).getTitle())) {
                // Builds a fresh row view for the click, because the list is not laid out under
                // the test and has no child view for the position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Runs the main looper 300 ms ahead so that the page's delayed tap handling has happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static boolean loaded(MeHomePageActivity activity) {
        // Loading counts as done once the pull-to-refresh list has stopped refreshing. The page is
        // therefore expected to start in the refreshing state.
        return !list(activity).isRefreshing();
    }

    @Test
    public void ownPageAndAnotherUsersPage() throws Exception {
        // The GROUP item counts as a row too, which is why the await below waits for two rows.
        MeEndpoints.putPage("me_homepage", json("{'page_title':'My page','items':[{'item_level':'GROUP','title':'Apps'},"
                + "{'title':'Notes','target_uri':'cmp://test.target/notes'}]}"));
        // With page_type_tab the page is opened as a tab, which the later assertion shows by the
        // missing Up arrow.
        MeHomePageActivity own = open("homepage?page_type=page_type_tab");
        await(() -> loaded(own) && rows(own).size() == 2);
        assertEquals("My page", own.getSupportActionBar().getTitle().toString());
        assertEquals("Notes", rows(own).get(1).getTitle());
        // A zero result from the AND means DISPLAY_HOME_AS_UP is clear.
        assertEquals(0, own.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The name is the signed-in user's, not something from the page JSON.
        assertEquals("Tester", text(own, R.id.tvName));

        // another user's page: its own rows (none here), the default title, the user's name, Up shown
        MeHomePageActivity other = open("homepage?uid=20002");
        // Waits on the name, which arrives from Settings for uid 20002, instead of on the rows.
        // The other user's page never has rows here, so a row count would not show that loading
        // has finished.
        await(() -> loaded(other) && "Olga".equals(text(other, R.id.tvName)));
        assertEquals("Home page", other.getSupportActionBar().getTitle().toString());
        assertTrue(rows(other).isEmpty());
        assertTrue((other.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Another user's page hides the ibIcon button, which on one's own page opens the nickname
        // editor.
        assertEquals(View.GONE, other.findViewById(R.id.ibIcon).getVisibility());
    }

    @Test
    public void ownPageWithoutServerRowsShowsTheDefaultRows() throws Exception {
        // No page was put in MeEndpoints, and this uid has nothing cached, so the page must fall
        // back to its built-in rows and title.
        Settings.set("user.uid", "10003"); // a user with nothing kept from earlier pages
        MeHomePageActivity own = open("homepage");
        await(() -> loaded(own));
        assertEquals("Me", own.getSupportActionBar().getTitle().toString());
        // The fallback is exactly one row, pointing at the settings page.
        assertEquals(1, rows(own).size());
        assertEquals("cmp://com.nd.social.setting/setting", rows(own).get(0).getTargetUri());
    }

    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The drag moves in two steps, halfway and then the whole distance, 50 ms apart, so the
        // pull-to-refresh view sees a continuous drag before the release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void pullDownReloadsThePageAndOfflineOnlyCloses() throws Exception {
        MeEndpoints.putPage("me_homepage", json("{'page_title':'Old','items':[{'title':'A'}]}"));
        MeHomePageActivity own = open("homepage");
        // contentEquals compares against the CharSequence title without converting it to a String
        // first.
        await(() -> loaded(own) && "Old".contentEquals(own.getSupportActionBar().getTitle()));

        MeEndpoints.putPage("me_homepage", json("{'page_title':'New','items':[{'title':'A'},{'title':'B'}]}"));
        // 400 px is enough to pass the refresh threshold, so the release starts a refresh.
        pull(list(own), 400);
        // Checked right after the touch events, with no idling, so refreshing must start
        // synchronously on release.
        assertTrue(list(own).isRefreshing());
        await(() -> loaded(own) && rows(own).size() == 2);
        assertEquals("New", own.getSupportActionBar().getTitle().toString());

        // offline with the page shown: the pull only closes, the page stays
        MeEndpoints.putPage("me_homepage", json("{'page_title':'Newer','items':[]}"));
        // Removing the active network makes the page's connectivity check fail before it sends any
        // request.
        shadowOf(own.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(list(own), 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(list(own).isRefreshing());
        assertEquals("The network is not available", ShadowToast.getTextOfLatestToast());
        // The server now holds "Newer", but the title is still "New". That proves the offline pull
        // never reloaded the page.
        assertEquals("New", own.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void itemOpensItsTargetAndAGuestSignsInFirst() throws Exception {
        // Row 0 is a separator. Notes has ${uid} and ${nickName} placeholders, Help opts out of
        // the sign-in requirement with need_login 0, and Soon has no target.
        MeEndpoints.putPage("me_homepage", json("{'items':[{'item_level':'SEPARATOR'},"
                + "{'title':'Notes','target_uri':'cmp://test.target/notes?uid=${uid}&name=${nickName}'},"
                + "{'title':'Help','target_uri':'cmp://test.target/help','addition':'{\\'need_login\\':0}'},"
                + "{'title':'Soon'}]}"));
        MeHomePageActivity own = open("homepage");
        await(() -> loaded(own) && rows(own).size() == 4);
        // Marks Notes with a tip so the test can see that tapping clears it.
        rows(own).get(1).setShowTip(true);
        tap(own, "Notes");
        // The placeholders are filled from the signed-in user: uid 10001 and the account's
        // nickname.
        assertEquals("cmp://test.target/notes?uid=10001&name=Tester", PagesComponent.PAGES.get(0));
        // Tapping a row clears its tip on the same PageCategoryItem the adapter holds.
        assertFalse(rows(own).get(1).isShowTip());
        tap(own, "Soon");
        // A row with no target shows a toast instead of opening anything.
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        // The next page is opened signed out, so the guest layout applies.
        UCManager.getInstance().logout();
        MeHomePageActivity guest = open("homepage");
        await(() -> loaded(guest) && rows(guest).size() == 4);
        assertEquals("Sign in now", text(guest, R.id.tvName));
        tap(guest, "Notes");
        // Notes needs sign-in by default, so a guest's tap is sent to the login component. Index 1
        // follows the Notes open recorded at index 0.
        assertEquals("cmp://com.nd.sdp.uc_component/login", PagesComponent.PAGES.get(1));
        tap(guest, "Help");
        // need_login 0 lets the guest open Help directly, at the third recorded index.
        assertEquals("cmp://test.target/help", PagesComponent.PAGES.get(2));
        // signing in turns the guest's page into the user's own
        UCManager.getInstance().login();
        // No reopen happens here: the same activity must notice the sign-in and reload the header.
        await(() -> "Tester".equals(text(guest, R.id.tvName)));
    }

    @Test
    public void itemsShowTheirBadges() throws Exception {
        // Registers a badge endpoint for "notes" answering a count of 5, and returns its URL for
        // the row's msg_url.
        String msgUrl = MeEndpoints.putMsg("notes", 5, true);
        MeEndpoints.putPage("me_homepage", json("{'items':[{'title':'Notes','addition':'{\\'msg_url\\':\\'" + msgUrl
                + "\\'}'},{'title':'Plain'}]}"));
        MeHomePageActivity own = open("homepage");
        // The count is fetched after the rows appear, so the wait is on the row's message count,
        // not only on loading.
        await(() -> rows(own).size() == 2 && rows(own).get(0).getMsgCount() == 5);
        ListView list = list(own).getRefreshableView();
        // Offset by the header count, because adapter positions include the header views.
        View badged = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("5", text(badged, R.id.tvCount));
        assertEquals(View.VISIBLE, badged.findViewById(R.id.viewTip).getVisibility());
        View plain = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // A row without msg_url keeps its count hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void headerShowsTheUserAndItsActionsWork() throws Exception {
        // The VIP state comes from this key-value provider, keyed by uid as a string. "1" reads as
        // VIP, and the later "0" as not VIP.
        KvDataProviderBase vip = new KvDataProviderBase("com.nd.pbl.vip-component:vip-provider");
        vip.setValue("10001", "1");
        AppFactory.instance().getDataCenter().addKvProvider(vip);
        // show_sign with the realm "uc.sdp.nd" makes the header show the signature stored under
        // that realm's key in setUp. Each header item becomes one stat view.
        MeEndpoints.putHeader(10001, json("{'show_sign':true,'sign_realm':'uc.sdp.nd','items':["
                + "{'title':'Posts','value':'12','target_uri':'cmp://test.target/posts?uid=${uid}'},"
                + "{'title':'Fans','value':'3'}]}"));
        MeHomePageActivity own = open("homepage");
        await(() -> loaded(own) && "Hello there".equals(text(own, R.id.tvSignature)));
        ImageView avatar = (ImageView) own.findViewById(R.id.ivAvatar);
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("Tester", text(own, R.id.tvName));
        // The VIP label follows the provider's value, and the later change to "0" must update it
        // after only a looper idle.
        assertEquals("VIP centre", text(own, R.id.vipIcon));
        LinearLayout stats = (LinearLayout) own.findViewById(R.id.llGroup);
        assertEquals(2, stats.getChildCount());
        assertEquals("12", text(stats.getChildAt(0), R.id.tvValue));
        // Each stat view has layout weight 1, so the stats share the row equally.
        assertEquals(1.0f, ((LinearLayout.LayoutParams) stats.getChildAt(0).getLayoutParams()).weight, 0f);
        stats.getChildAt(0).performClick();
        assertEquals("cmp://test.target/posts?uid=10001", PagesComponent.PAGES.get(0));
        // Changes the provider value while the page is open. The header must react without a
        // reload.
        vip.setValue("10001", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Become a VIP", text(own, R.id.vipIcon));

        // two quick taps on the avatar make one event
        own.findViewById(R.id.ivAvatar).performClick();
        // The second tap falls within the debounce window, so only one avatar event is expected
        // after idling 300 ms.
        own.findViewById(R.id.ivAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, PagesComponent.AVATAR_UIDS.size());
        // The event carries the uid as a Long, not as a String.
        assertEquals(10001L, PagesComponent.AVATAR_UIDS.get(0));

        own.findViewById(R.id.ibQrcode).performClick();
        // The QR button starts QrCodeShowActivity directly with the uid as a long extra, not
        // through component routing.
        Intent qr = shadowOf(own).getNextStartedActivity();
        assertEquals(QrCodeShowActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(10001L, qr.getLongExtra("uid", 0));
        // The QR page is built from the captured intent and must load both the name and the
        // generated code bitmap.
        QrCodeShowActivity qrPage = Robolectric.buildActivity(QrCodeShowActivity.class, qr).setup().get();
        assertEquals("Tester", text(qrPage, R.id.tvName));
        ImageView code = (ImageView) qrPage.findViewById(R.id.ivQrcode);
        await(() -> code.getDrawable() instanceof BitmapDrawable);

        own.findViewById(R.id.ibIcon).performClick();
        // Index 1, because the Posts stat click was index 0 and avatar events are recorded in a
        // separate list. The ibIcon button opens the nickname editor with is_send_event=true.
        assertEquals("cmp://com.nd.social.me-profile/modify_nickname?is_send_event=true", PagesComponent.PAGES.get(1));
        own.findViewById(R.id.vipIcon).performClick();
        assertEquals("cmp://com.nd.pbl.vip-component/vipcenter", PagesComponent.PAGES.get(2));
        assertEquals(View.VISIBLE, own.findViewById(R.id.viewDivider).getVisibility());
    }
}
