/*
 * Opens the exam list page to test the shared base pages: skin handling, the lazy-init gate that
 * holds back the page's fragment, and the project-not-available notice. Pages are opened through
 * open(), which records each controller for tearDown. tearDown destroys those pages, clears the
 * skin preference, and reopens the global lazy gate with the work run, so one test's gate or skin
 * never reaches the next. The notice is posted on the event bus. Depending on the page that
 * receives it, it shows one confirm dialog or only a toast.
 */
package com.nd.ele.android.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.ele.android.view.base.lazy.LazyInitManager;
import com.nd.ele.android.view.base.notice.EleNotice;
import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListActivity;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListFragment;
import com.nd.hy.ele.common.widget.CommonConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.subjects.PublishSubject;

/** The skinned base pages (through the exam list page), their lazy gate and the project notice. */
@RunWith(RobolectricTestRunner.class)
public class EleBaseViewsTest {

    /**
     * Every controller opened by a test, kept so that tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        // Putting null for a key in SharedPreferences removes it, so the next test starts without
        // a skin.
        setSkin(null);
        // Replaces any gate a test left with one that is already open, then runs the global work,
        // so later pages need not wait.
        LazyInitManager.putReadyObservable(LazyInitManager.KEY_GLOBAL, Observable.just(true));
        LazyInitManager.getGlobal().getWork().subscribe();
    }

    private static void setSkin(String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ele_commons", 0).edit()
                .putString("skin_name", name).commit();
    }

    /**
     * Setup runs the activity to resumed, and idling then runs posted work such as adding the
     * page's fragment.
     */
    private <A extends FragmentActivity> A open(Class<A> type) {
        ActivityController<A> controller = Robolectric.buildActivity(type).setup();
        mOpened.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(FragmentActivity activity) {
        // The page's fragment is looked up in the container with id android.R.id.widget_frame.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    @Test
    public void skinnedActivityAndFragmentOpenWithAndWithoutSkin() {
        for (String skin : new String[]{null, "night"}) {
            setSkin(skin);
            ExamCenterListActivity activity = open(ExamCenterListActivity.class);
            // the AppCompat theme is applied (recorded and fixed with a skin), so the action bar is there
            assertNotNull(activity.getSupportActionBar());
            Fragment fragment = page(activity);
            assertTrue(fragment.isVisible());
            // The fragment shares the activity's layout inflater only when a skin is set, e.g.
            // "night" gives true and null gives false.
            assertEquals(skin != null, fragment.getLayoutInflater() == activity.getLayoutInflater());
        }
    }

    @Test
    public void pageWaitsOnLazyGateAndRunsOnceItOpens() {
        // The gate stays closed until it emits, so the page's fragment is held back and page()
        // returns null.
        PublishSubject<Object> gate = PublishSubject.create();
        LazyInitManager.putReadyObservable(LazyInitManager.KEY_GLOBAL, gate);
        ExamCenterListActivity waiting = open(ExamCenterListActivity.class);
        assertNull(page(waiting));

        // The gate emits and completes, and the looper is run, so the held fragment is added and
        // the global work counts as done.
        gate.onNext(true);
        gate.onCompleted();
        idle();
        assertTrue(page(waiting).isVisible());
        assertTrue(LazyInitManager.getGlobal().isHasDone());
        // a page opened after the work is done runs at once
        assertNotNull(page(open(ExamCenterListActivity.class)));
    }

    @Test
    public void projectNotAvailableShowsOneDialogOnAShownNoticePage() {
        ExamCenterListActivity activity = open(ExamCenterListActivity.class);
        // The notice is posted twice; only one confirm dialog may result, and it carries the first
        // message, "gone".
        EventBus.postEvent(EleNotice.EVENT_PROJECT_NOT_AVAILABLE, "gone");
        idle();
        EventBus.postEvent(EleNotice.EVENT_PROJECT_NOT_AVAILABLE, "gone again");
        idle();
        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof CommonConfirmDialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("gone", shadowOf(dialog).getMessage().toString());
        // No toast appears because the page showed the dialog instead.
        assertNull(ShadowToast.getLatestToast());

        // The positive button closes the dialog, and after idling, the fragment under
        // CommonConfirmDialogFragment.TAG is gone.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CommonConfirmDialogFragment.TAG));
    }

    @Test
    public void projectNotAvailableToastsFromAFragmentOfAnotherActivity() {
        // A plain FragmentActivity hosts the exam list fragment. A notice posted with a null
        // message then gives the toast "Project not available" and shows no dialog. The check
        // follows right after the post with no idle in between.
        FragmentActivity activity = open(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ExamCenterListFragment.newInstance()).commitNow();
        EventBus.postEvent(EleNotice.EVENT_PROJECT_NOT_AVAILABLE, null);
        assertEquals("Project not available", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getShownDialogs().size() > 0);
    }
}
