// Stand-in for a loaded native ad of the ad network (not rebuilt): the view it shows in and how
// it is laid out.
package app.ads;

import android.view.View;
import android.widget.FrameLayout;

public class AdItem {
    private final View view;
    private final FrameLayout.LayoutParams layoutParams;

    public AdItem(View view, FrameLayout.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    public boolean isReady() {
        return view != null;
    }

    public View getView() {
        return view;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
