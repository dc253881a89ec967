/*
 * Callback base for ad events: subclasses must implement onAdLoaded and onAdClicked, while the
 * failure, open, close and impression callbacks default to doing nothing.
 */
package ads2;

import androidx.annotation.RecentlyNonNull;

public abstract class AdListener {
    public abstract void onAdLoaded();

    public void onAdFailedToLoad(@RecentlyNonNull ItemMeta itemMeta) {
    }

    public abstract void onAdClicked();

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
