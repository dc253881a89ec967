/*
 * Implements a sticker item that loads its image from a URI string, sizes its frame to that bitmap
 * and places it near the centre of the layout. When an effect config is set and the image is
 * cutout material, loadBitmap first tries a cached effect bitmap. Otherwise it builds one from the
 * image and a mask through an EffectRenderer, and falls back to the plain bitmap. originalPoints
 * holds the padded frame in item space, originPoints the bare image corners, and currentPoints the
 * frame mapped through the item matrix. Fields marked with SerializedName are written by Gson,
 * while the transient renderer, paints, controller and cache flag are rebuilt or reset at runtime.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import app.util.DimensionUtils;
import app.util.GeometryUtil;
import app.util.ImageUtils;
import app.util.Logger;

import app.effects.state.StickerItemState;
import app.graphicsconfig.GraphicsConfigStore;

import alrevia.StickerBitmapHelper;
import brush.EffectRenderer;

import com.jalralin.graphicproc.utils.ImageCacheManager;
import com.jalralin.graphicproc.utils.ItemTransformUtils;

import com.google.gson.annotations.SerializedName;

import app.edit.model.ItemState;
import app.geometry.Size2;

public class StickerItem extends BorderedGraphicItem {

    /**
     * Pixel size of the loaded bitmap, set by loadImage and updateSize; both stay 0 until the
     * first successful load.
     */
    @SerializedName("SI_3")
    private float imageWidth;
    @SerializedName("SI_4")
    private float imageHeight;
    /**
     * Image-space points: top-left, top-right, bottom-right and bottom-left corners as x,y pairs,
     * then the centre at 8 and 9.
     */
    @SerializedName("SI_5")
    private float[] originPoints = new float[10];
    /**
     * Read as the first edge, from points 0,1 to points 2,3, by getDefaultScaleX and
     * getDefaultScaleY.
     */
    @SerializedName("SI_6")
    private float[] mappedPoints = new float[10];
    @SerializedName("SI_8")
    private ItemState effectConfig;
    @SerializedName("SI_1")
    private String imagePath;
    @SerializedName("SI_2")
    private Matrix baseMatrix;
    @SerializedName("SI_7")
    private boolean keepAspect;

    private transient StickerItemState itemState;
    private transient EffectRenderer effectRenderer;
    private transient Paint fillPaint;
    private transient Paint strokePaint;
    private transient Paint clearPaint;
    /**
     * When true, the next loadBitmap stores a newly rendered effect bitmap in the cache, and
     * loadBitmap then clears the flag.
     */
    private transient boolean shouldCache;

    /**
     * shouldCache starts true, so the first effect render is cached. clearPaint uses DST_OUT,
     * which erases the destination wherever it draws.
     */
    public StickerItem(Context context) {
        super(context);
        keepAspect = true;
        shouldCache = true;
        effectConfig = ItemState.createDefault();
        baseMatrix = new Matrix();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setColor(this.context.getResources().getColor(R.color.item_accent_color));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(this.context.getResources().getColor(R.color.item_accent_color));
        strokePaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
        color = Color.parseColor("#D1C85D");
        clipInfo = GraphicsConfigStore.getStickerAnimation(context);
    }

    /**
     * Example: with layout 1000 wide, image 200 wide, scale 2 and dx 40 px, the translation is 400
     * - 20 = 380. Scaling by 2 about x = 500 moves it to 260, so the 400-px-wide image spans 260
     * to 660 and its centre sits at 460, which is dx left of the layout centre. Dividing by scale
     * before the scale step is what makes the final offset equal dx.
     */
    private void applyInitialTransform() {
        int dx = DimensionUtils.dpToPx(context, GeometryUtil.randomInt(-50, 50));
        int dy = DimensionUtils.dpToPx(context, GeometryUtil.randomInt(-20, 20));
        matrix.postTranslate(
                (float) (layoutWidth - imageWidth) / 2 - (int) (dx / scale),
                (float) (layoutHeight - imageHeight) / 2 - (int) (dy / scale)
        );

        matrix.postScale((float) scale, (float) scale, (float) layoutWidth / 2, (float) layoutHeight / 2);
    }

    /**
     * Builds a new renderer only when none exists or its type no longer matches effectConfig.mode,
     * and releases the old one first.
     */
    private void prepareRenderer() {
        if (effectRenderer == null || effectRenderer.getType() != effectConfig.mode) {
            if (effectRenderer != null) {
                effectRenderer.release();
            }
            effectRenderer = EffectRenderer.create(context, effectConfig);
        }
    }

    private void onInitEmpty() {
    }

    /**
     * w and h must be read before the points are overwritten, because they hold the previous frame
     * size. Example: image width 200, padding 10 and stroke 2 give a frame from -12 to 212 (oWidth
     * 224). If the image later grows to 300, oWidth becomes 324, and preTranslate by (224 - 324) /
     * 2 = -50 keeps the new frame centred where the old one was.
     */
    private void updateBounds() {
        float w = originalPoints[2] - originalPoints[0];
        float h = originalPoints[5] - originalPoints[1];
        float oWidth = imageWidth + (padding + strokeWidth) * 2;
        float oHeight = imageHeight + (padding + strokeWidth) * 2;
        // 减去padding的，表示转换到左上角为（0,0）的平面
        // 1
        originalPoints[0] = -(padding + strokeWidth);
        originalPoints[1] = -(padding + strokeWidth);
        // 2
        originalPoints[2] = originalPoints[0] + oWidth;
        originalPoints[3] = -(padding + strokeWidth);
        // 3
        originalPoints[4] = originalPoints[0] + oWidth;
        originalPoints[5] = originalPoints[1] + oHeight;
        // 4
        originalPoints[6] = -(padding + strokeWidth);
        originalPoints[7] = originalPoints[1] + oHeight;
        // center
        originalPoints[8] = originalPoints[0] + oWidth / 2;
        originalPoints[9] = originalPoints[1] + oHeight / 2;

        // 减去padding的，表示转换到左上角为（0,0）的平面
        // 1
        originPoints[1] = 0;
        // 2
        originPoints[2] = imageWidth;
        originPoints[3] = 0;
        // 3
        originPoints[4] = imageWidth;
        originPoints[5] = imageHeight;
        // 4
        originPoints[6] = 0;
        originPoints[7] = imageHeight;
        // center
        originPoints[8] = imageWidth / 2;
        originPoints[9] = imageHeight / 2;

        // A zero old size means no earlier frame, so there is nothing to recentre.
        if (w != 0 && h != 0) {
            matrix.preTranslate((w - oWidth) / 2, (h - oHeight) / 2);
        }
        matrix.mapPoints(currentPoints, originalPoints);
    }

    private double computeScale(Bitmap bitmap) {
        // A getAlpha value other than 1 overrides the computed sticker scale.
        if (getAlpha() != 1) {
            return getAlpha();
        } else {
            // Otherwise the helper derives the scale from the image path, layerOrder and the
            // bitmap's pixel size.
            return StickerBitmapHelper.getStickerScale(context, imagePath, layerOrder, new Size2(bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    public float getImageWidth() {
        return this.imageWidth;
    }

    public float[] getMappedPoints() {
        return this.mappedPoints;
    }

    /**
     * Created on first use and cached. clone resets it so the copy builds its own controller.
     */
    @Override
    public StickerItemState getController() {
        if (itemState == null) {
            itemState = new StickerItemState(this);
        }
        return itemState;
    }

    @Override
    public void setTime(long startTime) {
        super.setTime(startTime);
        // Gap beyond 10000 between sourceStart and time turns sticky off.
        if (Math.abs(sourceStart - time) > 10000) {
            setSticky(false);
        }
        // The animation renderer gets the bare image size and a clip of the image bounds. Its time
        // is the parameter minus sourceStart, and its length is endTime - startTime.
        clipInfo.scaleX = imageWidth;
        clipInfo.scaleY = imageHeight;
        renderer.setItem(clipInfo);
        renderer.setClipRect(new RectF(0, 0, imageWidth, imageHeight));
        renderer.updateTime(startTime - sourceStart, this.endTime - this.startTime);
    }

    public ItemState getEffectConfig() {
        return this.effectConfig;
    }

    @Override
    public void draw(Canvas canvas) {
        onInteractionEnd();

        onDrawExtras();
    }

    public String getImagePath() {
        return this.imagePath;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Draws only while selected, between save and restore so the canvas matrix is left as it
        // was.
        if (selected) {
            canvas.save();
            tempMatrix.reset();
            tempMatrix.set(matrix);
            // Zoom scales the frame about its centre point, originalPoints 8 and 9.
            tempMatrix.preScale(zoom, zoom, originalPoints[8], originalPoints[9]);
            canvas.concat(tempMatrix);
            canvas.setDrawFilter(drawFilter);
            // Stroke width and corner radius are divided by scale to offset the item scale carried
            // by the concatenated matrix.
            strokePaint.setStrokeWidth((float) (strokeWidth / scale));
            // Corners 0,1 and 4,5 are the padded frame, so the border sits outside the image by
            // padding plus stroke.
            RectF rect = new RectF(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
            canvas.drawRoundRect(rect, (float) (margin / scale), (float) (margin / scale), strokePaint);
            canvas.restore();
        }
    }

    public Uri getImageUri() {
        // Returns null when no image path is set.
        if (imagePath != null) {
            return Uri.parse(imagePath);
        }
        return null;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public void setHFlip(boolean hFlip) {
        super.setHFlip(hFlip);
        onInitEmpty();
    }

    public void updateSize(Bitmap bitmap) {
        // Returns without change for an invalid bitmap, or when the size already matches.
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        // Only resizes an item whose size is already known
        if (imageWidth != 0.0f && imageHeight != 0.0f) {
            if (imageWidth == bitmap.getWidth() && imageHeight == bitmap.getHeight()) {
                return;
            }
            // imageWidth and imageHeight must be updated before updateBounds reads them. The old
            // size is kept so alignItemKeyframes can rescale keyframes from it.
            float oldWidth = imageWidth;
            float oldHeight = imageHeight;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            updateBounds();
            ItemTransformUtils.alignItemKeyframes(this, oldWidth, oldHeight);
        }
    }

    public void updateCacheFlag(boolean shouldCache) {
        // Caching is allowed only when it is requested and an effect config is set; a null config
        // always gives false.
        this.shouldCache = shouldCache && effectConfig != null && effectConfig.isSet();
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    @Override
    public void setMatrixValues(float[] matrix) {
        super.setMatrixValues(matrix);
    }


    public void setEffectListener(ItemState effectConfig, StickerListener stickerListener) {
    }

    /**
     * The path is stored before loading, and it stays stored even when loading fails and false is
     * returned. On a first load, updateSize inside loadBitmap does nothing because the stored size
     * is still 0.
     */
    public boolean loadImage(Uri uri) {
        imagePath = uri != null ? uri.toString() : null;
        Bitmap bitmap = loadBitmap();
        if (!ImageUtils.isBitmapValid(bitmap)) {
            Logger.error("StickerItem", "Load Emoji Failed!");
            return false;
        }
        scale = computeScale(bitmap);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Integer cast truncates: padding 10 with scale 3 becomes 3.
        padding = (int) (padding / scale);
        // The matrix is reset so that the random placement and scale start from identity.
        matrix.reset();
        clipInfo.scaleX = imageWidth;
        clipInfo.scaleY = imageHeight;
        applyInitialTransform();
        updateBounds();
        RectF originalRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF displayedRect = new RectF();
        matrix.mapRect(displayedRect, originalRect);
        onTransformChanged();
        return true;
    }

    protected void onDrawExtras() {
    }

    @Override
    public void onInteractionEnd() {
        super.onInteractionEnd();
    }

    @Override
    public float getDefaultScaleX() {
        // Length of the first edge divided by imageWidth gives the on-screen scale, which is then
        // multiplied by imageHeight and divided by layoutHeight. Example: edge 400, image 200x100
        // and layout height 800 give 2 * 100 / 800 = 0.25.
        float w = GeometryUtil.distance(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3]) / imageWidth * imageHeight / layoutHeight;
        return w;
    }

    @Override
    public float getDefaultScaleY() {
        // imageWidth cancels out, so this is the edge length over layoutHeight: edge 400 and
        // layout height 800 give 0.5.
        float h = GeometryUtil.distance(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3]) / imageWidth * imageWidth / layoutHeight;
        return h;
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        onDrawExtras();
    }

    @Override
    public void applyDefaultOffset() {
        super.applyDefaultOffset();
        updateBounds();
        onTransformChanged();
    }

    @Override
    public void setOpacity(float alpha) {
        super.setOpacity(alpha);
    }

    @Override
    public void onSelectionChanged() {
        // Releasing here means the next loadBitmap builds a fresh renderer through
        // prepareRenderer.
        super.onSelectionChanged();
        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
        }
    }

    @Override
    public StickerItem clone() throws CloneNotSupportedException {
        // After the parent clone, the matrix, point arrays and effect config get fresh copies so
        // edits to the clone do not reach this item. The controller and renderer are cleared so
        // the clone makes its own.
        StickerItem cloned = (StickerItem) super.clone();
        cloned.baseMatrix = new Matrix();
        cloned.baseMatrix.set(baseMatrix);
        cloned.itemState = null;
        cloned.effectRenderer = null;
        cloned.originPoints = new float[10];
        System.arraycopy(originPoints, 0, cloned.originPoints, 0, 10);
        cloned.mappedPoints = new float[10];
        System.arraycopy(mappedPoints, 0, cloned.mappedPoints, 0, 10);
        cloned.effectConfig = effectConfig.copy();
        return cloned;
    }

    /**
     * Order of attempts: cached effect bitmap, then a fresh render from the resized image and its
     * mask, then the plain bitmap. Any step that yields an invalid bitmap passes on to the next,
     * and the result can still be invalid or null.
     */
    public Bitmap loadBitmap() {
        Bitmap outputBitmap = null;
        if (imagePath == null) {
            return null;
        }
        Uri imageUri = Uri.parse(imagePath);
        if (effectConfig != null && effectConfig.isSet()
                && ImageCacheManager.isCutoutMaterial(context, imagePath)) {
            outputBitmap = StickerBitmapHelper.getCachedDrawableBitmap(context, imageUri, effectConfig);
            // Draw a new bitmap
            if (!ImageUtils.isBitmapValid(outputBitmap)) {
                Bitmap inputBitmap = StickerBitmapHelper.loadResetSizeBitmap(context, imageUri);
                prepareRenderer();
                if (ImageUtils.isBitmapValid(inputBitmap)) {
                    Bitmap maskBitmap = ImageCacheManager.getInstance(context).prepareMask(context, inputBitmap, imagePath);
                    if (effectRenderer != null && ImageUtils.isBitmapValid(maskBitmap)) {
                        outputBitmap = effectRenderer.process(inputBitmap, maskBitmap);
                        // Stores the result only when caching is on and the render produced a
                        // valid bitmap.
                        if (shouldCache) {
                            if (ImageUtils.isBitmapValid(outputBitmap)) {
                                StickerBitmapHelper.cacheDrawable(context, imageUri, outputBitmap, effectConfig);
                            }
                        }
                    }
                }
            }
        }
        if (!ImageUtils.isBitmapValid(outputBitmap)) {
            outputBitmap = StickerBitmapHelper.loadBitmap(context, imageUri);
        }
        // Resizes the frame to the loaded bitmap, then clears shouldCache so later loads do not
        // cache again until updateCacheFlag turns it back on.
        updateSize(outputBitmap);
        shouldCache = false;
        return outputBitmap;
    }

    public float getImageHeight() {
        return this.imageHeight;
    }

    public interface StickerListener {
    }
}
