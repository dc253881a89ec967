/*
 * Shortcuts for views found by id in an Activity; both methods return quietly when the id is not
 * found.
 */
package app.util3;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
    public static void setClickListener(Activity an, int viewID, View.OnClickListener listener) {
        View view = an.findViewById(viewID);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setViewVisible(Activity activity, int viewId, boolean visible) {
        View view = activity.findViewById(viewId);
        // false maps to GONE, not INVISIBLE, so the hidden view takes no layout space.
        int vis = visible ? View.VISIBLE : View.GONE;
        if (view == null) {
            return;
        }
        if (view.getVisibility() != vis) {
            view.setVisibility(vis);
        }
    }
}
