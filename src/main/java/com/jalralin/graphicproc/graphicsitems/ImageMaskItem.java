/*
 * A graphic item whose content comes from one or more source paths, drawn through a renderer that
 * is either GL-based or canvas-based depending on hwAccelerated. setSource stores the paths and
 * asks the renderer for the content size. From that size it derives a scale factor, places the
 * item with a random offset and rebuilds the outline and content corner points. basePoints hold
 * the padded outline in item space, currentPoints that outline mapped through matrix, and
 * texturePoints the unpadded content rectangle. clone copies the matrix, paths and point arrays
 * into fresh objects and drops the keyframe controller so the copy builds its own.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import app.geometry.Size2;
import app.keyframe.MaskKeyframeController;
import render.CanvasRenderer;
import render.GlRenderer;
import render.Renderer;
import resources.CacheManager;
import strings.StringDecoder;
import app.util.DisplayUtils;
import app.util3.FileUtils;
import app.util.GeometryUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageMaskItem extends BaseGraphicItem {
    private static final transient String TAG = StringDecoder.decode("", "");

    @SerializedName("AI_1")
    private float itemWidth;

    @SerializedName("AI_2")
    private float itemHeight;

    @SerializedName("AI_3")
    private List<String> imagePaths;

    @SerializedName("AI_4")
    private String sourcePath;

    /**
     * Ten floats as x,y pairs: top-left, top-right, bottom-right, bottom-left, then the center, in
     * content coordinates; filled by updatePoints.
     */
    @SerializedName("AI_7")
    private float[] texturePoints = new float[10];

    /**
     * Same ten-float layout; the speed methods read only the first two points, and nothing in this
     * class writes to it.
     */
    @SerializedName("AI_8")
    private float[] sourcePoints = new float[10];

    @SerializedName("AI_9")
    private float ratio = 14.285714f;

    /**
     * Read only when getRenderer first builds frameRenderer, so a change takes effect after
     * refresh clears the current renderer.
     */
    @SerializedName("AI_10")
    private boolean hwAccelerated = true;

    /**
     * Serialized with the item and copied into a new Matrix by clone.
     */
    @SerializedName("AI_6")
    private Matrix sourceMatrix = new Matrix();

    private transient Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private transient MaskKeyframeController drawHelper;
    /**
     * Built lazily by getRenderer; refresh releases it and sets it to null.
     */
    private transient Renderer<?> frameRenderer;

    private transient Paint borderPaint2;
    /**
     * DST_OUT erases the destination wherever this paint draws.
     */
    private transient Paint maskPaint;

    public ImageMaskItem(Context context) {
        super(context);
        strokePaint.setColor(appContext.getResources().getColor(R.color.item_highlight_color));
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint2.setColor(appContext.getResources().getColor(R.color.item_highlight_color));
        borderPaint2.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setFilterBitmap(true);

        color = Color.parseColor(StringDecoder.decode("", ""));
        // syncToEntity later writes the unpadded content size into this clip.
        clip = CacheManager.obtainClip(context);
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * Returns the cached renderer, creating it once with the GL or canvas implementation chosen by
     * hwAccelerated.
     */
    public Renderer<?> getRenderer() {
        if (frameRenderer == null) {
            frameRenderer = hwAccelerated ? new GlRenderer().create(appContext, this) : new CanvasRenderer().create(appContext, this);
        }
        return frameRenderer;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public MaskKeyframeController getController() {
        // The controller receives this item in its constructor, so each instance needs its own;
        // clone clears it for that reason.
        if (drawHelper == null) {
            drawHelper = new MaskKeyframeController(this);
        }
        return drawHelper;
    }

    public boolean isCropped() {
        return false;
    }

    private void onLayoutChanged() {
    }

    /**
     * The clip gets the content size without padding or border.
     */
    private void syncToEntity() {
        clip.width = itemWidth;
        clip.height = itemHeight;
    }

    private void onHighlightChanged() {
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        onHighlightChanged();
    }

    /**
     * The loop returns as soon as one path's header check completes, so that first path decides
     * the result; a path is skipped only when parsing or the check throws.
     */
    public boolean isVideoSource() {
        if (imagePaths != null && imagePaths.size() > 0) {
            for (String path : imagePaths) {
                try {
                    Uri uri = parseUri(path);
                    return FileUtils.uriHasMagicHeader(appContext, uri);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return false;
    }

    public boolean isGifSource() {
        if (imagePaths != null && imagePaths.size() > 0) {
            for (String p : imagePaths) {
                // Matches as soon as any path ends with the decoded suffix.
                if (p.endsWith(StringDecoder.decode("", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    // URI-style paths are parsed directly, plain file paths are converted
    private Uri parseUri(String path) {
        if (path.startsWith(StringDecoder.decode("", ""))
                || path.startsWith(StringDecoder.decode("", ""))
                || path.startsWith(StringDecoder.decode("", ""))) {
            return Uri.parse(path);
        } else if (path.startsWith(StringDecoder.decode("", ""))) {
            return app.util.FileUtils.pathToUri(path);
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        onRemoved();
        onLayoutChanged();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The outline is drawn only when the item is locked, using a copy of matrix zoomed around
        // the center point at basePoints[8], basePoints[9].
        if (locked) {
            canvas.save();
            tempMatrix.reset();
            tempMatrix.set(matrix);
            tempMatrix.preScale(zoom, zoom, basePoints[8], basePoints[9]);
            canvas.concat(tempMatrix);
            canvas.setDrawFilter(drawFilter);

            // Stroke width and corner radius are divided by scaleFactor to offset the scale that
            // matrix carries, so they appear at their nominal size on screen.
            borderPaint2.setStrokeWidth((float) (borderWidth / scaleFactor));
            // The rectangle spans from the top-left corner (indices 0,1) to the bottom-right
            // corner (indices 4,5) of the padded outline.
            canvas.drawRoundRect(new RectF(basePoints[0],
                            basePoints[1],
                            basePoints[4],
                            basePoints[5]),
                    (float) (handleRadius / scaleFactor), (float) (handleRadius / scaleFactor), borderPaint2);
            canvas.restore();
        }
    }

    public void setHwAccelerated(boolean hwAccelerated) {
        this.hwAccelerated = hwAccelerated;
    }

    @Override
    public void applyMatrixValues(float[] dstValues) {
        super.applyMatrixValues(dstValues);

    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Centers the content in the width×height area, shifts it by a random dp amount converted to
     * pixels and divided by scaleFactor, then scales about the area center. For example, with
     * width 1080, itemWidth 500 and a random x of 0, dx is 290.
     */
    private void applyRandomOffset() {
        int randomXdp = DisplayUtils.dpToPx(appContext, GeometryUtil.randomInt(-50, 50));
        int randomYdp = DisplayUtils.dpToPx(appContext, GeometryUtil.randomInt(-20, 20));
        float dx = (width - itemWidth) / 2 - (int) (randomXdp * 1.0 / scaleFactor);
        float dy = (height - itemHeight) / 2 - (int) (randomYdp * 1.0 / scaleFactor);
        if (isVideoSource()) {
            // Video sources sit at two fifths of the free vertical space instead of half of it.
            dy = (height - itemHeight) * 2 / 5 - (int) (randomYdp * 1.0 / scaleFactor);
        }
        matrix.postTranslate(dx, dy);
        matrix.postScale((float) scaleFactor, (float) scaleFactor, width / 2, height / 2);
    }

    /**
     * Rebuilds the padded outline around the content. For example, with padding 10, borderWidth 2
     * and itemWidth 100, the left edge is -12, the padded width is 124, the right edge is 112 and
     * the center x is 50.
     */
    private void updatePoints() {
        float baseWidth = 0;
        float baseHeight = 0;
        // A previous width counts only when the outline has already been set; both x values being
        // 0 means a fresh item.
        if (!(basePoints[2] == 0 && basePoints[0] == 0)) {
            baseWidth = basePoints[2] - basePoints[0];
        }

        if (!(basePoints[5] == 0 && basePoints[1] == 0)) {
            baseHeight = basePoints[5] - basePoints[1];
        }
        float itemWidthNew = (padding + borderWidth) * 2 + itemWidth;
        float itemHeightNew = (padding + borderWidth) * 2 + itemHeight;
        basePoints[0] = -(padding + borderWidth);
        basePoints[1] = -(padding + borderWidth);

        basePoints[2] = basePoints[0] + itemWidthNew;
        basePoints[3] = -(padding + borderWidth);

        basePoints[4] = basePoints[0] + itemWidthNew;
        basePoints[5] = basePoints[1] + itemHeightNew;

        basePoints[6] = -(padding + borderWidth);
        basePoints[7] = basePoints[1] + itemHeightNew;

        basePoints[8] = basePoints[0] + itemWidthNew / 2;
        basePoints[9] = basePoints[1] + itemHeightNew / 2;

        /** hold content coordinate（framebuffer coordinates）**/
        texturePoints[0] = 0;
        texturePoints[1] = 0;

        texturePoints[2] = itemWidth;
        texturePoints[3] = 0;

        texturePoints[4] = itemWidth;
        texturePoints[5] = itemHeight;

        texturePoints[6] = 0;
        texturePoints[7] = itemHeight;

        texturePoints[8] = itemWidth / 2;
        texturePoints[9] = itemHeight / 2;

        // When a previous outline exists, the pre-translation keeps the old center. For example,
        // going from a padded width of 124 to 104 shifts the outline by 10, so the center stays at
        // 50.
        if (baseWidth != 0 && baseHeight != 0) {
            matrix.preTranslate((baseWidth - itemWidthNew) / 2, (baseHeight - itemHeightNew) / 2);
        }
        // currentPoints receives the outline in screen space after any re-centering.
        matrix.mapPoints(currentPoints, basePoints);

        syncToEntity();
    }

    /**
     * Returns false and logs when paths is null or empty, or when the renderer reports a missing
     * or non-positive size. On a size failure, imagePaths and sourcePath are already assigned.
     */
    public boolean setSource(String path, List<String> paths) {
        if (paths != null && paths.size() > 0) {
            imagePaths = paths;
            sourcePath = path;
            Size2 size2 = getRenderer().getSize();
            if (size2 == null || size2.getWidth() <= 0 || size2.getHeight() <= 0) {
                Logger.error(TAG, StringDecoder.decode("", ""));
                return false;
            }
            // scaleFactor must be set before padding is divided and before applyRandomOffset,
            // which both read it.
            scaleFactor = computeScale(size2);
            itemWidth = size2.getWidth();
            itemHeight = size2.getHeight();
            // Padding is divided so that it keeps its on-screen size once the matrix applies
            // scaleFactor.
            padding /= scaleFactor;
            matrix.reset();
            applyRandomOffset();
            updatePoints();
            onStateChanged();
            return true;
        } else {
            Logger.error(TAG, StringDecoder.decode("", ""));
        }
        return false;
    }

    /**
     * Uses getLastScale whenever it is not 1. Otherwise it scales the longer side to a quarter of
     * index2. For example, with index2 of 1080 and bounds of 1920×1080, the result is 270 / 1920 =
     * 0.140625.
     */
    private double computeScale(Size2 bounds) {
        if (getLastScale() != 1) {
            return getLastScale();
        }
        double sf = index2 * 0.25 / Math.max(bounds.getWidth(), bounds.getHeight());
        return sf;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
    }

    @Override
    public float getBaseSpeed() {
        // Length of the top edge between the first two source points, divided by itemWidth and
        // multiplied by itemHeight / height.
        return GeometryUtil.distance(sourcePoints[0], sourcePoints[1],
                sourcePoints[2], sourcePoints[3]) / itemWidth * itemHeight / height;
    }

    @Override
    public float getDefaultSpeed() {
        // itemWidth cancels out here, so the result is the top-edge length divided by height.
        return GeometryUtil.distance(sourcePoints[0], sourcePoints[1],
                sourcePoints[2], sourcePoints[3])
                / itemWidth * itemWidth / height;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Mutable state is copied into new objects so the clone and the original don't share
        // arrays, lists or the matrix.
        ImageMaskItem obj = (ImageMaskItem) super.clone();
        obj.sourceMatrix = new Matrix();
        obj.sourceMatrix.set(sourceMatrix);
        obj.imagePaths = new ArrayList<>();
        if (imagePaths != null) {
            obj.imagePaths.addAll(imagePaths);
        }
        obj.drawHelper = null;
        obj.texturePoints = new float[10];
        System.arraycopy(texturePoints, 0, obj.texturePoints, 0, 10);
        obj.sourcePoints = new float[10];
        System.arraycopy(sourcePoints, 0, obj.sourcePoints, 0, 10);
        return obj;
    }


    @Override
    public long getStartOffset() {
        // Delegates to the renderer, creating it first if none exists yet.
        return getRenderer().getOffset();
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        onLayoutChanged();
    }

    @Override
    public void applyDefaultOffset() {
        super.applyDefaultOffset();
        // Points are rebuilt after the base class adjusts the offset, and listeners are notified
        // afterwards.
        updatePoints();
        onStateChanged();
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    @Override
    public void refresh() {
        super.refresh();
        // After release, the next getRenderer call builds a new renderer that reflects the current
        // hwAccelerated value.
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Returns the array itself, so writes by a caller change this item's points.
     */
    public float[] getSourcePoints() {
        return sourcePoints;
    }

    public int getPathCount() {
        // Returns 0 when no paths have been set.
        return imagePaths != null ? imagePaths.size() : 0;
    }
}
