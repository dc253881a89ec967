package app.settings;

/**
 * Where the ad settings read their remote values from; PrefsSettings serves them from the remote
 * config.
 */
public interface SettingsSource {

    String getRemoteString(String key, String defaultValue);

    int getRemoteInt(String key, int defaultValue);

    String getString(String key, String defaultValue);
}
