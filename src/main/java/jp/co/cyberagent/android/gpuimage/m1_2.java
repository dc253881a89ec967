/*
 * Builds a per-frame noise overlay for a timed effect. A random horizontal flip and a rotation are
 * chosen from the frame time, applied through mImageFilter's MVP matrix, and cut to a region by
 * mCropFilter, either transform-then-crop or, on the REC path, crop-then-transform.
 * mNoiseTransform and mRotation are shared state written by the calculate methods and read by
 * transformImage and getCropRegion, so a calculate call must come first. Draws go through
 * mRenderer, and failed draws fall back to FrameBuffer.shared. The three child filters follow this
 * filter's init, resize and destroy calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import app.image.FrameBuffer;
import app.image.ImageUtils;
import app.image.QuadBuffers;

import strings.StringDecoder;

import app.image.TextureHolder;
import texture.CropRegionBuilder;

public class m1_2 extends TimedEffectFilter {
    protected final CropRegionBuilder mCropBuilder = new CropRegionBuilder();
    /**
     * Column-major 4x4 matrix for the Matrix calls, reset to identity on each calculate call so
     * transforms from earlier frames never build up.
     */
    protected final float[] mNoiseTransform = new float[16];
    protected final FilterFrameRenderer mRenderer;
    private final CropRegionFilter mCropFilter;
    protected final GPUImageFilter mImageFilter;
    private final t0_2 mTileFilter;

    /**
     * Angle chosen by the last calculate call; getCropRegion swaps width and height when it is not
     * a multiple of 180.
     */
    private int mRotation;

    public m1_2(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder
                .decode("", ""));

        mRenderer = new FilterFrameRenderer(context);
        mImageFilter = new GPUImageFilter(context);
        mCropFilter = new CropRegionFilter(context);
        mTileFilter = new t0_2(context);
    }

    protected void calculateNoiseRECTransform(int frameTime) {

        // A nextRandom remainder of 0 gives (0 - 0.5) * 2 = -1, a horizontal mirror, and a
        // remainder of 1 gives 1, no flip; the flip and the rotation are drawn from different
        // offsets of the frame time.
        float scaleX = ((float) (ImageUtils.nextRandom(frameTime + 7259) % 2) - 0.5f) * 2.0f;
        mRotation = (int) ImageUtils.toDegrees((float) (ImageUtils.nextRandom(frameTime + 9523) % 4)
                * 1.5707964f);

        Matrix.setIdentityM(mNoiseTransform, 0);
        // Rotates by zero, so only the x scale below changes the matrix, though mRotation is still
        // updated.
        Matrix.rotateM(mNoiseTransform, 0, 0f, 0f, 0f, -1f);
        Matrix.scaleM(mNoiseTransform, 0, scaleX, 1, 1);
    }

    protected void calculateNoiseTransform(int frameTime) {

        float scaleX = ((float) (ImageUtils.nextRandom(frameTime + 7259) % 2) - 0.5f) * 2.0f;
        mRotation = (int) ImageUtils.toDegrees((float) (ImageUtils.nextRandom(frameTime + 9523) % 4)
                * 1.5707964f);

        Matrix.setIdentityM(mNoiseTransform, 0);
        // Unlike the REC variant, the chosen angle is applied here, about the -z axis, before the
        // x scale.
        Matrix.rotateM(mNoiseTransform, 0, mRotation, 0f, 0f, -1f);
        Matrix.scaleM(mNoiseTransform, 0, scaleX, 1, 1);

    }

    protected FrameBuffer cropFlashImage(TextureHolder noiseImage) {

        // Fixed region: full height and 85% of the width from offset zero, the same on every
        // frame.
        TextureRegion mCropRegion = new TextureRegion();
        mCropRegion.offsetX = 0f;
        mCropRegion.offsetY = 0f;
        mCropRegion.scaleX = 0.85f;
        mCropRegion.scaleY = 1f;
        mCropFilter.setRegion(mCropRegion);
        // draw the cropped image into a new frame buffer
        FrameBuffer cropFb = mRenderer
                .drawToNewFrameBuffer(mCropFilter, noiseImage.getTextureId(),
                        QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        // An invalid result yields the shared buffer rather than null, so callers only need to
        // check isValid.
        if (!cropFb.isValid())
            return FrameBuffer.shared;

        return cropFb;
    }

    protected TextureRegion getCropRegion(TextureHolder noiseImage, PointF clipCenter, int rotation) {
        final int width, height;
        // A quarter turn transposes the image, so the builder gets the dimensions as they look
        // after rotation.
        if (mRotation % 180 != 0) {
            width = noiseImage.getHeight();
            height = noiseImage.getWidth();
        } else {
            width = noiseImage.getWidth();
            height = noiseImage.getHeight();
        }

        final TextureRegion mCropRegion = mCropBuilder.build(width, height, clipCenter, rotation,
                mOutputWidth, mOutputHeight);

        return mCropRegion;
    }

    protected void initFilter() {

        mCropFilter.init();
        mImageFilter.init();
        mTileFilter.init();
        // Set once at init and not reapplied on resize.
        mTileFilter.setVec4(0.3f, 0.3f, 0.3f, 0.3f);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        mCropFilter.destroy();
        mImageFilter.destroy();
        mTileFilter.destroy();
        // The renderer is released after the filters that draw through it are destroyed.
        mRenderer.release();
    }

    @Override
    public void onInit() {

        super.onInit();

        initFilter();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

        super.onOutputSizeChanged(width, height);

        mCropFilter.onOutputSizeChanged(width, height);
        mImageFilter.onOutputSizeChanged(width, height);
        mTileFilter.onOutputSizeChanged(width, height);
    }

    protected FrameBuffer transformAndCropNoiseImage(int frameTime,
            TextureHolder noiseImage, PointF clipCenter, int rotation) {

        // Must run before transformImage, which reads mNoiseTransform, and before getCropRegion,
        // which reads mRotation.
        calculateNoiseTransform(frameTime);

        FrameBuffer transformedNoise = transformImage(noiseImage.getTextureId());
        if (!transformedNoise.isValid())
            return FrameBuffer.shared;

        TextureRegion mCropRegion = getCropRegion(noiseImage, clipCenter, rotation);
        mCropFilter.setRegion(mCropRegion);

        // drawAndRecycle takes the transformed buffer itself rather than a texture id.
        FrameBuffer cropFb = mRenderer
                .drawAndRecycle(mCropFilter, transformedNoise,
                        QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        if (!cropFb.isValid())
            return FrameBuffer.shared;

        return cropFb;
    }

    protected FrameBuffer transformAndCropRECNoiseImage(int frameTime,
            TextureHolder noiseImage, PointF clipCenter, int rotation) {

        // Because this path transforms only after cropping, the region uses the mRotation left by
        // the previous calculate call.
        TextureRegion mCropRegion = getCropRegion(noiseImage, clipCenter, rotation);

        mCropFilter.setRegion(mCropRegion);

        FrameBuffer cropFb = mRenderer
                .drawToNewFrameBuffer(mCropFilter, noiseImage.getTextureId(),
                        QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        if (!cropFb.isValid()) {
            return FrameBuffer.shared;
        }

        calculateNoiseRECTransform(frameTime);

        FrameBuffer transformedNoise = transformImage(cropFb.getTextureId());
        // The intermediate crop buffer is released once drawn, whether or not the transform
        // succeeded.
        cropFb.release();

        if (!transformedNoise.isValid())
            return FrameBuffer.shared;

        return transformedNoise;
    }

    protected FrameBuffer transformImage(int imageTex) {

        mImageFilter.setMvpMatrix(mNoiseTransform);

        return mRenderer
                .drawToNewFrameBuffer(mImageFilter, imageTex,
                        QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    protected FrameBuffer transformNoiseImage(TextureHolder noiseImage) {

        // Gives the tile filter the source's dimensions before drawing; unlike the other paths, an
        // invalid result is returned as is.
        mTileFilter.updateAspectScale(noiseImage.getWidth(), noiseImage.getHeight());

        FrameBuffer noiseFb = mRenderer
                .drawToNewFrameBuffer(mTileFilter, noiseImage.getTextureId(),
                        QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        return noiseFb;
    }
}
