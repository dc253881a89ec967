package app.ads2;

public interface Ad {
    boolean isExpired();

    boolean isLoaded();

    /**
     * Destroy the ad and release resources.
     */
    boolean destroy();

    /**
     * Try to load the ad.
     */
    void load();
}
