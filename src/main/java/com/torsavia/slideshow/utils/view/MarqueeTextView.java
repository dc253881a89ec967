/*
 * A checked text view that reports focus from a flag, on by default, instead of real focus. This
 * lets a marquee-ellipsized label keep scrolling without holding focus.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class MarqueeTextView extends AppCompatCheckedTextView {
    private boolean marqueeEnabled = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return marqueeEnabled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Passes the flag instead of the real focus change, so losing focus does not stop the
        // scrolling.
        super.onFocusChanged(marqueeEnabled, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(marqueeEnabled);
    }

    /**
     * Changes only what later focus queries report; it does not redraw or restart the marquee
     * itself.
     */
    public void setMarqueeEnable(boolean marqueeEnable) {
        this.marqueeEnabled = marqueeEnable;
    }
}
