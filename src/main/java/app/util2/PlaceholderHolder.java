/*
 * An empty final class with no members; it cannot be subclassed.
 */
package app.util2;

public final class PlaceholderHolder {
}
