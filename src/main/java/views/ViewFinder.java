package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up the views of a bound layout below its root.
 */
public class ViewFinder {

    /**
     * Returns the child view of root with the given id, or null when root has none.
     */
    public static View findView(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
