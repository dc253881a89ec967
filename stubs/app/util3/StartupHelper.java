// Stand-in for the performance-monitoring (APM) SDK that the app starts at launch; no monitoring
// back end is reached, so start-up only records the application context.
package app.util3;

import android.content.Context;

public class StartupHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
