/*
 * Models a framed image layer that paints nothing on the Canvas except a selection border, and
 * keeps its geometry in sync with a 4x4 GL transform stored in adjustInfo. Its size is a base size
 * fitted to the layout at the aspect ratio picked by adjustInfo.mode. That size is stretched per
 * axis by scaleX and scaleY, grown by adjustInfo.radius, and placed on screen by the shared matrix
 * with the uniform scale. Size-changing mutators such as setAlphaRatio, setScaleAndProgress,
 * scaleAxis and updateScale end in updateBounds, which rebuilds originalPoints before
 * onTransformChanged maps them into currentPoints and reloads the GL transform. initSize sets the
 * layout size and a starting scale of 0.3, and must run before the geometry has a layout to
 * measure against.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.SizeF;

import app.image.ImageUtils;
import app.util.DensityUtils;
import app.util.GeometryUtils;
import app.util.MatrixUtils;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;
import app.effects.state.KeyframeData;
import keyframe.KeyframeUtils;
import app.effects.state.PropertyUtils;
import keyframe.VideoKeyframeHandler;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ImageItem4 extends BorderedGraphicItem {
    private final static transient String sTag
            = StringDecoder.decode("", "");

    /**
     * Per-axis stretch factors multiplied into the fitted base size by getScaledSize; the setters
     * floor them at 0.01.
     */
    @SerializedName("MI_1") public float scaleX = 1;

    @SerializedName("MI_2") public float scaleY = 1;
    /**
     * Holds the mode that picks the aspect ratio, the style (5 means adjust mode), offset, radius,
     * strength, and scale, which mirrors opacity; it also receives the GL matrix built in
     * onTransformChanged.
     */
    @SerializedName("MI_3") private MatrixParams adjustInfo;
    /**
     * 20dp in pixels; the full range of getAdjustOffset, since offset runs 0..1 and is multiplied
     * by this.
     */
    private final transient float minCornerSize;
    /**
     * 25dp gap, in pixels, that pushes the rotate handle below the bottom edge.
     */
    private final transient float rotateIconOffset;
    private final transient Paint borderPaint3;

    /**
     * Created lazily by getController and cleared in clone, because the handler is built around
     * the instance that created it.
     */
    private transient VideoKeyframeHandler cachedRenderer;

    public ImageItem4(Context context) {
        super(context);
        minCornerSize = DensityUtils.dpToPx(context, 20);
        rotateIconOffset = DensityUtils.dpToPx(context, 25);
        padding = DensityUtils.dpToPx(context, 0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(context.getResources().getColor(R.color.item_border_color));
        paint.setStyle(Paint.Style.STROKE);

        borderPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint3.setColor(context.getResources().getColor(R.color.item_border_color));
        borderPaint3.setStyle(Paint.Style.STROKE);
        color = Color.parseColor(StringDecoder.decode("", ""));
        clipInfo = new AnimationParams();

        // copyFrom and clone replace this with a copy, so two items do not share one MatrixParams.
        adjustInfo = new MatrixParams();
    }

    /**
     * setAlphaRatio(0.13) sets the radius, zeroes offset and writes it into every keyframe.
     * Opacity returns to 1 only when there are no keyframes, so keyframed opacity is kept.
     */
    private void resetAdjust() {
        adjustInfo.applyPreset();
        setAlphaRatio(0.13f);
        if (keyframes.size() <= 0) {
            setOpacityQuiet(1f);
        }
        scaleX = 1f;
        scaleY = 1f;
    }

    /**
     * Returns the uniform scale at which the fitted frame spans the item's current on-screen edge.
     * For example, with edges 300 by 200, long-edge mode, layoutWidth 1000 and a fitted width of
     * 500, it gives 300 / 500 = 0.6.
     */
    private double computeFitScale(boolean fitShortEdge) {
        // 宽高缩放均为1时，保持当前缩放值
        if (Math.abs(scaleX - 1f) <= 0.0001 && Math.abs(scaleY - 1f) <= 0.0001) {
            return scale;
        }

        float frameRatio = getAspectRatio(); // 目标帧比例
        // Top edge length (top-left to top-right) and right edge length (top-right to
        // bottom-right), measured on the mapped screen corners.
        float xDiff = GeometryUtils.distance(currentPoints[0], currentPoints[1], currentPoints[2], currentPoints[3]);
        float yDiff = GeometryUtils.distance(currentPoints[2], currentPoints[3], currentPoints[4], currentPoints[5]);
        // Holds the shorter edge when fitShortEdge is true, otherwise the longer one.
        float longEdge = fitShortEdge ? Math.min(xDiff, yDiff) : Math.max(xDiff, yDiff);

        // 适配后的尺寸
        SizeF keyframeSize = ImageUtils.fitSizeToRatio(getLayoutWidth(), getLayoutHeight(), frameRatio);

        // 计算基准缩放值
        double newScale = ((fitShortEdge && xDiff > yDiff) ? longEdge * frameRatio : longEdge)
                / Math.min(getLayoutWidth(), keyframeSize.getWidth());

        // 当前缩放值和新缩放值都大于5倍且新值更大时，保持当前缩放值
        if (scale > 5.0 && newScale > 5.0 && newScale > scale) {
            newScale = scale;
        }

        return newScale;
    }

    /**
     * Reset mode returns 1,1. In long-edge mode the existing factors are kept when the fitted
     * scale is within 0.005 of scale. Otherwise edges 300 and 200 give x 1 and y 0.667 times
     * frameRatio. In short-edge mode with frameRatio 1, a 300x200 item (ratio 1.5) gives x 1.5 and
     * y 1. Results are floored at 0.01.
     */
    private PointF computeScaleFactors(boolean isResetMode, boolean isShortEdge) {
        PointF result = new PointF();
        if (isResetMode) {
            result.x = result.y = 1.0f;
        } else {
            // 目标帧比例
            float frameRatio = getAspectRatio();
            // 当前宽高比
            float currentXDiff = GeometryUtils.distance(currentPoints[0], currentPoints[1], currentPoints[2], currentPoints[3]);
            float currentYDiff = GeometryUtils.distance(currentPoints[2], currentPoints[3], currentPoints[4], currentPoints[5]);
            float currentRatio = currentXDiff / currentYDiff;

            double baseScale = computeFitScale(isShortEdge);

            if (!isShortEdge) {
                // 长边模式
                if (Math.abs(baseScale - scale) <= 0.005f) {
                    result.x = scaleX;
                    result.y = scaleY;
                    return result;
                }
                result.x = currentXDiff / Math.max(currentXDiff, currentYDiff);
                result.y = currentYDiff / Math.max(currentXDiff, currentYDiff) * frameRatio;
            } else {
                // 短边模式
                if (currentRatio > frameRatio) {
                    result.x = Math.max(currentXDiff / (currentYDiff * frameRatio), 0.01f);
                    result.y = 1.0f;
                } else {
                    result.x = 1.0f;
                    result.y = Math.max(currentYDiff * frameRatio / currentXDiff, 0.01f);
                }
            }
        }
        return result;
    }

    /**
     * Smaller displayed side / 530 * 240 * scale / longer layout side. For example, a 500x300 size
     * at scale 1 in a 1000x800 layout gives 300 / 530 * 240 / 1000, about 0.136.
     */
    private float computeLabelScale() {
        SizeF size = getScaledSize();
        float minSize = 530f;
        double algoMax = 240;
        return (float) (Math.min(size.getWidth(), size.getHeight()) / minSize * algoMax * scale / Math.max(layoutWidth, layoutHeight));
    }

    /**
     * Centers the scaled size in the layout, then shifts it by a random dp jitter. The jitter is
     * divided by scale because the following postScale around the layout center multiplies the
     * translation by scale again, which leaves roughly the dp offset on screen.
     */
    private void resetMatrixToCenter() {
        SizeF size = getScaledSize();
        int border = GeometryUtils.randomInt(-50, 50);
        int border2 = GeometryUtils.randomInt(-20, 20);
        float centerX = (layoutWidth - size.getWidth()) / 2f - (int) (DensityUtils.dpToPx(context, border) / scale);
        float centerY = (layoutHeight - size.getHeight()) / 2f - (int) (DensityUtils.dpToPx(context, border2) / scale);
        matrix.reset();
        matrix.postTranslate(centerX, centerY);
        matrix.postScale((float) scale, (float) scale, layoutWidth / 2f, layoutHeight / 2f);
    }

    /**
     * Each of the three values must move more than 0.005 to count; any one suffices.
     */
    private boolean isScaleChanged(double newScale, float newScaleX, float newScaleY) {
        return Math.abs(scale - newScale) > 0.005f ||
               Math.abs(scaleX - newScaleX) > 0.005f ||
               Math.abs(scaleY - newScaleY) > 0.005f;
    }

    /**
     * Copies the current offset into every keyframe's property map under one fixed key.
     */
    private void applyAdjustToTextures() {
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), (adjustInfo.offset));
        }
    }

    /**
     * Handle gap in unscaled item units: the matrix later multiplies it by scale. For example,
     * 50px plus a 10px adjust offset at scale 0.3 gives 200 units, which map back to 60px on
     * screen.
     */
    public float getRotateIconOffset() {
        return (float) ((rotateIconOffset + getAdjustOffset()) / scale);
    }

    /**
     * Offset 0..1 converted to pixels, e.g. 0.5 * 40px = 20px.
     */
    public float getAdjustOffset() {
        return adjustInfo.offset * minCornerSize;
    }

    /**
     * Takes the midpoint of the bottom-right and bottom-left corners in local coordinates, lowers
     * it by the handle gap, and maps it to screen through matrix.
     */
    public float[] getRotateIconPoint() {
        float[] result = new float[2];
        float[] points = new float[2];
        points[0] = (originalPoints[4] + originalPoints[6]) / 2f;
        points[1] = (originalPoints[5] + originalPoints[7]) / 2f + getRotateIconOffset();
        matrix.mapPoints(result, points);
        return result;
    }

    /**
     * Averages the mapped top-right and bottom-right corners, which gives the right edge's screen
     * midpoint.
     */
    public float[] getBottomEdgeMidpoint() {
        float[] result = new float[2];
        result[0] = (currentPoints[2] + currentPoints[4]) / 2f;
        result[1] = (currentPoints[3] + currentPoints[5]) / 2f;
        return result;
    }

    /**
     * Averages the mapped top-left and top-right corners.
     */
    public float[] getTopEdgeMidpoint() {
        float[] result = new float[2];
        result[0] = (currentPoints[0] + currentPoints[2]) / 2f;
        result[1] = (currentPoints[1] + currentPoints[3]) / 2f;
        return result;
    }

    @Override
    public VideoKeyframeHandler getController() {
        if (cachedRenderer == null) {
            cachedRenderer = new VideoKeyframeHandler(this);
        }
        return cachedRenderer;
    }

    @Override
    public void draw(Canvas canvas) {
        // 不执行任何绘制操作，实现空方法
    }

    /**
     * Center normalized to 0..1 of the layout, followed by computeLabelScale.
     */
    public float[] getCenterAndSize() {
        return new float[]{getCenterX() / layoutWidth, getCenterY() / layoutHeight, computeLabelScale()};
    }

    /**
     * Draws in local coordinates by concatenating matrix with zoom about the local center. Stroke
     * width and corner radius are divided by scale so the scaling does not thicken them on screen.
     * save and restore keep the matrix and filter from leaking to later drawing.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (selected) {
            canvas.save();
            borderPaint3.setStyle(Paint.Style.STROKE);
            tempMatrix.reset();
            tempMatrix.set(matrix);
            tempMatrix.preScale(zoom, zoom, originalPoints[8], originalPoints[9]);
            canvas.concat(tempMatrix);
            canvas.setDrawFilter(drawFilter);
            borderPaint3.setStrokeWidth((float) (strokeWidth / scale));
            RectF dstPoints = new RectF(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);
            canvas.drawRoundRect(dstPoints, (float) (margin / scale), (float) (margin / scale), borderPaint3);
            canvas.restore();
        }
    }

    public MatrixParams getAdjustInfo() {
        return adjustInfo;
    }

    /**
     * Modes 0, 1 and any unlisted value fall back to a square ratio.
     */
    public float getAspectRatio() {
        switch (adjustInfo.mode) {
            case 2: return 1.1f;
            case 3: return 1.33f;
            case 4: return 0.854f;
            default: return 1f;
        }
    }

    /**
     * The padding is divided by the 0.3 start scale, so after the matrix scales it, it shows at
     * its pixel value.
     */
    public void initSize(int w, int h, int layerIndex) {
        layoutWidth = w;
        layoutHeight = h;
        layerOrder = layerIndex;
        scale = 0.3f;
        padding /= scale;
        updateCornerPoints();
        resetMatrixToCenter();
        onTransformChanged();
    }

    public boolean isAdjustMode() {
        return adjustInfo.style == 5;
    }

    /**
     * An offset of at least 0.01 clears the radius, so offset and radius do not coexist;
     * setAlphaRatio enforces the reverse.
     */
    public void setProgress(float offset) {
        adjustInfo.offset = offset;
        if (offset >= 0.01) {
            adjustInfo.radius = 0;
        }
        getController().updateKeyframe(time);
        onTransformChanged();
    }

    /**
     * A positive radius clears offset in the item and in every keyframe. Bounds are rebuilt
     * because getPaddedSize grows with radius.
     */
    public void setAlphaRatio(float value) {
        adjustInfo.radius = value;
        if (value > 0f) {
            adjustInfo.offset = 0f;
            applyAdjustToTextures();
        }
        updateBounds();
    }

    /**
     * Fills originalPoints with the corners clockwise from top-left, then the center. For example,
     * in a 1000x800 layout with a padded width of 400, padding 0 and stroke 4, the box runs from x
     * 296 to 704 around content at 300..700.
     */
    public void updateCornerPoints() {
        // 计算图像调整后的尺寸（考虑调整和内边距）+ 边框
        SizeF scaledSize = getPaddedSize();
        float halfBorderWidth = padding + strokeWidth;
        float width = scaledSize.getWidth() + (halfBorderWidth * 2);
        float height = scaledSize.getHeight() + (halfBorderWidth * 2);

        // 计算宽度差和高度差并除以2（得到需要调整的偏移量）
        float xDiff = (getLayoutWidth() - scaledSize.getWidth()) / 2f;
        float yDiff = (getLayoutHeight() - scaledSize.getHeight()) / 2f;

        // 左上
        originalPoints[0] = -halfBorderWidth;
        originalPoints[1] = -halfBorderWidth;
        // 右上
        originalPoints[2] = -halfBorderWidth + width;
        originalPoints[3] = -halfBorderWidth;
        // 右下
        originalPoints[4] = -halfBorderWidth + width;
        originalPoints[5] = -halfBorderWidth + height;
        // 左下
        originalPoints[6] = -halfBorderWidth;
        originalPoints[7] = -halfBorderWidth + height;
        // 中心
        originalPoints[8] = -halfBorderWidth + (width / 2f);
        originalPoints[9] = -halfBorderWidth + (height / 2f);

        // 应用偏移
        for (int i = 0; i < originalPoints.length / 2; i++) {
            originalPoints[i * 2] += xDiff;
            originalPoints[i * 2 + 1] += yDiff;
        }
    }

    /**
     * Changing the mode changes the aspect ratio, so the item is refitted in reset, short-edge
     * mode. Returns whether anything moved.
     */
    public boolean setFilterType(int type) {
        if (adjustInfo.mode == type) {
            return false;
        }
        adjustInfo.mode = type;
        return updateScale(true, true);
    }

    /**
     * Style 5 refits and resets the adjust values. Other styles reset strength to 0.5, clear
     * radius and mode when leaving style 5, and return false.
     */
    public boolean setAdjustMode(int style) {
        if (adjustInfo.style == style) {
            return false;
        }
        if (style == 5) {
            boolean result = updateScale(true, true);
            resetAdjust();
            return result;
        }
        adjustInfo.strength = 0.5f;
        if (isAdjustMode()) {
            adjustInfo.radius = 0;
            adjustInfo.mode = 0;
        }
        adjustInfo.style = style;
        return false;
    }

    /**
     * Scales and rotates about the layout center, then translates that center to the new point.
     * Because originalPoints are centered in the layout, the item's center lands there.
     */
    public void resetPositionAt(float newCenterX, float newCenterY) {
        matrix.reset();
        matrix.postScale((float) scale, (float) scale, layoutWidth / 2f, layoutHeight / 2f);
        matrix.postRotate(getRotation(), layoutWidth / 2f, layoutHeight / 2f);
        matrix.postTranslate(newCenterX - (layoutWidth / 2f), newCenterY - (layoutHeight / 2f));
    }

    /**
     * Clamps in pixels to 0..minCornerSize, then converts back. For example, with a 40px range,
     * 20px plus 30 clamps to 40, giving progress 1.
     */
    public void adjustProgressBy(float deltaOffset) {
        float newOffset = Math.max(0, Math.min((getAdjustOffset() + deltaOffset), (minCornerSize)));
        setProgress(newOffset / minCornerSize);
    }

    /**
     * Clamps scales to at least 0.01 and progress to 0..1. Unlike scaleAxis, it does not touch the
     * keyframe controller.
     */
    public void setScaleAndProgress(float newScaleX, float newScaleY, float progress) {
        newScaleX = Math.max(newScaleX, 0.01f);
        newScaleY = Math.max(newScaleY, 0.01f);
        progress = Math.max(0, Math.min(progress, 1f));
        if (this.scaleX != newScaleX) {
            this.scaleX = newScaleX;
        }
        if (this.scaleY != newScaleY) {
            this.scaleY = newScaleY;
        }
        if (adjustInfo.offset != progress) {
            adjustInfo.offset = progress;
        }
        updateBounds();
    }

    @Override
    public void copyFrom(TimelineItem from) {
        super.copyFrom(from);
        // from must be an ImageItem4, or the cast throws ClassCastException.
        ImageItem4 item = (ImageItem4) from;
        scaleY = item.scaleY;
        scaleX = item.scaleX;
        adjustInfo = item.getAdjustInfo().copy();
    }

    /**
     * Corners first, because onTransformChanged maps the rebuilt originalPoints.
     */
    public void updateBounds() {
        updateCornerPoints();
        onTransformChanged();
    }

    /**
     * Axis 1 scales Y; any other value scales X. For example, 0.02 * 0.1 = 0.002 is floored to
     * 0.01. The keyframe is updated before the bounds are rebuilt.
     */
    public void scaleAxis(int axis, float factor) {
        if (axis == 1) {
            float newScaleY = Math.max(scaleY *= factor, 0.01f);
            scaleY = newScaleY;
        } else {
            float currentScaleX = scaleX;
            float newScaleX = Math.max(currentScaleX * factor, 0.01f);
            scaleX = newScaleX;
        }
        getController().updateKeyframe(time);
        updateBounds();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ImageItem4 item = (ImageItem4)super.clone();
        // Cleared so the clone builds its own handler around itself on the next getController
        // call.
        item.cachedRenderer = null;
        item.scaleY = scaleY;
        item.scaleX = scaleX;
        item.adjustInfo = adjustInfo.copy();
        return item;
    }

    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        // Opacity is mirrored into the matrix params; setOpacityQuiet does the same without
        // updating the keyframe.
        this.adjustInfo.scale = opacity;
        getController().updateKeyframe(time);
    }

    @Override
    public void setOpacityQuiet(float opacity) {
        super.setOpacityQuiet(opacity);
        this.adjustInfo.scale = opacity;
    }

    /**
     * Builds the GL transform in translate, rotate, scale order, so vertices are scaled first.
     * Offsets from the layout center are normalized by the longer side: in a 1000x800 layout,
     * center x 700 gives 2 * 200 / 1000 = 0.4. Scale uses the displayed size times scale over that
     * side.
     */
    @Override
    public void onTransformChanged() {
        matrix.mapPoints(currentPoints, originalPoints);
        MatrixUtils.setIdentity(cachedValues);
        float max = Math.max(layoutWidth, layoutHeight);
        Matrix.translateM(cachedValues, 0, 2
                * (getCenterX() - layoutWidth / 2f) / max, 2 * (getCenterY() - layoutHeight / 2f) / max, 0);
        Matrix.rotateM(cachedValues, 0, getRotation(), 0.0f, 0.0f, 1);
        // 使用缩放UI中显示的尺寸计算实际的缩放比例
        SizeF size = getScaledSize(); // 获取当前显示的缩放尺寸
        float s1 = (float) (scale * size.getWidth() / max);
        float s2 = (float) (scale * size.getHeight() / max);
        Matrix.scaleM(cachedValues, 0, s1, s2, 1f);
        adjustInfo.loadMatrix(cachedValues);
    }

    public boolean isFlexibleAspect() {
        // True only outside adjust mode with mode 0, 1 or 3.
        return !isAdjustMode() && (adjustInfo.mode == 0 || adjustInfo.mode == 1 || adjustInfo.mode == 3);
    }

    @Override
    public void scale(float scaleX, float centerX, float centerY) {
        scale *= scaleX;
        matrix.postScale(scaleX, scaleX, centerX, centerY);
        matrix.mapPoints(currentPoints, originalPoints);
        getController().updateKeyframe(time);
        onTransformChanged();
    }

    public SizeF getPaddedSize() {
        SizeF scaledSize = getScaledSize();

        // 按调整半径（* 0.2）扩展尺寸
        float finalWidth = scaledSize.getWidth() + scaledSize.getWidth() * 0.2f * adjustInfo.radius;
        float finalHeight = scaledSize.getHeight() + scaledSize.getHeight() * 0.2f * adjustInfo.radius;

        // 返回结果
        return new SizeF(finalWidth, finalHeight);
    }

    public SizeF getScaledSize() {
        // 获取原始适配尺寸
        SizeF baseSize = ImageUtils.fitSizeToRatio(getLayoutWidth(), getLayoutHeight(), getAspectRatio());
        // 应用缩放系数并返回新尺寸
        return new SizeF(
                baseSize.getWidth() * this.scaleX,
                baseSize.getHeight() * this.scaleY
        );
    }

    @Override
    public void refreshLayout() {
        // 不执行任何刷新操作，实现空方法
    }

    /**
     * Keeps the center at the same relative position; for example, x 300 in a width of 1000
     * becomes 150 in a width of 500. The matrix is then rebuilt around it.
     */
    public void resizeCanvas(int l, int t) {
        if (l == layoutWidth && t == layoutHeight) {
            return;
        }
        float newCenterX = l * currentPoints[8] / layoutWidth;
        float newCenterY = t * currentPoints[9] / layoutHeight;
        layoutWidth = l;
        layoutHeight = t;
        updateCornerPoints();
        resetPositionAt(newCenterX, newCenterY);
        onTransformChanged();
    }

    /**
     * Returns false early only when the fitted scale is below 0.005 and not in reset mode. A scale
     * change of at least 0.005 is applied around the current center so the item grows in place.
     * The factors are then recomputed, and in reset mode the new scale is pushed to keyframes.
     * Returns whether anything moved by more than 0.005.
     */
    public boolean updateScale(boolean update, boolean adjustWidth) {
        double newScale = computeFitScale(adjustWidth);
        if (newScale < 0.005f && !update) {
            return false;
        }

        // 应用新的缩放系数
        if (Math.abs(newScale - scale) >= 0.005f) {
            float ratio = (float) (newScale / scale);
            matrix.postScale(ratio, ratio, getCenterX(), getCenterY());
        } else {
            newScale = scale;
        }

        // 计算最终的缩放系数
        PointF scaleFactors = computeScaleFactors(update, adjustWidth);

        // 检查是否需要更新显示
        boolean shouldUpdate = isScaleChanged(newScale, scaleFactors.x, scaleFactors.y);

        // 设置新的缩放值
        scaleX = scaleFactors.x;
        scaleY = scaleFactors.y;
        scale = newScale;

        // 如果是重置模式，应用到关键帧
        if (update) {
            KeyframeUtils.applyKeyframeValue(this, newScale);
        }

        // 更新边界
        updateBounds();
        return shouldUpdate;
    }
}
