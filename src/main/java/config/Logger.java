package config;

/**
 * Log sink handed to CoreManager.init.
 */
public interface Logger {
}
