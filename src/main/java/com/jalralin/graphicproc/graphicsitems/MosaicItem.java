/*
 * Describes a movable, resizable mosaic region instead of painting pixels: draw is empty, and each
 * transform change becomes a normalized OpenGL model matrix stored in a TransformProperty. That
 * property also holds the shape kind, type level, intensity ratio, blur offset and opacity. Size
 * comes from fitting the shape's aspect ratio into the layout, then multiplying by the per-axis
 * scaleX/scaleY and the uniform scale. setupLayout sets the layout size and first placement, and
 * most later edits end in refreshMatrix (updateBounds, then onTransformChanged). Edits also push
 * values into keyframes through the lazily created MosaicItemState.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;

import app.gl.ImageUtils;
import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;
import app.effects.state.MosaicItemState;
import app.effects.state.PropertyUtils;
import app.crop2.TransformProperty;
import com.google.gson.annotations.SerializedName;
import app.util.DimensionUtils;
import app.util.GeometryUtil;
import app.util.MatrixUtil;

import java.util.Map;

public class MosaicItem extends BorderedGraphicItem {
    /**
     * Per-axis multipliers on the fitted shape size; setScaleAndOffset, scaleAxis and the crop
     * path of computeScaleXY keep them at 0.01 or more.
     */
    @SerializedName("MI_1")
    public float scaleX = 1.0f;
    @SerializedName("MI_2")
    public float scaleY = 1.0f;
    /**
     * Built on demand by getController; clone nulls it so a copy never shares the original's
     * controller.
     */
    private transient MosaicItemState itemState;
    /**
     * 20 dp in pixels; property.offset is a 0..1 fraction of this, so getBlurOffset returns offset
     * * maxOffset.
     */
    private final transient float maxOffset;
    private final transient float handleMargin;
    /**
     * Stroke paint that only drawOverlay uses for the selection outline.
     */
    private final transient Paint borderPaint;
    /**
     * Holds shape kind, level, ratio, offset, strength, opacity (scale) and the model matrix;
     * copyFrom and clone deep-copy it.
     */
    @SerializedName("MI_3")
    private TransformProperty property;

    public MosaicItem(Context app) {
        super(app);
        this.maxOffset = DimensionUtils.dpToPx(app, 20.0f);
        this.handleMargin = DimensionUtils.dpToPx(app, 25.0f);
        this.padding = DimensionUtils.dpToPx(this.context, 0.0f);
        // Configured but never used for drawing
        Paint paint = new Paint(3);
        Resources resources = this.context.getResources();
        paint.setColor(resources.getColor(R.color.item_border_color));
        paint.setStyle(Paint.Style.STROKE);
        this.borderPaint = new Paint(1);
        this.borderPaint.setColor(this.context.getResources().getColor(R.color.item_border_color));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.color = Color.parseColor("#DEA16F");
        this.clipInfo = new AnimationParams();
        this.property = new TransformProperty();
    }

    /**
     * Keeps opacity untouched when keyframes exist so animated opacity survives;
     * setIntensity(0.13) also zeroes the blur offset.
     */
    private void resetToDefault() {
        this.property.applyPreset();
        setIntensity(0.13f);
        if (this.keyframes.size() <= 0) {
            setOpacityQuiet(1.0f);
        }
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
    }

    /**
     * Uses the on-screen box edges from currentPoints (top edge as width, right edge as height),
     * takes the smaller side when bigger is true and otherwise the larger side, and divides by
     * min(layoutWidth, fitted width). With unit axis scales the current scale is returned
     * unchanged. For example, a 300x200 box with bigger false and a divisor of 1000 gives 0.3.
     */
    private double computeFitScale(boolean bigger) {
        if (Math.abs(this.scaleX - 1.0f) <= 1.0E-4d && Math.abs(this.scaleY - 1.0f) <= 1.0E-4d) {
            return this.scale;
        }
        float ratio = getRatioScale();
        float width = GeometryUtil.distance(this.currentPoints[0], this.currentPoints[1], this.currentPoints[2], this.currentPoints[3]);
        float height = GeometryUtil.distance(this.currentPoints[2], this.currentPoints[3], this.currentPoints[4], this.currentPoints[5]);
        float temp = bigger ? Math.min(width, height) : Math.max(width, height);
        SizeF fitSize = ImageUtils.fitSize(getLayoutWidth(), getLayoutHeight(), getRatioScale());
        double scale = ((bigger && width > height) ? temp * ratio : temp) / Math.min(getLayoutWidth(), fitSize.getWidth());
        // A result above 5 that would grow an item already above 5 is held at the current scale,
        // so repeated refits cannot keep enlarging a huge item.
        if (this.scale > 5.0d && scale > 5.0d && scale > this.scale) {
            scale = this.scale;
        }
        return scale;
    }

    /**
     * keepScene gives (1, 1). In non-crop mode the axis scales are kept when the refit scale is
     * within 0.005 of the current one; otherwise both sides are normalized by the longer one, with
     * y also multiplied by ratio.
     */
    private PointF computeScaleXY(boolean keepScene, boolean cropMode) {
        PointF scaleXY = new PointF();
        if (keepScene) {
            scaleXY.y = 1.0f;
            scaleXY.x = 1.0f;
        } else {
            float ratio = getRatioScale();
            float width = GeometryUtil.distance(this.currentPoints[0], this.currentPoints[1], this.currentPoints[2], this.currentPoints[3]);
            float height = GeometryUtil.distance(this.currentPoints[2], this.currentPoints[3], this.currentPoints[4], this.currentPoints[5]);
            float aspect = width / height;
            double fitScale = computeFitScale(cropMode);
            if (!cropMode) {
                if (Math.abs(fitScale - this.scale) <= 0.005f) {
                    scaleXY.x = this.scaleX;
                    scaleXY.y = this.scaleY;
                    return scaleXY;
                }
                scaleXY.x = width / Math.max(width, height);
                scaleXY.y = height / Math.max(width, height) * ratio;
            } else if (aspect > ratio) {
                scaleXY.x = Math.max(width / (height * ratio), 0.01f);
                scaleXY.y = 1.0f;
            } else {
                scaleXY.x = 1.0f;
                scaleXY.y = Math.max(height * ratio / width, 0.01f);
            }
        }
        return scaleXY;
    }

    /**
     * Takes the shorter scaled side times 240/530 and the uniform scale, divided by the longer
     * layout side. For example, a shorter side of 530 at scale 1 in a layout whose longer side is
     * 1000 gives 0.24.
     */
    private float getShapeRadius() {
        SizeF scaledSize = getScaledSize();
        return (float) (Math.min(scaledSize.getWidth(), scaledSize.getHeight()) / 530.0f * 240.0d * this.scale / Math.max(this.layoutWidth, this.layoutHeight));
    }

    /**
     * Centers the scaled box in the layout, then shifts it by scrapHeight on x and scrapWidth on
     * y. Both shifts are divided by scale and truncated to int, so after postScale about the
     * layout center the on-screen jitter is about the random dp amount. Resetting the matrix
     * discards any earlier transform.
     */
    private void applyRandomPosition() {
        SizeF scaledSize = getScaledSize();
        int scrapHeight = DimensionUtils.dpToPx(this.context, GeometryUtil.randomInt(-50, 50));
        int scrapWidth = DimensionUtils.dpToPx(this.context, GeometryUtil.randomInt(-20, 20));
        float px = (((float) this.layoutWidth) - scaledSize.getWidth()) / 2.0f;
        float py = (((float) this.layoutHeight) - scaledSize.getHeight()) / 2.0f;
        float xo = px - ((float) ((int) (((float) scrapHeight) / this.scale)));
        float yo = py - ((float) ((int) (((float) scrapWidth) / this.scale)));
        this.matrix.reset();
        this.matrix.postTranslate(xo, yo);
        this.matrix.postScale((float) this.scale, (float) this.scale, ((float) this.layoutWidth) / 2.0f, ((float) this.layoutHeight) / 2.0f);
    }

    private boolean isFullScreenType() {
        return this.property.level == 5;
    }

    /**
     * Each of the three values uses a tolerance of 0.005.
     */
    private boolean isScaleChanged(double scale, float scaleX, float scaleY) {
        return Math.abs(this.scale - scale) > 0.005f || Math.abs(this.scaleX - scaleX) > 0.005f || Math.abs(this.scaleY - scaleY) > 0.005f;
    }

    /**
     * Writes the current offset into every keyframe's "mosaic_blur" property, so keyframes pick up
     * the offset that setIntensity has just zeroed.
     */
    private void syncBlurToKeyframes() {
        for (Map.Entry<Long, KeyframeData> entry : this.keyframes.entrySet()) {
            PropertyUtils.putDoubleProperty(entry.getValue().getProperties(), "mosaic_blur", this.property.offset);
        }
    }

    /**
     * Returns false early when the refit scale is below 0.005, unless keepScene is set. Otherwise
     * the matrix is scaled by new/old about the item center, so the item keeps its position.
     */
    public boolean updateScaleForRatio(boolean keepScene, boolean cropMode) {
        double scaleEffective = computeFitScale(cropMode);
        if (scaleEffective < 0.005f && !keepScene) {
            return false;
        }
        if (Math.abs(scaleEffective - this.scale) >= 0.005f) {
            this.matrix.postScale((float) (scaleEffective / this.scale), (float) (scaleEffective / this.scale), getCenterX(), getCenterY());
        } else {
            scaleEffective = this.scale;
        }
        // computeScaleXY reads currentPoints, which still hold the corners from before the
        // postScale above because only refreshMatrix remaps them.
        PointF scaleXY = computeScaleXY(keepScene, cropMode);
        // The comparison must run before the fields are overwritten, or it would always report no
        // change.
        boolean changed = isScaleChanged(scaleEffective, scaleXY.x, scaleXY.y);
        this.scaleX = scaleXY.x;
        this.scaleY = scaleXY.y;
        this.scale = scaleEffective;
        if (keepScene) {
            KeyframeLayout.setMosaicScale(this, scaleEffective);
        }
        refreshMatrix();
        return changed;
    }

    public float getHandleOffset() {
        // The pixel distance is divided by scale so that, once mapped through the matrix, it stays
        // about margin plus blur pixels on screen.
        return (float) ((this.handleMargin + getBlurOffset()) / this.scale);
    }

    @Override
    public MosaicItemState getController() {
        if (this.itemState == null) {
            this.itemState = new MosaicItemState(this);
        }
        return this.itemState;
    }

    /**
     * Draws nothing; the region is exposed only through the property matrix and getShaderParams.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (this.selected) {
            canvas.save();
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.tempMatrix.reset();
            this.tempMatrix.set(this.matrix);
            // The zoom pre-scale is about the untransformed center (originalPoints 8 and 9).
            this.tempMatrix.preScale(this.zoom, this.zoom, this.originalPoints[8], this.originalPoints[9]);
            canvas.concat(this.tempMatrix);
            canvas.setDrawFilter(this.drawFilter);
            // The stroke width and corner radius are divided by scale so they keep their nominal
            // pixel size after the matrix scales them.
            this.borderPaint.setStrokeWidth((float) (((double) this.strokeWidth) / this.scale));
            RectF mapRect = new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            float f = (float) (((double) this.margin) / this.scale);
            float f2 = (float) (((double) this.margin) / this.scale);
            Paint paint = this.borderPaint;
            canvas.drawRoundRect(mapRect, f, f2, paint);
            canvas.restore();
        }
    }

    public float[] getShaderParams() {
        // The center is normalized to 0..1 by layout width and height, followed by the shape
        // radius.
        return new float[]{getCenterX() / ((float) this.layoutWidth), getCenterY() / ((float) this.layoutHeight), getShapeRadius()};
    }

    public TransformProperty getProperty() {
        return this.property;
    }

    // Aspect ratio of the mosaic area for the selected shape
    public float getRatioScale() {
        // Kinds 2, 3 and 4 have fixed ratios; any other kind, including 0 and 1, is 1.
        switch (this.property.kind) {
            case 2:
                return 1.1f;
            case 3:
                return 1.33f;
            case 4:
                return 0.854f;
            default:
                return 1.0f;
        }
    }

    public void setupLayout(int width, int height, int order) {
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.layerOrder = order;
        // The starting scale is fixed at 0.3, and padding is divided by it (truncated to int) so
        // its on-screen size stays the same.
        this.scale = 0.3f;
        this.padding = (int) (((float) this.padding) / this.scale);
        updateBounds();
        applyRandomPosition();
        onTransformChanged();
    }

    public void setOffset(float strength) {
        this.property.offset = strength;
        // Any offset of 0.01 or more clears ratio, so a blur offset and a positive intensity do
        // not coexist.
        if (strength >= 0.01d) {
            this.property.ratio = 0.0f;
        }
        getController().updateKeyframe(this.time);
        onTransformChanged();
    }

    public void setIntensity(float intensity) {
        this.property.ratio = intensity;
        // A positive intensity zeroes the offset in the property and in every keyframe;
        // refreshMatrix follows because ratio enlarges the padded bounds.
        if (intensity > 0.0f) {
            this.property.offset = 0.0f;
            syncBlurToKeyframes();
        }
        refreshMatrix();
    }

    /**
     * Builds the untransformed corners clockwise from top-left (indices 0 to 7) and the center (8,
     * 9) of the padded size plus padding and stroke on each side, then shifts every pair so the
     * padded size is centered in the layout. For example, padded 300x200, padding+stroke 10 and
     * layout 1000x800 give corners from (340, 290) to (660, 510) and center (500, 400).
     */
    public void updateBounds() {
        SizeF scaledImageSize = getPaddedSize();
        float sizeX = (float) ((this.padding + this.strokeWidth) * 2);
        float sizeX2 = scaledImageSize.getWidth() + sizeX;
        float sizeY2 = ((float) ((this.padding + this.strokeWidth) * 2)) + scaledImageSize.getHeight();
        float x = (((float) getLayoutWidth()) - scaledImageSize.getWidth()) / 2.0f;
        float y = (((float) getLayoutHeight()) - scaledImageSize.getHeight()) / 2.0f;
        this.originalPoints[0] = (float) (-(this.padding + this.strokeWidth));
        this.originalPoints[1] = (float) (-(this.padding + this.strokeWidth));
        this.originalPoints[2] = this.originalPoints[0] + sizeX2;
        this.originalPoints[3] = (float) (-(this.padding + this.strokeWidth));
        this.originalPoints[4] = this.originalPoints[0] + sizeX2;
        this.originalPoints[5] = this.originalPoints[1] + sizeY2;
        this.originalPoints[6] = (float) (-(this.padding + this.strokeWidth));
        this.originalPoints[7] = this.originalPoints[1] + sizeY2;
        this.originalPoints[8] = this.originalPoints[0] + (sizeX2 / 2.0f);
        this.originalPoints[9] = this.originalPoints[1] + (sizeY2 / 2.0f);
        for (int i = 0; i < this.originalPoints.length / 2; i++) {
            int t = 2 * i;
            float[] fArr = this.originalPoints;
            fArr[t] = fArr[t] + x;
            fArr[t + 1] = fArr[t + 1] + y;
        }
    }

    /**
     * Changing the kind refits with keepScene and crop mode, which resets both axis scales to 1.
     */
    public boolean setShape(int aspect) {
        if (this.property.kind == aspect) {
            return false;
        }
        this.property.kind = aspect;
        return updateScaleForRatio(true, true);
    }

    public boolean setType(int mosaicType) {
        if (this.property.level == mosaicType) {
            return false;
        }
        // Type 5 takes the refit-and-reset path; the lines below set the level for every other
        // type.
        if (mosaicType == 5) {
            boolean mosaicChanged = updateScaleForRatio(true, true);
            resetToDefault();
            return mosaicChanged;
        }
        this.property.strength = 0.5f;
        // This tests the previous level, because the new one is assigned only afterwards.
        if (isFullScreenType()) {
            this.property.ratio = 0.0f;
            this.property.kind = 0;
        }
        this.property.level = mosaicType;
        return false;
    }

    /**
     * Scales and then rotates about the layout center, then translates that center to (x, y).
     * Because the untransformed box is centered in the layout, the item center lands on (x, y).
     */
    public void resetMatrix(float x, float y) {
        this.matrix.reset();
        this.matrix.postScale((float) this.scale, (float) this.scale, ((float) this.layoutWidth) / 2.0f, ((float) this.layoutHeight) / 2.0f);
        this.matrix.postRotate(getRotation(), ((float) this.layoutWidth) / 2.0f, ((float) this.layoutHeight) / 2.0f);
        this.matrix.postTranslate(x - (((float) this.layoutWidth) / 2.0f), y - (((float) this.layoutHeight) / 2.0f));
    }

    public void adjustOffset(float f) {
        // f is in pixels. With maxOffset 60 px and offset 0.5 (30 px), f = 45 clamps to 60, so the
        // new offset is 1.0.
        setOffset(Math.max(0.0f, Math.min(getBlurOffset() + f, this.maxOffset)) / this.maxOffset);
    }

    @Override
    public void copyFrom(TimelineItem item) {
        super.copyFrom(item);
        // Any item that is not a MosaicItem throws ClassCastException here.
        MosaicItem that = (MosaicItem) item;
        this.scaleY = that.scaleY;
        this.scaleX = that.scaleX;
        this.property = that.getProperty().copy();
    }

    /**
     * Clamps the axis scales to at least 0.01 and the offset to 0..1. Unlike setOffset, it leaves
     * ratio and keyframes untouched.
     */
    public void setScaleAndOffset(float scaleX, float scaleY, float offset) {
        float newScaleX = Math.max(scaleX, 0.01f);
        float newScaleY = Math.max(scaleY, 0.01f);
        float newOffset = Math.min(Math.max(0.0f, offset), 1.0f);
        if (this.scaleX != newScaleX) {
            this.scaleX = newScaleX;
        }
        if (this.scaleY != newScaleY) {
            this.scaleY = newScaleY;
        }
        if (this.property.offset != newOffset) {
            this.property.offset = newOffset;
        }
        refreshMatrix();
    }

    public float[] getHandlePosition() {
        float[] points = new float[2];
        float[] outPoint = new float[2];
        // Takes the midpoint of the bottom edge in untransformed space, lowered by
        // getHandleOffset, and maps it to screen space.
        outPoint[0] = (this.originalPoints[4] + this.originalPoints[6]) / 2.0f;
        outPoint[1] = ((this.originalPoints[5] + this.originalPoints[7]) / 2.0f) + getHandleOffset();
        this.matrix.mapPoints(points, outPoint);
        return points;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MosaicItem o = (MosaicItem) super.clone();
        o.itemState = null;
        o.scaleY = this.scaleY;
        o.scaleX = this.scaleX;
        o.property = this.property.copy();
        return o;
    }

    public float[] getRightEdgeCenter() {
        float[] outPoint = new float[2];
        // currentPoints are already in screen space, so no matrix mapping is needed.
        outPoint[0] = (this.currentPoints[2] + this.currentPoints[4]) / 2.0f;
        outPoint[1] = (this.currentPoints[3] + this.currentPoints[5]) / 2.0f;
        return outPoint;
    }

    public float[] getTopEdgeCenter() {
        float[] outPoint = new float[2];
        outPoint[0] = (this.currentPoints[0] + this.currentPoints[2]) / 2.0f;
        outPoint[1] = (this.currentPoints[1] + this.currentPoints[3]) / 2.0f;
        return outPoint;
    }

    @Override
    public void refreshLayout() {
    }

    public void refreshMatrix() {
        updateBounds();
        onTransformChanged();
    }

    @Override
    public void scale(float scale, float px, float py) {
        // The scale factor is multiplied into the uniform scale and applied to the matrix about
        // (px, py), keeping both in step.
        this.scale *= (double) scale;
        this.matrix.postScale(scale, scale, px, py);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        getController().updateKeyframe(this.time);
        onTransformChanged();
    }

    public void scaleAxis(int axis, float scale) {
        // Axis 1 scales vertically; any other value scales horizontally.
        if (axis == 1) {
            this.scaleY = Math.max(this.scaleY * scale, 0.01f);
        } else {
            this.scaleX = Math.max(this.scaleX * scale, 0.01f);
        }
        getController().updateKeyframe(this.time);
        refreshMatrix();
    }

    public boolean isShapeResizable() {
        if (isFullScreenType()) {
            return false;
        }
        int shape = this.property.kind;
        // Level 5 is never resizable; otherwise only kinds 0, 1 and 3 are.
        return shape == 0 || shape == 1 || shape == 3;
    }

    public SizeF getPaddedSize() {
        SizeF scaledSize = getScaledSize();
        // Each side grows by 20% times ratio; the default intensity of 0.13 gives a factor of
        // 1.026.
        float width = scaledSize.getWidth() + scaledSize.getWidth() * 0.2f * this.property.ratio;
        float height = scaledSize.getHeight() + scaledSize.getHeight() * 0.2f * this.property.ratio;
        return new SizeF(width, height);
    }

    public SizeF getScaledSize() {
        SizeF of = ImageUtils.fitSize(getLayoutWidth(), getLayoutHeight(), getRatioScale());
        return new SizeF(of.getWidth() * this.scaleX, of.getHeight() * this.scaleY);
    }

    public void resize(int newItemWidth, int newItemHeight) {
        if (newItemWidth != this.layoutWidth || newItemHeight != this.layoutHeight) {
            // Keeps the center at the same relative position: a center of (500, 400) in 1000x800
            // resized to 2000x1600 moves to (1000, 800). Equal sizes leave everything unchanged.
            float ratioX = (((float) newItemWidth) * this.currentPoints[8]) / ((float) this.layoutWidth);
            float ratioY = (((float) newItemHeight) * this.currentPoints[9]) / ((float) this.layoutHeight);
            this.layoutWidth = newItemWidth;
            this.layoutHeight = newItemHeight;
            updateBounds();
            resetMatrix(ratioX, ratioY);
            onTransformChanged();
        }
    }

    @Override
    public void setOpacity(float o) {
        this.opacity = o;
        // Mirrors opacity into property.scale and records a keyframe, without rebuilding the
        // matrix.
        this.property.scale = o;
        getController().updateKeyframe(this.time);
    }

    @Override
    public void setOpacityQuiet(float alpha) {
        super.setOpacityQuiet(alpha);
        // Mirrors opacity into the property but records no keyframe.
        this.property.scale = alpha;
    }

    @Override
    public void onTransformChanged() {
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        MatrixUtil.setIdentity(this.cachedValues);
        int maxLen = Math.max(this.layoutWidth, this.layoutHeight);
        // Translation puts the layout center at 0, with the longer layout side spanning 2 units.
        // In a 1000x800 layout, a center at (750, 400) gives tx 0.5 and ty 0.
        float posX = (getCenterX() - this.layoutWidth / 2.0f) * 2.0f;
        float maxSide = maxLen;
        android.opengl.Matrix.translateM(this.cachedValues, 0, posX / maxSide, (getCenterY() - this.layoutHeight / 2.0f) * 2.0f / maxSide, 0.0f);
        android.opengl.Matrix.rotateM(this.cachedValues, 0, getRotation(), 0.0f, 0.0f, 1.0f);
        SizeF scaledImageSize = getScaledSize();
        double scaledWidth = this.scale * scaledImageSize.getWidth();
        double length = maxLen;
        float scaleOriH = (float) (this.scale * scaledImageSize.getHeight() / length);
        // Width and height are both divided by the longer layout side, so the matrix keeps the
        // region's on-screen aspect.
        android.opengl.Matrix.scaleM(this.cachedValues, 0, (float) (scaledWidth / length), scaleOriH, 1.0f);
        this.property.setMatrix(this.cachedValues);
    }

    private float getBlurOffset() {
        return this.property.offset * this.maxOffset;
    }
}
