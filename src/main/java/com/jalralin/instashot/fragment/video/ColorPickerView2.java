/*
 * Lets the user pick a colour from the current video frame of a picture-in-picture clip. Attaching
 * a clip copies its transform; onGraphicAttached then queues captureFrame on the clip's render
 * thread, which renders the frame, crops it by the clip's crop info and draws it into a view-sized
 * preview through a matrix built from the clip's on-screen corners. pickColor later maps the
 * handle position back through that matrix's inverse to read a pixel of the cropped frame.
 * updatePoints keeps the corner points and handle centre in view coordinates, and the matrix is
 * derived from them.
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

import app.analytics2.ToastUtils2;
import app.crop2.CropInfo;
import app.util.GeometryUtil;
import app.util.ImageUtils;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.widget.ColorPickerHandle;
import com.jalralin.mvp.presenter.FrameRenderer;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

public class ColorPickerView2 extends ColorPickerHandle {

    /**
     * Cropped frame that pickColor samples; null until a capture succeeds.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the 16 values copied from the attached clip's transform.
     */
    private final float[] colorMatrix = new float[16];
    /**
     * Maps sourceBitmap into the preview; its inverse maps handle positions back to source pixels.
     */
    private Matrix transformMatrix;

    public ColorPickerView2(Context context) {
        super(context);
    }

    /**
     * Returns the original frame when the clip is uncropped, the crop info can't be cloned or
     * cropping throws, and null when the bitmap is invalid, the item is not a PipItem or the crop
     * rectangle is empty. The flips are applied to the clone, not to the clip's own crop info.
     */
    private Bitmap cropBitmap(Bitmap originalBitmap) {
        if (!ImageUtils.isBitmapValid(originalBitmap) || !(item instanceof PipItem)) {
            return null;
        }
        PipItem pipClip = ((PipItem) item);
        boolean isFlipHorizontal = pipClip.getMediaClip().isHFlip();
        boolean isFlipVertical = pipClip.getMediaClip().isVFlip();
        CropInfo cropInfo = null;
        try {
            cropInfo = (CropInfo) pipClip.getMediaClip().getCropInfo().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        try {
            if (cropInfo == null || !cropInfo.isCropped()) {
                return originalBitmap;
            }
            if (isFlipHorizontal) {
                cropInfo.flipHorizontal();
            }
            if (isFlipVertical) {
                // Two 90 degree turns and a horizontal flip stand for the vertical flip in crop space.
                cropInfo.rotate90();
                cropInfo.rotate90();
                cropInfo.flipHorizontal();
            }
            // The crop rectangle is scaled to the frame's pixel size and its edges are truncated
            // to whole pixels when copied.
            RectF rectF = cropInfo.toRect(originalBitmap.getWidth(), originalBitmap.getHeight());
            if (rectF.isEmpty()) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap((int)rectF.width(), (int)rectF.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect src = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            Rect dst = new Rect(0, 0, (int)rectF.width(), (int)rectF.height());
            canvas.drawBitmap(originalBitmap, src, dst, new Paint());
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils2.logException(e);
        }
        return originalBitmap;
    }

    private void renderPreview(Bitmap bitmap) {
        // Needs a laid-out view; with zero width or height nothing is drawn.
        if (!ImageUtils.isBitmapValid(bitmap) || width <= 0 || height <= 0) {
            return;
        }
        try {
            setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            // Areas the clip does not cover stay black in the preview.
            this.bitmap.eraseColor(Color.BLACK);
            transformMatrix = computeMatrix(bitmap);
            Canvas canvas = new Canvas(this.bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, transformMatrix, paint);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils2.logException(e);
        }
    }

    /**
     * Scale and flip, then rotation, both around the bitmap centre, then a shift that puts that
     * centre on the handle centre in view-local coordinates. For example a 200x100 frame on a
     * 400x200 clip gives scale 2; with centre (500, 300) and offsets (20, 10), dx is 500-100-20 =
     * 380 and dy is 300-50-10 = 240, so the bitmap centre (100, 50) lands at (480, 290).
     */
    private Matrix computeMatrix(Bitmap bitmap) {
        if (!ImageUtils.isBitmapValid(bitmap) || !(item instanceof PipItem)) {
            return new Matrix();
        }
        PipItem pipClip = (PipItem) item;
        boolean isFlipHorizontal = pipClip.getMediaClip().isHFlip();
        boolean isFlipVertical = pipClip.getMediaClip().isVFlip();
        // Clip width is the distance between the first and second corners, height between the
        // second and third.
        float clipW = GeometryUtil.distance(points[0], points[1], points[2], points[3]);
        float clipH = GeometryUtil.distance(points[2], points[3], points[4], points[5]);
        float scaleX = 1.0f * clipW / bitmap.getWidth();
        float scaleY = 1.0f * clipH / bitmap.getHeight();
        float dx = (points[8] - bitmap.getWidth() / 2.0f - offsetX);
        float dy = (points[9] - bitmap.getHeight() / 2.0f - offsetY);
        Matrix matrix = new Matrix();
        matrix.reset();
        // scale
        matrix.postScale(scaleX * (isFlipHorizontal ? -1 : 1), scaleY * (isFlipVertical ? -1 : 1), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        // rotate
        matrix.postRotate(pipClip.getRotation(), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        // translate
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * Runs on the render thread where onGraphicAttached queued it; the listener is notified
     * through handler even when no frame could be captured.
     */
    private void captureFrame(SurfaceHolder holder) {
        FrameRenderer frameRenderer = new FrameRenderer(context);
        Bitmap frame = frameRenderer.renderFrame(holder);
        if (ImageUtils.isBitmapValid(frame) && width > 0 && height > 0) {
            sourceBitmap = cropBitmap(frame);
            if (ImageUtils.isBitmapValid(sourceBitmap)) {
                renderPreview(sourceBitmap);
            }
        }
        handler.post(this::notifyListener);
    }

    private void loadTransform(PipItem clip) {
        if (clip == null) {
            return;
        }
        // The clip's transform must hold at least 16 values or arraycopy throws.
        float[] currentTransform = clip.getTransform();
        System.arraycopy(currentTransform, 0, colorMatrix, 0, colorMatrix.length);
    }

    /**
     * Moves the handle to the centre found by updatePoints and sets colour 0, which as an ARGB int
     * is fully transparent.
     */
    public void reset() {
        setPosition(center);
        setColor(0);
    }

    @Override
    protected void updatePoints() {
        super.updatePoints();
        if (!(item instanceof PipItem)) {
            return;
        }
        PipItem clip = ((PipItem) item);
        float[] srcPoints = clip.getSrcPoints();
        clip.getMatrix().mapPoints(points, srcPoints);
        // Every coordinate except the last pair, which is overwritten with the centre next, is
        // shifted by the view offsets; even indices are x, odd ones y.
        for (int i = 0; i < points.length - 2; i++) {
            if (i % 2 == 0) {
                points[i] += offsetX;
            } else {
                points[i] += offsetY;
            }
        }
        PointF dst = computeCenter();
        center = dst;
        points[8] = dst.x;
        points[9] = dst.y;
        setPosition(dst);
    }

    @Override
    public void onGraphicAttached() {
        if (!(item instanceof PipItem)) {
            return;
        }
        PipItem clip = (PipItem) item;
        SurfaceHolder holder = MediaPlayerWrapper.getInstance().getSurfaceHolder(clip);
        // Without a render thread no frame is captured and no listener notification is posted.
        if (holder == null || holder.getRenderThread() == null) {
            return;
        }
        ColorPickerView2 picker = this;
        // The clip's stored colour is shown at once, before the queued capture finishes.
        setColor(clip.getMediaClip().getColorProperty().getColor());
        holder.getRenderThread().queueEvent(() -> picker.captureFrame(holder));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void pickColor() {
        if (ImageUtils.isBitmapValid(sourceBitmap) && transformMatrix != null) {
            // The handle position is turned into preview coordinates by removing the offsets,
            // clamped at 0.
            int x = (int) Math.max(0.0f, position.x - offsetX);
            int y = (int) Math.max(0.0f, position.y - offsetY);
            Matrix inverse = new Matrix();
            transformMatrix.invert(inverse);
            float[] dx = new float[2];
            inverse.mapPoints(dx, new float[]{ x, y });
            // Mapped source coordinates are clamped into the bitmap; for a 200x100 frame a mapped
            // point (250, -3) reads pixel (199, 0).
            x = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, dx[0]));
            y = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, dx[1]));
            int color = sourceBitmap.getPixel(x, y);
            setColor(color);
            if (listener != null) {
                listener.onColorChanged(new int[] {color});
            }
        }
        // Listeners are notified even when no frame is available to sample.
        notifyListener();
    }

    @Override
    public void attach(BorderedGraphicItem graphicItem) {
        // The clip's transform is copied before the base attach runs.
        if (graphicItem instanceof PipItem) {
            loadTransform((PipItem)graphicItem);
        }
        super.attach(graphicItem);
    }
}
