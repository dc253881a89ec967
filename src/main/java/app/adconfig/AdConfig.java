/*
 * Holds the app's ad settings as a single shared instance. init builds it from an AdConfigBuilder
 * of defaults, records the first-open time in the default shared preferences and then calls
 * loadConfig. loadConfig caches the timing values read from the CoreManager provider, while the
 * switch getters and getNoAdTime query the provider on every call. getInstance returns null until
 * init has run.
 */
package app.adconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import appcore.CoreManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Ad settings read from the core provider, falling back to the builder defaults.
 */
public class AdConfig {

    /**
     * Assigned only by init; callers of getInstance get null before that.
     */
    private static AdConfig instance;
    private final AdConfigBuilder settings;
    private long firstOpenTime;
    private boolean firstOpen;
    private long splashTime;
    private long fullAdTimeSpace;
    private long splashAdTimeSpace;

    private AdConfig(AdConfigBuilder settings) {
        this.settings = settings;
    }

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Mode 0 disables, 1 enables, 2 enables only if the first open happened
     * at or after the date stored under {@code key + "After"}.
     */
    private boolean readSwitch(String key, boolean def) {
        // The default of -1 sends an absent key to the default branch, which returns the builder
        // value.
        switch (CoreManager.getProvider().getInt(key, -1)) {
            case 0: {
                return false;
            }
            case 1: {
                return true;
            }
            case 2: {
                // A missing date string leaves after null, so parsing fails and isAfterDate
                // returns def.
                String after = CoreManager.getProvider().getString(key + "After", null);
                return isAfterDate(firstOpenTime, after, def);
            }
            default: {
                return def;
            }
        }
    }

    private void loadFirstOpenTime(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        firstOpenTime = shared.getLong("FirstOpenTime", -1L);
        // -1 means nothing is stored yet. The first launch saves the current time, so later
        // launches keep that value and leave firstOpen false.
        if (firstOpenTime == -1L) {
            firstOpenTime = System.currentTimeMillis();
            shared.edit().putLong("FirstOpenTime", firstOpenTime).apply();
            firstOpen = true;
        }

        loadConfig();
    }

    public static void init(Context ctx, AdConfigBuilder settings) {
        instance = new AdConfig(settings);
        instance.loadFirstOpenTime(ctx);
    }

    private static boolean isAfterDate(long beforeTime, String after, boolean def) {
        try {
            // Equal instants count as after. Any parse failure, including a null or badly
            // formatted string, falls through to def.
            return beforeTime >= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    .parse(after)
                    .getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public long getFullAdTimeSpace() {
        return fullAdTimeSpace;
    }

    /**
     * The provider value is returned as is, not multiplied by 1000 as the interval values are.
     */
    public long getNoAdTime(boolean splash) {
        return CoreManager.getProvider().getInt(
                splash ? "ADNoSplashAdTime" : "ADNoFullAdTime",
                splash ? settings.noSplashAdTime : settings.noFullAdTime
        );
    }

    public long getSplashAdTimeSpace() {
        return splashAdTimeSpace;
    }

    public boolean isMute() {
        return readSwitch("ADMute", settings.mute);
    }

    public boolean isAvoidBackground() {
        return readSwitch("ADAvoidBackground", settings.avoidBackground);
    }

    public boolean isLazyInitAdmob() {
        return readSwitch("ADLazyInitAdmob", settings.lazyInitAdmob);
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public void loadConfig() {
        splashTime = CoreManager.getProvider().getInt("splashTime", settings.splashTime);
        // Provider and builder values are seconds, converted here to milliseconds; the builder
        // default of 600 becomes 600000.
        fullAdTimeSpace = CoreManager.getProvider().getInt("ADTimeSpaceFull", settings.fullAdTimeSpace)
                * 1000L;
        splashAdTimeSpace = CoreManager.getProvider().getInt("ADTimeSpaceSplash", settings.splashAdTimeSpace)
                * 1000L;
    }
}
