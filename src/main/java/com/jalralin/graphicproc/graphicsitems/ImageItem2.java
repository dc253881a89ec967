/*
 * Represents an image layer: loadImage stores the source path, and loadBitmap decodes it through a
 * cached filtered copy, a freshly masked effect or a plain decode. The bitmap's size then drives
 * the transform and the outline geometry. applyInitialTransform centers the image in the layout
 * with a small random offset and scales it. updatePoints rebuilds the padded corner-and-center
 * points that drawOverlay outlines while the item is selected. setTime passes the image bounds and
 * a time relative to sourceStart to the renderer. Fields tagged with SerializedName are persisted,
 * while transient ones such as the paints and the effect renderer are rebuilt at runtime.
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

import com.jalralin.graphicproc.utils.ImageItemTransformUtils;
import com.jalralin.graphicproc.utils.ImageMaskManager;
import app.graphic.edit.BitmapDecoder;
import geometry.IntSize;
import keyframe.StickerKeyframeHandler;
import app.edit.model.ItemState;
import app.prefs2.PrefsFacade;
import brush.EffectRenderer;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;
import app.util.AppLog;
import app.util.ImageUtils;
import app.util.DensityUtils;
import app.util.GeometryUtils;

public class ImageItem2 extends BorderedGraphicItem {
    public static final String TAG = StringDecoder.decode("", "");

    /**
     * Effect renderer reused across loads while its type matches filterParams.mode;
     * refreshFilterCache releases and recreates it, and onSelectionChanged drops it.
     */
    private transient EffectRenderer bitmapFilterCache;
    private transient Paint clearPaint;
    private transient StickerKeyframeHandler controlHelper;

    /**
     * Filter settings; when isSet() they send loadBitmap down the filtered path, and they are
     * passed to the cache so a stored result is tied to them.
     */
    @SerializedName("SI_8")
    private ItemState filterParams = ItemState.createDefault();

    private transient Paint fillPaint;
    private transient Paint strokePaint;

    /**
     * Ten floats whose first two points (indices 0-3) are read by getDefaultScaleX/Y; this class
     * only reads and clones them.
     */
    @SerializedName("SI_6")
    private float[] boundsPoints = new float[10];

    @SerializedName("SI_7")
    private boolean editable2 = true;

    /**
     * Pixel size of the last loaded bitmap; it stays zero until an image loads, which lets
     * updateImageSize tell a first load from a resized reload.
     */
    @SerializedName("SI_3")
    private float imageWidth;

    @SerializedName("SI_4")
    private float imageHeight;

    @SerializedName("SI_1")
    private String imagePath;

    @SerializedName("SI_2")
    private Matrix transformMatrix = new Matrix();

    // 是否缓存Bitmap渲染结果
    private transient boolean shouldCacheResult = true;

    /**
     * Same corner-and-center layout as originalPoints, but for the unpadded image in bitmap
     * pixels.
     */
    @SerializedName("SI_5")
    private float[] textureCoords = new float[10];

    public ImageItem2(Context context) {
        super(context);

        // Flag value 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG; the stroke paint below uses
        // anti-aliasing only.
        this.fillPaint = new Paint(3);
        this.fillPaint.setColor(this.context.getResources().getColor(R.color.item_primary_color));
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint(1);
        this.strokePaint.setColor(this.context.getResources().getColor(R.color.item_primary_color));
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.clearPaint = new Paint(3);
        this.clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // DST_OUT makes shapes drawn with this paint erase destination pixels instead of covering
        // them.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.clearPaint.setFilterBitmap(true);

        this.color = Color.parseColor(StringDecoder.decode("", ""));
        // clipInfo starts from the entity stored in preferences; loadImage and setTime later
        // overwrite its scale fields with the image size.
        this.clipInfo = PrefsFacade.readEntity(context);
    }

    /**
     * Expects a freshly reset matrix. It first translates so the image sits centered in the
     * layout, shifted by a random offset within -50..50 dp across and -20..20 dp down, then scales
     * by scale around the layout center. The offset is divided by scale because the postScale
     * multiplies it back, so on screen it lands near the dp amount. Example: layout 1080x1920,
     * image 540x960 and zero offset give a translate of (270, 480), which puts the image center on
     * the pivot (540, 960), where it stays after scaling.
     */
    private void applyInitialTransform() {
        int offsetX = DensityUtils.dpToPx(this.context, GeometryUtils.randomInt(-50, 50));
        int offsetY = DensityUtils.dpToPx(this.context, GeometryUtils.randomInt(-20, 20));
        this.matrix.postTranslate((this.layoutWidth - this.imageWidth) / 2.0f - ((int) (offsetX / this.scale)), (this.layoutHeight - this.imageHeight) / 2.0f - ((int) (offsetY / this.scale)));
        Matrix matrix = this.matrix;
        double value = this.scale;
        matrix.postScale((float) value, (float) value, this.layoutWidth / 2.0f, this.layoutHeight / 2.0f);
    }

    /**
     * Reuses the renderer while its type equals filterParams.mode; otherwise the old one is
     * released before a new one is created, so at most one renderer is held.
     */
    private void refreshFilterCache() {
        if (this.bitmapFilterCache == null || this.bitmapFilterCache.getType() != this.filterParams.mode) {
            if (this.bitmapFilterCache != null) {
                this.bitmapFilterCache.release();
            }
            this.bitmapFilterCache = EffectRenderer.create(this.context, this.filterParams);
        }
    }

    private void resetBeforeUpdate() {
        // Do nothing
    }

    /**
     * Rebuilds the padded box, inset by padding + strokeWidth on every side, as four corners
     * clockwise from top-left followed by the center. Example: a 100x50 image with padding 4 and
     * stroke 2 gives inset 6 and a 112x62 box. Its corners are (-6,-6), (106,-6), (106,56) and
     * (-6,56), with center (50,25).
     */
    private void updatePoints() {
        float width = this.originalPoints[2] - this.originalPoints[0];
        float height = this.originalPoints[5] - this.originalPoints[1];
        float adjustedWidth = this.imageWidth + (this.padding + this.strokeWidth) * 2;
        float adjustedHeight = this.imageHeight + (this.padding + this.strokeWidth) * 2;

        this.originalPoints[0] = -(this.padding + this.strokeWidth);
        this.originalPoints[1] = -(this.padding + this.strokeWidth);
        this.originalPoints[2] = this.originalPoints[0] + adjustedWidth;
        this.originalPoints[3] = -(this.padding + this.strokeWidth);
        this.originalPoints[4] = this.originalPoints[0] + adjustedWidth;
        this.originalPoints[5] = this.originalPoints[1] + adjustedHeight;
        this.originalPoints[6] = -(this.padding + this.strokeWidth);
        this.originalPoints[7] = this.originalPoints[1] + adjustedHeight;
        this.originalPoints[8] = this.originalPoints[0] + adjustedWidth / 2.0f;
        this.originalPoints[9] = this.originalPoints[1] + adjustedHeight / 2.0f;

        this.textureCoords[1] = 0.0f;
        this.textureCoords[2] = this.imageWidth;
        this.textureCoords[3] = 0.0f;
        this.textureCoords[4] = this.imageWidth;
        this.textureCoords[5] = this.imageHeight;
        this.textureCoords[6] = 0.0f;
        this.textureCoords[7] = this.imageHeight;
        this.textureCoords[8] = this.imageWidth / 2.0f;
        this.textureCoords[9] = this.imageHeight / 2.0f;

        // The old box size was read before the overwrite above. Shifting by half the size change
        // keeps the new box centered where the old one was; an old width of 112 and a new width of
        // 132 shift x by -10. Nothing shifts when the old box had zero width or height.
        if (width != 0.0f && height != 0.0f) {
            this.matrix.preTranslate((width - adjustedWidth) / 2.0f, (height - adjustedHeight) / 2.0f);
        }
        // currentPoints are the on-screen positions of originalPoints under the current matrix.
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
    }

    /**
     * Uses the alpha as the scale when it differs from 1.0; otherwise asks BitmapDecoder for a
     * scale from the path, the layer order and the bitmap size.
     */
    private double computeScaleFactor(Bitmap bitmap) {
        return getAlpha() != 1.0 ? getAlpha() : BitmapDecoder.decodeScale(this.context, this.imagePath, this.layerOrder, new IntSize(bitmap.getWidth(), bitmap.getHeight()));
    }

    public float[] getBoundsPoints() {
        return this.boundsPoints;
    }

    @Override
    public StickerKeyframeHandler getController() {
        // Created lazily; clone() clears it so each copy builds a handler bound to itself.
        if (this.controlHelper == null) {
            this.controlHelper = new StickerKeyframeHandler(this);
        }
        return this.controlHelper;
    }

    @Override
    public void setTime(long position) {
        super.setTime(position);
        // A gap of more than 10000 between sourceStart and time, in either direction, clears the
        // sticky flag.
        if (Math.abs(this.sourceStart - this.time) > 10000) {
            setSticky(false);
        }
        // The renderer gets the image's own size as clip bounds and a time relative to
        // sourceStart, with endTime - startTime as the length; position 5000 with sourceStart 2000
        // gives 3000.
        this.clipInfo.scaleX = this.imageWidth;
        this.clipInfo.scaleY = this.imageHeight;
        this.renderer.setItem(this.clipInfo);
        this.renderer.setClipRect(new RectF(0.0f, 0.0f, this.imageWidth, this.imageHeight));
        this.renderer.updateTime(position - this.sourceStart, this.endTime - this.startTime);
    }

    public ItemState getFilterParams() {
        return this.filterParams;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * A null path yields null instead of being parsed.
     */
    public Uri getImageUri() {
        return this.imagePath != null ? Uri.parse(this.imagePath) : null;
    }

    public float getImageHeight() {
        return this.imageHeight;
    }

    public float getImageWidth() {
        return this.imageWidth;
    }

    public boolean isResizable() {
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        resetBeforeUpdate();
    }

    /**
     * Acts only on a valid bitmap whose size differs from a non-zero stored size, which is a
     * reload with new dimensions; loadImage sizes the first load itself. The points are rebuilt
     * from the new size, then ImageItemTransformUtils realigns the item using the old size.
     */
    public void updateImageSize(Bitmap bitmap) {
        if (ImageUtils.isBitmapValid(bitmap)) {
            if (this.imageWidth != 0.0f && this.imageHeight != 0.0f && (this.imageWidth != bitmap.getWidth() || this.imageHeight != bitmap.getHeight())) {
                float oldWidth = this.imageWidth;
                float oldHeight = this.imageHeight;
                this.imageWidth = bitmap.getWidth();
                this.imageHeight = bitmap.getHeight();
                updatePoints();
                ImageItemTransformUtils.alignItem(this, oldWidth, oldHeight);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is not used here; drawing ends the interaction state and then runs the layout
        // hook.
        onInteractionEnd();
        onUpdateLayout();
    }

    public void setShouldCacheResult(boolean cache) {
        // Caching turns on only when filter parameters exist and are set. loadBitmap clears the
        // flag after every load, so it must be set again before each load that should write to the
        // cache.
        boolean shouldCache = cache && this.filterParams != null && this.filterParams.isSet();
        this.shouldCacheResult = shouldCache;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Only the selected item gets an outline.
        if (!this.selected) {
            return;
        }
        canvas.save();
        this.tempMatrix.reset();
        this.tempMatrix.set(this.matrix);
        // zoom scales the outline around the box center (indices 8, 9) before the item matrix
        // applies.
        this.tempMatrix.preScale(this.zoom, this.zoom, this.originalPoints[8], this.originalPoints[9]);
        canvas.concat(this.tempMatrix);
        canvas.setDrawFilter(drawFilter);
        // Stroke width and corner radius are divided by scale to offset the scale the item matrix
        // carries from applyInitialTransform.
        this.strokePaint.setStrokeWidth((float) (this.strokeWidth / this.scale));
        // The top-left (0,1) and bottom-right (4,5) corners span the padded box.
        RectF rect = new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
        canvas.drawRoundRect(rect, (float) (this.margin / this.scale), (float) (this.margin / this.scale), this.strokePaint);
        canvas.restore();
    }

    public boolean loadImage(Uri imageUri) {
        Bitmap bitmap;
        // The path is replaced before decoding, so on a false return the item already refers to
        // the new source.
        this.imagePath = imageUri != null ? imageUri.toString() : null;
        bitmap = loadBitmap();
        if (!ImageUtils.isBitmapValid(bitmap)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        // Scale must be known before padding is divided by it and before applyInitialTransform
        // uses it; the division truncates, so padding 10 at scale 3 becomes 3.
        this.scale = computeScaleFactor(bitmap);
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        this.padding = (int) (this.padding / this.scale);
        // Starting from identity makes the placement independent of any earlier transform.
        this.matrix.reset();
        this.clipInfo.scaleX = this.imageWidth;
        this.clipInfo.scaleY = this.imageHeight;
        applyInitialTransform();
        updatePoints();
        RectF imageRect = new RectF(0.0f, 0.0f, this.imageWidth, this.imageHeight);
        RectF transformedRect = new RectF();
        this.matrix.mapRect(transformedRect, imageRect);
        onTransformChanged();
        return true;
    }

    public interface FilterCallback {
    }

    public void setEditable2(boolean editable) {
        this.editable2 = editable;
    }

    @Override
    public void setMatrixValues(float[] values) {
        super.setMatrixValues(values);
    }

    public void applyFilterParams(ItemState params, FilterCallback callback) {
    }

    /**
     * Empty hook here; draw and releaseRenderer call it, so a subclass can put layout work in it.
     */
    protected void onUpdateLayout() {
    }

    @Override
    public void onInteractionEnd() {
        super.onInteractionEnd();
    }

    @Override
    public float getDefaultScaleX() {
        // Length of the first bounds edge, converted to the matching height by the image aspect
        // ratio, relative to layoutHeight. Edge 200 with a 100x50 image and layoutHeight 1000
        // gives 200/100*50/1000 = 0.1. The result is not finite while imageWidth is still 0.
        return (GeometryUtils.distance(this.boundsPoints[0], this.boundsPoints[1], this.boundsPoints[2], this.boundsPoints[3]) / this.imageWidth * this.imageHeight) / this.layoutHeight;
    }

    @Override
    public float getDefaultScaleY() {
        // The width factor cancels, so this is the edge length over layoutHeight; edge 200 with
        // layoutHeight 1000 gives 0.2.
        return (GeometryUtils.distance(this.boundsPoints[0], this.boundsPoints[1], this.boundsPoints[2], this.boundsPoints[3]) / this.imageWidth * this.imageWidth) / this.layoutHeight;
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        onUpdateLayout();
    }

    @Override
    public void applyDefaultOffset() {
        // Points and listeners are refreshed after the base offset so currentPoints match the
        // moved matrix.
        super.applyDefaultOffset();
        updatePoints();
        onTransformChanged();
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
    }

    @Override
    public void onSelectionChanged() {
        super.onSelectionChanged();
        // Any selection change drops the renderer; the next filtered decode creates a fresh one
        // through refreshFilterCache.
        if (this.bitmapFilterCache != null) {
            this.bitmapFilterCache.release();
            this.bitmapFilterCache = null;
        }
    }

    @Override
    public ImageItem2 clone() throws CloneNotSupportedException {
        // The matrix, point arrays and filter state get their own copies so that edits to the
        // clone don't reach this item through a shared object.
        ImageItem2 cloned = (ImageItem2) super.clone();
        cloned.transformMatrix = new Matrix();
        cloned.transformMatrix.set(this.transformMatrix);
        cloned.controlHelper = null;
        cloned.textureCoords = new float[10];
        System.arraycopy(this.textureCoords, 0, cloned.textureCoords, 0, 10);
        cloned.boundsPoints = new float[10];
        System.arraycopy(this.boundsPoints, 0, cloned.boundsPoints, 0, 10);
        cloned.filterParams = this.filterParams.copy();
        return cloned;
    }

    /**
     * Decodes in up to three steps: a cached filtered bitmap, then the original run through the
     * effect renderer with a mask, then a plain decode. The chosen result also updates the item
     * size.
     */
    public Bitmap loadBitmap() {
        Bitmap result = null;
        Uri imageUri = Uri.parse(this.imagePath);

        // The filtered path is tried only when filter params are set and ImageMaskManager reports
        // the path as a cached file.
        if (this.filterParams != null && this.filterParams.isSet() && ImageMaskManager.isCachedFile(this.context, this.imagePath)) {
            result = BitmapDecoder.decodeWithParams(this.context, imageUri, this.filterParams);
            if (!ImageUtils.isBitmapValid(result)) {
                // With no usable cached result, the original is decoded, a renderer matching
                // filterParams.mode is ensured, and a mask for this path is fetched or built
                // before the effect runs.
                Bitmap originalBitmap = BitmapDecoder.decodeBitmap(this.context, imageUri);
                refreshFilterCache();

                if (ImageUtils.isBitmapValid(originalBitmap)) {
                    Bitmap mask = ImageMaskManager.getInstance(this.context)
                            .getOrCreateMask(this.context, originalBitmap, this.imagePath);
                    if (this.bitmapFilterCache != null && ImageUtils.isBitmapValid(mask)) {
                        result = this.bitmapFilterCache.process(originalBitmap, mask);
                        // The result is written back only when caching was requested and the
                        // output is valid.
                        if (this.shouldCacheResult && ImageUtils.isBitmapValid(result)) {
                            BitmapDecoder.cacheBitmap(this.context, imageUri, result, this.filterParams);
                        }
                    }
                }
            }
        }

        // Any failure above falls back to a plain decode.
        if (!ImageUtils.isBitmapValid(result)) {
            result = BitmapDecoder.decodeDefault(this.context, imageUri);
        }

        // Runs after every decode, so a reload with a different size realigns the item.
        updateImageSize(result);
        // A cache request lasts for a single load.
        this.shouldCacheResult = false;
        return result;
    }
}
