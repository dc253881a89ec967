/*
 * Base for mosaic effects that combine the image with a shape mask. applyParams loads the shape
 * bitmap chosen by params.kind into a texture and stores the params. It then renders the shape
 * through a chain of offscreen passes into the texture held in textureId: a square fit with the
 * shape transform, a shrink and pre-blur when offset is at least 0.01, and a final rescale. onDraw
 * binds the image as the first input and the mask as the second, draws the subclass shader, and
 * deletes the mask, so applyParams must run before every draw.
 */
package app.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import app.crop2.TransformProperty;

import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.InputFrameBuffer;
import app.gl.TextureFrameBuffer;

import app.util.DeviceCapabilities;
import app.util.DeviceInfo;
import app.util.ImageUtils;
import app.util.GeometryUtil;
import app.util.MatrixUtil;
import app.util.ResourceUtils;

import app.image.TextureHolder;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.PreBlurFilter;
import jp.co.cyberagent.android.gpuimage.TwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;

import static android.opengl.GLES20.*;

/**
 * Mosaic base filter, use this class as base class to extend other mosaic filters.
 */
public abstract class MosaicFilter extends TwoInputFilter {
    /**
     * Last params given to updateParams. The render passes, getShapeScale and onDrawArraysPre all
     * read it, so it must be set before any of them run.
     */
    protected TransformProperty params;
    protected int inputSizeLocation = -1;
    protected int strengthLocation = -1;
    protected int shapeMatrixLocation = -1;
    private int lowDeviceLocation = -1;
    /**
     * Shape transform copied in by applyTransform. renderSquareFit uses it to place the shape,
     * computeScale uses it to size the shape, and it is uploaded as mShapeMatrix on each draw.
     */
    protected float[] transformMatrix = new float[16];
    /**
     * One work matrix shared by every pass; each pass resets or overwrites it before giving it to
     * drawFilter.
     */
    protected final float[] scratchMatrix = new float[16];
    protected GPUImageFilter drawFilter;
    private PreBlurFilter preFilter;
    /**
     * Frame handed from one render pass to the next; after runRenderPasses it holds the final
     * mask.
     */
    private TextureFrameBuffer currentFrame;
    private FrameBufferPool framePool;
    private PointF inputSize;
    private final TextureHolder textureHolder = new TextureHolder();
    /**
     * Read once at construction and sent as the lowDevice uniform on each draw.
     */
    private boolean lowDevice;

    public MosaicFilter(Context context, String fragmentShader) {
        super(context, fragmentShader);
        lowDevice = DeviceCapabilities.isLowEndDeviceCached(context);
    }

    /**
     * Runs preFilter over currentFrame into a fresh frame of the same size, passing params.offset
     * and 2 to its a method. The input frame is recycled and the result becomes the next
     * currentFrame.
     */
    private TextureFrameBuffer renderBlurPass() {
        TextureFrameBuffer blurResult = framePool.get2(currentFrame.getWidth(), currentFrame.getHeight());
        glBindFramebuffer(GL_FRAMEBUFFER, blurResult.getFramebufferId());
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glViewport(0, 0, currentFrame.getWidth(), currentFrame.getHeight());
        MatrixUtil.setIdentity(scratchMatrix);
        preFilter.setOutputFrameBuffer(blurResult.getFramebufferId());
        preFilter.a(params.offset, 2);
        preFilter.onDraw(currentFrame.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        currentFrame.recycle();
        return blurResult;
    }

    /**
     * Draws the shape with transformMatrix as the MVP into a square viewport centered on the
     * frame, so the shape keeps its aspect. For a 1080x1920 frame the square is 1920 wide and
     * starts at x = -420, y = 0.
     */
    private TextureFrameBuffer renderSquareFit() {
        TextureFrameBuffer squareFrame = framePool.get2(currentFrame.getWidth(), currentFrame.getHeight());
        glBindFramebuffer(GL_FRAMEBUFFER, squareFrame.getFramebufferId());
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        int squareSize = Math.max(currentFrame.getWidth(), currentFrame.getHeight());
        glViewport((currentFrame.getWidth() - squareSize) / 2, (currentFrame.getHeight() - squareSize) / 2, squareSize, squareSize);
        MatrixUtil.copyMatrix(transformMatrix, scratchMatrix);

        drawFilter.setMvpMatrix(scratchMatrix);
        drawFilter.onDraw(currentFrame.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        currentFrame.recycle();
        return squareFrame;
    }

    private void initFilter() {
        if (preFilter == null) {
            preFilter = new PreBlurFilter(mContext);
            preFilter.init();
        }
        if (drawFilter == null) {
            drawFilter = new GPUImageFilter(mContext);
            drawFilter.init();
        }
    }

    /**
     * The points (-1, 1) and (1, 1), the ends of the quad's top edge, are mapped through
     * transformMatrix. Their distance (2 for the identity) is divided by a base size derived from
     * the output size and getShapeScale. That ratio is clamped to [1, 10/3] and inverted, so the
     * result lies between 0.3 and 1. For example, a ratio of 5 clamps to 3.333 and returns 0.3,
     * while any ratio at or below 1 returns 1.
     */
    private float computeScale() {
        float[] origin = new float[]{-1, 1};
        float[] result = new float[2];
        float[] corner = new float[]{1, 1};
        float[] resultCorner = new float[2];

        MatrixUtil.transformPoint(transformMatrix, origin, result);
        MatrixUtil.transformPoint(transformMatrix, corner, resultCorner);
        float distance = GeometryUtil.distance(result[0], result[1], resultCorner[0], resultCorner[1]);
        float baseSize = app.gl.ImageUtils.fitSize(mOutputWidth, mOutputHeight, getShapeScale()).getWidth() * 0.6f;
        // Outputs smaller than 1080 on both sides are measured against 1080 rather than their own
        // longer side.
        float scale = baseSize / Math.max(1080, Math.max(mOutputWidth, mOutputHeight));
        float scaleOfShape = Math.max(1, distance / scale);

        float maxScale = 10f / 3f;
        float minScale = 1f;
        float outputScale = Math.min(scaleOfShape, maxScale);
        outputScale = 1 / Math.max(minScale, outputScale);
        return outputScale;
    }

    /**
     * Reverses renderUniformScale. With offset at least 0.01 it recomputes the same factor from
     * unchanged inputs and scales by its inverse, so 0.5 becomes 2. Otherwise scale stays 1 and
     * the pass only copies the frame into a fresh one.
     */
    private TextureFrameBuffer renderScaledOutput() {
        float scale = 1;
        if (params.offset >= 0.01f) {
            scale = computeScale();
        }
        TextureFrameBuffer scaledFrame = framePool.get2(currentFrame.getWidth(), currentFrame.getHeight());
        glBindFramebuffer(GL_FRAMEBUFFER, scaledFrame.getFramebufferId());
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glViewport(0, 0, mOutputWidth, mOutputHeight);
        MatrixUtil.setIdentity(scratchMatrix);
        Matrix.scaleM(scratchMatrix, 0, 1 / scale, 1 / scale, 1);
        drawFilter.setMvpMatrix(scratchMatrix);
        drawFilter.onDraw(currentFrame.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        currentFrame.recycle();
        return scaledFrame;
    }

    /**
     * Shrinks the shape about the frame center by computeScale's factor, between 0.3 and 1, before
     * the blur pass.
     */
    private TextureFrameBuffer renderUniformScale() {
        TextureFrameBuffer scaledFrame = framePool.get2(currentFrame.getWidth(), currentFrame.getHeight());
        glBindFramebuffer(GL_FRAMEBUFFER, scaledFrame.getFramebufferId());
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glViewport(0, 0, currentFrame.getWidth(), currentFrame.getHeight());
        MatrixUtil.setIdentity(scratchMatrix);
        float scale = computeScale();
        MatrixUtil.scale(scratchMatrix, scale, scale, 1);

        drawFilter.setMvpMatrix(scratchMatrix);
        drawFilter.onDraw(currentFrame.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        currentFrame.recycle();
        return scaledFrame;
    }

    /**
     * A new bitmap is loaded only when no texture exists yet or the kind differs from the previous
     * params. This runs before updateParams, so params still holds the earlier values here. The
     * frame pool is fetched on the first load only, while the helper filters are resized to the
     * current output on every call.
     */
    private void updateMosaicBitmap(TransformProperty mosaicParams) {
        if (textureHolder.getTextureId() == -1 || isParamsChanged(mosaicParams)) {
            textureHolder.release();
            Bitmap bitmap = loadMosaicBitmap(mosaicParams);
            textureHolder.update(bitmap);
            if (framePool == null) {
                framePool = FrameBufferCache.getInstance(mContext);
            }
        }
        preFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        drawFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
    }

    /**
     * Wraps the shape texture as the first frame, sized to the output. The shrink and blur passes
     * run only when offset is at least 0.01; the square-fit and final scale passes always run.
     */
    private void runRenderPasses() {
        currentFrame = new InputFrameBuffer(textureHolder.getTextureId(), false);
        currentFrame.init(framePool, mOutputWidth, mOutputHeight);

        currentFrame = renderSquareFit();
        if (params.offset >= 0.01f) {
            currentFrame = renderUniformScale();
            currentFrame = renderBlurPass();
        }
        currentFrame = renderScaledOutput();
        // The final texture id is kept in textureId and deleted by releaseTextures after drawing.
        textureId = currentFrame.getTextureId();
    }

    /**
     * Returns false here. A subclass that returns true makes onOutputSizeChanged also call
     * setInputSize.
     */
    public boolean isBufferSizeRelatedFilter() {
        return false;
    }

    /**
     * Returns null when the resource name is empty; otherwise decodes the drawable registered
     * under that name.
     */
    public Bitmap loadMosaicBitmap(TransformProperty param) {
        String path = getMosaicResourceName(param);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            int resId = ResourceUtils.getResourceIdentifier(mContext, path);
            bitmap = ImageUtils.decodeResource(mContext.getResources(), resId);
        }
        return bitmap;
    }


    /**
     * Aspect factor per shape kind, passed to fitSize in computeScale. Kinds 0 and 1 and any
     * unknown kind use 1.
     */
    public float getShapeScale() {
        switch (params.kind) {
            case 2:
                return 1.1f;
            case 3:
                return 1.33f;
            case 4:
                return 0.854f;
        }
        return 1f;
    }

    /**
     * Maps kinds 0 to 4 onto drawable names; any other kind falls back to the square shape.
     */
    protected String getMosaicResourceName(TransformProperty param) {
        switch (param.kind) {
            case 0:
                return "mosaic_square";
            case 1:
                return "mosaic_round";
            case 2:
                return "mosaic_heart";
            case 3:
                return "mosaic_oval";
            case 4:
                return "mosaic_drop";
        }
        return "mosaic_square";
    }

    /**
     * Only a change of kind counts. On the first call params is null, so the texture id check in
     * updateMosaicBitmap decides whether to load.
     */
    protected boolean isParamsChanged(TransformProperty mosaicParams) {
        return params != null && params.kind != mosaicParams.kind;
    }

    /**
     * The order matters: the bitmap check compares against the old params, then updateParams
     * stores the new ones that runRenderPasses reads.
     */
    public void applyParams(TransformProperty mosaicParams) {
        updateMosaicBitmap(mosaicParams);
        updateParams(mosaicParams);
        runRenderPasses();
    }

    public void setInputSize(PointF pointF) {
        inputSize = pointF;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Reapplies the alpha uniform stored in alpha after the superclass sets it.
        glUniform1f(alphaLocation, this.alpha);
    }

    /**
     * params.scale is used as the filter alpha, and the shape matrix is copied through
     * applyTransform.
     */
    public void updateParams(TransformProperty filterParams) {
        params = filterParams;
        setFloat(strengthLocation, params.strength);
        setAlpha(params.scale);
        applyTransform(params.getMatrix());
    }

    /**
     * The helper filters are set to null after destruction, so a repeated onDestroy skips them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTextures();

        if (textureHolder != null) {
            textureHolder.release();
        }

        if (preFilter != null) {
            preFilter.onDestroy();
            preFilter = null;
        }
        if (drawFilter != null) {
            drawFilter.onDestroy();
            drawFilter = null;
        }
    }

    /**
     * Deletes the rendered shape texture and resets textureId to -1 so a second call does nothing.
     */
    public void releaseTextures() {
        if (textureId != -1) {
            glDeleteTextures(1, new int[]{textureId}, 0);
            OpenGlUtils.checkGlError("glDeleteTextures");
            textureId = -1;
        }
        if (currentFrame != null) {
            currentFrame.release();
        }
    }

    /**
     * The textureId parameter is the image and goes to texture unit 0; this.textureId is the mask
     * from runRenderPasses, bound as the second input. Pending tasks run first, but nothing is
     * drawn until the filter is initialized.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        cubeBuffer.position(0);
        glVertexAttribPointer(mGLAttribPosition, 2, GL_FLOAT, false, 0, cubeBuffer);
        glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GL_FLOAT, false, 0,
                textureBuffer);
        glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != -1 && mGLUniformTexture != -1) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureId);
            glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        bindSecondTexture(this.textureId, getTextureBuffer());
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(mGLAttribPosition);
        glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        if (inputTextureCoordinate2Location != -1) {
            GLES20.glDisableVertexAttribArray(inputTextureCoordinate2Location);
        }
        glBindTexture(GL_TEXTURE_2D, 0);

        // The mask is deleted after each draw, so the next draw needs another applyParams.
        releaseTextures();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec2(inputSizeLocation, new float[]{inputSize.x, inputSize.y});
        glUniform1f(alphaLocation, alpha);
        setFloat(strengthLocation, params.strength);
        glUniform1i(lowDeviceLocation, lowDevice ? 1 : 0);
        setUniformMatrix4f(shapeMatrixLocation, transformMatrix);
    }

    @Override
    public void onInit() {
        super.onInit();

        initFilter();
        inputSizeLocation = glGetUniformLocation(getProgram(), "u_inputSize");
        strengthLocation = glGetUniformLocation(getProgram(), "u_strength");
        lowDeviceLocation = glGetUniformLocation(getProgram(), "lowDevice");
        shapeMatrixLocation = glGetUniformLocation(mGLProgId, "mShapeMatrix");
        setRotation(Rotation.NORMAL, false, true);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        inputSize = new PointF(width, height);
        if (isBufferSizeRelatedFilter()) {
            setInputSize(new PointF(width, height));
        }
        setFloatVec2(inputSizeLocation, new float[]{inputSize.x, inputSize.y});
    }

    /**
     * Uploads the identity for now; onDrawArraysPre replaces it with transformMatrix at the next
     * draw, while the render passes use the copied matrix directly.
     */
    public void applyTransform(float[] matrix) {
        MatrixUtil.copyMatrix(matrix, transformMatrix);
        setUniformMatrix4f(shapeMatrixLocation, MatrixUtil.identityMatrix);
    }
}
