/*
 * Collects the defaults that AdConfig falls back on. Its fields are package-private so AdConfig
 * reads them directly, and each setter returns the builder for chaining. The interval defaults are
 * seconds, while splashTime is used unconverted.
 */
package app.adconfig;

/**
 * Default ad settings used by {@link AdConfig}.
 */
public class AdConfigBuilder {

    boolean lazyInitAdmob = true;
    boolean mute = false;
    boolean avoidBackground = false;
    int fullAdTimeSpace = 600;
    int splashAdTimeSpace = 300;
    int splashTime = 5000;
    /**
     * Zero is the fallback for both no-ad times when the provider holds no value.
     */
    int noFullAdTime = 0;
    int noSplashAdTime = 0;

    public AdConfigBuilder setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public AdConfigBuilder setFullAdTimeSpace(int fullAdTimeSpace) {
        this.fullAdTimeSpace = fullAdTimeSpace;
        return this;
    }

    public AdConfigBuilder setLazyInitAdmob(boolean lazyInitAdmob) {
        this.lazyInitAdmob = lazyInitAdmob;
        return this;
    }
}
