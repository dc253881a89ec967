/*
 * Picker indicator that draws a two-part marker at the touch point: a large disc 70dp above the
 * finger and a small dot on the finger itself. Each part is a shadowed white circle with a smaller
 * circle in the indicator colour on top. loadBitmap gets its source image either from
 * ThumbnailCacheManager or from a MediaPlayerWrapper surface capture. Both callbacks store the
 * bitmap, run prepareBitmap and post a refresh to the attached view.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.widget.BasePickerIndicator;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.editor.ThumbnailCacheManager;

import app.util.DensityUtils;

import strings.StringDecoder;

public class PointMarkerView extends BasePickerIndicator {
    private static final String TAG = StringDecoder.decode("", "");
    private final Paint shadowPaint;
    private final Paint innerPaint;

    public PointMarkerView(Context context) {
        super(context);

        // A 1dp blur radius for the shadow. -1 is opaque white and -16777216 is opaque black
        // (0xFF000000), so the outer circles are white with a black glow.
        float c = BasePickerIndicator.dpToPixels(ctx, 1f);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(-1);
        shadowPaint.setShadowLayer(c, 0f, 0f, -16777216);

        // Starts white; setIndicatorColor changes only this paint.
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(-1);
    }

    /**
     * The refresh is posted to the attached view rather than called directly.
     */
    private void applyCachedBitmap(Bitmap resultBitmap) {
        this.bitmap = resultBitmap;
        prepareBitmap(bitmap);
        attachedView.post(this::refresh);
    }

    private void applyLoadedBitmap(Bitmap resultBitmap) {
        this.bitmap = resultBitmap;
        prepareBitmap(bitmap);
        attachedView.post(this::refresh);
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    public void loadBitmap() {
        // A cached thumbnail takes priority. Without one, a surface capture is requested only when
        // clipCount is positive; otherwise nothing loads.
        if (fromCache) {
            ThumbnailCacheManager.getInstance(ctx).loadBitmap(this::applyCachedBitmap);
        } else if (clipCount > 0) {
            MediaPlayerWrapper.getInstance().requestSurfaceCapture(this::applyLoadedBitmap);
        }
    }

    @Override
    public void drawIndicator(Canvas canvas) {
        // Nothing is drawn until a touch point exists.
        if (this.touchPoint == null) return;

        // Upper disc: a 29dp shadowed white circle under a 25dp coloured one, leaving a 4dp white
        // rim, centred 70dp above the touch so the finger does not cover it.
        float kp = DensityUtils.dpToPxFloat(ctx, 29f);
        float c = DensityUtils.dpToPxFloat(ctx, 25f);
        float lp = DensityUtils.dpToPxFloat(ctx, 70f);

        PointF point = this.touchPoint;
        canvas.drawCircle(point.x, point.y - lp, kp, shadowPaint);
        canvas.drawCircle(point.x, point.y - lp, c, innerPaint);

        // Lower dot: 7.5dp over 4.5dp, leaving a 3dp white rim, drawn exactly at the touch point.
        float kp2 = DensityUtils.dpToPxFloat(ctx, 7.5f);
        float c2 = DensityUtils.dpToPxFloat(ctx, 4.5f);

        canvas.drawCircle(point.x, point.y, kp2, shadowPaint);
        canvas.drawCircle(point.x, point.y, c2, innerPaint);
    }

    @Override
    public void setCurrentItem(BorderedGraphicItem item) {
        // A null item resets the indicator state before the base class is updated.
        if (item == null) {
            resetState();
        }

        super.setCurrentItem(null);
    }

    @Override
    public void setIndicatorColor(int color) {
        // Only the inner circles take the colour; the shadowed outer circles stay white.
        innerPaint.setColor(color);
    }
}
