package app.util3;

import android.view.View;
import android.view.ViewGroup;

/**
 * Variant of ViewBuilder whose attach methods do nothing once a holder or parent is already set.
 */
public class ViewAttachBuilder extends ViewBuilder {

    public ViewAttachBuilder(ViewBuilder.ViewBuilderConfig config) {
        super(config);
    }

    /**
     * Inflated views are added at the end only if root is still attached when inflation delivers
     * them; otherwise the view is dropped.
     */
    private void addViewWhenAttached(ViewGroup root, View view, int index, ViewGroup parent) {
        if (!root.isAttachedToWindow()) {
            return;
        }

        addChild(root, view, -1);
    }

    /**
     * The inflater's own index is ignored; the caller-supplied x decides the insertion position.
     */
    private void addViewAt(ViewGroup root, int x, View view, int index, ViewGroup parent) {
        addChild(root, view, x);
    }

    /**
     * Adds at the end using the caller's layout params rather than those from inflation.
     */
    private void addViewWithParams(ViewGroup root, ViewGroup.LayoutParams layout, View view, int index, ViewGroup parent) {
        addChildWithParams(root, view, -1, layout);
    }

    @Override
    public ViewBuilder attachLayout(ViewGroup root, int layout) {
        if (holder == null && parent == null) {
            // The lambda's parent parameter shadows the field checked in the condition above.
            new inflater.ViewInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewWhenAttached(root, view, index, parent)
            );
        }
        return this;
    }

    @Override
    public ViewBuilder attachLayoutAt(ViewGroup root, int layout, int x) {
        if (holder == null && parent == null) {
            new inflater.ViewInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewAt(root, x, view, index, parent)
            );
        }
        return this;
    }

    @Override
    public ViewBuilder attachLayoutWithParams(ViewGroup root, int layout, ViewGroup.LayoutParams layoutParams) {
        if (holder == null && parent == null) {
            new inflater.ViewInflater(root.getContext()).inflate(layout, root, (view, index, parent) ->
                    addViewWithParams(root, layoutParams, view, index, parent)
            );
        }
        return this;
    }
}
