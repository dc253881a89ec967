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

public class WatermarkFilter extends k0_2 {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    private static final String RESERVED_TEXT = StringDecoder.decode("", "");
    private static final String RESERVED_TEXT_ALT = StringDecoder.decode("", "");
    private Rect watermarkRect;
    public int positionHandle;
    private ByteBuffer vertexBuffer;
    public int textureHandle;
    public int textureId = -1;
    private Bitmap watermarkBitmap;
    private int outputWidth;
    private int outputHeight;
    private boolean secondaryHidden;
    private boolean adaptiveScale;
    private Rect secondWatermarkRect;
    protected int alphaHandle = -1;
    private float aspectRatio;


    public WatermarkFilter(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        initVertexBuffer(Rotation.NORMAL, false, true);
    }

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
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int width2 = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            Bitmap bitmap3 = BitmapUtils.decodeResource(context.getResources(), resIDOne);
            if (!BitmapUtils.isValid(bitmap3)) {
                return sourceBitmap;
            }
            int width3 = bitmap3.getWidth();
            int height3 = bitmap3.getHeight();
            // Target size of the main watermark grows with the square root of the image area
            int max3 = (int) Math.sqrt(0.017986999824643135 * (double) width2 * 3.3125);
            int scaledHeight = (int) (max3 * 1.0f / 3.3125f);
            float f18 = (max3 * 1.0f) / width3;
            float f19 = (scaledHeight * 1.0f) / height3;
            GlLog.logMessage(StringDecoder.decode("", "") + f18 + StringDecoder.decode("", "") + f19 + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
            if (!this.adaptiveScale) {
                if (f18 > 1.2f && f19 > 1.2f) {
                    max3 = (int) (width3 * 1.2f);
                    scaledHeight = (int) (height3 * 1.2f);
                    f18 = 1.2f;
                    f19 = 1.2f;
                }
            } else if (this.aspectRatio < 1.0f && f18 > 0.3f && f19 > 0.3f) {
                f18 -= 0.3f;
                f19 -= 0.3f;
                max3 = (int) (width3 * f18);
                scaledHeight = (int) (height3 * f19);
            }
            GlLog.logMessage(StringDecoder.decode("", "") + f18 + StringDecoder.decode("", "") + f19);
            Matrix matrix = new Matrix();
            matrix.postScale(f18, f19, 0.0f, 0.0f);
            Bitmap createBitmap = Bitmap.createBitmap(max3, scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(createBitmap);
            Paint paint2 = new Paint(1);
            paint2.setAntiAlias(true);
            paint2.setDither(true);
            canvas2.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas2.drawBitmap(bitmap3, matrix, paint2);
            Rect rect = new Rect(0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            int sqrt = ((int) Math.sqrt((double) width2 * 1.6969E-4d * 1.0f)) * 2;
            int halfMargin = (int) (sqrt / 2.0f);
            // Bottom-right corner, inset by the margin
            float left = width - createBitmap.getWidth() - halfMargin;
            float top = height - scaledHeight - sqrt;
            this.watermarkRect = new Rect((int) left, (int) top, (int) (left + createBitmap.getWidth()), (int) (createBitmap.getHeight() + top));
            canvas.drawBitmap(createBitmap, rect, this.watermarkRect, paint);
            if (resIDTwo == -1) {
                return copy;
            }
            int secondSize = (int) Math.sqrt((double) width2 * 0.004157400224357843);
            Bitmap bitmapResQuick2 = BitmapUtils.decodeResource(context.getResources(), resIDTwo);
            if (!BitmapUtils.isValid(bitmapResQuick2)) {
                return copy;
            }
            int width4 = bitmapResQuick2.getWidth();
            int height4 = bitmapResQuick2.getHeight();
            float scaleX = secondSize * 1.0f / width4;
            float scaleY = secondSize * 1.0f / height4;
            int secondHeight;
            if (scaleX > 1.2f && scaleY > 1.2f) {
                secondSize = (int) (width4 * 1.2f);
                secondHeight = (int) (height4 * 1.2f);
                scaleY = 1.2f;
                scaleX = 1.2f;
            } else {
                secondHeight = secondSize;
            }
            Matrix matrix2 = new Matrix();
            matrix2.postScale(scaleX, scaleY, 0.0f, 0.0f);
            Bitmap createBitmap2 = Bitmap.createBitmap(secondSize, secondHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(createBitmap2);
            Rect rect2 = new Rect(0, 0, createBitmap2.getWidth(), createBitmap2.getHeight());
            Paint paint3 = new Paint(1);
            paint3.setAntiAlias(true);
            paint3.setDither(true);
            canvas3.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas3.drawBitmap(bitmapResQuick2, matrix2, paint3);
            // Placed above the main watermark
            float secondLeft = width - createBitmap2.getWidth() - halfMargin;
            float secondTop = top - height4;
            this.secondWatermarkRect = new Rect((int) secondLeft, (int) secondTop, (int) (secondLeft + createBitmap2.getWidth()), (int) (secondTop + createBitmap2.getHeight()));
            canvas.drawBitmap(createBitmap2, rect2, this.secondWatermarkRect, paint);
            return copy;
        } catch (Throwable th) {
            th.printStackTrace();
            return sourceBitmap;
        }
    }

    public Pair<Rect, Rect> getWatermarkRects() {
        return new Pair<>(this.watermarkRect, this.secondWatermarkRect);
    }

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

    public void setSecondaryHidden(boolean hidden) {
        this.secondaryHidden = hidden;
        this.outputWidth = 0;
        this.outputHeight = 0;
    }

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
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        recycleWatermarkBitmap();
        this.textureId = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        if (this.textureId != -1) {
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(this.textureHandle, 3);
            GLES20.glUniform1f(this.alphaHandle, 1.0f);
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, (Buffer) this.vertexBuffer);
            return;
        }
        GlLog.logMessageWithTag(LOG_TAG, StringDecoder.decode("", ""));
    }

    @Override
    public void onInit() {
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
            if (this.outputWidth != width || this.outputHeight != height) {
                recycleWatermarkBitmap();
                this.watermarkBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.watermarkBitmap = applyWatermark(this.mContext, this.watermarkBitmap, WatermarkDrawables.MAIN_WATERMARK, this.secondaryHidden ? -1 : WatermarkDrawables.SECOND_WATERMARK);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                this.textureId = OpenGlUtils.loadTexture(this.watermarkBitmap, -1, false);
                this.outputWidth = width;
                this.outputHeight = height;
                this.aspectRatio = (width * 1.0f) / height;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
