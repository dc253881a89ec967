/*
 * GPUImage filter that draws a second texture on texture unit 3, with coordinates cropped so the
 * image matches the output's aspect ratio. The caller sets the image size and input texture;
 * onOutputSizeChanged rebuilds the coordinate buffer when the size changes, and onDrawArraysPre
 * binds texture and buffer before each draw. onInit must run first so the handles exist.
 */
package app.pip;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.image.GlLog;
import app.gl.TextureRotationUtil;

import strings.StringDecoder;

public class PipOverlayFilter extends GPUImageFilter {
    private static final String vertexShaderSource = StringDecoder.decode("", "");
    private static final String logTag = StringDecoder.decode("", "");
    public int positionHandle;
    public int textureHandle;

    /**
     * Overwritten from inputTextureId each draw; -1 skips the overlay binding.
     */
    public int textureId = -1;
    private int outputHeight;
    private int outputWidth;
    private int inputTextureId;
    private int imageWidth;
    private int imageHeight;
    private ByteBuffer vertexBuffer;

    public PipOverlayFilter(Context context, String fragmentShader) {
        super(context, vertexShaderSource, fragmentShader);
    }

    /**
     * Four x,y pairs in triangle-strip order: top-left, top-right, bottom-left, bottom-right.
     */
    private void fillVertices(float[] vertices, float left, float top, float width, float height) {
        float right = left + width;
        float bottom = top + height;
        vertices[0] = left;   vertices[1] = top;
        vertices[2] = right;  vertices[3] = top;
        vertices[4] = left;   vertices[5] = bottom;
        vertices[6] = right;  vertices[7] = bottom;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setInputTexture(int inputTextureId) {
        this.inputTextureId = inputTextureId;
    }

    public void updateVertexBuffer(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] vertices = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Output and image sizes must be positive first, or the ratios below become Infinity or
        // NaN.
        float outputAspectRatio = outputWidth * 1.0f / outputHeight;
        if (outputAspectRatio != 1.0f) {
            int displayedWidth;
            int displayedHeight;
            // Wide output keeps full width and trims height, tall output the reverse, and the
            // square case keeps the rotated coordinates. Example: output 1920x1080 (about 1.778)
            // with a 1000x1000 image gives 1000x562, ratios 1.0 and 0.562, so the rectangle starts
            // at 0, 0.219, centred.
            if (outputAspectRatio > 1) {
                displayedWidth = imageWidth;
                displayedHeight = (int)(imageWidth * 1.0f / outputAspectRatio);
            } else {
                displayedHeight = imageHeight;
                displayedWidth = (int)(imageHeight * outputAspectRatio);
            }

            float displayedWidthRatio = displayedWidth * 1.0f / imageWidth;
            float displayedHeightRatio = displayedHeight * 1.0f / imageHeight;
            fillVertices(vertices, 
                (1.f - displayedWidthRatio) / 2.0f, 
                (1.f - displayedHeightRatio) / 2.0f, 
                displayedWidthRatio, 
                displayedHeightRatio);
        }
        // 32 bytes: four vertices, two floats each, four bytes per float, in native order for GL.
        ByteBuffer dataBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = dataBuffer.asFloatBuffer();
        floatBuffer.put(vertices);
        floatBuffer.flip();

        vertexBuffer = dataBuffer;
    }

    @Override
    protected void onDrawArraysPre() {
        textureId = inputTextureId;
        GlLog.logMessageWithTag(logTag, StringDecoder.decode("", "") + textureId);
        if (textureId != -1) {

            GLES20.glEnableVertexAttribArray(positionHandle);

            // Unit 3 stands apart from unit 0, which GPUImageFilter uses for its input; the
            // sampler uniform must name the same unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureHandle, 3);

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        } else {
            GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Replaces the base filter's locations with ones found under decoded names, then adds the
        // overlay's two handles.
        mGLAttribPosition = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        mGLUniformMVPMatrix = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        mGLUniformTexture = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        textureHandle = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        positionHandle = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        GLES20.glEnableVertexAttribArray(positionHandle);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // Fields start at 0, so the first nonzero size always builds the buffer.
        if (outputWidth != width || outputHeight != height) {
            outputWidth = width;
            outputHeight = height;

            // A size change always rebuilds with normal rotation and a vertical flip, replacing
            // other orientations.
            updateVertexBuffer(Rotation.NORMAL, false, true);
        }
    }
}
