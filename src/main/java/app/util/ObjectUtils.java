/*
 * Returns obj unchanged after Objects.requireNonNull, which throws NullPointerException when obj
 * is null.
 */
package app.util;

import java.util.Objects;

public final class ObjectUtils {
    public static <T> T requireNonNull(T obj) {
        Objects.requireNonNull(obj);
        return obj;
    }
}
