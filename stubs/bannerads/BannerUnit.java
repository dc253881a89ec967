// Stand-in for the banner ad SDK (bannerads): a named banner placement.
package bannerads;

public class BannerUnit {
    private final String name;

    public BannerUnit(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
