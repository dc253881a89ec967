// Stand-in for the banner ad SDK (bannerads): a banner slot. No ad network is reached, so no
// banner ever loads; the slot only keeps track of the container it was attached to.
package bannerads;

import android.view.ViewGroup;

public class BannerAd {
    private ViewGroup container;

    public boolean isLoaded() {
        return false;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
    }

    public void release(ViewGroup container, BannerAdListener listener) {
        if (this.container == container) {
            this.container = null;
        }
    }
}
