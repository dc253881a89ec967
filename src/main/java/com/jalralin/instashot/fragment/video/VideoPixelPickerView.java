/*
 * Colour picker overlay for a video clip. startSampling finds the clip's surface holder and, on
 * its GL thread, captures the current frame and crops it to the clip's crop rectangle with flips
 * taken into account. It then draws the frame into a surface-sized black bitmap through a matrix
 * that scales, flips, rotates and moves it onto the clip's on-screen corners. pickColorAtPoint
 * maps the touch point back through the inverse of that matrix, reads a pixel from the cropped
 * frame and reports it to the listener.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.report.CrashReporter;
import app.util.BitmapUtils;
import app.util.GeometryUtils;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import strings.StringDecoder;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.widget.BasePickerView;
import com.jalralin.mvp.presenter.FrameCapturer;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

public class VideoPixelPickerView extends BasePickerView {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Cropped frame that colours are sampled from; renderFrame writes it on the GL thread.
     */
    private Bitmap sourceBitmap;
    /**
     * Maps sourceBitmap into surface coordinates; pickColorAtPoint inverts it.
     */
    private Matrix imageMatrix;
    private final float[] matrixValues = new float[16];

    public VideoPixelPickerView(Context context) {
        super(context);
    }

    /**
     * Returns null for an invalid bitmap, a non-MediaClip item or an empty crop. It returns the
     * input unchanged when the clip is not cropped, the clone fails or drawing throws.
     */
    private Bitmap cropAndFlipBitmap(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) return null;

        if (!(graphicItem instanceof MediaClip)) {
            return null;
        }

        MediaClip clip = (MediaClip) graphicItem;
        boolean flipHorizontal = clip.getClipInfo().isFlipHorizontal();
        boolean flipVertical = clip.getClipInfo().isFlipVertical();
        CropRect cropRect = null;
        try {
            // The flips below are applied to the result of clone(), not to the clip's stored
            // rectangle.
            cropRect = (CropRect) clip.getClipInfo().getCropRect().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        try {
            if (cropRect != null && cropRect.isCropped()) {
                if (flipHorizontal) {
                    cropRect.flipHorizontal();
                }
                if (flipVertical) {
                    // Two quarter turns followed by a horizontal flip mirror the rectangle
                    // vertically.
                    cropRect.rotate90();
                    cropRect.rotate90();
                    cropRect.flipHorizontal();
                }
                RectF cropPixelRect = cropRect.toPixelRect(bitmap.getWidth(), bitmap.getHeight());
                if (cropPixelRect.isEmpty())
                    return null;

                // Copies the crop region to the origin of a new bitmap: a pixel rect spanning
                // 100..300 by 50..150 gives a 200x100 bitmap.
                Bitmap wBitmap = Bitmap.createBitmap((int) cropPixelRect.width(), (int) cropPixelRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(wBitmap);
                Rect srcRect = new Rect((int) cropPixelRect.left, (int) cropPixelRect.top,
                        (int) cropPixelRect.right, (int) cropPixelRect.bottom);
                Rect dstRect = new Rect(0, 0, (int) cropPixelRect.width(), (int) cropPixelRect.height());
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                return wBitmap;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        return bitmap;
    }

    private void drawBitmapToCanvas(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }

        // Without a laid-out surface there is no target size, so nothing is drawn.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }

        try {
            // The black fill shows wherever the frame does not cover the surface.
            setTargetBitmap(Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888));
            targetBitmap.eraseColor(Color.BLACK);

            // Stored so that later picks use the same mapping that drew this frame.
            imageMatrix = buildImageMatrix(bitmap);

            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, imageMatrix, paint);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    private Matrix buildImageMatrix(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap))
            return new Matrix();

        if (!(graphicItem instanceof MediaClip))
            return new Matrix();

        MediaClip clip = (MediaClip) graphicItem;
        boolean flipHorizontal = clip.getClipInfo().isFlipHorizontal();
        boolean flipVertical = clip.getClipInfo().isFlipVertical();
        // Points 0 to 7 are the item's corners in surface coordinates, and the first two edges
        // give the displayed width and height.
        float width = GeometryUtils.distance(points[0], points[1], points[2], points[3]);
        float height = GeometryUtils.distance(points[2], points[3], points[4], points[5]);
        // For example, a 960 px wide bitmap shown 480 px wide gives scaleX 0.5.
        float scaleX = 1.0f * width / bitmap.getWidth();
        float scaleY = 1.0f * height / bitmap.getHeight();
        // Moves the bitmap centre onto the item centre held in points 8 and 9; the offsets are
        // subtracted because updateItemPoints added them.
        float translateX = points[8] - bitmap.getWidth() / 2.0f - offsetX;
        float translateY = points[9] - bitmap.getHeight() / 2.0f - offsetY;
        Matrix matrix = new Matrix();

        matrix.reset();
        // A negative scale mirrors the bitmap for flips. Scaling and rotation both pivot on the
        // bitmap centre, so the later translation still lands that centre correctly.
        matrix.postScale(
                scaleX * (flipHorizontal ? -1 : 1),
                scaleY * (flipVertical ? -1 : 1),
                bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postRotate(clip.getRotationAngle(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    /**
     * Runs on the GL thread; the invalidate is posted back to the view in every case, including
     * when capture fails.
     */
    private void renderFrame(SurfaceHolder holder) {
        FrameCapturer frameCapturer = new FrameCapturer(context);
        Bitmap frameBitmap = frameCapturer.captureFrame(holder);

        if (BitmapUtils.isValid(frameBitmap)) {
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                sourceBitmap = cropAndFlipBitmap(frameBitmap);

                if (BitmapUtils.isValid(sourceBitmap)) {
                    drawBitmapToCanvas(sourceBitmap);
                }
            }
        }

        view.post(this::invalidateView);
    }

    private void copyItemMatrix(MediaClip clip) {
        if (clip == null) return;

        float[] values = clip.getMatrixValues();
        // The clip's array must hold at least 16 values, or arraycopy throws.
        System.arraycopy(values, 0, matrixValues, 0, matrixValues.length);
    }

    public void resetPicker() {
        // Re-centres the picker and clears the colour to transparent.
        setCenterPoint(centerPoint);
        setSelectedColor(Color.TRANSPARENT);
    }

    @Override
    protected void updateItemPoints() {
        super.updateItemPoints();

        if (!(graphicItem instanceof MediaClip))
            return;

        MediaClip clip = (MediaClip) graphicItem;
        float[] srcPoints = clip.getSourcePoints();

        // Maps the clip's source points into view space, then shifts every entry but the last two
        // by offsetX (even index) or offsetY (odd index).
        clip.getMatrix().mapPoints(points, srcPoints);
        for (int i = 0; i < points.length - 2; i++) {
            if (i % 2 == 0) {
                points[i] += offsetX;
            } else {
                points[i] += offsetY;
            }
        }

        // The centre is recomputed after the shift and stored in points 8 and 9, which
        // buildImageMatrix reads.
        centerPoint = computeCenter();
        points[8] = centerPoint.x;
        points[9] = centerPoint.y;

        setCenterPoint(centerPoint);
    }

    @Override
    public void startSampling() {
        if (!(graphicItem instanceof MediaClip))
            return;

        MediaClip clip = (MediaClip) graphicItem;
        SurfaceHolder holder = MediaPlayerWrapper.getInstance().findSurfaceHolder(clip);

        // Without a holder or render queue no frame can be captured, so sampling is skipped.
        if (holder == null || holder.getRenderQueue() == null) {
            return;
        }

        setSelectedColor(clip.getClipInfo().getSeekInfo().getProgressValue());
        // Frame capture is queued to run on the GL thread.
        holder.getRenderQueue().runOnGlThread(() -> VideoPixelPickerView.this.renderFrame(holder));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void pickColorAtPoint() {
        if (BitmapUtils.isValid(sourceBitmap) && imageMatrix != null) {
            // The touch is moved into surface coordinates, clamped at zero and then mapped back
            // into bitmap pixels. With a matrix that only scales by 2, a touch at (100, 60) reads
            // pixel (50, 30).
            int x = (int) Math.max(0, touchPoint.x - offsetX);
            int y = (int) Math.max(0, touchPoint.y - offsetY);

            Matrix invertMatrix = new Matrix();
            imageMatrix.invert(invertMatrix);

            float[] origin = new float[2];
            invertMatrix.mapPoints(origin, new float[]{x, y});
            // Clamps to the last valid column and row so that getPixel stays within the bitmap.
            x = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, origin[0]));
            y = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, origin[1]));

            int color = sourceBitmap.getPixel(x, y);

            setSelectedColor(color);
            if (listener != null) {
                listener.onColorPicked(new int[]{color});
            }
        }
        // Redraws even when no bitmap is ready yet.
        invalidateView();
    }

    @Override
    public void setGraphicItem(BorderedGraphicItem graphicItem) {
        // The matrix values are copied before the base class stores the item.
        if (graphicItem instanceof MediaClip) {
            MediaClip clip = (MediaClip) graphicItem;
            copyItemMatrix(clip);
        }
        super.setGraphicItem(graphicItem);
    }
}
