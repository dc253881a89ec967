/*
 * Image view for one thumbnail cell of the timeline seek bar. It holds either a ClipItem or a
 * CellClipInfo, never both. When a drawable is set, it asks ThumbnailMatrixHelper for an image
 * matrix offset by the bound item's start time. An optional clip rectangle makes onDraw paint over
 * everything to the right of its right edge. Changing that rectangle or the bound info schedules a
 * redraw on the next animation frame.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import strings.StringDecoder;
import app.timeline2.ClipItem;
import app.timeline.cell.CellClipInfo;
import app.track.view.ThumbnailMatrixHelper;

public class CellClipView extends AppCompatImageView {
    private final ThumbnailMatrixHelper matrixHelper;
    private final Paint clipPaint;

    private ClipItem info;
    private CellClipInfo cellInfo;
    @Nullable
    private RectF clipBounds;


    public CellClipView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CellClipView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.matrixHelper = new ThumbnailMatrixHelper();
        this.clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clipPaint.setColor(Color.parseColor(StringDecoder.decode(
                "", 
                "")));
    }

    /**
     * The offset prefers cellInfo: it is 0 for an unbound cell, otherwise that cell's startTime.
     * Without cellInfo, it is 0 for a missing or placeholder ClipItem, otherwise that item's
     * startTime. A null drawable leaves the current matrix in place.
     */
    private void updateImageMatrix(@Nullable Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float offset = cellInfo != null ? (cellInfo.isUnbound() ? 0 : cellInfo.startTime)
                : info == null || info.isPlaceholder() ? 0 : info.startTime;
        setImageMatrix(matrixHelper.buildOffsetMatrix(drawableWidth, drawableHeight, offset));
    }

    public ClipItem getInfo() {
        return info;
    }

    /**
     * Drawn after the image, so the rectangle from clipBounds.right to the view's right edge
     * covers the thumbnail at full height.
     */
    @Override protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (clipBounds != null && clipPaint != null) {
            canvas.drawRect(clipBounds.right, 0, getWidth(), getHeight(), clipPaint);
        }
    }

    /**
     * Equal rectangles are skipped, so they cause no redraw. The stored rectangle is always a
     * copy, reused when one exists, so later changes to the caller's RectF have no effect here.
     */
    public void setClipBounds(@Nullable RectF rectF) {
        if (rectF != clipBounds && (rectF == null || !rectF.equals(clipBounds))) {
            if (rectF != null) {
                if (clipBounds != null) {
                    clipBounds.set(rectF);
                } else {
                    clipBounds = new RectF(rectF);
                }
            } else {
                this.clipBounds = null;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override public void setImageBitmap(@Nullable Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix(drawable);
    }

    /**
     * The matrix offset is read only in updateImageMatrix, so new info affects the matrix only
     * from the next setImageDrawable call.
     */
    public void setInfo(ClipItem clipItem) {
        info = clipItem;
        cellInfo = null;
        postInvalidateOnAnimation();
    }

    /**
     * The timeline seek bar's cells (CellClipAdapter) bind a CellClipInfo instead of a ClipItem.
     */
    public void setInfo(CellClipInfo cellClipInfo) {
        cellInfo = cellClipInfo;
        info = null;
        postInvalidateOnAnimation();
    }
}
