/*
 * Draws a rounded slider box onto a Canvas and tracks its bounds while the user drags one of its
 * two edge thumbs. The layers are a background fill, a background drawable, an icon, text, a
 * decoration, a stroke with thumbs, and an outline. setBounds, setTop, offsetBy and onDrag all
 * change the one bounds rectangle and then lay the thumb drawables out again; the touch rectangles
 * are rebuilt from the thumb bounds before each hit test. style.mode drives behaviour: 0 and 1
 * pick the dragged edge, 2 dims text and drawables by style.alpha and hides stroke and thumbs, and
 * 3 makes setBounds snapshot savedBounds. Nearly every method reads style, which the constructor
 * sets through bindStyle, and draw does nothing until setBounds gets a non-null rectangle.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalralin.instashot.common.RectUtils;

import java.lang.ref.WeakReference;

import drawables.DrawableUtils;
import geometry.IntSize;
import sliderstyle.SliderStyle;

class SliderDrawable {
    private final String tag = "SliderDrawable";

    /**
     * Built around the host view in the constructor and attached to the thumbs, background, icon
     * and decoration drawables before each of them is invalidated.
     */
    private final Drawable.Callback callback;
    private Context context;

    private String text;
    private SliderLayoutInfo layoutInfo;
    private boolean outlineVisible;

    /**
     * Only stored here; draw passes them to the renderer's drawThumbs when the slider is
     * interactive.
     */
    private boolean leftActive, rightActive;
    private Drawable activeDrawable;
    private final RectF tempRect = new RectF();
    /**
     * bounds is the live box and already includes any drag offsets; savedBounds is a copy taken by
     * setBounds in mode 3, moved by offsetBy, and compared with bounds in draw to shift the
     * decoration.
     */
    private RectF bounds, savedBounds;
    /**
     * Expanded touch rectangles, index 0 for the left thumb and 1 for the right; updateThumbRects
     * reuses these instances.
     */
    private final RectF[] thumbRects = {new RectF(), new RectF()};

    private SliderStyle style;
    /**
     * Shift applied to the edge that is not being dragged; onDrag subtracts the previous values
     * before applying new ones, and getDisplayBounds subtracts them to recover the undragged
     * edges.
     */
    private float leftOffset = 0, rightOffset = 0;

    public interface SliderCallback {
        void onSliderUpdated(SliderDrawable slider);
    }

    /**
     * Held weakly, so notifyListener silently does nothing once the listener has been collected.
     */
    private WeakReference<SliderCallback> listenerRef = null;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    SliderDrawable(Context context, View drawCallback, SliderStyle style) {
        this.context = context;
        callback = new BaseStateOp(drawCallback);
        bindStyle(style);
    }

    // Enlarges a thumb's touch area by a fifth of its larger side, outward on the thumb's side.
    private RectF expandRect(Rect rect, RectF recycle, boolean isLeft) {
        if (recycle == null)
            recycle = new RectF();
        recycle.set(rect);
        int maxSize = Math.max(rect.width(), rect.height());
        // For a 20x60 thumb, maxSize is 60 and d is 12: top and bottom each grow by 12, and only
        // the outer side grows, giving a 32x84 touch area.
        float d = maxSize * .2f;
        recycle.top -= d;
        if (isLeft)
            recycle.left -= d;
        else
            recycle.right += d;
        recycle.bottom += d;
        return recycle;
    }

    /**
     * Reads the thumbs' current bounds, so hit tests follow the last layoutThumbs call.
     */
    private void updateThumbRects() {
        thumbRects[0] = expandRect(style.leftThumb.getBounds(), thumbRects[0], true);
        thumbRects[1] = expandRect(style.rightThumb.getBounds(), thumbRects[1], false);
    }

    /**
     * Returns null for a null drawable. If the drawable has positive bounds and the slider has
     * bounds, the target is the slider width less the left and right icon padding (indexes 0 and
     * 2, at least 1) by the slider height, fitted to the drawable's width/height ratio. Otherwise
     * it falls back to a square of iconSize.
     */
    private IntSize measureDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Rect rect = drawable.getBounds();
        if (rect.width() > 0 && rect.height() > 0 && this.bounds != null) {
            rect = new Rect(0, 0, Math.max(1, (int) (this.bounds.width() - this.style.iconPadding[0] - style.iconPadding[2])), (int) bounds.height());
            // Height is known to be positive from the check above; a 100x50 drawable gives a ratio
            // of 2.0.
            float scale = (float) drawable.getBounds().width() / drawable.getBounds().height();
            rect = RectUtils.fitToRatio(rect, scale);
            return new IntSize((int) rect.width(), (int) rect.height());
        }
        return new IntSize((int) style.iconSize, (int) style.iconSize);
    }

    /**
     * Modes other than 0 and 1 leave the previous choice in place, so getActiveBounds keeps
     * returning the last dragged thumb.
     */
    private void updateActiveDrawable() {
        switch (style.mode) {
            case 0: {
                activeDrawable = style.leftThumb;
                break;
            }
            case 1: {
                activeDrawable = style.rightThumb;
                break;
            }
        }
    }

    /**
     * Only mode 2 uses style.alpha, scaled to 0–255, so 0.5 gives 127; every other mode is fully
     * opaque.
     */
    private int computeAlpha() {
        return style.mode == 2 ?
                (int) (style.alpha * 255) : 255;
    }

    private void setupStrokePaint(SliderStyle style) {
        strokePaint.setColor(style.strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(style.strokeWidth);
    }
    /**
     * The outline colour is not set here; it comes from setOutlineColor.
     */
    private void setupOutlinePaint(SliderStyle style) {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(style.outlineStyle.strokeWidth);
    }

    /**
     * The left thumb sits just outside the left edge and reaches a tenth of the stroke inside; the
     * right thumb starts at the right edge. Both are inset vertically by the stroke width. For a
     * box from 100 to 300 with top 0, bottom 60, thumb width 20 and stroke 4, the thumbs are
     * (80,4,100,56) and (300,4,320,56).
     */
    private void layoutThumbs(RectF r) {
        style.leftThumb.setBounds((int)(r.left - style.thumbSize.getWidth()),  (int) (r.top + style.strokeWidth),
                (int) (r.left + style.strokeWidth * .1f), (int) (r.bottom - style.strokeWidth));
        style.leftThumb.setCallback(callback);
        style.leftThumb.invalidateSelf();
        style.rightThumb.setBounds((int) (r.right), (int) (r.top + style.strokeWidth),
                (int) (r.right + style.thumbSize.getWidth()), (int) (r.bottom - style.strokeWidth));
        style.rightThumb.setCallback(callback);
        style.rightThumb.invalidateSelf();
        updateThumbRects();
    }

    private void setTextAlpha(int mode) {
        textPaint.setAlpha(mode == 2 ?
                (int) (style.alpha * 255) : 255);
    }

    private void setupTextPaint(SliderStyle style) {
        textPaint.setColor(style.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(style.typeface);
        textPaint.setTextSize(style.textSize);
        // Applies style.alpha whatever the mode; setMode later resets the alpha to 255 unless the
        // mode is 2.
        textPaint.setAlpha((int) (style.alpha * 255));
    }

    // Moves the dragged edge by dx; -dy becomes the offset of the other edge.
    public void onDrag(float dx, float dy) {
        final RectF r = this.bounds;
        if (r == null)
            return;
        // Removes the offsets from the previous step, so l and t are the real edge positions.
        r.left -= leftOffset;
        r.right -= rightOffset;
        float l = r.left, t = r.right;
        // dx moves the dragged edge from its current position each call, while -dy replaces the
        // other edge's offset. In mode 0 with edges 100 and 300, two calls with dx 5 and dy 3 give
        // left 105 and then 110, with right 297 both times. In other modes the offsets are removed
        // and re-added unchanged.
        if (style.mode == 0) {
            r.left = l + dx;
            leftOffset = 0;
            rightOffset = -dy;
        }
        if (style.mode == 1) {
            r.right = t + dx;
            leftOffset = -dy;
            rightOffset = 0;
        }
        r.left += leftOffset;
        r.right += rightOffset;
        // Keeps the thumbs and touch rectangles in step with the moved edges.
        layoutThumbs(bounds);
    }

    void setLayoutInfo(SliderLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setRightActive(boolean rightActive) {
        this.rightActive = rightActive;
    }

    public void setLeftActive(boolean leftActive) {
        this.leftActive = leftActive;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.style.backgroundDrawable = backgroundDrawable;
        if (backgroundDrawable != null) {
            // Alpha follows the mode in effect at the time of this call.
            backgroundDrawable.setAlpha(computeAlpha());
            backgroundDrawable.setCallback(callback);
            backgroundDrawable.invalidateSelf();
        }
    }

    public SliderCallback getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setListener(SliderCallback callback) {
        listenerRef = callback != null ? new WeakReference<>(callback) : null;
    }

    /**
     * Copies the target into its own rectangle; null clears the bounds, after which draw and
     * containsPoint do nothing.
     */
    void setBounds(RectF target) {
        if (target != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(target);
            layoutThumbs(bounds);
        } else {
            bounds = null;
        }
        // In mode 3, every bounds change also replaces the snapshot that draw uses to offset the
        // decoration.
        if (isModeThree()) {
            savedBounds = new RectF(bounds);
        }
    }

    /**
     * Moves the box vertically and keeps its height, so top 40 with height 60 gives bottom 100;
     * going through setBounds re-lays out the thumbs.
     */
    void setTop(float top) {
        if (this.bounds != null) {
            RectF target = new RectF(bounds);
            target.top = top;
            target.bottom = top + this.bounds.height();
            setBounds(target);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundPaint.setColor(backgroundColor);
    }

    public void setOutlineColor(int outlineColor) {
        this.outlinePaint.setColor(outlineColor);
    }

    void setOutlineVisible(boolean visible) {
        this.outlineVisible = visible;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        try {
            // Measured from the incoming drawable's bounds before the copy is made.
            IntSize size = measureDrawable(iconDrawable);
            style.iconDrawable = iconDrawable != null ?
                    DrawableUtils.copy(iconDrawable) : null;
            if (style.iconDrawable != null) {
                style.iconDrawable.setCallback(callback);
                style.iconDrawable.setAlpha(computeAlpha());
                // The copy is sized at the origin; draw places it with the renderer's icon matrix.
                style.iconDrawable.setBounds(0, 0, size.getWidth(), size.getHeight());
                style.iconDrawable.invalidateSelf();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed.
            e.printStackTrace();
        }
    }

    public void setDecoration(Drawable decoration) {
        this.style.decorationDrawable = decoration;
        if (decoration != null) {
            decoration.setCallback(this.callback);
            decoration.invalidateSelf();
        }
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * The left thumb is tested first, so it wins where the two touch areas overlap. A miss leaves
     * the mode unchanged, but the offsets are cleared either way.
     */
    void selectThumbAt(float x, float y) {
        updateThumbRects();
        if (thumbRects[0].contains((int) x, (int) y)) {
            style.mode = 0;
        } else if (thumbRects[1].contains((int) x, (int) y)) {
            style.mode = 1;
        }
        leftOffset = rightOffset = 0;
    }

    /**
     * Offsets already folded into bounds stay there, because onDrag no longer subtracts them after
     * the reset.
     */
    void setMode(int mode) {
        style.mode = mode;
        leftOffset = rightOffset = 0;
        setTextAlpha(mode);
    }

    void setInteractive(boolean touchable) {
        this.style.interactive = touchable;
    }

    public void setTextPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        this.textPaint.set(paint);
    }

    /**
     * Moving both rectangles together keeps the decoration shift computed in draw unchanged for a
     * pure translation.
     */
    public void offsetBy(float dx, float dy) {
        if (this.bounds != null) {
            this.bounds.offset(dx, dy);
            layoutThumbs(this.bounds);
        }
        if (this.savedBounds != null) {
            this.savedBounds.offset(dx, dy);
        }
    }

    boolean containsPoint(float x, float y) {
        return this.bounds != null && this.bounds.contains(x, y);
    }

    /**
     * Returns null when the slider is not interactive or no thumb is hit. Otherwise it returns the
     * thumb's own bounds object, not the enlarged touch rectangle.
     */
    Rect getThumbBoundsAt(float x, float y) {
        Rect rect = null;
        if (this.style.interactive) {
            updateThumbRects();
            Drawable drawable;
            if (thumbRects[0].contains((int) x, (int) y)) {
                drawable = style.leftThumb;
            } else if (thumbRects[1].contains((int) x, (int) y)) {
                drawable = style.rightThumb;
            } else drawable = null;
            if (drawable != null) {
                rect = drawable.getBounds();
            }
        }
        return rect;
    }

    public void draw(Canvas canvas) {
        final RectF r = this.bounds;
        if (r == null)
            return;
        // Layers are drawn back to front, so each later block paints over the earlier ones.
        canvas.drawRoundRect(r, style.cornerRadius, style.cornerRadius, backgroundPaint);

        if (this.style.backgroundDrawable != null) {
            Rect rect = this.style.renderer.getBackgroundBounds(this.bounds, this.style);
            style.backgroundDrawable.setBounds(rect);
            style.backgroundDrawable.draw(canvas);
        }

        if (this.style.iconDrawable != null) {
            Matrix matrix = this.style.renderer.getIconMatrix(this.bounds, this.style);
            canvas.save();
            // The clip keeps the matrix-transformed icon inside the box.
            canvas.clipRect(this.bounds);
            canvas.concat(matrix);
            style.iconDrawable.draw(canvas);
            canvas.restore();
        }

        if (this.text != null) {
            float[] c = this.style.renderer.getTextPosition(this.bounds, this.style, this.textPaint);
            // The text is clipped to the box less the right text padding.
            this.tempRect.set(this.bounds);
            this.tempRect.right -= this.style.textPadding[2];
            canvas.save();
            canvas.clipRect(this.tempRect);
            canvas.drawText(this.text, c[0], c[1], this.textPaint);
            canvas.restore();
        }

        if (this.style.mode != 2 && this.style.mode != -1 &&
                this.style.decorationDrawable instanceof KeyframeDrawable) {
            float dx = 0;
            // For example, in mode 1 with savedBounds.left 100, bounds.left 120, leftOffset 5 and
            // rightOffset 0, dx is 100 - 120 + 5 - 0 = -15. Mode 0 flips the signs of the offsets.
            if (isModeOne() && savedBounds != null) {
                dx = savedBounds.left - this.bounds.left + leftOffset - rightOffset;
            } else if (isModeZero() && savedBounds != null) {
                dx = savedBounds.left - this.bounds.left - leftOffset + rightOffset;
            }
            KeyframeDrawable drawable = (KeyframeDrawable) this.style.decorationDrawable;
            drawable.setOffsetX(dx);
            ((KeyframeDrawable) this.style.decorationDrawable).setStyle(this.style);
            ((KeyframeDrawable) this.style.decorationDrawable).setSliderBounds(this.bounds);
            ((KeyframeDrawable) this.style.decorationDrawable).setLayoutInfo(layoutInfo);
            ((KeyframeDrawable) this.style.decorationDrawable).draw(canvas);
        }

        if (this.style.mode != 2 && this.style.mode != -1) {
            updateActiveDrawable();
            this.tempRect.set(this.bounds);
            // Once the box is no wider than the stroke, a filled round rectangle replaces the
            // stroked one; for example, width 3 with stroke 4 is filled. The stroke is inset by
            // half its width so it stays inside the box.
            if (tempRect.width() - style.strokeWidth > 0) {
                strokePaint.setStyle(Paint.Style.STROKE);
                tempRect.inset(style.strokeWidth / 2.f, style.strokeWidth / 2.f);
                canvas.drawRoundRect(tempRect, style.cornerRadius / 1.5f,
                        style.cornerRadius / 1.5f, strokePaint);
            } else {
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(tempRect, style.cornerRadius, style.cornerRadius, strokePaint);
            }
            if (this.style.interactive) {
                this.style.renderer.drawThumbs(canvas, this.style, leftActive, rightActive);
            }
        }

        if (outlineVisible) {
            // The outline is placed from the canvas size, not from the slider bounds.
            RectF temp = this.style.renderer.getOutlineBounds(canvas.getWidth(), canvas.getHeight(), this.style);
            if (temp != null) {
                canvas.drawRoundRect(temp,
                        this.style.outlineStyle.cornerRadius, this.style.outlineStyle.cornerRadius, outlinePaint);
            }
        }
    }

    SliderLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    /**
     * If right is 297 after a drag that set rightOffset to -3, the result's right is 300.
     */
    RectF getDisplayBounds() {
        RectF result = new RectF(this.bounds);
        result.left -= leftOffset;
        result.right -= rightOffset;
        return result;
    }

    Rect getActiveBounds() {
        return activeDrawable != null ?
                activeDrawable.getBounds() : null;
    }

    int getMode() {
        return style.mode;
    }

    /**
     * Unlike getThumbBoundsAt, this ignores style.interactive.
     */
    int getThumbIndexAt(float x, float y) {
        updateThumbRects();
        if (thumbRects[0].contains((int) x, (int) y))
            return 0;
        if (thumbRects[1].contains((int) x, (int) y))
            return 1;
        return -1;
    }

    float getSliderWidth() {
        return this.bounds != null ? this.bounds.width() : 0;
    }

    void notifyListener() {
        SliderCallback listener = getListener();
        if (listener != null) {
            listener.onSliderUpdated(this);
        }
    }

    boolean isModeTwo() {
        return style.mode == 2;
    }

    boolean isOutlineVisible() {
        return outlineVisible;
    }

    boolean isModeOne() {
        return this.style.mode == 1;
    }

    boolean isModeZero() {
        return this.style.mode == 0;
    }

    boolean isEdgeMode() {
        return this.style.mode == 0 || this.style.mode == 1;
    }

    boolean isModeThree() {
        return this.style.mode == 3;
    }

    /**
     * Paints are rebuilt from the new style, and the icon is re-measured against it; the icon is
     * sized from the current bounds when they are set, and from iconSize otherwise.
     */
    void bindStyle(SliderStyle style) {
        this.style = style;
        backgroundPaint.setColor(style.backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        setupTextPaint(style);
        setupStrokePaint(style);
        setupOutlinePaint(style);
        // Passing the style's own icon back in replaces it with a fresh copy, re-measured against
        // the current bounds.
        setIconDrawable(this.style.iconDrawable);
    }
}
