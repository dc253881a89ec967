/*
 * Renders a clip's mask as a rounded rectangle whose corner radius is transform.skew times half
 * the shorter side of a shape fitted to the scaleX/scaleY ratio in a 512 box. The shape is kept as
 * a Path outlined on a Canvas and as a GL texture drawn into a reused 512 by 512 bitmap. Each is
 * rebuilt only when its ratio-and-rounding key changes.
 */
package app.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.SizeF;

import app.image.ImageUtils;
import app.util.BitmapCanvas;
import app.util.MatrixUtils;
import com.jalralin.instashot.videoengine.PipItem;
import strings.StringDecoder;

class RoundMaskRenderer extends RenderItemBase {

    private static final String decodedKey = StringDecoder.decode("", "");
    private final float EPSILON = 1.0E-3f;
    private final RectF maskBounds = new RectF();
    private final Path roundPath;
    private final Matrix maskMatrix;
    private BitmapCanvas offscreenTarget;
    /**
     * Starts at -1 so the first call rebuilds; keys from non-negative scale and skew can't fall
     * within EPSILON of it.
     */
    private float cachedRatio = -1.0f;
    private float cachedTextureRatio = -1.0f;

    RoundMaskRenderer(Context context, PipItem clip, int id) {
        super(context, clip, id);
        roundPath = new Path();
        maskMatrix = new Matrix();
    }

    /**
     * Both entries come out equal: max*ratio when ratio ≤ 1, max/ratio otherwise. Example: sizes
     * [100, 200] with ratio 0.5 give [100, 100], as does ratio 2.
     */
    private float[] scaleToAspect(float[] sizes) {
        float ratio = clip.getAspectRatio();
        float max = Math.max(sizes[0], sizes[1]);

        float scaledX = ratio <= 1.0f ? sizes[0] * ratio : sizes[0] / ratio;
        float scaledY = ratio <= 1.0f ? sizes[1] * ratio : sizes[1] / ratio;

        return new float[]{scaledX / sizes[0] * max, scaledY / sizes[1] * max};
    }

    /**
     * Key example: scaleX 2 and scaleY 1 with skew 0 key on 2, while skew 0.5 keys on 0.5*2 = 1.
     * The path and the bounds saved for updateMatrix are rebuilt only when the key moves by more
     * than EPSILON.
     */
    private void updateRoundPath() {
        float widthRatio = transform.scaleX * 1.0f / transform.scaleY;
        // With no rounding on a non-square shape, the plain aspect ratio is the cache key
        float finalRatio;
        if (transform.skew < EPSILON && Math.abs(widthRatio - 1.0f) > EPSILON) {
            finalRatio = widthRatio;
        } else {
            finalRatio = transform.skew * widthRatio;
        }

        if (Math.abs(finalRatio - cachedRatio) > EPSILON) {
            cachedRatio = finalRatio;
            SizeF size = ImageUtils.fitSizeToRatio(512, 512, widthRatio);
            // skew 1 makes the radius half the shorter side; skew 0 gives square corners.
            float radius = Math.min(size.getWidth(), size.getHeight()) / 2.0f * transform.skew;

            roundPath.reset();
            roundPath.addRoundRect(0.0f, 0.0f, size.getWidth(), size.getHeight(), radius, radius, Path.Direction.CW);
            roundPath.computeBounds(maskBounds, true);
        }
    }

    /**
     * Centers the path bounds on the display rect, then scales about that center so the bounds
     * fill it exactly; the reset on each call keeps draw's postConcat from piling up.
     */
    private void updateMatrix() {
        RectF display = getDisplayRect();
        maskMatrix.reset();
        maskMatrix.postTranslate(display.centerX() - maskBounds.centerX(), display.centerY() - maskBounds.centerY());
        maskMatrix.postScale(
                display.width() / maskBounds.width(),
                display.height() / maskBounds.height(),
                display.centerX(),
                display.centerY()
        );
    }

    private void releaseTarget() {
        if (offscreenTarget != null) {
            offscreenTarget.release();
            offscreenTarget = null;
        }
    }

    @Override
    void applyTransform() {
        computeTransform();
        clip.normalizeCorners(corners);

        float normalizedScale = Math.max(corners[4] - corners[0], corners[5] - corners[1]);
        float rotationDegrees = getRotationDegrees();

        float[] contentSize = getContentSize();
        float[] viewSize = getViewSize();

        float transX = viewSize[0] * 2.0f / normalizedScale;
        float transY = viewSize[1] * 2.0f / normalizedScale;

        float[] scaled = scaleToAspect(contentSize);

        // Built with a uniform aspect scale, then rotation about the -z axis, then translation.
        MatrixUtils.setIdentity(tempMatrix);
        MatrixUtils.scale(tempMatrix, scaled[0], scaled[1], 1.0f);
        MatrixUtils.rotate(tempMatrix, rotationDegrees, 0.0f, 0.0f, -1.0f);
        MatrixUtils.translate(tempMatrix, transX, -transY, 0.0f);

        // The finished matrix is copied under the instance lock.
        synchronized (this) {
            System.arraycopy(tempMatrix, 0, matrix, 0, tempMatrix.length);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The path must be current before the matrix reads its bounds, and contentMatrix is
        // concatenated after the mask mapping.
        prepare();
        updateRoundPath();
        updateMatrix();

        paint.setStrokeWidth(strokeWidth);
        maskMatrix.postConcat(contentMatrix);
        roundPath.transform(maskMatrix, outPath);
        canvas.drawPath(outPath, paint);
    }

    @Override
    public float[] getControlPoints(float offset) {
        prepareControl();
        float[] scaleFactors = getScaleFactors();

        // Example: bounds 0,0,100,50 with offset 10 and scale factors 2,1 grow to -5,-10,105,60,
        // so the padding equals offset once scaled.
        bounds.set(points[0], points[1], points[4], points[5]);
        bounds.inset(-offset / scaleFactors[0], -offset / scaleFactors[1]);

        float[] controlPoints = new float[10];
        controlPoints[0] = bounds.left;
        controlPoints[1] = bounds.top;
        controlPoints[2] = bounds.right;
        controlPoints[3] = bounds.top;
        controlPoints[4] = bounds.right;
        controlPoints[5] = bounds.bottom;
        controlPoints[6] = bounds.left;
        controlPoints[7] = bounds.bottom;
        controlPoints[8] = bounds.centerX();
        controlPoints[9] = bounds.centerY();
        return controlPoints;
    }

    /**
     * Uses the same key as updateRoundPath but caches it separately; the texture is redrawn when
     * it has no id yet (-1) or the key changed. Example: a fitted size of 512 by 256 gives the
     * centered rect 0,128,512,384.
     */
    @Override
    public int getTextureId() {
        float widthRatio = transform.scaleX * 1.0f / transform.scaleY;
        float finalRatio;
        if (transform.skew < EPSILON && Math.abs(widthRatio - 1.0f) > EPSILON) {
            finalRatio = widthRatio;
        } else {
            finalRatio = transform.skew * widthRatio;
        }

        if (texture.getId() == -1 || Math.abs(finalRatio - cachedTextureRatio) > 0.001) {
            cachedTextureRatio = finalRatio;

            SizeF size = ImageUtils.fitSizeToRatio(512, 512, widthRatio);
            float radius = Math.min(size.getWidth(), size.getHeight()) / 2.0f * transform.skew;

            RectF drawRect = new RectF(
                    (512 - size.getWidth()) / 2.0f,
                    (512 - size.getHeight()) / 2.0f,
                    (512 + size.getWidth()) / 2.0f,
                    (512 + size.getHeight()) / 2.0f
            );

            if (offscreenTarget == null) {
                offscreenTarget = new BitmapCanvas(512, 512);
            }

            offscreenTarget.drawColor(0, PorterDuff.Mode.CLEAR);
            offscreenTarget.drawRoundRect(drawRect, radius, offscreenTarget.paint);
            texture.upload(offscreenTarget.getBitmap());
        }

        return texture.getId();
    }

    /**
     * Release is posted through playerHost rather than done inline; with no playerHost, the bitmap
     * stays allocated.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (playerHost != null) {
            playerHost.post(this::releaseTarget);
        }
    }
}
