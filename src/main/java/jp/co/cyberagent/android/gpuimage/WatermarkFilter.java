/*
 * Renders a watermark into a transparent bitmap the size of the output, uploads it as a GL texture
 * and binds that texture on unit 3 before each draw. onOutputSizeChanged drives the work: for a
 * new size it creates a blank ARGB bitmap and lets applyWatermark paint the main image, plus the
 * second one unless hidden, near the bottom-right corner. It then loads the result as textureId.
 * onInit must run first to find the shader handles that onDrawArraysPre uses. applyWatermark also
 * works on any bitmap alone and records where it placed both images.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Pair;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.image.GlLog;
import app.gl.TextureRotationUtil;
import app.util.BitmapUtils;
import strings.StringDecoder;

public class WatermarkFilter extends GPUImageFilter {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    private static final String RESERVED_TEXT = StringDecoder.decode("", "");
    private static final String RESERVED_TEXT_ALT = StringDecoder.decode("", "");
    /**
     * Pixel rectangles where applyWatermark last drew the main and second images, handed out by
     * getWatermarkRects.
     */
    private Rect watermarkRect;
    public int positionHandle;
    private ByteBuffer vertexBuffer;
    public int textureHandle;
    /**
     * -1 while no watermark texture is uploaded; onDrawArraysPre binds nothing in that state.
     */
    public int textureId = -1;
    private Bitmap watermarkBitmap;
    private int outputWidth;
    private int outputHeight;
    private boolean secondaryHidden;
    /**
     * When set, portrait output gets a smaller main watermark instead of the 1.2× cap.
     */
    private boolean adaptiveScale;
    private Rect secondWatermarkRect;
    protected int alphaHandle = -1;
    private float aspectRatio;


    public WatermarkFilter(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // Builds a default vertex buffer so one exists before any later call to initVertexBuffer.
        initVertexBuffer(Rotation.NORMAL, false, true);
    }

    /**
     * Draws onto a mutable ARGB_8888 copy, so the source bitmap itself is not drawn on. An invalid
     * source or main image returns the source unchanged. A resIDTwo of -1, or an undecodable
     * second image, returns the copy with only the main watermark.
     */
    public Bitmap applyWatermark(Context context, Bitmap sourceBitmap, int resIDOne, int resIDTwo) {
        try {
            if (!BitmapUtils.isValid(sourceBitmap)) {
                return sourceBitmap;
            }
            Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(copy);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int imageArea = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            Bitmap mainWatermark = BitmapUtils.decodeResource(context.getResources(), resIDOne);
            if (!BitmapUtils.isValid(mainWatermark)) {
                return sourceBitmap;
            }
            int mainWidth = mainWatermark.getWidth();
            int mainHeight = mainWatermark.getHeight();
            // Target size of the main watermark grows with the square root of the image area
            int scaledWidth = (int) Math.sqrt(0.017986999824643135 * (double) imageArea * 3.3125);
            int scaledHeight = (int) (scaledWidth * 1.0f / 3.3125f);
            float mainScaleX = (scaledWidth * 1.0f) / mainWidth;
            float mainScaleY = (scaledHeight * 1.0f) / mainHeight;
            GlLog.logMessage(StringDecoder.decode("", "") + mainScaleX + StringDecoder.decode("", "") + mainScaleY + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
            if (!this.adaptiveScale) {
                // The cap applies only when both scales exceed 1.2. A 200×60 source needs 1.22 and
                // 1.217, so it is drawn at 240×72 instead of 244×73.
                if (mainScaleX > 1.2f && mainScaleY > 1.2f) {
                    scaledWidth = (int) (mainWidth * 1.2f);
                    scaledHeight = (int) (mainHeight * 1.2f);
                    mainScaleX = 1.2f;
                    mainScaleY = 1.2f;
                }
            } else if (this.aspectRatio < 1.0f && mainScaleX > 0.3f && mainScaleY > 0.3f) {
                mainScaleX -= 0.3f;
                mainScaleY -= 0.3f;
                scaledWidth = (int) (mainWidth * mainScaleX);
                scaledHeight = (int) (mainHeight * mainScaleY);
            }
            GlLog.logMessage(StringDecoder.decode("", "") + mainScaleX + StringDecoder.decode("", "") + mainScaleY);
            Matrix matrix = new Matrix();
            matrix.postScale(mainScaleX, mainScaleY, 0.0f, 0.0f);
            // The target box is sized separately from the source, and the two scales stretch the
            // source from the origin to fill it.
            Bitmap scaledMainWatermark = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(scaledMainWatermark);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setAntiAlias(true);
            paint2.setDither(true);
            canvas2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas2.drawBitmap(mainWatermark, matrix, paint2);
            Rect rect = new Rect(0, 0, scaledMainWatermark.getWidth(), scaledMainWatermark.getHeight());
            // For 1,000,000 pixels, sqrt(169.69) → 13, so margin is 26 and halfMargin is 13. The
            // right edge sits 13 px in from the side and the bottom sits 26 px up.
            int margin = ((int) Math.sqrt((double) imageArea * 1.6969E-4d * 1.0f)) * 2;
            int halfMargin = (int) (margin / 2.0f);
            // Bottom-right corner, inset by the margin
            float left = width - scaledMainWatermark.getWidth() - halfMargin;
            float top = height - scaledHeight - margin;
            // In the 1000×1000 example this gives (743, 901, 987, 974). Source and destination
            // sizes match, so the draw does not rescale.
            this.watermarkRect = new Rect((int) left, (int) top, (int) (left + scaledMainWatermark.getWidth()), (int) (scaledMainWatermark.getHeight() + top));
            canvas.drawBitmap(scaledMainWatermark, rect, this.watermarkRect, paint);
            if (resIDTwo == -1) {
                return copy;
            }
            // The second image targets a square, 64 px for a 1000×1000 image.
            int secondSize = (int) Math.sqrt((double) imageArea * 0.004157400224357843);
            Bitmap secondWatermark = BitmapUtils.decodeResource(context.getResources(), resIDTwo);
            if (!BitmapUtils.isValid(secondWatermark)) {
                return copy;
            }
            int secondSourceWidth = secondWatermark.getWidth();
            int secondSourceHeight = secondWatermark.getHeight();
            float scaleX = secondSize * 1.0f / secondSourceWidth;
            float scaleY = secondSize * 1.0f / secondSourceHeight;
            int secondHeight;
            // Past 1.2× on both axes, the source is drawn at 1.2× in its own shape; a 48×48 source
            // becomes 57×57. Otherwise it fills the secondSize square.
            if (scaleX > 1.2f && scaleY > 1.2f) {
                secondSize = (int) (secondSourceWidth * 1.2f);
                secondHeight = (int) (secondSourceHeight * 1.2f);
                scaleY = 1.2f;
                scaleX = 1.2f;
            } else {
                secondHeight = secondSize;
            }
            Matrix matrix2 = new Matrix();
            matrix2.postScale(scaleX, scaleY, 0.0f, 0.0f);
            Bitmap scaledSecondWatermark = Bitmap.createBitmap(secondSize, secondHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(scaledSecondWatermark);
            Rect rect2 = new Rect(0, 0, scaledSecondWatermark.getWidth(), scaledSecondWatermark.getHeight());
            Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint3.setAntiAlias(true);
            paint3.setDither(true);
            canvas3.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas3.drawBitmap(secondWatermark, matrix2, paint3);
            // Placed above the main watermark
            float secondLeft = width - scaledSecondWatermark.getWidth() - halfMargin;
            // Shares the main image's right inset, and its top sits the second source's height
            // above the main top: 901 − 48 = 853 in the example.
            float secondTop = top - secondSourceHeight;
            this.secondWatermarkRect = new Rect((int) secondLeft, (int) secondTop, (int) (secondLeft + scaledSecondWatermark.getWidth()), (int) (secondTop + scaledSecondWatermark.getHeight()));
            canvas.drawBitmap(scaledSecondWatermark, rect2, this.secondWatermarkRect, paint);
            return copy;
        } catch (Throwable th) {
            th.printStackTrace();
            return sourceBitmap;
        }
    }

    /**
     * Either rectangle is null until applyWatermark has placed that image.
     */
    public Pair<Rect, Rect> getWatermarkRects() {
        return new Pair<>(this.watermarkRect, this.secondWatermarkRect);
    }

    /**
     * The null and isRecycled checks let this run any number of times.
     */
    public void recycleWatermarkBitmap() {
        Bitmap bitmap = this.watermarkBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.watermarkBitmap.recycle();
            this.watermarkBitmap = null;
        }
    }

    public void setAdaptiveScale(boolean adaptiveScale) {
        this.adaptiveScale = adaptiveScale;
    }

    /**
     * Zeroing the cached size makes the next onOutputSizeChanged rebuild the texture even at the
     * same size, so the new flag takes effect.
     */
    public void setSecondaryHidden(boolean hidden) {
        this.secondaryHidden = hidden;
        this.outputWidth = 0;
        this.outputHeight = 0;
    }

    /**
     * 32 bytes hold eight floats, four vertices of two coordinates each, matching the size-2
     * pointer used when drawing. The float view writes into the same direct, native-order memory,
     * and that byte buffer is what gets stored. More than eight coordinates would throw
     * BufferOverflowException.
     */
    public void initVertexBuffer(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        ByteBuffer byteBufferOrder = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBufferAsFloatBuffer = byteBufferOrder.asFloatBuffer();
        floatBufferAsFloatBuffer.put(coordinates);
        floatBufferAsFloatBuffer.flip();
        this.vertexBuffer = byteBufferOrder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The texture is deleted before the id is reset to -1, so later draws skip binding.
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        recycleWatermarkBitmap();
        this.textureId = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        // The texture exists only after a successful onOutputSizeChanged; before that, and after
        // onDestroy, a draw just logs.
        if (this.textureId != -1) {
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            // The sampler uniform must name the same unit, 3, that was made active above and
            // during upload.
            GLES20.glUniform1i(this.textureHandle, 3);
            GLES20.glUniform1f(this.alphaHandle, 1.0f);
            // GL reads from the buffer's current position, so it is rewound before each pointer
            // call.
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, (Buffer) this.vertexBuffer);
            return;
        }
        GlLog.logMessageWithTag(LOG_TAG, StringDecoder.decode("", ""));
    }

    @Override
    public void onInit() {
        // Runs after super.onInit so the base-class handles, replaced here, point into this
        // program together with the watermark sampler, position and alpha handles.
        super.onInit();
        this.alphaHandle = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.mGLAttribPosition = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        this.mGLUniformMVPMatrix = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        this.mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        this.mGLUniformTexture = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        this.textureHandle = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        this.positionHandle = GLES20.glGetAttribLocation(getProgram(), StringDecoder.decode("", ""));
        GLES20.glEnableVertexAttribArray(this.positionHandle);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        try {
            // Repeated calls at an unchanged size do nothing beyond the base class.
            if (this.outputWidth != width || this.outputHeight != height) {
                recycleWatermarkBitmap();
                this.watermarkBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // applyWatermark returns a painted copy, which replaces the blank bitmap. If
                // painting fails, the blank bitmap itself comes back.
                this.watermarkBitmap = applyWatermark(this.mContext, this.watermarkBitmap, WatermarkDrawables.MAIN_WATERMARK, this.secondaryHidden ? -1 : WatermarkDrawables.SECOND_WATERMARK);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                this.textureId = OpenGlUtils.loadTexture(this.watermarkBitmap, -1, false);
                this.outputWidth = width;
                this.outputHeight = height;
                // Stored for the adaptive branch of later applyWatermark calls.
                this.aspectRatio = (width * 1.0f) / height;
            }
        } catch (Throwable th) {
            // The cached size is written only after the upload succeeds, so after a failure the
            // next call at the same size tries again.
            th.printStackTrace();
        }
    }

}
