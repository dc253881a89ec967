// Stand-in for the banner ad SDK (bannerads): callbacks of a banner.
package bannerads;

public interface BannerAdListener {
    void onAdFailed(BannerAd bannerAd, int errorCode);

    void onAdLoaded(BannerAd bannerAd);

    void onAdClicked(BannerAd bannerAd);
}
