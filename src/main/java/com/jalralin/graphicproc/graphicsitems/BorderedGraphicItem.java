/*
 * Extends the transformable timeline item with pixel padding, stroke and margin sizes, a stroke
 * paint, an opacity, optional animation timing in clipInfo and an EffectPlayer for its effects.
 * rotate, scale and translate let the base move the matrix and record the keyframe, then call the
 * empty onTransformChanged hook, which setSelected also calls. saveState and restoreState add
 * stroke, padding and margin to the base snapshot bundle, while copyFrom and clone carry the
 * border fields, opacity, cachedValues and clipInfo. computeFitMatrix and fitRectInto map the
 * inner rectangle to an output size and clip it to report how much stays visible.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;

import debug.DebugLogger;
import app.util.DensityUtils;
import app.util.MatrixUtils;
import app.util.RandomUtils;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.google.gson.annotations.SerializedName;
import graphics.effect.EffectPlayer;
import strings.StringDecoder;

import java.util.concurrent.TimeUnit;

public abstract class BorderedGraphicItem extends GraphicItem {
    public static final String TAG = StringDecoder.decode("", "");
    protected final transient DrawFilter drawFilter;
    @SerializedName("BOI_2")
    protected float[] cachedValues;
    @SerializedName("BOI_3")
    protected int layerOrder;
    @SerializedName("BOI_4")
    protected int padding;
    @SerializedName("BOI_5")
    protected int strokeWidth;
    @SerializedName("BOI_6")
    protected int margin;
    @SerializedName("BOI_9")
    protected AnimationParams clipInfo;
    @SerializedName("BOI_10")
    protected float opacity = 1f;
    @SerializedName("BOI_11")
    protected long lastModified = RandomUtils.randomLong();
    private transient boolean sticky;
    private transient float canvasRatio;
    protected transient Matrix tempMatrix = new Matrix();
    final RectF contentRect = new RectF();
    /**
     * Created per item in the constructor; setFrameEnabled toggles it and releaseRenderer resets
     * its effects.
     */
    protected transient EffectPlayer renderer;
    final transient Paint borderPaint;

    protected transient double alpha = 1.0d;

    /**
     * Padding, stroke and margin are converted from 5, 1 and 2 dp to pixels, so they depend on the
     * device density at creation; restoreState and copyFrom can overwrite them.
     */
    public BorderedGraphicItem(Context context) {
        super(context);
        renderer = new EffectPlayer(context);
        cachedValues = new float[16];
        MatrixUtils.setIdentity(cachedValues);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Clear bits are 0 and set bits are anti-alias, bitmap filtering and dither, so a canvas
        // using this filter turns those flags on for every paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.item_border_color));
        padding = DensityUtils.dpToPx(context, 5.0F);
        strokeWidth = DensityUtils.dpToPx(context, 1.0F);
        margin = DensityUtils.dpToPx(context, 2.0F);
    }

    /** The player of this item's in/out/loop animation effects. */
    public EffectPlayer getKeyframe() {
        return renderer;
    }

    /**
     * Adds three ints to the base snapshot in the same single-slot bundle, so a later saveState
     * overwrites them too.
     */
    @Override
    public void saveState() {
        super.saveState();
        savedState.putInt(StringDecoder.decode("", ""), strokeWidth);
        savedState.putInt(StringDecoder.decode("", ""), padding);
        savedState.putInt(StringDecoder.decode("", ""), margin);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // The bundle stays empty until the first saveState; unlike the base, these three ints are
        // restored even when the saved layout width is 0 or less.
        if (savedState.size() <= 0) {
            return;
        }
        strokeWidth = savedState.getInt(StringDecoder.decode("", ""));
        padding = savedState.getInt(StringDecoder.decode("", ""));
        margin = savedState.getInt(StringDecoder.decode("", ""));
    }

    @Override
    public void setTime(long position) {
        super.setTime(position);
    }

    @Override
    public void setAnimating(boolean animating) {
        super.setAnimating(animating);
    }

    public void refreshLayout() {
    }

    @Override
    public void setSourceStart(long timelineStart) {
        super.setSourceStart(timelineStart);
    }

    @Override
    public void setStartTime(long trimStart) {
        super.setStartTime(trimStart);
        // Only items that ItemTypes.isMediaOverlay accepts are logged, after the base setter has
        // already run.
        if (ItemTypes.isMediaOverlay(this)) DebugLogger.log(StringDecoder.decode("", ""), this);
    }

    @Override
    public void setLayerIndex(int layerIndex) {
        super.setLayerIndex(layerIndex);
    }

    @Override
    public void setRange(long start, long end) {
        super.setRange(start, end);
        if (ItemTypes.isMediaOverlay(this)) DebugLogger.log(StringDecoder.decode("", ""), this);
    }

    @Override
    public void setEndTime(long end) {
        super.setEndTime(end);
        if (ItemTypes.isMediaOverlay(this)) DebugLogger.log(StringDecoder.decode("", ""), this);
    }

    public void onSelectionChanged() {
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes run the same hook as rotate, scale and translate.
        onTransformChanged();
    }

    /**
     * Empty hook, called after setSelected, rotate, scale and translate once the base has updated
     * its state.
     */
    public void onTransformChanged() {
    }

    @Override
    public void rotate(float angle, float a, float b) {
        super.rotate(angle, a, b);
        onTransformChanged();
    }

    @Override
    public void scale(float scale, float a, float b) {
        super.scale(scale, a, b);
        onTransformChanged();
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        onTransformChanged();
    }

    @Override
    public void setMatrixValues(float[] values) {
        // Compares against the current matrix with Matrix.equals, so identical values skip
        // remapping currentPoints and recomputing scale.
        Matrix temp = new Matrix();
        temp.setValues(values);
        if (temp.equals(getMatrix())) return;
        super.setMatrixValues(values);
    }

    @Override
    public boolean isActive() {
        // Half-open range: with source start 0 and end 2,000,000, a time of 2,000,000 is inactive
        // and 1,999,999 is active.
        return this.time >= getSourceStart() && this.time < getSourceEnd();
    }

    @Override
    public void setTouchable(boolean editable) {
        super.setTouchable(editable);
    }

    // Clips the mapped inner rect to the given bounds and moves it to the origin; out receives the visible size
    boolean fitRectInto(Matrix mat, float width, float height, PointF out) {
        RectF innerRect = getInnerRect();
        RectF rect = new RectF();
        mat.mapRect(rect, innerRect);
        float left = rect.left;
        float top = rect.top;
        // right and bottom hold the mapped width and height, not edges, and each overhang below
        // shrinks them.
        float right = rect.width();
        float bottom = rect.height();
        // Example: a mapped rect (-20,10)-(80,60) in 50x100 bounds gives left 0, width 80, top 10,
        // height 50; the right overhang of 30 then cuts the width to 50, so out is (50,50) and mat
        // moves by (0,-10).
        if (rect.left < 0) {
            left = 0;
            right = right + rect.left;
        }
        if (rect.top < 0) {
            top = 0;
            bottom = bottom + rect.top;
        }
        if (rect.right > width) {
            right = right - (rect.right - width);
        }
        if (rect.bottom > height) {
            bottom = bottom - (rect.bottom - height);
        }
        // The translation is applied before the check, so mat is shifted even when false is
        // returned.
        mat.postTranslate(-left, -top);
        if (right <= 0 || bottom <= 0) {
            // -10000 in both fields marks a rect that lies entirely outside the bounds.
            out.x = -10000.0F;
            out.y = -10000.0F;
            return false;
        }
        out.x = right;
        out.y = bottom;
        return true;
    }

    public void onInteractionEnd() {
    }

    /**
     * Works on a copy in targetMatrix and leaves the item's matrix unchanged. Only width sets the
     * factor: width 1080 with layout width 540 gives 2. A layout width of 0 gives a non-finite
     * factor, so it expects a positive value.
     */
    public boolean computeFitMatrix(int width, int height, PointF out, Matrix targetMatrix) {
        float diff = (float) width / getLayoutWidth();
        targetMatrix.set(matrix);
        targetMatrix.postScale(diff, diff);
        // Undoes the rotation about the center scaled by the same factor, so the inner rect is
        // mapped without rotation before clipping.
        targetMatrix.postRotate(-getRotation(), diff * getCenterX(), diff * getCenterY());
        return fitRectInto(targetMatrix, width, height, out);
    }

    public void setFrameEnabled(boolean enabled) {
        renderer.setEnabled(enabled);
    }

    public double getAlpha() {
        return alpha;
    }

    public float getOpacity() {
        return opacity;
    }

    @Override
    public RectF getBounds() {
        // Axis-aligned box around the four transformed corners: corners (0,5), (5,0), (10,5) and
        // (5,10) give (0,0)-(10,10).
        float left = Math.min(Math.min(Math.min(currentPoints[0], currentPoints[2]), currentPoints[4]), currentPoints[6]);
        float right = Math.max(Math.max(Math.max(currentPoints[0], currentPoints[2]), currentPoints[4]), currentPoints[6]);
        float top = Math.min(Math.min(Math.min(currentPoints[1], currentPoints[3]), currentPoints[5]), currentPoints[7]);
        float bottom = Math.max(Math.max(Math.max(currentPoints[1], currentPoints[3]), currentPoints[5]), currentPoints[7]);
        RectF rect1 = new RectF(left, top, right, bottom);
        return rect1;
    }

    public AnimationParams getClipInfo() {
        return clipInfo;
    }

    @Override
    public void copyFrom(TimelineItem item) {
        super.copyFrom(item);
        // Throws ClassCastException unless the source is a BorderedGraphicItem.
        BorderedGraphicItem source = (BorderedGraphicItem) item;
        layerOrder = source.layerOrder;
        padding = source.padding;
        strokeWidth = source.strokeWidth;
        margin = source.margin;
        // clipInfo is filled in place only when this item already has one; otherwise it stays
        // null. lastModified, alpha and the renderer are not copied.
        if (clipInfo != null) clipInfo.copyFrom(source.clipInfo);
        opacity = source.opacity;
        // Copies the values into the existing array instead of sharing the source's array.
        System.arraycopy(source.cachedValues, 0, cachedValues, 0, cachedValues.length);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BorderedGraphicItem clip = (BorderedGraphicItem) super.clone();
        // Dropped so that getController builds a new track bound to the clone.
        clip.controller = null;
        clip.cachedValues = new float[16];
        System.arraycopy(cachedValues, 0, clip.cachedValues, 0, cachedValues.length);
        // The clone gets its own AnimationParams when the source has one.
        if (clipInfo != null) clip.clipInfo = (AnimationParams) clipInfo.clone();
        return clip;
    }

    public float getDefaultScaleX() {
        return 1.0f;
    }

    public float getDefaultScaleY() {
        return 1.0f;
    }

    public int getPadding() {
        return padding;
    }

    public long getDurationOffset() {
        return 0;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public RectF getPaddedBounds() {
        // Corner 0 (indices 0,1) and corner 2 (indices 4,5) of the untransformed quad serve as
        // opposite corners.
        return new RectF(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
    }

    public RectF getInnerRect() {
        // Insets by padding plus stroke on each side: points (0,0)-(200,100) with padding 10 and
        // stroke 2 give (12,12)-(188,88).
        return new RectF(originalPoints[0] + padding + strokeWidth, originalPoints[1] + padding + strokeWidth, originalPoints[4] - (padding + strokeWidth), originalPoints[5] - (padding + strokeWidth));
    }

    public int getLayerOrder() {
        return layerOrder;
    }

    public float[] getCachedValues() {
        // Returns the live array, so callers share it; the lock covers only the read of the
        // reference.
        synchronized (BorderedGraphicItem.this) {
            return cachedValues;
        }
    }

    public void onLayoutChanged() {
    }

    public void updateLastModified() {
        lastModified = RandomUtils.randomLong();
    }

    public long getLastModified() {
        return lastModified;
    }

    public void releaseRenderer() {
        renderer.resetEffects();
    }

    public void adjustAnimationDuration() {
        if (clipInfo == null) {
            return;
        }
        // Effect-category params change startTime only once it reaches the duration, setting it to
        // the larger of 200 ms in microseconds (200,000) and the duration: a duration of 150,000
        // gives 200,000, and a duration of 1,000,000 gives 1,000,000.
        if (clipInfo.isEffectCategory()) {
            if (clipInfo.startTime >= getDuration()) {
                clipInfo.startTime = Math.max(TimeUnit.MILLISECONDS.toMicros(200), getDuration());
            }
        } else if (clipInfo.startTime > getDuration() / 3) {
            clipInfo.startTime = clipInfo.startTime > getDuration() / 3 ? getDuration() / 3 : clipInfo.startTime;
        }
    }

    public void clampAnimationEnd() {
        if (clipInfo == null) {
            return;
        }
        // Only effect-category params have endTime capped at the duration; other params keep
        // theirs.
        if (clipInfo.isEffectCategory() && clipInfo.endTime > getDuration()) {
            clipInfo.endTime = getDuration();
        }
    }

    /**
     * Transient and not recorded into keyframes, unlike opacity.
     */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        // Records the new state into the keyframe at the current time; setOpacityQuiet below skips
        // this step.
        getController().updateKeyframe(time);
    }

    public void setOpacityQuiet(float opacity) {
        this.opacity = opacity;
    }

    public void setCanvasRatio(float ratio) {
        this.canvasRatio = ratio;
    }

    public void setSticky(boolean b) {
        sticky = b;
    }

    public void setLayerOrder(int layerOrder) {
        this.layerOrder = layerOrder;
    }
}
