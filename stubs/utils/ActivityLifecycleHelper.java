// Stand-in for the maker's utils.ActivityLifecycleHelper: keeps the Activities that registered themselves (a module's
// open screens) so that clear() can finish them all at once, e.g. on logout.
package utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityLifecycleHelper {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private ActivityLifecycleHelper() {
    }

    public static synchronized void register(Activity activity) {
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    /** Finishes every registered Activity that is still open and forgets them. */
    public static void clear() {
        List<Activity> open;
        synchronized (ActivityLifecycleHelper.class) {
            open = new ArrayList<>(ACTIVITIES);
            ACTIVITIES.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
