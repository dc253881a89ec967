/*
 * Draws only a shine bitmap near the upper-right corner of a centred star. The unchecked star
 * bitmap is decoded only so its size can place the shine. The anchor starts at the star's
 * top-right corner, is pulled inside the view, and is then moved onto the 45-degree diagonal from
 * the view centre. The shine is drawn with the anchor as its bottom-left corner.
 */
package com.obrobex.rate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.rate.dialog.Drawables;

public class StarShiningView extends View {

    private Paint paint;
    private Bitmap starBitmap, shineBitmap;
    private boolean rtl;

    public StarShiningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    private void initBitmaps() {
        starBitmap = BitmapFactory.decodeResource(getContext().getResources(), Drawables.STAR_UNCHECKED);
        shineBitmap = BitmapFactory.decodeResource(getContext().getResources(), Drawables.STAR_SHINE);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // The anchor starts at the right edge and top edge of a star-sized box centred in the
        // view.
        float shinning_x = getWidth() / 2.f + starBitmap.getWidth() / 2.f;
        float shinning_y = getHeight() / 2.f - starBitmap.getHeight() / 2.f;

        // This keeps the shine's right edge inside the view.
        if (shinning_x + shineBitmap.getWidth() > getWidth()) {
            shinning_x = getWidth() - shineBitmap.getWidth();
        }

        // The shine is drawn upward from y, so this keeps its top at or below 0.
        if (shinning_y - shineBitmap.getHeight() < 0) {
            shinning_y = shineBitmap.getHeight();
        }

        // Compares dx = x - w/2 with dy = h/2 - y and shrinks the larger one to match the other.
        // Example with w = h = 100, x = 80 and y = 30: dx is 30 and dy is 20, so x becomes 70.
        if (shinning_x - getWidth() / 2.f > getHeight() / 2.f - shinning_y) {
            shinning_x = getWidth() / 2.f + getHeight() / 2.f - shinning_y;
        } else {
            shinning_y = getHeight() / 2.f - (shinning_x - getWidth() / 2.f);
        }

        canvas.drawBitmap(shineBitmap, shinning_x, shinning_y - shineBitmap.getHeight(), paint);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }
}
