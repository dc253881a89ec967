package config;

/**
 * The user's settings that AppPrefs stores as JSON.
 */
public class UserConfig {
}
