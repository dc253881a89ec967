/*
 * On the GL thread, onSurfaceCreated initialises the filter, onSurfaceChanged records the size and
 * recomputes coordinates, and onDrawFrame clears, runs queued tasks, then draws. setImageBitmap
 * and deleteImage only queue work, so the texture and image size change at the start of the next
 * frame. setRotation recomputes textureBuffer at once, while setScaleType takes effect at the next
 * recompute from a resize, rotation or new image. textureBuffer is shared state:
 * adjustImageScaling rewrites it and filter.onDraw reads it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one image through a filter onto the surface, fitted by the scale type, with the given
 * rotation and flips.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    private static final int NO_IMAGE = -1;
    /**
     * Full-screen quad in strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final GPUImageFilter filter;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * Stays -1 until an image loads; GPUImageFilter.onDraw skips binding a texture for -1.
     */
    private int textureId = NO_IMAGE;
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills textureBuffer before the first frame. The output size is still 0 here, so no crop
        // is applied.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run after the clear and before the draw, so a texture loaded by a task
        // appears in the same frame.
        runAll();
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        adjustImageScaling();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** Uploads the bitmap as the image on the GL thread; with recycle the bitmap is then recycled. */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(() -> {
            // The image size is stored before adjustImageScaling, so the crop uses the new
            // dimensions.
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            textureId = OpenGlUtils.loadTexture(bitmap, textureId, recycle);
            adjustImageScaling();
        });
    }

    /** Deletes the image texture on the GL thread. */
    public void deleteImage() {
        runOnDraw(() -> {
            OpenGlUtils.deleteTexture(textureId);
            // Reset so the filter stops binding the deleted texture.
            textureId = NO_IMAGE;
        });
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    private void runAll() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                // Tasks run while the lock is held, and the lock is reentrant. A task that queues
                // another task therefore has it run in this same drain.
                runOnDraw.poll().run();
            }
        }
    }

    /** Texture coordinates for the rotation and flips; with CENTER_CROP the image is cropped to fill. */
    private void adjustImageScaling() {
        // One u,v pair per CUBE vertex, with v = 1 at the bottom vertices and 0 at the top.
        float[] coords = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        // One quarter turn per ordinal of the rotation, so the order of the Rotation constants
        // sets the turn count. One turn maps 0,1 1,1 0,0 1,0 to 0,0 0,1 1,0 1,1.
        for (int r = 0; r < rotation.ordinal(); r++) {
            // Each quarter turn moves every corner's coordinates to the next corner clockwise.
            coords = new float[]{coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]};
        }
        // Flips are applied after rotation, by mirroring u or v in texture space.
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1f - coords[i];
            if (flipVertical) coords[i + 1] = 1f - coords[i + 1];
        }
        // The crop applies only once both sizes are known; until then the whole image is stretched
        // over the output.
        if (scaleType == ScaleType.CENTER_CROP && outputWidth > 0 && outputHeight > 0
                && imageWidth > 0 && imageHeight > 0) {
            // w and h are the image size as it stands after rotation.
            boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            float w = sideways ? imageHeight : imageWidth;
            float h = sideways ? imageWidth : imageHeight;
            // Output 1080x1920 with an unrotated 1000x1000 image gives scale = max(1.08, 1.92) =
            // 1.92, cropX = (1 - 1080/1920)/2 = 0.21875 and cropY = 0.
            float scale = Math.max(outputWidth / w, outputHeight / h);
            float cropX = (1f - outputWidth / (w * scale)) / 2f;
            float cropY = (1f - outputHeight / (h * scale)) / 2f;
            for (int i = 0; i < coords.length; i += 2) {
                // Works only because every value here is exactly 0 or 1: 0 moves in by the crop
                // and 1 becomes 1 - crop. When sideways, texture u runs along the screen's
                // vertical, so the two crops swap.
                coords[i] = coords[i] == 0f ? (sideways ? cropY : cropX) : 1f - (sideways ? cropY : cropX);
                coords[i + 1] = coords[i + 1] == 0f ? (sideways ? cropX : cropY) : 1f - (sideways ? cropX : cropY);
            }
        }
        // clear restores the limit to the full 8 floats, put refills them, and position(0) rewinds
        // the buffer for GL.
        textureBuffer.clear();
        textureBuffer.put(coords).position(0);
    }
}
