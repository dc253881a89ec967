/*
 * Draws a brand mark made of two bitmaps pinned to the bottom-right corner of the layout and
 * answers hit tests on them. updateLayout must run first to place the two rectangles; until then
 * they are empty, and draw and containsPoint have nothing to work with. getLogoRect and
 * rescaleBounds map those rectangles to another output size. In draw, the bitmap held as
 * logoBitmap goes into iconBounds, and only when showIcon is set. The one held as iconBitmap
 * always goes into logoBounds.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.brand.render.BrandLayerRenderer;
import app.graphicsconfig.DrawableIds;
import app.util.DimensionUtils;
import app.util.ImageUtils;

import com.google.gson.annotations.SerializedName;

public class WatermarkItem extends GraphicItem {
    private final String logTag = "WatermarkItem";
    /**
     * Reference size for the logo: at 768 and scale 1 the logo is 146 by 45.
     */
    @SerializedName("WI_0")
    private float squareLayoutSize;

    @SerializedName("WI_1")
    private RectF iconBounds = new RectF();

    @SerializedName("WI_2")
    private RectF logoBounds = new RectF();

    @SerializedName("WI_3")
    private boolean showIcon = false;

    /**
     * When false, the item draws nothing, is not selectable and never reports a hit.
     */
    @SerializedName("WI_4")
    private boolean visible3 = true;

    private final WatermarkItem.WatermarkDrawables resources;

    public WatermarkItem(Context context) {
        super(context);
        resources = new WatermarkItem.WatermarkDrawables(context);
    }

    @Override
    public void refreshLayout() {}

    /**
     * Each bitmap is checked before use, so a failed decode only leaves that part out.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!visible3)
            return;
        if (ImageUtils.isBitmapValid(resources.logoBitmap)) {
            if (showIcon) {
                canvas.drawBitmap(resources.logoBitmap, null, iconBounds, resources.bitmapPaint);
            }
        }
        if (ImageUtils.isBitmapValid(resources.iconBitmap)) {
            canvas.drawBitmap(resources.iconBitmap, null, logoBounds, resources.bitmapPaint);
        }
    }

    public boolean isSelectable() {
        return visible3 && touchable;
    }

    /**
     * Creates the renderer on first call and keeps it in the resources holder for later calls.
     */
    public BrandLayerRenderer getHelper() {
        if (resources.helper == null) {
            resources.helper = new BrandLayerRenderer(context, this);
        }
        return resources.helper;
    }

    /**
     * Resets the base matrix and recomputes both rectangles from the layout size and scale. With
     * squareLayoutSize 768 and scale 1, the logo is 146 by 45 px, with its right edge 4 dp and its
     * bottom 7 dp inside the layout corner. The icon is a 10 dp square placed 2 dp from the right
     * and 24 dp from the bottom. It always returns true and logs every call.
     */
    public boolean updateLayout() {
        matrix.reset();
        float iconWidth = DimensionUtils.dpToPx(context, 10) * (float) scale;
        float iconHeight = DimensionUtils.dpToPx(context, 10) * (float) scale;
        float iconM = DimensionUtils.dpToPx(context, 2) * (float) scale;
        float iconBM = DimensionUtils.dpToPx(context, 24) * (float) scale;

        float logoW = squareLayoutSize * 146 / 768 * (float) scale;
        float logoH = squareLayoutSize * 45 / 768 * (float) scale;

        float logoM = DimensionUtils.dpToPx(context, 4) * (float) scale;
        float logoBM = DimensionUtils.dpToPx(context, 7) * (float) scale;
        logoBounds.set(layoutWidth - logoW - logoM, layoutHeight - logoH - logoBM, layoutWidth - logoM, layoutHeight - logoBM);
        iconBounds.set(layoutWidth - iconWidth - iconM, layoutHeight - iconHeight - iconBM, layoutWidth - iconM, layoutHeight - iconBM);

        Log.e(logTag, " mLayoutWidth=" + layoutWidth
                + ", mLayoutHeight=" + layoutHeight + ", mSquareLayoutSize=" + squareLayoutSize
                + ", mScale=" + scale + ", mLogoBounds=" + logoBounds
                + ", mIconBounds=" + iconBounds);

        return true;
    }

    @Override
    public RectF getBounds() {
        return logoBounds;
    }

    /**
     * Scales each edge and rounds it: with a layout width of 1080 and a width of 540, a left edge
     * at 900 becomes 450.
     */
    public Rect getLogoRect(int width, int height) {
        float sx = (float) width / getLayoutWidth();
        float sy = (float) height / getLayoutHeight();
        return new Rect(Math.round(logoBounds.left * sx),
                Math.round(logoBounds.top * sy),
                Math.round(logoBounds.right * sx),
                Math.round(logoBounds.bottom * sy));
    }

    /**
     * Stretches iconBitmap over the whole of logoBitmap, which must be mutable for an Android
     * Canvas; unlike draw, this does not check that iconBitmap decoded.
     */
    public void drawLogoOnBitmap(Bitmap logoBitmap) {
        Bitmap watermark = resources.iconBitmap;
        Canvas logoCanvas = new Canvas(logoBitmap);
        Rect bitmapRect = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
        RectF watermarkRect = new RectF(0, 0, logoCanvas.getWidth(), logoCanvas.getHeight());
        logoCanvas.drawBitmap(watermark, bitmapRect, watermarkRect, resources.bitmapPaint);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setVisible3(boolean visible3) {
        this.visible3 = visible3;
    }

    public void setLogoSize(float squareLayoutSize) {
        this.squareLayoutSize = squareLayoutSize;
    }

    /**
     * Multiplies both rectangles in place, using the current layout size as the reference, and
     * leaves the layout size itself unchanged.
     */
    public void rescaleBounds(int newWidth, int newHeight) {
        float scaleX = (float) newWidth / getLayoutWidth();
        float scaleY = (float) newHeight / getLayoutHeight();

        logoBounds.left = logoBounds.left * scaleX;
        logoBounds.top = logoBounds.top * scaleY;
        logoBounds.right = logoBounds.right * scaleX;
        logoBounds.bottom = logoBounds.bottom * scaleY;

        iconBounds.left = iconBounds.left * scaleX;
        iconBounds.top = iconBounds.top * scaleY;
        iconBounds.right = iconBounds.right * scaleX;
        iconBounds.bottom = iconBounds.bottom * scaleY;
    }

    /**
     * The logo rectangle is tested as it is, while the icon rectangle is grown by borderWidth on
     * every side in the reused tmpRect. A 20 px icon with a 10 px border gives a 40 px target.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        if (!visible3)
            return false;
        resources.tmpRect.set(iconBounds);
        resources.tmpRect.inset(-resources.borderWidth, -resources.borderWidth);
        return logoBounds.contains(x, y) || resources.tmpRect.contains(x, y);
    }

    /**
     * Drawing resources for one item, all built once in the constructor, plus the renderer that
     * getHelper creates later.
     */
    final static class WatermarkDrawables extends ItemMarker {
        private final float borderWidth;
        private final RectF tmpRect = new RectF();

        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private final Bitmap logoBitmap;
        private final Bitmap iconBitmap;

        private BrandLayerRenderer helper;

        /**
         * The resource ids cross over: watermarkIcon decodes into logoBitmap and watermarkLogo
         * into iconBitmap.
         */
        WatermarkDrawables(Context context) {
            borderPaint.setColor(Color.RED);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderWidth = DimensionUtils.dpToPx(context, 5);
            logoBitmap = ImageUtils.decodeResource(context.getResources(), DrawableIds.watermarkIcon);
            iconBitmap = ImageUtils.decodeResource(context.getResources(), DrawableIds.watermarkLogo);
        }
    }
}
