// Stand-in for a second ad network's full-screen ad (ad service, not rebuilt): there is no ad
// network in this build, so every load fails on the main thread and nothing is ever ready.
package adsession;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdSession {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdLoadListener loadListener;

    public void load(String adUnitId, AdLoadListener listener, String placementId) {
        loadListener = listener;
        handler.post(() -> {
            if (loadListener != null) {
                loadListener.onAdFailed();
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity, AdEventListener listener) {
        listener.onAdClosed();
    }

    public void release() {
        loadListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
