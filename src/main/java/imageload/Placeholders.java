/*
 * Shared transparent drawable used as the default placeholder for load requests.
 */
package imageload;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class Placeholders {

    public static final Drawable empty = new ColorDrawable(Color.TRANSPARENT);
}
