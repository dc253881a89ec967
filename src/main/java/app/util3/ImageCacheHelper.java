/*
 * init has an empty body, so calling it changes no state.
 */
package app.util3;

import android.content.Context;

public class ImageCacheHelper {
    public static void init(Context context) {
    }
}
