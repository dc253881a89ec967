// Stand-in for the cross-promotion analytics reporter (outside analytics service, not rebuilt):
// keeps the activity it was made for and writes each reported event to the log.
package report;

import android.app.Activity;
import android.util.Log;

public class EventReporter {
    private static final String TAG = "EventReporter";
    private final boolean enabled;
    private final Activity activity;

    public EventReporter(boolean enabled, Activity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    public void report(String category, String statType, String type, String action, String sourceId) {
        if (!enabled || activity == null) {
            return;
        }
        Log.d(TAG, category + "/" + statType + "/" + type + "/" + action + "/" + sourceId);
    }
}
