/*
 * Base for items drawn from a bitmap texture: it keeps the serialized crop, fit, flip and size
 * inputs plus a per-instance RenderState with the paint, GL renderers and working matrices.
 * rebuildMatrix ties them together by filling the corner and center points from the rotated size,
 * resetting the Android matrix so the content fits the layout box, and then calling
 * onMatrixChanged, which subclasses override to rebuild their GL matrix. Sizes pass through
 * displayParams.toPixelSize before any fit math.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.effects.FilterRenderer;
import app.effects.ItemEffectState;

import geometry.IntSize;

import com.google.gson.annotations.SerializedName;

import app.edit.model.ItemState;

import strings.StringDecoder;

import app.util.MatrixUtils;

public abstract class TexturedGraphicItem extends GraphicItem {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    @SerializedName("II_2")
    protected int flipMode = 0;
    @SerializedName("II_6")
    protected int cropHeight = 0;
    @SerializedName("II_5")
    protected int cropWidth = 0;
    @SerializedName("II_7")
    protected int cropX = 0;
    @SerializedName("II_8")
    protected float scaleFactor = 1.0f;
    /**
     * Default 1 falls through every branch of applyFitTransform, so it means plain centering.
     */
    @SerializedName("II_10")
    protected int fitMode = 1;
    protected RenderState renderState;
    @SerializedName("II_1")
    protected String cacheKey;
    @SerializedName("II_3")
    protected int rawWidth;
    @SerializedName("II_4")
    protected int rawHeight;
    @SerializedName("II_11")
    protected jp.co.cyberagent.android.gpuimage.entity.CropRect displayParams = new jp.co.cyberagent.android.gpuimage.entity.CropRect();
    @SerializedName("II_13")
    protected ItemState filterStack = ItemState.createNone();
    /**
     * Starts as identity; subclasses copy their computed GL matrix into it.
     */
    @SerializedName("II_14")
    protected float[] mvpMatrix;

    /**
     * vertexData starts with INVALID_INDEX in its first entry, which is what hasMatrix in the
     * shape item checks.
     */
    static final class RenderState extends GraphicItem.ItemMarker {
        Bitmap bitmap;
        ItemEffectState glRenderer;
        int mode;
        Paint paint;
        FilterRenderer shapeRenderer;
        boolean visible;
        float minScale = GraphicItemConstants.DEFAULT_RATIO;
        float scale = 1.0f;
        int maxSize2 = GraphicItemConstants.DEFAULT_ALPHA;
        float[] vertexData = {GraphicItemConstants.INVALID_INDEX, 0.0f, 0.0f, 0.0f};
        float[] mvpMatrix = new float[16];
        float[] textureMatrix = new float[16];
        float[] vertices = new float[3];
        float[] vertexMatrix = new float[16];

        RenderState(Context context) {
            // Flags 7 combine anti-aliasing, bitmap filtering and dithering.
            this.paint = new Paint(7);
            this.shapeRenderer = new FilterRenderer(context);
            this.visible = false;
            MatrixUtils.setIdentity(this.mvpMatrix);
        }
    }

    public TexturedGraphicItem(Context context) {
        super(context);
        this.renderState = new RenderState(context);
        float[] fArr = new float[16];
        this.mvpMatrix = fArr;
        MatrixUtils.setIdentity(fArr);
    }

    public int getFlipMode() {
        return this.flipMode;
    }

    void resetMatrix(int i, int i2) {
        this.matrix.reset();
        IntSize pixelSize = this.displayParams.toPixelSize(i, i2);
        // Uses the smaller ratio with a 5-pixel margin. Example: layout 200x100 and pixel size
        // 400x400 give min(105/400, 205/400) = 0.2625.
        this.scale = Math.min((this.layoutHeight + 5.0f) / pixelSize.getHeight(), (this.layoutWidth + 5.0f) / pixelSize.getWidth());
        applyFitTransform(this.layoutWidth, this.layoutHeight, pixelSize, this.matrix);
    }

    public void applyDisplaySize(IntSize intSize) {
        resetMatrix(intSize.getWidth(), intSize.getHeight());
    }

    /**
     * Fills ten floats: the four corners clockwise from top-left, then the center, so
     * originalPoints must hold at least ten.
     */
    protected void updateVertices(IntSize intSize) {
        IntSize pixelSize = this.displayParams.toPixelSize(intSize.getWidth(), intSize.getHeight());
        int width = pixelSize.getWidth();
        int height = pixelSize.getHeight();
        float[] fArr = this.originalPoints;
        fArr[0] = 0.0f;
        fArr[1] = 0.0f;
        fArr[2] = width;
        fArr[3] = 0.0f;
        fArr[4] = width;
        fArr[5] = height;
        fArr[6] = 0.0f;
        fArr[7] = height;
        fArr[8] = width / 2.0f;
        fArr[9] = height / 2.0f;
    }

    // Centers the content, then applies the fit mode: 2 fills the frame, 3/4 align to the top-left, 5/6 to the bottom-right.
    protected void applyFitTransform(int i, int i2, IntSize intSize, Matrix matrix) {
        float f;
        float f2;
        double d = this.scale;
        matrix.postScale((float) d, (float) d, 0.0f, 0.0f);
        // Centering in the example: 400 x 0.2625 = 105, giving offsets (200 - 105) / 2 = 47.5 and
        // (100 - 105) / 2 = -2.5.
        matrix.postTranslate((float) (i - (intSize.getWidth() * this.scale)) / 2.0f, (float) (i2 - (intSize.getHeight() * this.scale)) / 2.0f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0.0f, 0.0f, intSize.getWidth(), intSize.getHeight()));
        int i3 = this.fitMode;
        if (i3 == 2) {
            // Fill mode grows about the box center by the larger ratio, e.g. max(205/105, 105/105)
            // = 1.95, folds it into scale and returns before the alignment shift.
            double max = Math.max((i + 5.0f) / (intSize.getWidth() * this.scale), (i2 + 5.0f) / (intSize.getHeight() * this.scale));
            float f3 = i;
            float f4 = i2;
            matrix.postScale((float) max, (float) max, f3 / 2.0f, f4 / 2.0f);
            this.scale *= Math.max((i + 5.0f) / (intSize.getWidth() * this.scale), (i2 + 5.0f) / (intSize.getHeight() * this.scale));
            return;
        } else if (i3 != 3 && i3 != 4) {
            if (i3 == 5 || i3 == 6) {
                f = i - rectF.right;
                f2 = i2 - rectF.bottom;
            } else {
                return;
            }
        } else {
            f = -rectF.left;
            f2 = -rectF.top;
        }
        matrix.postTranslate(f, f2);
    }

    /**
     * Uses the raw size, with no rotation swap or crop conversion, mapped through the matrix.
     */
    @Override
    public RectF getBounds() {
        RectF rectF = new RectF(0.0f, 0.0f, this.rawWidth, this.rawHeight);
        RectF rectF2 = new RectF();
        this.matrix.mapRect(rectF2, rectF);
        return rectF2;
    }

    /**
     * onMatrixChanged runs last so subclass GL matrices are built from the freshly reset Android
     * matrix.
     */
    public void rebuildMatrix() {
        IntSize rotatedSize = getRotatedSize();
        updateVertices(rotatedSize);
        applyDisplaySize(rotatedSize);
        onMatrixChanged();
    }

    public void onMatrixChanged() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.renderState.bitmap = bitmap;
    }

    public float[] getRotationMatrix() {
        return this.renderState.mvpMatrix;
    }

    public float[] getTransformMatrix() {
        return this.renderState.vertexData;
    }

    public float getScaleFactor2() {
        return this.scaleFactor;
    }

    public ItemState getFilterStack() {
        return this.filterStack;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    /**
     * Returns -1 unless both crop sides are positive; the sides are swapped for rotations that are
     * not multiples of 180.
     */
    public float getCropAspect() {
        int i;
        int i2 = this.cropWidth;
        if (i2 > 0 && (i = this.cropHeight) > 0) {
            return this.degree % 180.0f == 0.0f ? this.displayParams.computeRatio(i2, i) : this.displayParams.computeRatio(i, i2);
        }
        return -1.0f;
    }

    /**
     * Any rotation not a multiple of 180 swaps the sides, so 45 degrees swaps just like 90 or 270.
     */
    public IntSize getRotatedSize() {
        return this.degree % 180.0f != 0.0f ? new IntSize(this.rawHeight, this.rawWidth) : new IntSize(this.rawWidth, this.rawHeight);
    }

    public float getMinScale() {
        return this.renderState.minScale;
    }

    public int getTextureSize() {
        return this.renderState.maxSize2;
    }

    public float getScaleLimit() {
        return this.renderState.scale;
    }

    public int getFitMode() {
        return this.fitMode;
    }

    public float[] getProjectionMatrix() {
        return this.renderState.vertices;
    }

    public void setFitMode(int i) {
        this.fitMode = i;
    }
}
