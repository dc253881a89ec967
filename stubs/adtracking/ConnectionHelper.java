// Stand-in for the ad SDK's network check (ad service, not rebuilt): asks the system whether a
// network is connected, and keeps the time an ad was last shown.
package adtracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import adsdk.AdConfig;

public class ConnectionHelper {
    private static long lastShownMillis;

    public static boolean isOffline() {
        Context context = AdConfig.getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static void resetState() {
        lastShownMillis = System.currentTimeMillis();
    }

    public static long getLastShownMillis() {
        return lastShownMillis;
    }
}
