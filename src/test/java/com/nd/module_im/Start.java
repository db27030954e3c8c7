/*
 * Starts the program under Robolectric and prints what its first screen shows, as a manual run
 * rather than a check. The test brings up the Application named in the Config annotation and pumps
 * the IM process. It then builds the launcher Activity from the package's launch intent, pumps
 * again and lays out the window at a fixed size. Finally it walks the view tree depth-first and
 * prints every visible non-empty text, so the printed order follows the view hierarchy.
 */
package com.nd.module_im;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.module_im.im.activity.RecentConversationActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's start (README): `mvn -B -ntp -o -q test -Dtest=Start -Dstart=true`. The manifest's Application
 * starts the host and its components with the stub server up, the launcher Activity comes up, and the texts of its
 * views are printed. Skipped in the test suite (without -Dstart=true).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class Start {

    @Test
    public void start() {
        // Without the system property the assumption fails, so JUnit reports the test as skipped
        // rather than failed and the suite stays quiet.
        Assume.assumeTrue(Boolean.getBoolean("start"));
        // Pumping before and after the Activity is built gives work queued by Application startup,
        // and then by Activity setup, a chance to run before the views are read.
        IMProcess.pump();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The Activity is built from the package manager's launch intent, so whatever extras the
        // launcher entry carries reach it. The cast holds only while the launcher Activity is
        // RecentConversationActivity.
        RecentConversationActivity activity = Robolectric.buildActivity(RecentConversationActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)).setup().get();
        IMProcess.pump();
        View root = activity.getWindow().getDecorView();
        // Views have no size until measured and laid out; an exact 480 by 800 pass makes
        // list-backed views create their rows before printing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(root);
    }

    /**
     * Pre-order walk: a view that is not VISIBLE returns before its children are reached, so a
     * hidden or gone container hides its whole subtree, and TextViews with empty text print
     * nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
