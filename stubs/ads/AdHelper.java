// Stand-in for the ad network's interstitial helper. No ad network is reached, so no
// interstitial shows; the callback hears at once that it has closed.
package ads;

import android.app.Activity;

public class AdHelper {

    public static boolean showInterstitial(Activity activity, boolean force, AdDismissCallback callback) {
        if (callback != null) {
            callback.onDismissed();
        }
        return false;
    }
}
