/*
 * A textured item clipped to a polygon MaskShape. setShape builds the shape and sizes the layout
 * box from its bounds, and each rotate, scale or translate override rebuilds an OpenGL matrix
 * through updateMatrix and copies it into mvpMatrix. commitShape snapshots the shape and that
 * matrix into shapeCache under the object's lock, and drawMask reads its shape and matrix from
 * that snapshot, so a shape change reaches the mask pass only after commitShape. The GL paths take
 * the texture from getTexture, render it with the blend filter, mask it in drawMask and finish
 * with one more filter pass into a target frame buffer. Canvas output is limited to a selection
 * outline, and refreshLayout frees the lazily built renderers.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.jalralin.graphicproc.utils.BitmapUtils;
import com.jalralin.graphicproc.utils.FilterHub;

import app.effects.FilterRenderer;
import app.effects.ItemEffectState;

import app.filter.CanvasTextureRenderer;

import geometry.IntSize;

import com.google.gson.annotations.SerializedName;

import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;

import java.util.List;

import alrevia.ItemBitmapLoader;
import app.graphic.edit.BitmapLoader;

import strings.StringDecoder;

import app.image.TextureHolder;
import texture.TextureCache;

import app.util.AppLog;
import app.util.ImageUtils;
import app.util.DensityUtils;
import app.util.MatrixUtils;

public class ShapeGraphicItem extends TexturedGraphicItem {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Shape and matrix snapshot filled by commitShape and read back by loadShape and drawMask;
     * commitShape, loadShape and isCacheReady touch it inside synchronized(this), and every clone
     * gets a new empty one.
     */
    protected ItemMatrixState shapeCache = new ItemMatrixState();
    /**
     * Second selection flag: it alone turns the outline on, even for a pinned item, and while the
     * item is also selected it picks selectedColor over lockedColor.
     */
    @SerializedName("GII_4")
    protected boolean selected2 = false;
    /**
     * When set, refreshLayout posts the renderer release through it instead of running it on the
     * calling thread.
     */
    protected ActionRunner listener;
    @SerializedName("GII_1")
    protected MaskShape shape;
    /**
     * Gson also accepts the key "c" for this field when reading; the value key is the one written.
     */
    @SerializedName(alternate = {"c"}, value = "ISGF_1")
    private jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment textureParams;
    @SerializedName("ISGF_2")
    private app.crop2.EffectProperty colorParams;
    /**
     * Set to 2 dp in pixels by the constructor; it is both the outline paint width and an input to
     * the outline path geometry.
     */
    @SerializedName("GII_2")
    protected int strokeWidth;
    @SerializedName("GII_3")
    protected boolean pinned;
    @SerializedName("GII_6")
    protected int shapeWidth;
    @SerializedName("GII_7")
    protected int shapeHeight;
    @SerializedName("GII_8")
    protected int selectedColor;
    @SerializedName("GII_9")
    protected int defaultColor;
    @SerializedName("GII_10")
    protected int lockedColor;
    @SerializedName("GII_11")
    private float centerX;
    @SerializedName("GII_12")
    private float centerY;

    /**
     * The superclass has already built renderState and an identity mvpMatrix; this constructor
     * replaces mvpMatrix with a new identity matrix and sets the default params, stroke width and
     * the three outline colors.
     */
    public ShapeGraphicItem(Context context) {
        super(context);
        this.textureParams = new jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment();
        this.colorParams = new app.crop2.EffectProperty();
        MatrixUtils.setIdentity(this.mvpMatrix = new float[16]);
        this.strokeWidth = DensityUtils.dpToPx(this.context, 2.0f);
        this.selectedColor = Color.parseColor(StringDecoder.decode("", ""));
        this.defaultColor = Color.parseColor(StringDecoder.decode("", ""));
        this.lockedColor = Color.parseColor(StringDecoder.decode("", ""));
    }

    /**
     * Built lazily; releaseResources sets the field back to null, so the next call builds a new
     * instance.
     */
    public ItemEffectState getMaskRenderer() {
        RenderState renderState = this.renderState;
        if (renderState.glRenderer == null) {
            renderState.glRenderer = new ItemEffectState();
        }
        return this.renderState.glRenderer;
    }

    /**
     * RenderState creates one at construction, so the null branch is taken only after
     * releaseResources has dropped it.
     */
    public FilterRenderer getShapeRenderer() {
        RenderState renderState = this.renderState;
        if (renderState.shapeRenderer == null) {
            renderState.shapeRenderer = new FilterRenderer(this.context);
        }
        return this.renderState.shapeRenderer;
    }

    /**
     * Nothing is drawn on the canvas for the content itself; the image goes through the GL methods
     * below and only drawOverlay paints on a canvas.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Selected with selected2 gives selectedColor, selected alone gives lockedColor, and every
     * unselected case, including selected2 alone, gives defaultColor.
     */
    private int resolveStrokeColor() {
        if (this.selected) {
            if (this.selected2) {
                return this.selectedColor;
            }
            return this.lockedColor;
        }
        return this.defaultColor;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The outline shows for a selected item that is not pinned, or whenever selected2 is set,
        // pinned or not.
        if ((this.selected && !this.pinned) || this.selected2) {
            Path createOutlinePath = createOutlinePath();
            int resolveStrokeColor = resolveStrokeColor();
            this.renderState.paint.setColor(resolveStrokeColor);
            this.renderState.paint.setStyle(Paint.Style.STROKE);
            this.renderState.paint.setStrokeWidth(this.strokeWidth);
            canvas.drawPath(createOutlinePath, this.renderState.paint);
        }
    }

    protected Path createOutlinePath() {
        return ShapeGeometry.createOutlinePath(this.shape, this.shapeWidth, this.shapeHeight, this.strokeWidth, this.scaleFactor);
    }

    public RectF getShapeBounds() {
        return ShapeGeometry.computeBounds(this.shape, this.shapeWidth, this.shapeHeight, this.scaleFactor);
    }

    /**
     * Width over height when the rotation is a multiple of 180 or the render mode is the
     * fit-height one, otherwise height over width; a zero divisor is replaced by 1. Example: crop
     * 400x300 at 90 degrees in another mode gives 300/400 = 0.75, and a crop height of 0 at 0
     * degrees returns the crop width itself.
     */
    public float getAspectRatio() {
        float f = this.degree % 180.0f;
        return ((f == 0.0f || isFitHeight()) ? this.cropWidth * 1.0f / (this.cropHeight == 0 ? 1.0f : this.cropHeight) : this.cropHeight * 1.0f / (this.cropWidth == 0 ? 1.0f : this.cropWidth));
    }

    private boolean needsRotationCorrection() {
        // Pinned items never need it; otherwise the rotation must sit more than 0.08 degrees from
        // a multiple of 90, so 45 does and 180.05 does not, and abs covers negative remainders.
        return !isPinned() && Math.abs(getRotation() % 90.0f) > 0.08d;
    }

    /**
     * For a tilted item, draws a padded frame holding the item area as a red rectangle and hands
     * it to the color filter as its mask, along with an overlay matrix matched to the padding. The
     * returned frame belongs to the caller, which releases it after drawing.
     */
    private FrameBuffer prepareMaskTarget(final FilterHub filterHub, FrameBuffer frameBuffer, final int i, final int i2) {
        if (needsRotationCorrection()) {
            CanvasTextureRenderer brightnessFilter = filterHub.getBrightnessFilter();
            // Width padding is the aspect ratio times 100 and height padding is a fixed 100.
            // Example: 400x300 gives i3 = 133, a 533x400 target, and a red rectangle from (66, 50)
            // to (466, 350), since 133 / 2 truncates to 66.
            final int i3 = (int) ((i * 1.0f) / i2 * 100.0f);
            int i4 = i + i3;
            final int i5 = i2 + 100;
            brightnessFilter.setSize(i4, i5);
            // Padded target with the item area drawn in red in its center.
            FrameBuffer drawFrame = brightnessFilter.drawFrame(new CanvasTextureRenderer.CanvasDrawer() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    paint.setColor(-65536);
                    int i6 = i3;
                    float f = i6 / 2;
                    int i7 = 100;
                    canvas.drawRect(f, i7 / 2, i + (i6 / 2), i2 + (i7 / 2), paint);
                }
            });
            // The scale factors are item size over padded size (400/533 and 300/400 in the
            // example), and createScaleMatrix divides by them, so the overlay grows by about 1.33
            // on each axis to span the padded frame.
            filterHub.getColorFilter().setOverlayMatrix(createScaleMatrix((i * 1.0f) / i4, (i2 * 1.0f) / i5));
            filterHub.getColorFilter().setMaskTexture(drawFrame.getTextureId());
            return drawFrame;
        }
        // Without rotation correction no padded frame is made, the mask texture id is set to -1
        // and the caller receives null.
        filterHub.getColorFilter().setMaskTexture(-1);
        return null;
    }

    /**
     * Scale that fits the current shape's bounds to the item's pixel size; getFitScaleFor runs the
     * same math for any given shape.
     */
    public float getFitScale() {
        IntSize rotatedSize = getRotatedSize();
        IntSize pixelSize = this.displayParams.toPixelSize(rotatedSize.getWidth(), rotatedSize.getHeight());
        float width = pixelSize.getWidth();
        float height = pixelSize.getHeight();
        RectF shapeBounds = this.shape.getShapeBounds();
        float width2 = shapeBounds.width() / shapeBounds.height();
        int fitMode = getFitMode();
        // Fit mode 2 takes the larger of the two size ratios and every other mode the smaller.
        // Example: item 1000x500 and shape 300x300 give ratios 0.3 (width) and 0.6 (height), so
        // mode 1 returns 0.3 and mode 2 returns 0.6.
        return (fitMode != 2 ? width2 > width / height : !(width2 > width / height)) ? shapeBounds.height() / height : shapeBounds.width() / width;
    }

    public float getFitScaleFor(MaskShape maskShape) {
        IntSize rotatedSize = getRotatedSize();
        IntSize pixelSize = this.displayParams.toPixelSize(rotatedSize.getWidth(), rotatedSize.getHeight());
        float width = pixelSize.getWidth();
        float height = pixelSize.getHeight();
        RectF shapeBounds = maskShape.getShapeBounds();
        float width2 = shapeBounds.width() / shapeBounds.height();
        int fitMode = getFitMode();
        return (fitMode != 2 ? width2 > width / height : !(width2 > width / height)) ? shapeBounds.height() / height : shapeBounds.width() / width;
    }

    /**
     * Starts from the item's own GL matrix and divides by the factors, so 0.75 widens by about
     * 1.33; a zero factor gives an infinite scale.
     */
    public float[] createScaleMatrix(float scaleX, float scaleY) {
        float[] fArr = new float[16];
        updateMatrix(fArr);
        Matrix.scaleM(fArr, 0, 1.0f / scaleX, 1.0f / scaleY, 1.0f);
        return fArr;
    }

    public int getRenderMode() {
        return this.renderState.mode;
    }

    public int getShapeHeight() {
        return this.shapeHeight;
    }

    /**
     * Locked read, so it cannot interleave with commitShape or loadShape; true once a shape is
     * attached to the snapshot.
     */
    public boolean isCacheReady() {
        boolean z;
        synchronized (this) {
            z = this.shapeCache.hasAttachedItem();
        }
        return z;
    }

    public int getShapeWidth() {
        return this.shapeWidth;
    }

    public boolean isFitWidth() {
        return this.renderState.mode == GraphicItemConstants.MODE_NORMAL;
    }

    public boolean isFitHeight() {
        return this.renderState.mode == GraphicItemConstants.MODE_EDIT;
    }

    public boolean isVisible3() {
        return this.renderState.visible;
    }

    public boolean isDirty() {
        return this.renderState.mode != GraphicItemConstants.STATE_IDLE;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public jp.co.cyberagent.android.gpuimage.entity.CropRect getTransformParams() {
        return this.displayParams;
    }

    public app.crop2.EffectProperty getColorParams() {
        return this.colorParams;
    }

    public jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment getTextureParams() {
        return this.textureParams;
    }

    /**
     * Multiplies the cumulative scale, scales the Android matrix about the pivot and writes the GL
     * matrix into the caller's array; unlike the three-argument override it does not call
     * onMatrixChanged, so mvpMatrix keeps its old value.
     */
    public void scale(float f, float f2, float f3, float[] fArr) {
        this.scale *= f;
        this.matrix.postScale(f, f, f2, f3);
        updateMatrix(fArr);
    }

    /**
     * Like the four-argument scale, this writes only into the caller's array and leaves mvpMatrix
     * untouched.
     */
    public void translate(float f, float f2, float[] fArr) {
        this.matrix.postTranslate(f, f2);
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        updateMatrix(fArr);
    }

    public boolean hasMatrix() {
        float[] fArr = this.renderState.vertexData;
        // False while the first entry still holds INVALID_INDEX, its initial value in RenderState,
        // or when the array is null.
        return (fArr == null || fArr[0] == GraphicItemConstants.INVALID_INDEX) ? false : true;
    }

    /**
     * Unlike the base version this measures the rotated size after the crop's pixel conversion;
     * for example raw 400x300 at 90 degrees starts from 300x400 before displayParams and the
     * matrix are applied.
     */
    @Override
    public RectF getBounds() {
        jp.co.cyberagent.android.gpuimage.entity.CropRect transformParams = getTransformParams();
        IntSize rotatedSize = getRotatedSize();
        RectF rectF;
        if (transformParams != null) {
            IntSize pixelSize = transformParams.toPixelSize(rotatedSize.getWidth(), rotatedSize.getHeight());
            rectF = new RectF(0.0f, 0.0f, pixelSize.getWidth(), pixelSize.getHeight());
        } else {
            rectF = new RectF(0.0f, 0.0f, rotatedSize.getWidth(), rotatedSize.getHeight());
        }
        RectF rectF2 = new RectF();
        this.matrix.mapRect(rectF2, rectF);
        return rectF2;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setListener(ActionRunner actionRunner) {
        this.listener = actionRunner;
    }

    public void setSelected2(boolean z) {
        this.selected2 = z;
    }

    /**
     * Layout size is the shape bounds rounded, so a width of 199.6 becomes 200; shapeCache is left
     * as it was, so drawMask keeps the old shape until commitShape runs.
     */
    public void setShape(List<PointF> list, float f, float f2, int i, int i2) {
        this.shapeWidth = i;
        this.shapeHeight = i2;
        this.centerX = f;
        this.centerY = f2;
        MaskShape maskShape = new MaskShape(list, i, i2, f, f2);
        this.shape = maskShape;
        this.layoutWidth = Math.round(maskShape.getShapeBounds().width());
        this.layoutHeight = Math.round(this.shape.getShapeBounds().height());
    }

    /**
     * Each gesture override runs onMatrixChanged after the base transform so mvpMatrix follows
     * every rotate, scale and translate.
     */
    @Override
    public void rotate(float angle, float pivotX, float pivotY) {
        super.rotate(angle, pivotX, pivotY);
        onMatrixChanged();
    }

    @Override
    public void scale(float sx, float pivotX, float pivotY) {
        super.scale(sx, pivotX, pivotY);
        onMatrixChanged();
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        onMatrixChanged();
    }

    /**
     * Compares bounds rectangles only; a missing shape on either side, or a null other item,
     * reports false.
     */
    public boolean contains2(ShapeGraphicItem other) {
        return (this.shape == null || other == null || other.getShape() == null || !this.shape.getShapeBounds().contains(other.getShape().getShapeBounds())) ? false : true;
    }

    public MaskShape getShape() {
        return this.shape;
    }

    /**
     * A null shape is logged and still attached; the shape and current mvpMatrix are stored
     * together under the lock so readers never see one without the other.
     */
    public void commitShape() {
        if (this.shape == null) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        }
        synchronized (this) {
            this.shapeCache.attachItem(this.shape);
            this.shapeCache.setMatrix(this.mvpMatrix);
        }
    }

    /**
     * Reverse of commitShape: restores the shape, recomputes the layout size and copies 16 entries
     * of the stored matrix into mvpMatrix, so the stored array must hold at least that many.
     */
    public void loadShape(ItemMatrixState itemMatrixState) {
        synchronized (this) {
            MaskShape maskShape = itemMatrixState.getAttachedItem();
            this.shape = maskShape;
            this.layoutWidth = Math.round(maskShape.getShapeBounds().width());
            this.layoutHeight = Math.round(this.shape.getShapeBounds().height());
            float[] matrix = itemMatrixState.getMatrix();
            float[] fArr = this.mvpMatrix;
            System.arraycopy(matrix, 0, fArr, 0, fArr.length);
        }
    }

    /**
     * Refreshes the mapped corner points, then builds translate, rotate and scale, which apply to
     * vertices in reverse order, all normalized by the longer shape side. Example: shape 1000x500
     * centered at (750, 250) gives a translation of (0.5, 0), and scale 0.5 with an 800x600 pixel
     * size gives axis scales 0.4 and 0.3. If both shape sides are 0 the divisions give non-finite
     * values.
     */
    public void updateMatrix(float[] fArr) {
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        MatrixUtils.setIdentity(fArr);
        int max = Math.max(this.shapeWidth, this.shapeHeight);
        float f = (getCenterX() - (this.shapeWidth / 2.0f)) * 2.0f;
        float f2 = max;
        Matrix.translateM(fArr, 0, f / f2, (-(getCenterY() - (this.shapeHeight / 2.0f))) * 2.0f / f2, 0.0f);
        Matrix.rotateM(fArr, 0, getRotation(), 0.0f, 0.0f, 1.0f);
        IntSize rotatedSize = getRotatedSize();
        IntSize pixelSize = this.displayParams.toPixelSize(rotatedSize.getWidth(), rotatedSize.getHeight());
        double width = this.scale * pixelSize.getWidth();
        double d = max;
        Matrix.scaleM(fArr, 0, (float) (width / d), (float) ((this.scale * pixelSize.getHeight()) / d), 1.0f);
    }

    /**
     * Params, filter stack and shape are cloned; the clone starts with an empty shapeCache, so its
     * mask snapshot is empty until commitShape runs on it.
     */
    @Override
    public ShapeGraphicItem clone() throws CloneNotSupportedException {
        ShapeGraphicItem item = (ShapeGraphicItem) super.clone();
        item.textureParams = (jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment) this.textureParams.clone();
        item.colorParams = (app.crop2.EffectProperty) this.colorParams.clone();
        item.displayParams = (jp.co.cyberagent.android.gpuimage.entity.CropRect) this.displayParams.clone();
        item.filterStack = this.filterStack.copy();
        item.shape = (MaskShape) this.shape.clone();
        item.shapeCache = new ItemMatrixState();
        return item;
    }

    /**
     * After the base fit, shifts the content so its origin lands on the shape bounds' top-left
     * corner.
     */
    @Override
    public void applyDisplaySize(IntSize intSize) {
        resetMatrix(intSize.getWidth(), intSize.getHeight());
        android.graphics.Matrix matrix = this.matrix;
        MaskShape maskShape = this.shape;
        matrix.postTranslate(maskShape.getShapeBounds().left, this.shape.getShapeBounds().top);
    }

    /**
     * The matrix is built in the render state outside the lock and only the copy into mvpMatrix is
     * locked, so commitShape copies a whole matrix, never a half-written one.
     */
    @Override
    public void onMatrixChanged() {
        updateMatrix(this.renderState.textureMatrix);
        synchronized (this) {
            float[] fArr = this.renderState.textureMatrix;
            System.arraycopy(fArr, 0, this.mvpMatrix, 0, fArr.length);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return ShapeGeometry.hitTest(this.shape, this.shapeWidth, this.shapeHeight, this.scaleFactor, x, y);
    }

    /**
     * With no texture the input buffer is returned untouched. Otherwise the masked item is drawn
     * into one cached buffer, blended over the input into a second one, and both the temporary and
     * the input buffer are released, so the caller owns only the returned buffer. Both buffers
     * match the input's size.
     */
    public FrameBuffer applyEffects(FilterHub filterHub, FrameBuffer frameBuffer) {
        TextureHolder texture = getTexture(filterHub);
        if (texture == null) {
            return frameBuffer;
        }
        FrameBuffer itemFrame = filterHub.getBlendFilter().renderItem(texture, this, filterHub);
        FrameBuffer obtain = LruTextureCache.getInstance(this.context).get2(frameBuffer.getWidth(), frameBuffer.getHeight());
        drawMask(filterHub, obtain, itemFrame, false);
        filterHub.getEmojiFilter().onOutputSizeChanged(frameBuffer.getWidth(), frameBuffer.getHeight());
        FrameBuffer obtain2 = LruTextureCache.getInstance(this.context).get2(frameBuffer.getWidth(), frameBuffer.getHeight());
        filterHub.getEmojiFilter().setTexture(obtain.getTextureId(), false);
        filterHub.getGlFilter().renderFilter(filterHub.getEmojiFilter(), frameBuffer.getTextureId(), obtain2.getFramebufferId(), 0, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GlUtils.release(obtain);
        GlUtils.release(frameBuffer);
        return obtain2;
    }

    /**
     * With a listener the release runs later through it; without one it runs at once on this
     * thread.
     */
    @Override
    public void refreshLayout() {
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        ActionRunner actionRunner = this.listener;
        if (actionRunner != null) {
            actionRunner.post(new Runnable() {
                @Override
                public final void run() {
                    ShapeGraphicItem.this.releaseResources();
                }
            });
        } else {
            releaseResources();
        }
    }

    /**
     * Fields are nulled after release so the lazy getters build new renderers on next use.
     */
    private void releaseResources() {
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        ItemEffectState glRenderer = this.renderState.glRenderer;
        if (glRenderer != null) {
            glRenderer.release();
            this.renderState.glRenderer = null;
        }
        FilterRenderer shapeRenderer = this.renderState.shapeRenderer;
        if (shapeRenderer != null) {
            shapeRenderer.releaseRender();
            this.renderState.shapeRenderer = null;
        }
    }

    /**
     * With the hub enabled the texture comes from the hub's cache; otherwise the pending bitmap
     * goes to the item bitmap loader and is cleared, so it is handed over only once.
     */
    public TextureHolder getTexture(FilterHub filterHub) {
        TextureHolder bitmapHolder;
        if (filterHub.isEnabled()) {
            bitmapHolder = loadMaskTexture(filterHub);
        } else {
            bitmapHolder = ItemBitmapLoader.getInstance(this.context).getCacheItem(this.cacheKey, this.renderState.bitmap);
            this.renderState.bitmap = null;
        }
        return bitmapHolder;
    }

    private TextureHolder loadMaskTexture(FilterHub filterHub) {
        // The key adds the hub width to the cache key, so "a" at width 1080 becomes "a1080" and
        // each output width gets its own entry.
        String str = this.cacheKey + filterHub.getWidth();
        TextureCache renderer = filterHub.getRenderer();
        if (!renderer.hasKey(str) || !renderer.isValid()) {
            RectF shapeBounds = this.shape.getBounds(filterHub.getWidth(), filterHub.getHeight());
            // Decode size is the larger bounds side with a floor of 720: bounds 500x300 decode at
            // 720, and 1200x800 at 1200.
            int max = Math.max(720, Math.max(Math.round(shapeBounds.width()), Math.round(shapeBounds.height())));
            Bitmap decodeBitmap = BitmapLoader.decodeBitmap(this.context, this.cacheKey, max);
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + shapeBounds + StringDecoder.decode("", "") + max + StringDecoder.decode("", "") + this.cropWidth + StringDecoder.decode("", "") + this.cropHeight + StringDecoder.decode("", "") + BitmapUtils.describeBitmapSize(decodeBitmap));
            // An invalid bitmap is only logged; it is still stored in the cache below.
            if (!ImageUtils.isBitmapValid(decodeBitmap)) {
                AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
            }
            renderer.update(decodeBitmap, true, str);
            return renderer;
        }
        return renderer;
    }

    /**
     * Mask pass driven by the committed snapshot: the overlay filter draws the shape path into a
     * texture at the shape's width and height ratios (truncated to int), then the color filter
     * draws the item frame into the target through that path texture and the snapshot matrix. The
     * target is cleared to transparent first and any padded frame from prepareMaskTarget is
     * released at the end.
     */
    private void drawMask(FilterHub filterHub, FrameBuffer frameBuffer, FrameBuffer frameBuffer2, boolean z) {
        MaskShape attachedItem = this.shapeCache.getAttachedItem();
        Path path = attachedItem.getPath();
        int widthRatio = (int) attachedItem.getWidthRatio();
        int heightRatio = (int) attachedItem.getHeightRatio();
        FrameBuffer prepareMaskTarget = prepareMaskTarget(filterHub, frameBuffer2, widthRatio, heightRatio);
        filterHub.getOverlayFilter().setSize(widthRatio, heightRatio);
        TextureHolder pathTexture = filterHub.getOverlayFilter().drawPath(path);
        filterHub.getColorFilter().onOutputSizeChanged(filterHub.getWidth(), filterHub.getHeight());
        filterHub.getColorFilter().setTextureMatrix(this.shapeCache.getMatrix());
        filterHub.getColorFilter().setSquareViewport();
        filterHub.getColorFilter().setOutputFrameBuffer(frameBuffer.getFramebufferId());
        filterHub.getColorFilter().setFrameSize(pathTexture.getTextureId(), filterHub.getWidth(), filterHub.getHeight());
        GlUtils.clearTransparent(frameBuffer);
        filterHub.getColorFilter().onDraw(frameBuffer2.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GlUtils.release(prepareMaskTarget);
    }

    /**
     * No mask here: the rendered item goes through the texture filter with an identity matrix
     * straight into the given buffer.
     */
    public void drawOutline(FilterHub filterHub, FrameBuffer frameBuffer) {
        TextureHolder texture = getTexture(filterHub);
        if (texture == null) {
            return;
        }
        FrameBuffer itemFrame = filterHub.getBlendFilter().renderItem(texture, this, filterHub);
        filterHub.getTextureFilter().setMvpMatrix(MatrixUtils.identityMatrix);
        filterHub.getTextureFilter().onOutputSizeChanged(filterHub.getWidth(), filterHub.getHeight());
        filterHub.getGlFilter().renderFilter(filterHub.getTextureFilter(), itemFrame.getTextureId(), frameBuffer.getFramebufferId(), 0, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    /**
     * Masks into a temporary buffer of hub size, lets the LUT filter draw it into the given buffer
     * at that buffer's size, then releases the temporary.
     */
    public void drawOutlineWithMask(FilterHub filterHub, FrameBuffer frameBuffer) {
        TextureHolder texture = getTexture(filterHub);
        if (texture == null) {
            return;
        }
        FrameBuffer itemFrame = filterHub.getBlendFilter().renderItem(texture, this, filterHub);
        FrameBuffer obtain = LruTextureCache.getInstance(this.context).get2(filterHub.getWidth(), filterHub.getHeight());
        drawMask(filterHub, obtain, itemFrame, true);
        filterHub.getLutFilter().setSize(frameBuffer.getWidth(), frameBuffer.getHeight());
        filterHub.getLutFilter().drawItem(obtain, this, filterHub.getGlFilter(), frameBuffer.getFramebufferId());
        obtain.release();
    }
}
