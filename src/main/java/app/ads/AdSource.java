/*
 * Base for an ad placement: holds the current slot, a showing flag and one listener, and relays
 * slot events to that listener. The ready getters filter the current slot by load state, expiry
 * and which kind of ad it holds.
 */
package app.ads;

abstract class AdSource {

    protected AdSlot2 currentAd;
    boolean showing;
    private AdSourceListener listener;

    public AdSlot2 getReadyAd() {
        AdSlot2 current = currentAd;
        if (current != null && current.isReady() && !currentAd.isExpired()) {
            return currentAd;
        }
        return null;
    }

    public AdSlot2 getReadyCachedAd() {
        AdSlot2 ready = getReadyAd();
        return ready != null && ready.isLoadableReady() ? ready : null;
    }

    AdSlot2 getPresentedAd() {
        AdSlot2 ready = getReadyAd();
        return ready != null && ready.hasPresented() ? ready : null;
    }

    /**
     * The identity check keeps an older slot that finishes late from clearing a newer one.
     */
    protected void clearAd(AdSlot2 ad) {
        if (currentAd == ad) {
            currentAd = null;
        }
    }

    /**
     * showing is set true on start and false on end, before the listener is told.
     */
    protected void notifyAdEnded(AdSlot2 ad) {
        showing = false;
        if (listener != null) {
            listener.onAdEnded(ad);
        }
    }

    protected void notifyAdClicked(AdSlot2 ad) {
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }

    protected void notifyAdFailed(AdSlot2 ad) {
        if (listener != null) {
            listener.onAdFailed(ad);
        }
    }

    protected void notifyAdStarted(AdSlot2 ad) {
        showing = true;
        if (listener != null) {
            listener.onAdStarted(ad);
        }
    }

    public void setListener(AdSourceListener listener) {
        this.listener = listener;
    }

    public abstract String getPlacementName();
}
