package config;

/**
 * Remote values that CoreManager hands out to the ad settings, each read with a fallback.
 */
public interface Strategy {
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);
}
