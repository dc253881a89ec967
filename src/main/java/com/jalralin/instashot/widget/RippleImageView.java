/*
 * Gives an image view the theme's borderless ripple as its background unless the layout already
 * set one, and makes it clickable.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that shows the theme's borderless ripple when pressed.
 */
public class RippleImageView extends AppCompatImageView {

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
            setBackground(a.getDrawable(0));
            a.recycle();
        }
        // Clickable so the pressed state, and with it the ripple, shows even without a click
        // listener.
        setClickable(true);
    }
}
