// Stand-in for the banner ad SDK (bannerads): one banner slot per placement. The listener hears
// at once that no ad could be loaded, as no ad network is reached.
package bannerads;

import java.util.HashMap;
import java.util.Map;

public class BannerAdPool {
    public static final int ERROR_NO_FILL = 3;
    private static final Map<BannerUnit, BannerAdPool> POOLS = new HashMap<>();

    private final BannerAd bannerAd = new BannerAd();

    public static synchronized BannerAdPool forUnit(BannerUnit unit) {
        BannerAdPool pool = POOLS.get(unit);
        if (pool == null) {
            pool = new BannerAdPool();
            POOLS.put(unit, pool);
        }
        return pool;
    }

    public BannerAd obtain(BannerAdListener listener) {
        if (listener != null) {
            listener.onAdFailed(bannerAd, ERROR_NO_FILL);
        }
        return bannerAd;
    }
}
