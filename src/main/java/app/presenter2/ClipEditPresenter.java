/*
 * Base for presenters that edit one clip. It takes the current clip from the data view once, at
 * construction, and offers rotateOrFit, which the subclasses call before changing that clip so its
 * placement is adjusted first.
 */
package app.presenter2;

import android.content.Context;
import android.graphics.RectF;

import com.jalralin.instashot.common.VideoClipItem;

import app.mvp.view.MediaSelectView;
import strings.StringDecoder;

class ClipEditPresenter extends EditPresenter<MediaSelectView, ClipEditView> {

    private final String TAG =  StringDecoder.decode("", "");

    VideoClipItem currentClip;

    ClipEditPresenter(Context context, MediaSelectView view, ClipEditView data) {
        super(context, view, data);
        currentClip = data.getCurrentClip();
    }

    /**
     * Works with y increasing upward: the box counts only when left < right and bottom < top, so
     * an inverted or empty box contains no point.
     */
    private boolean isPointInside(RectF rect, float x, float y) {
        float l = rect.left, r = rect.right;
        float b = rect.bottom, t = rect.top;
        return l < r && b < t && (
                x >= l && x <= r
                        && y >= b && y <= t
        );
    }

    /**
     * Builds the box from the first and last vertex pairs and requires it to contain all four
     * points at ±0.99, meaning the clip covers nearly the whole normalized frame.
     */
    private boolean isCornersInside() {
        float[] coord = currentClip.getVertexCoordinates();
        RectF rect = new RectF(coord[0], coord[1], coord[6], coord[7]);
        return isPointInside(rect, -0.99f, 0.99f)
                && isPointInside(rect, 0.99f, 0.99f)
                && isPointInside(rect, -0.99f, -0.99f)
                && isPointInside(rect, 0.99f, -0.99f);
    }

    /**
     * Does nothing unless the clip covers those corners. If the ratios differ by at most 0.1 (1.0
     * vs 0.95), it recenters and scales to mapPixelValue(-25) over opacity. Otherwise (1.78 vs
     * 1.0), it rebuilds the matrix and scales by 1/opacity, also dividing by the fit scale when
     * rotation is 7.
     */
    public void rotateOrFit() {
        if (!isCornersInside()) {
            return;
        }

        if (Math.abs(clipManager.getGlobalRatio() - currentClip.getDisplayAspectRatio())
                <= 0.1f
        ) {
            float[] offset = currentClip.getCenterOffset();
            float scale = currentClip.mapPixelValue(-25);

            currentClip.moveBy(-offset[0], -offset[1]);
            currentClip.scaleBy(
                    scale / currentClip.getOpacity()
            );
        } else {
            currentClip.updateMatrix();

            currentClip.scaleBy(
                    currentClip.getRotation() == 7 ?
                            1.0f / currentClip.getOpacity()
                                    / currentClip.getFitScale()
                            : 1.0f / currentClip.getOpacity()
            );
        }
        data.hideLoading();
    }
}
