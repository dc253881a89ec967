package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import geometry.IntSize;

import alrevia.ItemFlags;
import app.graphic.edit.ItemGestureController;
import app.image.ImageUtils;
import app.util.DensityUtils;

/**
 * Maps coordinates to positions relative to the image size.
 * 将坐标映射为相对于图像尺寸的位置。
 */
public class PointMapper {
    private final ItemGestureController scaler;

    /**
     * Computes a position and returns it divided by the image width and height.
     * 计算位置并按图像宽高归一化。
     */
    public float[] mapPointToNormalized(IntSize imageSize, float[] imageMatrix, float screenX, float screenY) {
        RectF imageBounds = new RectF(0, 0, imageSize.getWidth(), imageSize.getHeight());
        RectF transformedBounds = ImageUtils.getTransformedBounds(imageSize, imageMatrix);
        PointF position = scaler.computePosition(screenX, screenY, imageBounds, transformedBounds);

        return new float[]{
                position.x / imageBounds.width(),
                position.y / imageBounds.height()
        };
    }

    /**
     * Computes the scale ratio for the image bounds.
     * 计算图像边界的缩放比例。
     */
    public float getRatio(IntSize imageSize, float[] imageMatrix, float ratio) {
        RectF imageBounds = new RectF(0, 0, imageSize.getWidth(), imageSize.getHeight());
        RectF transformedBounds = ImageUtils.getTransformedBounds(imageSize, imageMatrix);

        return scaler.computeScale(ratio, imageBounds, transformedBounds);
    }

    /**
     * Retrieves the current state of the gesture controller.
     * 获取当前状态。
     */
    public ItemFlags getCurrentStyle() {
        return scaler.buildState();
    }

    public void reset() {
        scaler.reset();
    }

    public PointMapper(Context context) {
        scaler = new ItemGestureController(DensityUtils.dpToPx(context, 10f), DensityUtils.dpToPx(context, 20f));
    }
}
