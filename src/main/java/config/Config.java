package config;

/**
 * Settings handed to CoreManager.init; the manager counts as ready only while they are enabled.
 */
public interface Config {
    boolean isEnabled();
}
