/*
 * Computes the largest rect of a given width/height ratio, centred in a bounding rect; the other
 * methods call it on a given rect or on the display size.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Fits a rect of a given width/height ratio, centred, inside a bounding rect.
 */
public class RectUtils {

    public static Rect fitToRatio(Rect bounds, float ratio) {
        int width = bounds.width();
        int height = bounds.height();
        // A non-positive ratio or empty bounds returns a copy of the bounds.
        if (ratio <= 0 || width <= 0 || height <= 0) {
            return new Rect(bounds);
        }
        int fitWidth = width;
        int fitHeight = Math.round(width / ratio);
        // Fits to the width first and falls back to the height if the result is too tall. For
        // example, 1080x1920 at 16/9 gives height 608 and top 656, while 1920x1080 at ratio 1
        // gives 1080x1080 and left 420.
        if (fitHeight > height) {
            fitHeight = height;
            fitWidth = Math.round(height * ratio);
        }
        // An odd leftover puts the extra pixel on the right or bottom, since integer division
        // rounds down.
        int left = bounds.left + (width - fitWidth) / 2;
        int top = bounds.top + (height - fitHeight) / 2;
        return new Rect(left, top, left + fitWidth, top + fitHeight);
    }

    public static Rect scaleRect(Rect bounds, float ratio) {
        return fitToRatio(bounds, ratio);
    }

    public static Rect fitRect(Rect bounds, float ratio) {
        return fitToRatio(bounds, ratio);
    }

    public static Rect fitRect(Context context, float ratio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return fitToRatio(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), ratio);
    }
}
