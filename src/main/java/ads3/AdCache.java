/*
 * Holds at most one ad, creating and loading it on refresh and dropping it once it has expired.
 * Each new load posts a retry task that checks two minutes later whether the ad has loaded. If it
 * has not, the task destroys the ad and reloads, and it gives up after three retries.
 */
package ads3;

import appcore.CoreManager;

public abstract class AdCache<T extends Ad> implements AdCallback<T> {
    private int retryCount = 0;

    /**
     * Runs 120000 ms after a load starts. retryCount is reset only when the current ad loads, so
     * after three reloads the next timeout drops the ad without creating another.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            T currentAd = AdCache.this.currentAd;
            if (currentAd == null || currentAd.isLoaded())
                return;
            if (retryCount >= 3) {
                AdCache.this.currentAd = null;
                currentAd.destroy();
            } else {
                retryCount++;
                currentAd = AdCache.this.currentAd;
                AdCache.this.currentAd = null;
                currentAd.destroy();
                refresh();
            }
        }
    };

    protected T currentAd;

    private void destroyIfExpired() {
        if (currentAd != null && currentAd.isExpired()) {
            T ad = currentAd;
            currentAd = null;
            ad.destroy();
        }
    }

    @Override
    public void onAdLoaded(T ad) {
        if (ad == currentAd) {
            retryCount = 0;
            CoreManager.getInstance().removeCallback(retryTask);
        }
    }

    protected abstract T createAd(AdCallback<T> callback);

    public T getAd() {
        destroyIfExpired();
        return currentAd;
    }

    public void releaseAd(T ad) {
        if (ad == currentAd)
            currentAd = null;
    }

    public void dropAd(T ad) {
        if (ad == currentAd)
            currentAd = null;
    }

    /**
     * Does nothing while CoreManager.isReady() is true. The old retry task is removed before the
     * new one is posted, so only one timeout is pending at a time.
     */
    public void refresh() {
        if (CoreManager.isReady())
            return;
        destroyIfExpired();
        if (currentAd == null) {
            CoreManager.getInstance().removeCallback(retryTask);
            CoreManager.getInstance().postCallback(retryTask, 120000);
            currentAd = createAd(this);
            currentAd.load();
        }
    }

}
