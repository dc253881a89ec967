/*
 * Adds nothing to RecyclerView: its three constructors pass their arguments straight to the
 * matching superclass constructors, so it behaves as a plain RecyclerView whether built in code or
 * from layouts.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the media folder list.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
