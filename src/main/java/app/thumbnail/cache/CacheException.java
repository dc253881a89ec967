/*
 * Checked exception that carries only a message, for cache failures.
 */
package app.thumbnail.cache;

/**
 * 缓存异常类
 */
public class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }
}
