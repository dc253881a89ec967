/*
 * Supplies one integer size through getSize.
 */
package app.timeline2;

public interface SizeProvider {
    int getSize();
}
