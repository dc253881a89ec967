/*
 * Draws two resource bitmaps, a frame that shows only on request and a body, into rectangles
 * anchored to the bottom-right corner of the item's layout area. updateRect derives both
 * rectangles from layoutWidth, layoutHeight, scale and cornerRadius. draw, containsPoint,
 * getBounds and getScaledRect only read those rectangles, so updateRect must run again whenever
 * those inputs change. scaleRects rescales the stored rectangles in place for a different output
 * size. Resources2 keeps the bitmaps, paints and a reusable hit-test rectangle for the life of the
 * item, and the mask renderer is created on the first getRenderer call.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.graphics.ItemMaskFilter;
import app.prefs2.ResIds;
import com.google.gson.annotations.SerializedName;
import app.util.BitmapUtils;
import app.util.ImageUtils;
import app.util.DensityUtils;

import strings.StringDecoder;

public class ImageItem3 extends GraphicItem {

    /**
     * Everything here except maskFilter is built once in the constructor, and maskFilter stays
     * null until getRenderer first runs.
     */
    static final class Resources2 extends ItemMarker {
        private final Bitmap frameBitmap;
        private final Bitmap bodyBitmap;
        /**
         * containsPoint refills this rectangle on every call, so hit tests allocate nothing.
         */
        private final RectF hitRect;
        private final Paint framePaint;
        private final Paint bitmapPaint;
        private final float hitMargin;
        private ItemMaskFilter maskFilter;

        Resources2(Context context) {
            this.hitRect = new RectF();
            // Paint flag 1 turns on anti-aliasing, and flag 3 also turns on bitmap filtering so
            // the stretched bitmaps are smoothed; -65536 is opaque red as an ARGB int.
            this.framePaint = new Paint(1);
            this.bitmapPaint = new Paint(3);
            this.framePaint.setColor(-65536);
            this.framePaint.setStyle(Paint.Style.STROKE);
            // Five dp is converted to pixels, so the frame's touch area grows by the same physical
            // distance on every screen density.
            this.hitMargin = DensityUtils.dpToPx(context, 5.0f);
            this.frameBitmap = ImageUtils.decodeResource(context.getResources(), ResIds.resIdFrame);
            this.bodyBitmap = ImageUtils.decodeResource(context.getResources(), ResIds.resIdBody);
        }
    }

    private final String TAG = StringDecoder.decode("", "");

    /**
     * Gson reads and writes each field under its SerializedName key, so changing a key stops older
     * saved data from loading into that field.
     */
    @SerializedName("WI_1")
    private RectF frameRect = new RectF();

    @SerializedName("WI_2")
    private RectF bodyRect = new RectF();

    /**
     * Starts false, so the frame is drawn only after setFrameVisible(true).
     */
    @SerializedName("WI_3")
    private boolean frameVisible = false;

    /**
     * Controls both drawing and hit testing, and isVisibleItem also reads it.
     */
    @SerializedName("WI_4")
    private boolean drawEnabled = true;

    /**
     * Until it is set, updateRect gives the body rectangle zero width and zero height.
     */
    @SerializedName("WI_0")
    private float cornerRadius;

    private final Resources2 resources;

    public ImageItem3(Context context) {
        super(context);
        this.resources = new Resources2(context);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.drawEnabled) {
            // The frame needs both a valid bitmap and frameVisible; a null source Rect stretches
            // the whole bitmap into the target rectangle.
            if (BitmapUtils.isValid(this.resources.frameBitmap) && this.frameVisible) {
                canvas.drawBitmap(this.resources.frameBitmap, (Rect) null, this.frameRect, this.resources.bitmapPaint);
            }
            if (BitmapUtils.isValid(this.resources.bodyBitmap)) {
                canvas.drawBitmap(this.resources.bodyBitmap, (Rect) null, this.bodyRect, this.resources.bitmapPaint);
            }
        }
    }

    public boolean isVisibleItem() {
        return this.drawEnabled && this.touchable;
    }

    public ItemMaskFilter getRenderer() {
        // The filter is cached in resources, so every later call returns the same instance.
        if (this.resources.maskFilter == null) {
            this.resources.maskFilter = new ItemMaskFilter(this.context, this);
        }
        return this.resources.maskFilter;
    }

    public boolean updateRect() {
        // The rectangles are computed in untransformed layout coordinates.
        this.matrix.reset();

        // Each dp constant is converted to pixels and multiplied by scale, so the margins grow
        // with the item; both frame sides are 10 dp, which makes the frame square.
        float frameSize = DensityUtils.dpToPx(this.context, 10.0f) * ((float) this.scale);
        float frameHeight = DensityUtils.dpToPx(this.context, 10.0f) * ((float) this.scale);

        float margin = DensityUtils.dpToPx(this.context, 2.0f) * ((float) this.scale);

        float topMargin = DensityUtils.dpToPx(this.context, 24.0f) * ((float) this.scale);
        float bodyMargin = DensityUtils.dpToPx(this.context, 4.0f) * ((float) this.scale);

        float bodyTop = DensityUtils.dpToPx(this.context, 7.0f) * ((float) this.scale);
        float radius = this.cornerRadius;

        // The body is inset bodyMargin from the right edge and bodyTop from the bottom, with width
        // radius*146/768*scale and height radius*45/768*scale; for example, radius 768 and scale 1
        // give a 146 by 45 rectangle.
        this.bodyRect.set(
                ((float) this.layoutWidth) - ((radius * 146.0f) / 768.0f) * ((float) this.scale) - bodyMargin,
                ((float) this.layoutHeight) - ((45.0f * radius) / 768.0f) * ((float) this.scale) - bodyTop,
                ((float) this.layoutWidth) - bodyMargin,
                ((float) this.layoutHeight) - bodyTop);

        // With density 1, scale 1 and a 1080x1920 layout, the frame becomes left 1068, top 1886,
        // right 1078, bottom 1896.
        this.frameRect.set(
                ((float) this.layoutWidth) - frameSize - margin,
                ((float) this.layoutHeight) - frameHeight - topMargin,
                ((float) this.layoutWidth) - margin,
                ((float) this.layoutHeight) - topMargin);

        Log.e(this.TAG, StringDecoder.decode("", "") + this.layoutWidth + StringDecoder.decode("", "") + this.layoutHeight + StringDecoder.decode("", "") + this.cornerRadius + StringDecoder.decode("", "") + this.scale + StringDecoder.decode("", "") + this.bodyRect + StringDecoder.decode("", "") + this.frameRect);
        return true;
    }

    /**
     * The x and y factors are computed separately and each edge is rounded; for example, a 1080
     * layout width and scalePercent 540 give fw 0.5, so a body left edge of 900 maps to 450.
     */
    public Rect getScaledRect(int scalePercent, int frameView) {
        float fw = ((float) scalePercent) / getLayoutWidth();
        float fh = ((float) frameView) / getLayoutHeight();

        return new Rect(
                Math.round(this.bodyRect.left * fw),
                Math.round(this.bodyRect.top * fh),
                Math.round(this.bodyRect.right * fw),
                Math.round(this.bodyRect.bottom * fh)
        );
    }

    /**
     * Stretches the whole body bitmap across the entire target bitmap, ignoring bodyRect, the
     * frame and drawEnabled.
     */
    public void drawTo(Bitmap bitmap) {
        Bitmap bodyBitmap = this.resources.bodyBitmap;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bodyBitmap,
                new Rect(0, 0, bodyBitmap.getWidth(), bodyBitmap.getHeight()),
                new RectF(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight()),
                this.resources.bitmapPaint);
    }

    public void setFrameVisible(boolean frameVisible) {
        this.frameVisible = frameVisible;
    }

    @Override
    public RectF getBounds() {
        // Returns the live bodyRect, so a caller that changes it changes the item.
        return this.bodyRect;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Multiplies in place, so two calls compound; updateRect overwrites the result from the layout
     * size.
     */
    public void scaleRects(int nominalW, int totalFrames) {
        float fx = ((float) nominalW) / getLayoutWidth();
        float fy = ((float) totalFrames) / getLayoutHeight();
        RectF rectF = this.bodyRect;
        rectF.left *= fx;
        rectF.top *= fy;
        rectF.right *= fx;
        rectF.bottom *= fy;
        RectF rectF2 = this.frameRect;
        rectF2.left *= fx;
        rectF2.top *= fy;
        rectF2.right *= fx;
        rectF2.bottom *= fy;
    }

    @Override
    public boolean containsPoint(float f, float f1) {
        if (!this.drawEnabled) {
            return false;
        }
        // Only the frame's hit area is widened, by hitMargin on every side, while the body is
        // tested at its exact bounds.
        this.resources.hitRect.set(this.frameRect);
        this.resources.hitRect.inset(-this.resources.hitMargin, -this.resources.hitMargin);
        return this.bodyRect.contains(f, f1) || this.resources.hitRect.contains(f, f1);
    }

    @Override
    public void refreshLayout() {
    }

}
