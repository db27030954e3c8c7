package com.nd.hy.android.elearning.mystudy.view.mystudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.elearning.mystudy.R;
import com.nd.hy.android.elearning.mystudy.store.ContinueStudyStore;
import android.content.Context;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Settings;
import standin.server.MyStudyHandler;

/** The reminder shows the kept record, then the server's, and "go study" opens the course page. */
@RunWith(RobolectricTestRunner.class)
public class ContinueStudyRemindFragmentTest {

    /** The course component as the host creates it: keeps the page it was asked to open. */
    public static class CourseComponent extends ComponentBase {
        static String sPage;

        @Override
        public void onInit() {
        }

        @Override
        public void goPage(Context context, PageUri pageUri) {
            sPage = pageUri.getPageUrl();
        }
    }

    private HttpServer mServer;
    private String mStubPort;
    private final MyStudyHandler mHandler = new MyStudyHandler();

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/mystudy", mHandler);
        mServer.start();
        mStubPort = Settings.get("server.port");
        Settings.set("server.port", String.valueOf(mServer.getAddress().getPort()));
        AppFactory.instance().registerComponent("com.nd.hy.elearning.course", CourseComponent.class);
        AppFactory.instance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        mServer.stop(0);
        Settings.set("server.port", mStubPort);
    }

    private static String record(int days, int courses, int stars, String course) {
        return "{\"type\":\"morethen\",\"totalStudyDay\":" + days + ",\"totalCompleteCourse\":" + courses
                + ",\"totalReceiveStar\":" + stars + ",\"item\":[{\"courseId\":\"c-1\",\"courseName\":\"" + course + "\"}]}";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void await(View root, String days) throws InterruptedException {
        for (int i = 0; i < 500 && !text(root, R.id._tv_ele_mystudy_remind_days).contains(days); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsKeptThenRefreshedRecordAndGoesToStudy() throws Exception {
        mHandler.put(0, record(12, 3, 7, "Safety"));
        ContinueStudyStore.get().requestContinueStudyInfo(0).toBlocking().first();
        mServer.removeContext("/mystudy");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContinueStudyRemindFragment fragment = ContinueStudyRemindFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        await(root, "12");
        assertEquals("You have 12 study days", text(root, R.id._tv_ele_mystudy_remind_days));
        assertEquals("You finished 3 courses and you earned 7 stars", text(root, R.id.tv_ele_mystudy_remind_status));
        assertEquals(View.GONE, root.findViewById(R.id.ele_fl_common_state_learning).getVisibility());

        mServer.createContext("/mystudy", mHandler);
        mHandler.put(0, record(13, 4, 9, "Quality"));
        fragment.onResume();
        await(root, "13");
        assertEquals("You finished 4 courses and you earned 9 stars", text(root, R.id.tv_ele_mystudy_remind_status));

        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_ele_mystudy_remind_course_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Go on with Quality", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("cmp://com.nd.hy.elearning.course/course_study?auto_play=false&course_id=c-1", CourseComponent.sPage);
        assertTrue(activity.isFinishing());
    }
}
