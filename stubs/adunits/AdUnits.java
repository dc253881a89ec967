// Stand-in for the ad SDK's placement list (adunits).
package adunits;

import bannerads.BannerUnit;

public class AdUnits {
    public static final BannerUnit BANNER = new BannerUnit("BANNER");
    public static final BannerUnit LANGUAGE = new BannerUnit("LANGUAGE");
}
