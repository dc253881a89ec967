/*
 * Holds one shared, fully transparent drawable, the default placeholder for new ImageRequest
 * objects.
 */
package app.imageloader2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class Placeholders {
    public static final Drawable TRANSPARENT = new ColorDrawable(Color.TRANSPARENT);
}
