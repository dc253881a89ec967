package app.util;

import android.content.pm.ApplicationInfo;

import com.jalralin.instashot.InstashotApplication;

/**
 * Checks of the build the app runs as.
 */
public class BuildChecks {

    /** True when the installed app is marked debuggable in its manifest. */
    public static boolean isDebugBuild() {
        return (InstashotApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
