/*
 * Image item that fills one grid cell, clipped to the polygonal MaskPathItem set by setViewport,
 * which also sets the layout box the image is fitted into. Every transform (translate, scale,
 * rotate) ends in onMatrixChanged, which rebuilds the OpenGL model matrix from the Android matrix
 * with updateMatrix and copies it into modelMatrix under the object lock. updateDisplayList stores
 * the mask and modelMatrix into displayState under the same lock, and drawToTexture reads
 * displayState, so rendering uses a matching mask and transform. Rendering loads a texture, runs
 * the filter engine, masks the result through the lookup engine with a rasterized path, and
 * finishes in the mask, effect or output engine.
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
import com.jalralin.graphicproc.utils.ImageEngineHolder;

import alrevia.ItemBitmapLoader;
import alrevia.ItemImageLoader;

import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;

import app.util.DimensionUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.MatrixUtil;

import texture.TextureCache;
import app.image.TextureHolder;

import com.google.gson.annotations.SerializedName;

import render.effect.OffscreenRenderer;

import java.util.List;

import app.cache.EffectResource;
import app.cache.FrameBuffer;

import app.geometry.Size2;

import app.crop2.CropInfo;
import app.crop2.EffectProperty;
import app.crop2.FilterProperty;

public class GridImageItem extends BaseImageItem {

    // 锁定状态 2nd
    @SerializedName("GII_3")
    protected boolean locked2;

    // 渲染状态（不做缓存）
    protected TransformHolder displayState = new TransformHolder();

    // 选中状态 2nd
    @SerializedName("GII_4")
    protected boolean selected2 = false;

    /**
     * Gson also reads this field from the key "c" when deserializing.
     */
    @SerializedName(value = "ISGF_1", alternate = {"c"})
    private FilterProperty borderStyle = new FilterProperty();

    @SerializedName("ISGF_2")
    private EffectProperty shadowStyle = new EffectProperty();
    // 边框宽度
    @SerializedName("GII_2")
    protected int strokeWidth;
    // 选中颜色
    @SerializedName("GII_8")
    protected int selectedColor;
    // 默认颜色
    @SerializedName("GII_9")
    protected int defaultColor;
    // 未选中颜色
    @SerializedName("GII_10")
    protected int unselectedColor;

    /**
     * Takes setViewport's strokeWidth argument; insetY takes its insetEdge argument.
     */
    @SerializedName("GII_11")
    private float insetX;
    @SerializedName("GII_12")
    private float insetY;

    /**
     * Size of the view the viewport points are in; its centre is the pivot for scale2, and the
     * larger side normalises updateMatrix.
     */
    @SerializedName("GII_6")
    protected int viewWidth;
    @SerializedName("GII_7")
    protected int viewHeight;

    /**
     * Cell outline. Most layout, drawing and hit-test methods read it directly, so setViewport or
     * applyDisplayState must run first.
     */
    @SerializedName("GII_1")
    protected MaskPathItem cropViewport;

    /**
     * When set, refreshLayout posts releaseResources through it instead of running it inline.
     */
    protected ReleaseCallback releaseCallback;

    /**
     * The border stroke is 2dp, converted to pixels for this context.
     */
    public GridImageItem(Context context) {
        super(context);
        modelMatrix = new float[16];
        MatrixUtil.setIdentity(modelMatrix);
        strokeWidth = DimensionUtils.dpToPx(this.context, 2.0f);
        selectedColor = Color.parseColor("#FFF14E5C");
        defaultColor = Color.parseColor("#ff7428");
        unselectedColor = Color.parseColor("#1DE9B6");
    }

    /**
     * An unselected item gets defaultColor; a selected item gets selectedColor when selected2 is
     * also set, otherwise unselectedColor.
     */
    private int getBorderColor() {
        return selected ? (selected2 ? selectedColor : unselectedColor) : defaultColor;
    }

    /**
     * True when the item is not locked2 and its rotation is more than 0.08 degrees from a multiple
     * of 90. A rotation of 45 or -45 gives true; 90.05 leaves 0.05 and gives false.
     */
    private boolean needsRotationCorrection() {
        return !isLocked2() && Math.abs(getRotation() % 90) > 0.08 && Math.abs(getRotation() % 90) < 90 - 0.08;
    }

    /**
     * For tilted items, draws a red rectangle of the mask size, centred in a buffer padded by
     * 100px vertically and by w/h*100 horizontally, and binds it as the lookup engine's shape
     * texture. For a 400x200 mask, pad = 200, so the buffer is 600x300 and the rectangle spans
     * (100,50) to (500,250). Otherwise the shape texture is cleared with -1 and null is returned.
     */
    private TextureFrameBuffer createViewportTexture(ImageEngineHolder imageEngine, TextureFrameBuffer texture, int width, int height) {
        if (needsRotationCorrection()) {
            OffscreenRenderer blendEngine = imageEngine.getBlendEngine();
            final float w = width * 1.0f, h = height * 1.0f;
            int pad = (int) (w / h * 100);
            final int pw = width + pad;
            final int ph = height + 100;
            blendEngine.setSize(pw, ph);

            TextureFrameBuffer frameBuffer = blendEngine.render(new OffscreenRenderer.DrawCallback() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    paint.setColor(Color.RED);
                    canvas.drawRect(pad / 2, 100 / 2, width + pad / 2, height + 100 / 2, paint);
                }
            });

            // The anti matrix is the item's GL matrix enlarged by pw/w and ph/h, here 600/400 and
            // 300/200, so the padded buffer covers the item.
            imageEngine.getLookupEngine().setAntiMatrix(createScaleMatrix(w / pw, h * 1.0f / ph));
            imageEngine.getLookupEngine().setShapeTexture(frameBuffer.getTextureId());
            return frameBuffer;
        }
        imageEngine.getLookupEngine().setShapeTexture(-1);
        return null;
    }

    /**
     * The cache key joins the file path and the frame width, so a new frame width forces a reload;
     * a matching, valid cache is reused as is.
     */
    private TextureHolder loadViewportTexture(ImageEngineHolder imageEngine) {
        final String cacheKey = filePath + imageEngine.getFrameWidth();
        TextureCache cache = imageEngine.getTimelineEngine();

        if (cache.hasKey(cacheKey) && cache.isValid()) {
            return cache;
        }

        RectF bounds = cropViewport.getScaledBounds(imageEngine.getFrameWidth(), imageEngine.getPixelHeight());
        // The longest viewport side at frame size, but at least 720. Bounds of 300x500 give 720,
        // and 1000x800 give 1000.
        int maxDimension = Math.max(720, Math.max(Math.round(bounds.width()), Math.round(bounds.height())));
        Bitmap bitmap = ItemImageLoader.loadResizedBitmap(this.context, this.filePath, maxDimension);
        Logger.error("GridImageItem", "Viewport bounds: " + bounds + ", maxViewportSize: " + maxDimension + ", originalSize: " + originalWidth + "x" + originalHeight + ", bitmapSize: " + BitmapUtils.describeBitmapSize(bitmap));
        // An invalid bitmap is only logged; it still goes to the cache update below.
        if (!ImageUtils.isBitmapValid(bitmap)) {
            Logger.error("GridImageItem", "getSaveTextureInfo bitmap = null");
        }
        cache.update(bitmap, true, cacheKey);
        return cache;
    }

    /**
     * Fields are nulled so getFrameBuffer and getGlHelper create new ones on the next call.
     */
    private void releaseResources() {
        Logger.error("GridImageItem", "cleanup");
        if (renderState.frameBuffer != null) {
            renderState.frameBuffer.release();
            renderState.frameBuffer = null;
        }

        if (renderState.glHelper != null) {
            renderState.glHelper.release();
            renderState.glHelper = null;
        }
    }

    /**
     * Reads the displayState snapshot rather than the live fields. The mask path is rasterized at
     * mask size, then the filtered texture is drawn into lookupTarget at frame size through that
     * mask and the stored transform.
     */
    private void drawToTexture(ImageEngineHolder imageEngine, TextureFrameBuffer lookupTarget, TextureFrameBuffer fbTarget, boolean flipY) {
        TransformHolder transform = displayState;

        MaskPathItem mask = transform.getMask();
        Path path = mask.getPath();
        int w = (int) mask.getWidth();
        int h = (int) mask.getHeight();

        // Must run before the lookup engine is set up, because it sets that engine's shape texture
        // and anti matrix.
        TextureFrameBuffer resultTexture = createViewportTexture(imageEngine, fbTarget, w, h);
        imageEngine.getPortraitEngine().setSize(w, h);
        TextureHolder maskTexture = imageEngine.getPortraitEngine().drawPath(path);

        imageEngine.getLookupEngine().onOutputSizeChanged(imageEngine.getFrameWidth(), imageEngine.getPixelHeight());
        imageEngine.getLookupEngine().setSrcMatrix(transform.getTransform());
        imageEngine.getLookupEngine().resetViewport();
        imageEngine.getLookupEngine().bindOutputFrame(lookupTarget.getFramebufferId());
        imageEngine.getLookupEngine().setSizeAndAspect(maskTexture.getTextureId(), imageEngine.getFrameWidth(), imageEngine.getPixelHeight());

        // Cleared to transparent so pixels outside the mask stay empty.
        GlUtils.clearFramebufferTransparent(lookupTarget);
        imageEngine.getLookupEngine().onDraw(fbTarget.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        // Recycles the buffer from createViewportTexture only after the draw that samples it.
        GlUtils.recycleFrame(resultTexture);
    }

    /**
     * Does nothing without a texture. Otherwise the masked frame-sized buffer goes through the
     * mask engine into fbTarget, and the pooled buffer is recycled afterwards.
     */
    public void renderEffect(ImageEngineHolder imageEngine, TextureFrameBuffer fbTarget) {
        TextureHolder holder = loadTexture(imageEngine);
        if (holder == null) {
            return;
        }

        TextureFrameBuffer filterBuffer = imageEngine.getFilterEngine().render(holder, this, imageEngine);
        TextureFrameBuffer lookupBuffer = FrameBufferCache.getInstance(context).get2(imageEngine.getFrameWidth(), imageEngine.getPixelHeight());
        drawToTexture(imageEngine, lookupBuffer, filterBuffer, true);

        imageEngine.getMaskEngine().setOutputSize(fbTarget.getWidth(), fbTarget.getHeight());
        imageEngine.getMaskEngine().render(lookupBuffer, this, imageEngine.getBeautyEngine(), fbTarget.getFramebufferId());
        lookupBuffer.recycle();
    }

    /**
     * Created lazily, so releaseResources can drop it and a later call rebuilds it.
     */
    public FrameBuffer getFrameBuffer() {
        if (null == renderState.frameBuffer) {
            renderState.frameBuffer = new FrameBuffer();
        }
        return renderState.frameBuffer;
    }

    protected Path createViewportPath() {
        return ClipGeometry.createClipPath(cropViewport, viewWidth, viewHeight, strokeWidth, scale2);
    }

    /**
     * Draws nothing; this item's content is rendered through the GL engines.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    public RectF getViewportRect() {
        return ClipGeometry.computeViewportRect(cropViewport, viewWidth, viewHeight, scale2);
    }

    /**
     * The border shows while the item is selected and not locked2, or whenever selected2 is set.
     * The paint is RenderState's shared Paint, restyled on each call.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if ((selected && !locked2) || selected2) {
            Path path = createViewportPath();
            int borderColor = getBorderColor();
            renderState.paint.setColor(borderColor);
            renderState.paint.setStyle(Paint.Style.STROKE);
            renderState.paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, renderState.paint);
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public CropInfo getScaleHelper() {
        return scaleHelper;
    }

    public EffectProperty getShadowStyle() {
        return shadowStyle;
    }

    public FilterProperty getBorderStyle() {
        return borderStyle;
    }

    /**
     * cacheId is the mode that the preview, crop and interactive checks compare against.
     */
    public int getDisplayMode() {
        return renderState.cacheId;
    }

    /**
     * Width over height, swapped at 90 or 270 degrees unless in crop mode; a zero side counts as
     * 1. For 4000x3000 at 90 degrees outside crop mode, the result is 0.75.
     */
    public float getAspectRatio() {
        if (degree % 180 != 0 && !isCropMode()) {
            return originalHeight * 1f / (originalWidth != 0 ? originalWidth : 1);
        }
        return originalWidth * 1f / (originalHeight != 0 ? originalHeight : 1);
    }

    /**
     * With the engine enabled, the viewport-sized cached texture is used. Otherwise the pending
     * bitmap goes to the loader cache and the reference is cleared, so the bitmap is handed over
     * only once.
     */
    public TextureHolder loadTexture(ImageEngineHolder imageEngine) {
        if (imageEngine.isEnabled()) {
            return loadViewportTexture(imageEngine);
        } else {
            TextureHolder cache = ItemBitmapLoader.getInstance(context).getCacheItem(filePath, renderState.bitmap);
            renderState.bitmap = null;
            return cache;
        }
    }

    public EffectResource getGlHelper() {
        if (renderState.glHelper == null) {
            renderState.glHelper = new EffectResource(context);
        }
        return renderState.glHelper;
    }

    public MaskPathItem getCropViewport() {
        return cropViewport;
    }

    public boolean isDisplayListReady() {
        // Same lock as updateDisplayList and applyDisplayState, so the mask is not read while it
        // is being replaced.
        synchronized (this) {
            return displayState.hasMask();
        }
    }

    public boolean isPreviewMode() {
        return renderState.cacheId == ItemConstants.MODE_SINGLE;
    }

    public boolean isCropMode() {
        return renderState.cacheId == ItemConstants.MODE_MULTI;
    }

    public boolean isPrimary() {
        return renderState.isDirty;
    }

    public boolean isInteractiveMode() {
        return renderState.cacheId != ItemConstants.dragState;
    }

    public boolean isLocked2() {
        return locked2;
    }

    /**
     * Changes scale and the matrix about (x, y), then writes the GL matrix into the caller's array
     * only; unlike scale(), it leaves modelMatrix unchanged.
     */
    public void zoomBy(float scale, float x, float y, float[] matrix) {
        // update the transform matrix
        this.scale *= scale;
        this.matrix.postScale(scale, scale, x, y);
        // update opengl mvp matrix
        updateMatrix(matrix);
    }

    /**
     * Unlike the base class, maps the rotated size after cropping, or the plain rotated size when
     * there is no crop helper.
     */
    @Override
    public RectF getBounds() {
        CropInfo cropInfo = getScaleHelper();
        Size2 size = getRotatedSize();
        RectF bounds;
        if (cropInfo != null) {
            Size2 scaleSize = cropInfo.toSize(size.getWidth(), size.getHeight());
            bounds = new RectF(0, 0, scaleSize.getWidth(), scaleSize.getHeight());
        } else {
            bounds = new RectF(0, 0, size.getWidth(), size.getHeight());
        }
        RectF mapped = new RectF();
        matrix.mapRect(mapped, bounds);
        return mapped;
    }

    /**
     * Refreshes currentPoints so the centre reflects the move, and writes the GL matrix into the
     * caller's array rather than modelMatrix.
     */
    public void translateBy(float dx, float dy, float[] matrix) {
        // update the transform matrix
        this.matrix.postTranslate(dx, dy);
        this.matrix.mapPoints(currentPoints, originalPoints);
        // update opengl mvp matrix
        updateMatrix(matrix);
    }

    public boolean hasTransformMatrix() {
        return renderState.cropTransform != null
                && renderState.cropTransform[0] != ItemConstants.INVALID_INDEX;
    }

    public void setLocked2(boolean locked) {
        locked2 = locked;
    }

    public void setReleaseCallback(ReleaseCallback callback) {
        releaseCallback = callback;
    }

    public void setSelected2(boolean selected) {
        selected2 = selected;
    }

    /**
     * Must run before fitting: the layout box becomes the viewport's bounds rounded to whole
     * pixels, and fitToSize then fits the image to that box.
     */
    public void setViewport(List<PointF> viewport, float strokeWidth, float insetEdge, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.insetX = strokeWidth;
        this.insetY = insetEdge;
        this.cropViewport = new MaskPathItem(viewport, viewWidth, viewHeight, strokeWidth, insetEdge);
        this.layoutWidth = Math.round(cropViewport.getPathBounds().width());
        this.layoutHeight = Math.round(cropViewport.getPathBounds().height());
    }

    /**
     * A null viewport is logged but still stored.
     */
    public void updateDisplayList() {
        if (cropViewport == null) {
            Logger.error("GridImageItem", "updateDisplayListIfDirty: mViewPort == null");
        }
        // Mask and transform are stored under one lock, so a renderer reading displayState gets a
        // matching pair.
        synchronized (this) {
            displayState.setMask(cropViewport);
            displayState.setTransform(modelMatrix);
        }
    }

    /**
     * Restores a snapshot by adopting its mask, recomputing the layout box, and copying its
     * transform into modelMatrix; the transform must hold at least 16 values.
     */
    public void applyDisplayState(TransformHolder holder) {
        synchronized (this) {
            this.cropViewport = holder.getMask();

            layoutWidth = Math.round(cropViewport.getPathBounds().width());
            layoutHeight = Math.round(cropViewport.getPathBounds().height());

            float[] transformMatrix = holder.getTransform();
            System.arraycopy(transformMatrix, 0, modelMatrix, 0, modelMatrix.length);
        }
    }

    /**
     * Refreshes currentPoints, then builds the GL matrix in units where the larger view side spans
     * 2. For a 1000x800 view with the centre at (600,400) and 500px of displayed width, it
     * translates x by 200/1000 = 0.2 and scales x by 500/1000 = 0.5. The y offset is negated
     * because GL's y axis points up.
     */
    public void updateMatrix(float[] matView) {
        matrix.mapPoints(currentPoints, originalPoints);
        MatrixUtil.setIdentity(matView);
        int s = Math.max(viewWidth, viewHeight);
        float dx = (getCenterX() - (viewWidth / 2f)) * 2;
        float dy = -(getCenterY() - (viewHeight / 2f)) * 2;
        Matrix.translateM(matView, 0, dx / s, dy / s, 0);
        Matrix.rotateM(matView, 0, getRotation(), 0, 0, 1);
        Size2 size = getRotatedSize();
        Size2 scaleSize = this.scaleHelper.toSize(size.getWidth(), size.getHeight());
        Matrix.scaleM(matView, 0, (float) ((this.scale * scaleSize.getWidth()) / s), (float) ((this.scale * scaleSize.getHeight()) / s), 1);
    }

    @Override
    public void fitToSize(Size2 size) {
        fitToSizeInternal(size.getWidth(), size.getHeight());
        // The base fit places the image at the origin of the layout box; this shift moves it to
        // the cell's top-left.
        matrix.postTranslate(cropViewport.getPathBounds().left, cropViewport.getPathBounds().top);
    }

    @Override
    public void onMatrixChanged() {
        updateMatrix(renderState.mvpMatrix);
        // Copied under the lock so updateDisplayList never stores a partly written matrix.
        synchronized (this) {
            System.arraycopy(renderState.mvpMatrix, 0, modelMatrix, 0, renderState.mvpMatrix.length);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Hit-testing uses the cell outline at scale2, not the image bounds.
        return ClipGeometry.containsPoint(cropViewport, viewWidth, viewHeight, scale2, x, y);
    }

    /**
     * k1 is the viewport aspect and k2 the image aspect. For a 400x200 viewport and a 1000x1000
     * image, mode 2 uses the width, 400/1000 = 0.4, so the image covers the cell. Other modes use
     * the height, 200/1000 = 0.2, so the image fits inside.
     */
    public float computeFitScale() {
        Size2 size = getRotatedSize();
        Size2 scaleSize = this.scaleHelper.toSize(size.getWidth(), size.getHeight());
        float fw = scaleSize.getWidth();
        float fh = scaleSize.getHeight();
        RectF bounds = cropViewport.getPathBounds();
        float k1 = bounds.width() / bounds.height();
        float k2 = fw / fh;
        int alignMode = getAlignMode();
        boolean selector = alignMode == 2 ? !(k1 > k2) : k1 > k2;
        return selector ? bounds.height() / fh : bounds.width() / fw;
    }

    /**
     * Same choice as computeFitScale, measured against the given mask instead of cropViewport.
     */
    public float computeFitScaleFor(MaskPathItem maskPathItem) {
        Size2 size = getRotatedSize();
        Size2 scaleSize = this.scaleHelper.toSize(size.getWidth(), size.getHeight());
        float fw = scaleSize.getWidth();
        float fh = scaleSize.getHeight();
        RectF bounds = maskPathItem.getPathBounds();
        float k1 = bounds.width() / bounds.height();
        float k2 = fw / fh;
        int alignMode = getAlignMode();
        boolean selector = alignMode == 2 ? !(k1 > k2) : k1 > k2;
        return selector ? bounds.height() / fh : bounds.width() / fw;
    }

    /**
     * The item's GL matrix enlarged by 1/scaleX and 1/scaleY.
     */
    public float[] createScaleMatrix(float scaleX, float scaleY) {
        float[] m = new float[16];
        updateMatrix(m);
        android.opengl.Matrix.scaleM(m, 0, 1 / scaleX, 1 / scaleY, 1.0f);
        return m;
    }

    @Override
    public void rotate(float degreeDiff, float refX, float refY) {
        super.rotate(degreeDiff, refX, refY);
        onMatrixChanged();
    }

    @Override
    public GridImageItem clone() throws CloneNotSupportedException {
        GridImageItem item = (GridImageItem) super.clone();
        item.borderStyle = (FilterProperty) borderStyle.clone();
        item.shadowStyle = (EffectProperty) shadowStyle.clone();
        item.scaleHelper = (CropInfo) scaleHelper.clone();
        item.filterConfig = filterConfig.copy();
        item.cropViewport = (MaskPathItem) cropViewport.clone();
        item.displayState = new TransformHolder();
        return item;
    }

    @Override
    public void scale(float scaleDiff, float refX, float refY) {
        super.scale(scaleDiff, refX, refY);
        onMatrixChanged();
    }

    /**
     * Compares bounding rectangles only, not the path shapes.
     */
    public boolean containsItem(GridImageItem item) {
        if (cropViewport == null || item == null || item.getCropViewport() == null) {
            return false;
        }
        return cropViewport.getPathBounds().contains(item.getCropViewport().getPathBounds());
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        onMatrixChanged();
    }

    @Override
    public void refreshLayout() {
        Logger.error("GridImageItem", "release");
        if (releaseCallback != null) {
            releaseCallback.postRunnable(this::releaseResources);
        } else {
            releaseResources();
        }
    }

    /**
     * Returns input untouched when there is no texture. Otherwise the masked image and input are
     * combined by the effect engine into a new pooled frame, and input is recycled, so callers
     * must use the returned frame.
     */
    public TextureFrameBuffer applyEffectTexture(ImageEngineHolder imageEngine, TextureFrameBuffer input) {
        TextureHolder holder = loadTexture(imageEngine);

        if (holder == null) {
            return input;
        }

        TextureFrameBuffer filterBuffer = imageEngine.getFilterEngine().render(holder, this, imageEngine);

        TextureFrameBuffer lookupFrame = FrameBufferCache.getInstance(context).get2(input.getWidth(), input.getHeight());
        drawToTexture(imageEngine, lookupFrame, filterBuffer, false);

        imageEngine.getEffectEngine().onOutputSizeChanged(input.getWidth(), input.getHeight());

        TextureFrameBuffer masterEffectFrame = FrameBufferCache.getInstance(context).get2(input.getWidth(), input.getHeight());

        imageEngine.getEffectEngine().setTexture(lookupFrame.getTextureId(), false);

        imageEngine.getBeautyEngine().renderFilter(imageEngine.getEffectEngine(),
                input.getTextureId(),
                masterEffectFrame.getFramebufferId(), 0, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        GlUtils.recycleFrame(lookupFrame);
        GlUtils.recycleFrame(input);

        return masterEffectFrame;
    }

    /**
     * Unmasked path: the filtered texture is drawn with an identity MVP at frame size straight
     * into target.
     */
    public void drawEffectToTarget(ImageEngineHolder imageEngine, TextureFrameBuffer target) {
        TextureHolder holder = loadTexture(imageEngine);

        if (holder == null) {
            return;
        }

        TextureFrameBuffer processed = imageEngine.getFilterEngine().render(holder, this, imageEngine);
        imageEngine.getOutputEngine().setMvpMatrix(MatrixUtil.identityMatrix);
        imageEngine.getOutputEngine().onOutputSizeChanged(imageEngine.getFrameWidth(), imageEngine.getPixelHeight());
        imageEngine.getBeautyEngine().renderFilter(imageEngine.getOutputEngine(),
                processed.getTextureId(),
                target.getFramebufferId(), 0, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }
}
