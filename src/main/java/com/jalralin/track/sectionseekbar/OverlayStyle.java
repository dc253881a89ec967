/*
 * Drawables, fill color and pixel offsets that OverlayDecoration reads on every draw.
 */
package com.jalralin.track.sectionseekbar;

import android.graphics.drawable.Drawable;

class OverlayStyle {
    Drawable frameDrawable;
    int fillColor;
    float startInset;
    float endInset;
    float indicatorWidth;
    Drawable indicatorDrawable;
    float startX;
}
