/*
 * Keeps weak references to activities that call register and removes each one when it is
 * unregistered or, for lifecycle owners, when it is destroyed. Both methods lock on the class.
 */
package hooks;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Keeps the activities that registered themselves while they live; each leaves the list when destroyed. */
public final class ActivityHooks {
    /**
     * Weak references let a destroyed activity be collected even if it never leaves the list.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    private ActivityHooks() {
    }

    public static synchronized void register(final Activity activity) {
        ACTIVITIES.add(new WeakReference<>(activity));
        // Other activities stay listed until unregister is called for them.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    unregister(activity);
                }
            });
        }
    }

    public static synchronized void unregister(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            // Each pass also drops entries whose activity was collected, and it removes every copy
            // of an activity that was registered twice.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
