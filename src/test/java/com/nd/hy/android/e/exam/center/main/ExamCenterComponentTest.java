/*
 * Runs the exam center through the AppFactory host as the app would. Each test registers and
 * initializes the component, then checks one of these: the base URL chosen by the settings'
 * environment, the page names the host routes to activities, the mutual_location event that
 * rewrites the list's filter line, the channel helper's fragment, or the sample page's buttons.
 * Activities opened through open() are kept so the teardown can destroy them before the host.
 * Static state, meaning the platform helper's instance and the settings, is reset so every test
 * starts in TEST with no DEV override.
 */
package com.nd.hy.android.e.exam.center.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.nd.hy.android.e.exam.center.data.config.ExamCenterDataConfig;
import com.nd.hy.android.e.exam.center.main.helper.ExamCenterChannelHelper;
import com.nd.hy.android.e.exam.center.main.helper.ExamCenterPlatformHelper;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListActivity;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListFragment;
import com.nd.hy.android.e.exam.center.main.view.my.MyExamListActivity;
import com.nd.hy.android.e.exam.center.main.view.sample.SampleContainerActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Settings;

/** The exam center as the host creates it: lifecycle, pages, the filter event and the sample page. */
@RunWith(RobolectricTestRunner.class)
public class ExamCenterComponentTest {

    private static final String ID = "com.nd.hy.android.e.exam.center.main.exam";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened during a test; stopHost pauses, stops and destroys each one.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void startHost() {
        // Registration must come before init, so that init creates this component.
        AppFactory.instance().registerComponent(ID, ExamCenterComponent.class);
        AppFactory.instance().init(mApp);
    }

    @After
    public void stopHost() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        AppFactory.instance().destroy();
        // Dropping the helper's instance and restoring the settings undoes a DEV switch, so the
        // next test's init configures the helper again from TEST.
        ExamCenterPlatformHelper.mInstance = null;
        Settings.set("environment", "TEST");
        Settings.set("component." + ID + ".DEV.base_url", null);
    }

    /**
     * setup() creates, starts and resumes the activity. The controller is recorded for teardown,
     * and the main looper is run so posted work is done before the test reads views.
     */
    private <A extends FragmentActivity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Runs every task due on the main looper; event deliveries and view updates posted there
     * appear only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event payload: which list the event targets, the tag and the sort type, as untyped
     * values the receiver converts itself.
     */
    private static MapScriptable<String, Object> location(String key, Object tagId, Object typeId) {
        MapScriptable<String, Object> map = new MapScriptable<>();
        map.put("e-mutual-item-key", key);
        map.put("TAG_ID", tagId);
        map.put("TYPE_ID", typeId);
        return map;
    }

    private static String condition(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_exam_condition)).getText().toString();
    }

    @Test
    public void configuresTheBaseUrlOfTheEnvironment() {
        // In the default TEST environment, the base URL is the server URL with /examcenter
        // appended.
        assertEquals(Settings.serverUrl() + "/examcenter", ExamCenterDataConfig.getInstance().getBaseUrl());

        // the helper keeps its first configuration for the process: a new process, in DEV
        AppFactory.instance().destroy();
        ExamCenterPlatformHelper.mInstance = null;
        Settings.set("environment", "DEV");
        // The ${server} placeholder is replaced by the server URL, so this resolves to the server
        // URL plus /dev-exams.
        Settings.set("component." + ID + ".DEV.base_url", "${server}/dev-exams");
        AppFactory.instance().init(mApp);
        assertEquals(Settings.serverUrl() + "/dev-exams", ExamCenterDataConfig.getInstance().getBaseUrl());
    }

    @Test
    public void pagesOpenThroughTheHost() {
        String[][] pages = {{"exam-list", ExamCenterListActivity.class.getName()},
                {"myexam", MyExamListActivity.class.getName()}, {"test", SampleContainerActivity.class.getName()}};
        for (String[] page : pages) {
            AppFactory.instance().goPage(mApp, "cmp://" + ID + "/" + page[0]);
            Intent started = shadowOf(mApp).getNextStartedActivity();
            assertEquals(page[1], started.getComponent().getClassName());
            if (page[0].equals("myexam")) {
                // Only the my-exams page is opened further: it hosts the same list fragment under
                // its own title.
                AppCompatActivity myExam = open(MyExamListActivity.class, started);
                assertEquals("My exams", myExam.getSupportActionBar().getTitle());
                assertTrue(myExam.getSupportFragmentManager().getFragments().get(0) instanceof ExamCenterListFragment);
            }
        }
        // An unknown page name starts nothing.
        AppFactory.instance().goPage(mApp, "cmp://" + ID + "/nothing");
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void filterEventPostsTheTagFilterThatTheListReceives() {
        ExamCenterListActivity list = open(ExamCenterListActivity.class, null);
        // Key eassessment is accepted: the integer tag 42 and type "2" show as "Tag: 42, sort: 2".
        AppFactory.instance().triggerEvent(mApp, "mutual_location", location("eassessment", 42, "2"));
        idle();
        assertEquals("Tag: 42, sort: 2", condition(list));

        // A different key is ignored, so the line keeps the previous filter.
        AppFactory.instance().triggerEvent(mApp, "mutual_location", location("other", "t1", "3"));
        idle();
        assertEquals("Tag: 42, sort: 2", condition(list));

        // A type that is not a number shows as sort 1, while the tag still changes to t9.
        AppFactory.instance().triggerEvent(mApp, "mutual_location", location("eassessment", "t9", "x"));
        idle();
        assertEquals("Tag: t9, sort: 1", condition(list));
    }

    @Test
    public void channelHelperGivesTheListFragment() {
        ExamCenterChannelHelper helper = new ExamCenterChannelHelper();
        // The helper must be initialized with the component registered under ID before it can hand
        // out a fragment.
        helper.onInitChannel(mApp, AppFactory.instance().getComponent(ID));
        Fragment fragment = helper.getChannelFragment("exam");
        FragmentActivity host = open(FragmentActivity.class, null);
        // commitNow attaches the fragment synchronously, so its view exists before the event
        // arrives.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // No idle follows: dispatching through the helper has updated the view by the time of the
        // assertion.
        helper.dispatchChannelEvent(mApp, "mutual_location", location("eassessment", "tag-c", "3"));
        assertEquals("Tag: tag-c, sort: 3", condition(host));
    }

    @Test
    public void samplePageButtonsSendTheirFilters() {
        SampleContainerActivity sample = open(SampleContainerActivity.class, null);
        // Buttons and expected filter lines pair by index; each click is checked after the looper
        // has run.
        int[] buttons = {R.id.tv_part_item, R.id.tv_full_item, R.id.tv_not_item};
        String[] filters = {"Tag: 3d22deda-fed5-457a-b928-f7a6914e1fec, sort: 1", "Tag: all, sort: 0",
                "Tag: df4081a6-e827-49e2-81b5-d39d656a02f0, sort: 2"};
        for (int i = 0; i < buttons.length; i++) {
            sample.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(filters[i], condition(sample));
        }
    }
}
