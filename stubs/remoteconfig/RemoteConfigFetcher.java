// Stand-in for the ad SDK's remote settings fetcher (ad service, not rebuilt): no fetch is made;
// it keeps what the app hands to start and the activity it is attached to.
package remoteconfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.settings.SettingsSource;
import options.RequestOptions;

public class RemoteConfigFetcher {
    private static Context context;
    private static SettingsSource settings;
    private static WeakReference<Activity> activityRef;

    public static void start(Application app, Flag flag, SettingsSource source,
                             EventLogger logger, RequestOptions options) {
        context = app.getApplicationContext();
        settings = source;
    }

    public static void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public interface Flag {
        boolean get();
    }

    public interface EventLogger {
        void log(String eventName, Bundle params, boolean immediately);
    }
}
