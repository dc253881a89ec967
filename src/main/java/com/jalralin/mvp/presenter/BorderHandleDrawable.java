/*
 * Draws a graphic item through its transform helper and overlays up to five handle icons placed
 * from the item's handle points. setHandleIcons loads the icons by resource name. Each draw lays
 * the icons out from the current transform, rotates each one about its own centre by the item
 * rotation, and draws it. The icon bounds set during layout are what getHandleIndexAt and
 * getHandleCenters read, so both reflect the last draw. The scratch arrays and the empty bounds
 * rect are static and shared by all instances.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import com.jalralin.instashot.videoengine.GraphicItem;
import icons.HandleIconPack;
import strings.StringDecoder;
import app.util2.AppUtils;

import java.util.Arrays;
import java.util.List;

public class BorderHandleDrawable extends Drawable {
    private static final String TAG;
    private static final Paint sBorderPaint;
    private static final float[] sMappedPoints;
    private static final float[] sTempPoints;
    private static final Rect sEmptyRect;
    private static final RectF sTempRect;
    /**
     * Reused for each handle to rotate about that icon's centre.
     */
    private final Matrix mRotateMatrix;
    private final Context mContext;
    private final GraphicItem mItem;
    private final float mHandleOffset;
    private final float mSmallHandleSize;
    private final float mHandleSize;
    /**
     * Slots 0 to 4 are filled in setHandleIcons from the pack's top, right, bottom, center and
     * bottomLeft names, in that order. A null icon hides its slot from both drawing and hit tests.
     */
    private final Handle[] mHandles;
    /**
     * Starts as the shared empty rect and is swapped for this drawable's own Rect on the first
     * setBounds, so the shared rect is never written.
     */
    private Rect mBounds;

    public BorderHandleDrawable(Context context, GraphicItem item) {
        mRotateMatrix = new Matrix();
        mHandles = new Handle[]{new Handle(0), new Handle(1), new Handle(2), new Handle(3), new Handle(4)};
        mBounds = sEmptyRect;
        mContext = context;
        mItem = item;
        // Pixel sizes from dp: small handle 12, handle 24, offset 16. At density 2 these are 24,
        // 48 and 32 px.
        mSmallHandleSize = AppUtils.dpToPx(context, 12.0F);
        mHandleSize = AppUtils.dpToPx(context, 24.0F);
        mHandleOffset = AppUtils.dpToPx(context, 16.0F);
    }

    private void resetHandles() {
        Handle[] handles = mHandles;
        int length = handles.length;

        for(int i = 0; i < length; ++i) {
            Handle hd = handles[i];
            hd.icon = null;
        }

        invalidateSelf();
    }

    /**
     * Resolves a resource name to a drawable. Any failure yields null, which leaves that handle
     * hidden.
     */
    private Drawable loadHandleDrawable(String name) {
        try {
            int res = AppUtils.getResourceId(mContext, name);
            return ContextCompat.getDrawable(mContext, res);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Icons are rotated about their own centres, so they turn with the item while staying at their
     * laid-out positions. Save and restore keep one icon's rotation from reaching the next.
     */
    private void drawHandles(Canvas canvas) {
        layoutHandles();
        float angle = mItem.getTransformHelper().getRotation();
        Handle[] handles = mHandles;
        int length = handles.length;

        for(int i = 0; i < length; ++i) {
            Handle hd = handles[i];
            if (hd.icon != null) {
                Rect b = hd.icon.getBounds();
                mRotateMatrix.reset();
                mRotateMatrix.postRotate(angle, (float)b.centerX(), (float)b.centerY());
                canvas.save();
                canvas.concat(this.mRotateMatrix);
                hd.icon.draw(canvas);
                canvas.restore();
            }
        }

    }

    /**
     * Handle points are requested at the offset plus half a handle and mapped through the item
     * matrix into 10 floats, which are read as five x,y pairs.
     */
    private void layoutHandles() {
        float half = mHandleSize / 2.0F;
        float[] points = mItem.getTransformHelper().getHandlePoints(mHandleOffset + half);
        Matrix m = mItem.getTransformHelper().getMatrix();
        m.mapPoints(sMappedPoints, points);
        float cx;
        float cy;
        if (mHandles[0].icon != null) {
            // Handle 0 sits at the midpoint of points 0 and 1, and handle 1 at the midpoint of
            // points 1 and 2.
            cx = (sMappedPoints[0] + sMappedPoints[2]) / 2.0F;
            cy = (sMappedPoints[1] + sMappedPoints[3]) / 2.0F;
            mHandles[0].icon.setBounds((int)(cx - half), (int)(cy - half), (int)(cx + half), (int)(cy + half));
        }

        if (mHandles[1].icon != null) {
            cx = (sMappedPoints[2] + sMappedPoints[4]) / 2.0F;
            cy = (sMappedPoints[3] + sMappedPoints[5]) / 2.0F;
            mHandles[1].icon.setBounds((int)(cx - half), (int)(cy - half), (int)(cx + half), (int)(cy + half));
        }

        if (mHandles[2].icon != null) {
            // Handle 2 uses a larger distance that grows with the width scale: at density 2 with
            // widthScale 1.5, 32 + 1.5 × 64 = 128 px, and adding half a handle (24) gives 152 px.
            // It sits at the midpoint of points 2 and 3.
            float offset = mHandleOffset + mItem.getScaleInfo().widthScale * this.getRotateOffset();
            points = mItem.getTransformHelper().getHandlePoints(offset + half);
            m = mItem.getTransformHelper().getMatrix();
            m.mapPoints(sTempPoints, points);
            cx = (sTempPoints[6] + sTempPoints[4]) / 2.0F;
            cy = (sTempPoints[7] + sTempPoints[5]) / 2.0F;
            mHandles[2].icon.setBounds((int)(cx - half), (int)(cy - half), (int)(cx + half), (int)(cy + half));
        }

        if (mHandles[4].icon != null) {
            // Handle 4 sits on point 3, at a distance that grows with the height scale times the
            // delete offset.
            float offset = mHandleOffset + mItem.getScaleInfo().heightScale * this.getDeleteOffset();
            points = mItem.getTransformHelper().getHandlePoints(offset + half);
            m = mItem.getTransformHelper().getMatrix();
            m.mapPoints(sTempPoints, points);
            cx = sTempPoints[6];
            cy = sTempPoints[7];
            mHandles[4].icon.setBounds((int)(cx - half), (int)(cy - half), (int)(cx + half), (int)(cy + half));
        }

        if (mHandles[3].icon != null) {
            // Handle 3 uses point 4 and the small 12 dp size.
            cx = sMappedPoints[8];
            cy = sMappedPoints[9];
            float halfSmallHandle = mSmallHandleSize / 2.0F;
            mHandles[3].icon.setBounds((int)(cx - halfSmallHandle), (int)(cy - halfSmallHandle), (int)(cx + halfSmallHandle), (int)(cy + halfSmallHandle));
        }
    }

    /**
     * Twice the handle offset, which is 32 dp.
     */
    public float getRotateOffset() {
        return 2.0F * mHandleOffset;
    }

    /**
     * 3.125 times the handle offset, which is 50 dp.
     */
    public float getDeleteOffset() {
        return 3.125F * mHandleOffset;
    }

    /**
     * The hit area is each icon's bounds grown by half a handle on every side, a 48 dp square for
     * a 24 dp icon. Slots are tried in index order, so the lowest index wins where areas overlap;
     * returns -1 when nothing is hit.
     */
    public int getHandleIndexAt(float x, float y) {
        Handle[] handles = mHandles;
        int length = handles.length;

        for(int i = 0; i < length; ++i) {
            Handle hd = handles[i];
            if (hd.icon != null) {
                sTempRect.set(hd.icon.getBounds());
                sTempRect.inset(-mHandleSize / 2.0F, -mHandleSize / 2.0F);
                if (sTempRect.contains(x, y)) {
                    return hd.index;
                }
            }
        }

        return -1;
    }

    public float getHandleOffset() {
        return mHandleOffset;
    }

    /**
     * The item is clipped to the drawable's bounds and drawn before the handles, so the handles
     * appear on top of it.
     */
    @Override
    public void draw(Canvas canvas) {
        mItem.getTransformHelper().setClipBounds(mBounds);
        mItem.getTransformHelper().drawItem(canvas);
        drawHandles(canvas);
    }

    /**
     * Centres are indexed by slot; slots without an icon stay null.
     */
    public PointF[] getHandleCenters() {
        PointF[] centers = new PointF[5];

        for(int i = 0; i < mHandles.length; ++i) {
            Handle hd = mHandles[i];
            if (hd.icon != null) {
                sTempRect.set(hd.icon.getBounds());
                centers[i] = new PointF(sTempRect.centerX(), sTempRect.centerY());
            }
        }

        return centers;
    }

    public float getHandleSize() {
        return mHandleSize;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Pack type -1 clears every icon. Any other type replaces all five slots, and a name that
     * cannot be resolved leaves its slot null.
     */
    public void setHandleIcons(HandleIconPack pack) {
        if (pack.type == -1) {
            resetHandles();
        } else {
            String[] pics = new String[]{pack.top, pack.right, pack.bottom, pack.center, pack.bottomLeft};
            List list = Arrays.asList(pics);

            for(int i = 0; i < Math.min(list.size(), mHandles.length); ++i) {
                String item = (String)list.get(i);
                mHandles[i].icon = loadHandleDrawable(item);
            }

            invalidateSelf();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The first call replaces the shared empty rect with this drawable's own Rect.
        if (mBounds == sEmptyRect) {
            mBounds = new Rect();
        }

        if (mBounds.left != left || mBounds.top != top || mBounds.right != right || mBounds.bottom != bottom) {
            mBounds.set(left, top, right, bottom);
        }

    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        this.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    static {
        TAG = StringDecoder.decode("", "");
        // Flag value 3 sets anti-aliasing and bitmap filtering; the colour is opaque red, drawn as
        // a 2 px stroke.
        sBorderPaint = new Paint(3);
        BorderHandleDrawable.sBorderPaint.setColor(-65536);
        BorderHandleDrawable.sBorderPaint.setStrokeWidth(2.0F);
        BorderHandleDrawable.sBorderPaint.setStyle(Paint.Style.STROKE);
        // Ten floats hold the five mapped handle points.
        sMappedPoints = new float[10];
        sTempPoints = new float[10];
        sEmptyRect = new Rect();
        sTempRect = new RectF();
    }

    /**
     * A slot index, which hit tests return, plus its optional icon.
     */
    public static class Handle {
        int index;
        Drawable icon;

        Handle(int index) {
            this.index = index;
        }
    }
}
