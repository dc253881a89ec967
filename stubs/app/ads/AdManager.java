// Stand-in for the native ad loader behind the language screen's ad slot (ad network, not
// rebuilt). No ad network is reached, so no ad is ever loaded and peekAd finds none.
package app.ads;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdItem pending;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The loaded ad waiting to be shown, if any. */
    public AdItem peekAd() {
        return pending;
    }

    /** Takes the ad out of the queue once it is shown. */
    public void consume(AdItem item) {
        if (pending == item) {
            pending = null;
        }
    }

    /** Drops the waiting ad. */
    public void release() {
        pending = null;
    }
}
