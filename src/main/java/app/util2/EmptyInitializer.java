/*
 * Offers a static init that accepts a Context and does nothing.
 */
package app.util2;

import android.content.Context;

public class EmptyInitializer {
    public static void init(Context context) {
    }
}
