/*
 * Inflates a layout off the main thread with AsyncLayoutInflater and adds the result to root
 * through the inherited addView and insertView helpers. Inflation is started only when the
 * inherited holder and parent are both null at call time. Each inflater callback ignores its own
 * parent argument and calls one of the three private adders. Every attach method returns this for
 * chaining, whether or not inflation was started.
 */
package app.util3;

import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

/**
 * Variant of ViewAttacher whose attach methods do nothing once a holder or parent is already set.
 */
public class ViewAttachBuilder extends ViewAttacher {

    public ViewAttachBuilder(ViewAttacher.AttachListener listener) {
        super(listener);
    }

    private void addViewWhenAttached(ViewGroup root, View view, int index, ViewGroup parent) {
        // Inflation finishes later; if root has left the window by then, the inflated view is
        // dropped. Only this path checks whether root is attached.
        if (!root.isAttachedToWindow()) {
            return;
        }

        addView(root, view, -1);
    }

    /**
     * The inflater's own index is ignored; the caller-supplied position decides where the view goes.
     */
    private void addViewAt(ViewGroup root, int position, View view, int index, ViewGroup parent) {
        addView(root, view, position);
    }

    private void addViewWithParams(ViewGroup root, ViewGroup.LayoutParams layout, View view, int index, ViewGroup parent) {
        // The caller's layout params are passed to insertView in place of whatever the inflated
        // view carries.
        insertView(root, view, -1, layout);
    }

    @Override
    public ViewAttacher attachLayout(ViewGroup root, int layout) {
        if (holder == null && parent == null) {
            // AsyncLayoutInflater inflates on a background thread and runs this callback on the
            // main thread; root supplies layout params without attaching the view.
            new AsyncLayoutInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewWhenAttached(root, view, index, parent)
            );
        }
        return this;
    }

    @Override
    public ViewAttacher attachLayoutAt(ViewGroup root, int layout, int position) {
        if (holder == null && parent == null) {
            new AsyncLayoutInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewAt(root, position, view, index, parent)
            );
        }
        return this;
    }

    @Override
    public ViewAttacher attachLayoutWithParams(ViewGroup root, int layout, ViewGroup.LayoutParams layoutParams) {
        if (holder == null && parent == null) {
            new AsyncLayoutInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewWithParams(root, layoutParams, view, index, parent)
            );
        }
        return this;
    }
}
