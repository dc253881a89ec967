/*
 * Measures like a FrameLayout, then caps its own height at three quarters of its measured width,
 * leaving shorter heights unchanged.
 */
package com.torsavia.slideshow.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdCoverLayout extends FrameLayout {

    public AdCoverLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // With no width there is nothing to scale against, so the parent's measurement stands.
        if (width <= 0) {
            return;
        }
        int height = getMeasuredHeight();
        // Limit the height to three quarters of the width
        int newHeight = (int) ((float)width * 0.75f);
        // E.g. width 800 and height 700 gives a cap of 600, so the size becomes 800×600; a height
        // of 500 stays. Children keep the sizes super measured.
        if (height > newHeight) {
            setMeasuredDimension(width, newHeight);
        }
    }
}
