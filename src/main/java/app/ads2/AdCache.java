/*
 * Holds at most one ad as current, created by the subclass's createAd with this cache passed as
 * the ad's listener, and loaded on demand. An expired ad is dropped before each read or load. A
 * timed task on the shared AdConfig handler destroys an ad that has not loaded two minutes after
 * load started.
 */
package app.ads2;

import adsdk.AdConfig;

public abstract class AdCache<T extends Ad> implements AdCacheListener<T> {
    protected T current;

    private final Runnable expiryTask = new Runnable() {
        @Override
        public void run() {
            final T current = AdCache.this.current;
            if (current != null && !current.isLoaded()) {
                AdCache.this.current.destroy();
            }
        }
    };

    private void releaseExpired() {
        final T current = this.current;
        if (current != null && current.isExpired()) {
            this.current = null;
            current.destroy();
        }
    }

    protected abstract T createAd(AdCacheListener<T> listener);

    public T getAd() {
        releaseExpired();
        return current;
    }

    public boolean hasAd() {
        T ad = getAd();
        return ad != null && ad.isLoaded();
    }

    public void release(T ad) {
        if (ad == current) {
            current = null;
        }
    }

    public void load() {
        if (AdConfig.isAdsDisabled()) return;
        releaseExpired();
        if (current == null) {
            AdConfig.getHandler().removeCallbacks(expiryTask);
            // Removing before posting keeps a single pending timer; 2 * 60 * 1000 is 120000 ms.
            AdConfig.getHandler().postDelayed(expiryTask, 2 * 60 * 1000L);
            current = createAd(this);
            current.load();
        }
    }

    @Override
    public void onAdLoaded(T ad) {
        if (ad == current) {
            AdConfig.getHandler().removeCallbacks(expiryTask);
        }
    }

    @Override
    public void onAdRemoved(T ad) {
        if (ad == current) {
            AdConfig.getHandler().removeCallbacks(expiryTask);
        }
        // The removed ad is destroyed whether or not it is the current one.
        if (ad != null) {
            ad.destroy();
        }
    }
}
