/*
 * Base class for an image placed in a layout. It keeps the serialized source path, the source and
 * original sizes, the alignment mode, the crop helper and the filter state, plus a RenderState
 * that holds the GL resources and matrices. resetLayout drives layout in this order: it takes the
 * size swapped by the rotation in degree, lets updateVertices write the corner and centre
 * vertices, lets fitToSize pick a fit scale and build the inherited Android matrix through
 * fitToViewport, and then calls the onMatrixChanged hook. The inherited matrix, scale, degree,
 * layoutWidth and layoutHeight are shared state that this path reads and writes.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.MatrixUtil;

import com.google.gson.annotations.SerializedName;

import app.edit.model.ItemState;

import app.cache.FrameBuffer;
import app.cache.EffectResource;

import app.geometry.Size2;

import app.crop2.CropInfo;

public abstract class BaseImageItem extends GraphicItem {

    // 原图地址
    @SerializedName("II_1")
    protected String filePath;

    @SerializedName("II_2")
    protected int originalIndex = 0;

    // 原始宽度
    @SerializedName("II_3")
    protected int sourceWidth;

    // 原始高度
    @SerializedName("II_4")
    protected int sourceHeight;

    // 原始图片的宽度
    @SerializedName("II_5")
    protected int originalWidth = 0;

    // 原始图片的高度
    @SerializedName("II_6")
    protected int originalHeight = 0;

    @SerializedName("II_7")
    protected int frameIndex = 0;

    @SerializedName("II_8")
    protected float scale2 = 1f;

    /**
     * Read only by fitToViewport. 2 scales the content to cover the view, 3 and 4 pin it to the
     * top-left, 5 and 6 pin it to the bottom-right, and any other value, including the default 1,
     * leaves it centred.
     */
    @SerializedName("II_10")
    protected int alignMode = 1;

    // 缩放辅助信息类
    @SerializedName("II_11")
    protected CropInfo scaleHelper = new CropInfo();

    // model mvp 矩阵
    @SerializedName("II_14")
    protected float[] modelMatrix;

    // Filter
    @SerializedName("II_13")
    protected ItemState filterConfig = ItemState.createDefault();

    // 渲染临时数据（不做缓存）
    protected RenderState renderState;

    /**
     * The GL model matrix starts as identity, so an item with no layout yet draws untransformed.
     */
    public BaseImageItem(Context context) {
        super(context);
        renderState = new RenderState(context);
        modelMatrix = new float[16];
        MatrixUtil.setIdentity(modelMatrix);
    }

    /**
     * Scales about the origin and then centres the scaled size in the view. For a 1000x800 view, a
     * 500x500 size and scale 1.6, the content becomes 800x800 and is shifted by (100, 0).
     */
    protected void fitToViewport(int viewWidth, int viewHeight, Size2 size, Matrix matrix) {
        matrix.postScale((float) scale, (float) scale, 0, 0);
        matrix.postTranslate(
                (float) (viewWidth - size.getWidth() * scale) / 2,
                (float) (viewHeight - size.getHeight() * scale) / 2);

        // Bounds after centring; align modes 3 to 6 move the content by these edges.
        RectF bounds = new RectF();
        matrix.mapRect(bounds, new RectF(0, 0, size.getWidth(), size.getHeight()));

        switch (alignMode) {
            // Enlarges about the view centre until both sides exceed the view by 5px. With 800x800
            // content in a 1000x800 view the factor is max(1005/800, 805/800) = 1.25625.
            case 2 ->
                    matrix.postScale((float) Math.max((viewWidth + 5f) / (scale * size.getWidth()), (viewHeight + 5f) / (scale * size.getHeight())), (float) Math.max((viewWidth + 5f) / (scale * size.getWidth()), (viewHeight + 5f) / (scale * size.getHeight())), viewWidth / 2f, viewHeight / 2f);
            // Moves the content's top-left corner onto the view origin.
            case 3, 4 ->
                    matrix.postTranslate(-bounds.left, -bounds.top);
            // Moves the content's bottom-right corner onto the view's bottom-right corner.
            case 5, 6 ->
                    matrix.postTranslate(viewWidth - bounds.right, viewHeight - bounds.bottom);
        }

        // Applies the same cover factor to scale so the field keeps matching the matrix; this uses
        // scale from before the factor.
        if (alignMode == 2) {
            scale *= Math.max((viewWidth + 5f) / (scale * size.getWidth()), (viewHeight + 5f) / (scale * size.getHeight()));
        }
    }

    /**
     * Returns the crop helper's ratio of the original size, with the sides swapped at 90 or 270
     * degrees, or -1 when either original side is not positive.
     */
    public float getOriginalAspectRatio() {
        if (originalWidth > 0 && originalHeight > 0) {
            return (degree % 180 == 0) ? scaleHelper.getScaledRatio(originalWidth, originalHeight) : scaleHelper.getScaledRatio(originalHeight, originalWidth);
        }
        return -1f;
    }

    /**
     * Swaps width and height when degree is an odd multiple of 90.
     */
    public Size2 getRotatedSize() {
        return degree % 180 != 0 ? new Size2(sourceHeight, sourceWidth) : new Size2(sourceWidth, sourceHeight);
    }

    /**
     * The uncropped source rectangle mapped through the current matrix, in view coordinates.
     */
    @Override
    public RectF getBounds() {
        RectF bounds = new RectF(0, 0, sourceWidth, sourceHeight);
        RectF physicalRect = new RectF();
        matrix.mapRect(physicalRect, bounds);
        return physicalRect;
    }

    public float getRenderScale() {
        return renderState.minScale;
    }

    public int getRenderMode() {
        return renderState.renderMode;
    }

    public float getRenderAlpha() {
        return renderState.renderAlpha;
    }

    public int getOriginalIndex() {
        return originalIndex;
    }

    public float[] getRenderMatrix() {
        return renderState.renderMatrix;
    }

    public float[] getTransformMatrix() {
        return renderState.cropTransform;
    }

    public float getScale2() {
        return scale2;
    }

    public ItemState getFilterConfig() {
        return filterConfig;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public float[] getColorVector() {
        return renderState.colorVector;
    }

    /**
     * Resets the matrix, then picks the largest scale at which the cropped size fits the layout
     * box with a 5px allowance. For a 1000x800 layout and 2000x1000 content, scale = min(805/1000,
     * 1005/2000) = 0.5025.
     */
    void fitToSizeInternal(int fw, int fh) {
        matrix.reset();
        Size2 scaleSize = scaleHelper.toSize(fw, fh);
        scale = Math.min((layoutHeight + 5f) / scaleSize.getHeight(), (layoutWidth + 5f) / scaleSize.getWidth());
        fitToViewport(layoutWidth, layoutHeight, scaleSize, matrix);
    }

    public void fitToSize(Size2 size) {
        fitToSizeInternal(size.getWidth(), size.getHeight());
    }

    /**
     * Fills the ten originalPoints values with the four corners of the cropped size, clockwise
     * from (0,0), and then its centre.
     */
    protected void updateVertices(Size2 inputSize) {
        Size2 rotatedSize = scaleHelper.toSize(inputSize.getWidth(), inputSize.getHeight());
        int fw = rotatedSize.getWidth();
        int fh = rotatedSize.getHeight();
        originalPoints[0] = 0;
        originalPoints[1] = 0;
        originalPoints[2] = fw;
        originalPoints[3] = 0;
        originalPoints[4] = fw;
        originalPoints[5] = fh;
        originalPoints[6] = 0;
        originalPoints[7] = fh;
        originalPoints[8] = fw / 2f;
        originalPoints[9] = fh / 2f;
    }

    public void setBitmap(Bitmap bitmap) {
        renderState.bitmap = bitmap;
    }

    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    /**
     * Vertices are rebuilt before fitting so the points the matrix maps match the new size; the
     * hook comes last so it sees the final matrix.
     */
    public void resetLayout() {
        Size2 size = getRotatedSize();
        updateVertices(size);
        fitToSize(size);
        onMatrixChanged();
    }

    public void onMatrixChanged() {
    }

    /**
     * Per-render state. cropTransform starts with INVALID_INDEX in its first slot, which
     * hasTransformMatrix reads as no transform.
     */
    static final class RenderState extends GraphicItem.ItemMarker {
        EffectResource glHelper;
        Bitmap bitmap;
        float[] renderMatrix = new float[16];
        float[] cropTransform;
        float renderAlpha = 1f;
        float minScale;
        int renderMode;
        int cacheId;
        FrameBuffer frameBuffer;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] mvpMatrix = new float[16];
        float[] projectionMatrix = new float[16];
        float[] colorVector = new float[3];
        boolean isDirty;

        RenderState(Context context) {
            glHelper = new EffectResource(context);
            isDirty = false;
            MatrixUtil.setIdentity(renderMatrix);
            minScale = ItemConstants.DEFAULT_RATIO;
            renderMode = ItemConstants.MAX_GRID_SIZE;
            cropTransform = new float[]{ItemConstants.INVALID_INDEX, 0, 0, 0};
        }
    }
}
