/*
 * Base for ad owners that AdLoader calls back into, holding the live loader in currentAd and a
 * loaded flag set on show and cleared on dismissal.
 */
package ads;

abstract class AdProvider {
    boolean loaded;
    protected AdLoader currentAd;

    public abstract String getName();

    protected abstract void onAdFailed(AdLoader ad);

    /**
     * Compared by identity, so destroying an older loader cannot clear a newer one.
     */
    protected void releaseAd(AdLoader ad) {
        if (currentAd == ad) {
            currentAd = null;
        }
    }

    protected void markLoaded() {
        loaded = true;
    }

    protected void markUnloaded() {
        loaded = false;
    }
}
