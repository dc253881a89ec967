/*
 * Draws a mask item's content with up to five icon handles on top of it, and answers hit tests
 * against those handles. setItemData loads one drawable per handle slot from a MaskItem's resource
 * names. draw asks the PipItem's renderer to draw the content. updateHandleBounds then places each
 * handle by mapping the renderer's control points through its display matrix, and drawHandles
 * paints the handles rotated about their own centres. findHandleIndex and getHandleCenters read
 * the bounds set by the latest draw.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jalralin.instashot.videoengine.PipItem;

import java.util.Arrays;
import java.util.List;

import app.util3.AppUtils;

public class ItemHandleDrawable extends Drawable {

    private static final Paint borderPaint;
    /**
     * Scratch buffer for five mapped points (x,y pairs at 0-9); every instance shares it, and each
     * updateHandleBounds call rewrites it.
     */
    private static final float[] tmpPoints;
    /**
     * Second scratch buffer for the bottom and bottomLeft handles, whose control points are
     * requested at other distances.
     */
    private static final float[] tmpPointsAlt;
    /**
     * Shared sentinel; setBounds swaps it for a per-instance Rect on the first call, so the static
     * is never written.
     */
    private static final Rect emptyRect;
    private static final RectF tmpRectF;

    static {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] fArr = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        tmpPoints = fArr;
        tmpPointsAlt = new float[fArr.length];
        emptyRect = new Rect();
        tmpRectF = new RectF();
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private final Matrix matrix = new Matrix();
    /**
     * Slot i holds the handle with index i; the order is top, right, bottom, center, bottomLeft,
     * matching setItemData.
     */
    private final Handle[] handles;
    private final Context context;
    /**
     * 12 dp; half of it is the half-side of the center handle's box, which makes that box a 12 dp
     * square.
     */
    private final float handleInset;
    /**
     * 24 dp; the side of each non-center handle's box, and also the extra margin added around
     * every handle in hit tests.
     */
    private final float touchSize;
    private final float handleSize;
    private final PipItem editor;
    private Rect bounds;

    public ItemHandleDrawable(Context context, PipItem mEditor) {
        this.bounds = emptyRect;
        this.handles = new Handle[]{
                new Handle(0),
                new Handle(1),
                new Handle(2),
                new Handle(3),
                new Handle(4)
        };
        this.context = context;
        this.editor = mEditor;
        this.handleInset = AppUtils.dpToPx(context, 12);
        this.touchSize = AppUtils.dpToPx(context, 24);
        // handle 实际大小
        this.handleSize = AppUtils.dpToPx(context, 16);
    }

    private void clearHandles() {
        // clear all handles
        for (Handle h : handles) {
            h.drawable = null;
        }
        this.invalidateSelf();
    }
    /**
     * Any failure, such as an unknown resource name, yields null, which hides that handle instead
     * of throwing.
     */
    private Drawable loadDrawable(String resName) {
        try {
            int drawableId = AppUtils.getDrawableId(context, resName);
            return ContextCompat.getDrawable(context, drawableId);
        } catch(Throwable e) {
            return null;
        }
    }
    public void setItemData(MaskItemLoader.MaskItem maskItem) {
        // Type -1 removes every handle drawable.
        if (maskItem.type == -1) {
            clearHandles();
            return;
        }
        // Five names fill five slots, so every slot is replaced; a name that fails to load leaves
        // its slot empty.
        List<String> list = Arrays.asList(maskItem.top, maskItem.right, maskItem.bottom, maskItem.center,
                maskItem.bottomLeft);
        // handles are filled in list order
        for (int i = 0; i < Math.min(list.size(), handles.length); i++) {
            // load drawable
            handles[i].drawable = loadDrawable(list.get(i));
        }
        this.invalidateSelf();
    }
    private void drawHandles(Canvas c) {
        // Bounds are recomputed on each draw so the handles follow the renderer's current
        // geometry.
        updateHandleBounds();
        // Read once and applied to every handle, each rotated about the centre of its own bounds.
        final float rotation = editor.getRenderer().getItemWidth();
        for (Handle handle : handles) {
            if (null != handle.drawable) {
                Rect actualBounds = handle.drawable.getBounds();
                matrix.reset();
                matrix.postRotate(rotation, actualBounds.centerX(), actualBounds.centerY());
                // save and restore keep the rotation from carrying over to the next handle or to
                // later drawing.
                c.save();
                c.concat(matrix);
                handle.drawable.draw(c);
                c.restore();
            }
        }
    }
    private void updateHandleBounds() {
        float half = touchSize / 2;
        float[] pointsSrc;

        // Control points are requested at handleSize plus half the touch size (16 + 12 = 28 dp)
        // and mapped into tmpPoints as five points.
        pointsSrc = editor.getRenderer().getControlPoints(handleSize + half);
        editor.getRenderer().getDisplayMatrix().mapPoints(tmpPoints, pointsSrc);
        // 第 1 个 handle 位置：top
        if (handles[0].drawable != null) {
            // Top sits midway between the first and second mapped points, in a touchSize-wide box
            // centred there.
            float centerX = (tmpPoints[0] + tmpPoints[2]) / 2f;
            float centerY = (tmpPoints[1] + tmpPoints[3]) / 2f;
            handles[0].drawable.setBounds((int) (centerX - half), (int) (centerY - half),
                    (int) (centerX + half), (int) (centerY + half));
        }

        // 第 2 个 handle 位置：right
        if (handles[1].drawable != null) {
            float centerX = (tmpPoints[2] + tmpPoints[4]) / 2f;
            float centerY = (tmpPoints[3] + tmpPoints[5]) / 2f;
            handles[1].drawable.setBounds((int) (centerX - half), (int) (centerY - half),
                    (int) (centerX + half), (int) (centerY + half));
        }

        // 第 3 个 handle 位置：bottom
        if (handles[2].drawable != null) {
            // The bottom handle moves outward with blur: blur 0.5 gives 16 + 32 × 0.5 = 32 dp,
            // plus the 12 dp half touch size, so points are requested at 44 dp. The handle sits
            // midway between the third and fourth points.
            float size = handleSize + getHorizontalOffset() * editor.getMaskParams().blur;
            pointsSrc = editor.getRenderer().getControlPoints(size + half);
            editor.getRenderer().getDisplayMatrix().mapPoints(tmpPointsAlt, pointsSrc);
            float centerX = (tmpPointsAlt[6] + tmpPointsAlt[4]) / 2f;
            float centerY = (tmpPointsAlt[7] + tmpPointsAlt[5]) / 2f;
            handles[2].drawable.setBounds((int) (centerX - half), (int) (centerY - half),
                    (int) (centerX + half), (int) (centerY + half));
        }

        // 第 5 个 handle 位置：bottomLeft
        if (handles[4].drawable != null) {
            // bottomLeft moves outward with corner: corner 0.4 gives 16 + 50 × 0.4 = 36 dp, plus
            // 12 dp, and the handle sits on the fourth point itself.
            float size = handleSize + getVerticalOffset() * editor.getMaskParams().corner;
            pointsSrc = editor.getRenderer().getControlPoints(size + half);
            // Both this handle and the bottom one remap tmpPointsAlt before reading it, so their
            // order does not matter.
            editor.getRenderer().getDisplayMatrix().mapPoints(tmpPointsAlt, pointsSrc);
            float centerX = tmpPointsAlt[6];
            float centerY = tmpPointsAlt[7];
            handles[4].drawable.setBounds((int) (centerX - half), (int) (centerY - half),
                    (int) (centerX + half), (int) (centerY + half));
        }

        // 第 4 个 handle 位置：center
        if (handles[3].drawable != null) {
            // Center reads the fifth point from tmpPoints, which the steps above do not overwrite.
            float centerX = tmpPoints[8];
            float centerY = tmpPoints[9];
            float handleInset = this.handleInset / 2f;
            // The int casts truncate the edge coordinates toward zero.
            handles[3].drawable.setBounds((int) (centerX - handleInset), (int) (centerY - handleInset),
                    (int) (centerX + handleInset), (int) (centerY + handleInset));
        }
    }
    public float getHorizontalOffset() {
        // 2 × 16 dp = 32 dp per unit of blur.
        return getHandleSize() * 2;
    }
    public float getVerticalOffset() {
        // 25/8 × 16 dp = 50 dp per unit of corner.
        return getHandleSize() * 25f / 8f;
    }
    // returns the index of the handle hit at (x, y), or -1
    public int findHandleIndex(float x, float y) {
        // Checks handles in slot order, so where expanded boxes overlap the lower slot wins; the
        // bounds come from the last draw.
        for (Handle handle : handles) {
            if (handle.drawable != null) {
                tmpRectF.set(handle.drawable.getBounds());
                // Grows each box by 12 dp per side: a 24 dp handle becomes a 48 dp target, and the
                // 12 dp center one becomes 36 dp.
                tmpRectF.inset(-touchSize / 2f, -touchSize / 2f);
                if (tmpRectF.contains(x, y)) {
                    return handle.index;
                }
            }
        }
        return -1;
    }
    public float getTouchSize() {
        return touchSize;
    }
    public float getHandleSize() {
        return handleSize;
    }
    @Override
    public void draw(Canvas c) {
        // The renderer gets this drawable's bounds before drawing, and the handles are drawn
        // afterwards so they sit on top.
        editor.getRenderer().setBounds(bounds);
        editor.getRenderer().drawContent(c);
        drawHandles(c);
    }
    public PointF[] getHandleCenters() {
        // Always five entries; slots without a drawable stay null.
        PointF[] points = new PointF[5];
        for (int i = 0; i < handles.length; i++) {
            Handle handle = handles[i];
            if (handle.drawable != null) {
                tmpRectF.set(handle.drawable.getBounds());
                float midX = tmpRectF.centerX();
                float midY = tmpRectF.centerY();
                points[i] = new PointF(midX, midY);
            }
        }
        return points;
    }
    @Override
    public void setAlpha(int alpha) {
        // ignore
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // ignore
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (bounds == emptyRect) {
            bounds = new Rect();
        }
        if (bounds.left != left || bounds.top != top || bounds.right != right || bounds.bottom != bottom) {
            bounds.set(left, top, right, bottom);
        }
    }
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        // Drawable's Rect overload forwards to the four-int overload, so the override above has
        // already run; this repeat finds equal values and copies nothing.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public static class Handle {
        /**
         * Null means the handle is hidden: it is not drawn, placed, hit-tested or reported.
         */
        Drawable drawable;
        /**
         * Equals the handle's slot in the handles array; findHandleIndex returns it.
         */
        int index;
        Handle(int t) {
            this.index = t;
        }
    }
}
