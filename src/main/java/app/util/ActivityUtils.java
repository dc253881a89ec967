package app.util;

import android.app.Activity;

/**
 * State checks of an activity before it is used.
 */
public class ActivityUtils {

    /** True for a null activity or one that is finishing or destroyed. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityInvalid(activity);
    }
}
