/*
 * Writes false to the stored position and zoom-in usage flags through GraphicsConfigStore.
 */
package app.graphicsconfig;

import android.content.Context;

public class GraphicsConfigReset {

    public static void resetFlags(Context context) {
        GraphicsConfigStore.setPositionUsed(context, false);
        GraphicsConfigStore.setZoomInUsed(context, false);
    }
}
