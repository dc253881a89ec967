// Stand-in for the ad network's full screen ad manager. No ad network is reached, so there is
// never an ad to show: the caller hears at once that the ad has closed.
package ads;

import android.app.Activity;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, AdDismissListener listener) {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }
}
