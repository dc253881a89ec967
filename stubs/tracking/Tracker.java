// Stand-in for the install/conversion tracking SDK (analytics service, not rebuilt): started on
// the first launch, it writes each recorded conversion and each sent batch to the log instead of
// sending them.
package tracking;

import android.content.Context;
import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";
    private static Context context;
    private static int pendingEvents;

    public static void init(Context appContext) {
        context = appContext;
        Log.d(TAG, "init");
    }

    public static void record(String signal) {
        Log.d(TAG, "record " + signal);
    }

    public static void onEventLogged() {
        pendingEvents++;
        Log.d(TAG, "events logged: " + pendingEvents);
    }
}
