/*
 * Checked exception that carries only a message string, handed straight to Exception.
 */
package app.cache;

public class CacheLoadException extends Exception {
    public CacheLoadException(String errorMessage)
    {
        super(errorMessage);
    }
}
