/*
 * Mutable drawing settings shared with SectionSeekBarDecoration, which reads them on each draw.
 */
package com.jalralin.track.sectionseekbar;

import android.graphics.drawable.Drawable;

class SectionStyle {
    int color;
    float leftInset;
    float rightInset;
    float indicatorWidth;
    float handleMargin;
    Drawable indicatorDrawable;
    Drawable edgeDrawable;
}
