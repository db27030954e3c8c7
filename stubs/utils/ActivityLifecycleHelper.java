// Stands in for the maker's utils library (utils.ActivityLifecycleHelper): the open activities of a module, which
// register on create and unregister on destroy; clear finishes those still open (e.g. on sign-out).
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
