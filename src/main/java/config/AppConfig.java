/*
 * One shared instance holds two keys, each decoded once by StringDecoder when the instance is
 * built, and hands them out through getters.
 */
package config;

import strings.StringDecoder;

/**
 * The keys the app starts the tracking bridge with.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    private final String primaryKey = StringDecoder.decode("", "");
    private final String secondaryKey = StringDecoder.decode("", "");

    private AppConfig() {
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }
}
