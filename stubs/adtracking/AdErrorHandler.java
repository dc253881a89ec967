// Stand-in for the ad SDK's tracking of a loaded ad (analytics service, not rebuilt): writes the
// ad to the log.
package adtracking;

import android.util.Log;

public class AdErrorHandler {
    public static void handle(Object ad) {
        Log.d("AdErrorHandler", "ad loaded: " + ad);
    }
}
