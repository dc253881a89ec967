/*
 * CardView subclass offering only the context-plus-attributes constructor, which layout XML
 * inflation uses.
 */
package com.jalralin.cardview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class AppCompatCardView extends CardView {
    public AppCompatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so CardView has already applied the XML attributes.
        this.init(context);
    }

    private void init(Context context) {
    }
}
