/*
 * Tiny helper that reports whether an int is exactly one.
 */
package app.edit;

public class IntCheckUtils {

    public static boolean isValueOne(int value) {
        return value == 1;
    }
}
