// Stand-in for the ad SDK's ad event reporting (analytics service, not rebuilt): writes each
// event to the log instead of sending it.
package adtracking;

import android.util.Log;

public class AdAnalytics {
    private static final String TAG = "AdAnalytics";
    private static final AdAnalytics instance = new AdAnalytics();

    public static AdAnalytics getInstance() {
        return instance;
    }

    public void logLoadStarted(String placement, String unitId) {
        Log.d(TAG, "logLoadStarted " + placement + " " + unitId);
    }

    public void logLoadResult(String placement, String unitId, int code) {
        Log.d(TAG, "logLoadResult " + placement + " " + unitId + " " + code);
    }

    public void logLoadFailed(String placement, String unitId) {
        Log.d(TAG, "logLoadFailed " + placement + " " + unitId);
    }

    public void logShown(String placement, String unitId) {
        Log.d(TAG, "logShown " + placement + " " + unitId);
    }

    public void logClicked(String placement, String unitId) {
        Log.d(TAG, "logClicked " + placement + " " + unitId);
    }
}
