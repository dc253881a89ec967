/*
 * Text view that reads four compound drawables from its own XML attributes and applies them at
 * their intrinsic sizes.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.build.AttrIds;

public class VectorDrawableTextView extends AppCompatTextView {
    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDrawables(context, attrs);
    }

    void applyDrawables(Context context, AttributeSet attrs) {
        // A view built without XML attributes gets no compound drawables from here.
        if (attrs == null)
            return;
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.vectorDrawableTextView);
        // Attribute indexes map 1 to left, 3 to top, 2 to right and 0 to bottom; an absent
        // attribute yields null, which leaves that side empty.
        Drawable drawableLeft = array.getDrawable(1);
        Drawable drawableTop = array.getDrawable(3);
        Drawable drawableRight = array.getDrawable(2);
        Drawable drawableBottom = array.getDrawable(0);
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        array.recycle();
    }
}
