/*
 * Draws one rating star. The unchecked bitmap is always drawn, and the checked bitmap is drawn
 * over it only when checked. An animated check starts three animators together: a 1200 ms glow
 * circle that grows and fades, a 400 ms shrink and fade of the unchecked star, and a 1200 ms
 * overshooting scale-in of the checked star. onDraw reads each animator's current value. Each
 * animator field is nulled when it ends, and a null field makes onDraw draw that layer in its
 * final state. Only the scale-in animator calls invalidate, so its 1200 ms run drives the redraws
 * for the other two. The end of the glow is reported to the OnAnimationEndListener.
 */
package com.obrobex.rate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.rate.dialog.Drawables;

public class StarCheckView extends View {

    private boolean checked = false;

    private Paint bitmapPaint, glowPaint;
    private Bitmap starBitmap, checkBitmap;
    private ValueAnimator scaleInAnimator, scaleOutAnimator, glowAnimator;
    private OnAnimationEndListener animationEndListener;
    private int position = 0;

    /**
     * Centres the bitmap in the view. Alpha is capped at 255 because overshoot scale ratios above
     * 1 make 255 * ratio exceed it.
     */
    private void drawBitmapWithAlpha(Canvas canvas, Bitmap bitmap, int alpha) {
        if (bitmap == null || canvas == null) {
            return;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        final int left = (getWidth() - bitmap.getWidth()) / 2;
        final int top = (getHeight() - bitmap.getHeight()) / 2;
        bitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, left, top, bitmapPaint);
    }

    private void initBitmaps() {
        starBitmap = BitmapFactory.decodeResource(getContext().getResources(), Drawables.STAR_UNCHECKED);
        checkBitmap = BitmapFactory.decodeResource(getContext().getResources(), Drawables.STAR_CHECKED);

        bitmapPaint = new Paint();
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public StarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    private void startAnimations() {
        // With OvershootInterpolator(2), the value passes 1 before settling, which enlarges the
        // checked star briefly.
        scaleInAnimator = ValueAnimator.ofFloat(0.4f, 1.f);
        scaleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        scaleInAnimator.setDuration(1200);
        scaleInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The identity check matters when startAnimations runs again before this one ends.
                // The field then holds a newer animator, which must not be cleared by the old
                // one's end.
                if (scaleInAnimator == animation) {
                    scaleInAnimator = null;
                }
            }
        });
        scaleInAnimator.setInterpolator(new OvershootInterpolator(2.f));
        scaleInAnimator.start();

        scaleOutAnimator = ValueAnimator.ofFloat(1.f, 0.4f);
        scaleOutAnimator.setDuration(400);
        scaleOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (scaleOutAnimator == animation) {
                    scaleOutAnimator = null;
                }
            }
        });
        scaleOutAnimator.setInterpolator(new OvershootInterpolator(2.f));
        scaleOutAnimator.start();

        glowAnimator = ValueAnimator.ofFloat(0.4f, 1.2f);
        glowAnimator.setDuration(1200);
        glowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Same guard, and it also keeps a replaced glow from notifying
                // animationEndListener.
                if (glowAnimator != animation) {
                    return;
                }
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd(animation);
                }
                glowAnimator = null;
            }
        });
        glowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        glowAnimator.start();
    }

    public void updateState(boolean check, boolean animate) {
        checked = check;
        // Unchecking, or checking without animation, stops all three animators.
        // ValueAnimator.cancel also delivers onAnimationEnd while the field still matches, so
        // cancelling a running glow still notifies animationEndListener.
        if (!check || !animate) {
            if (scaleInAnimator != null) {
                scaleInAnimator.cancel();
                scaleInAnimator = null;
            }
            if (scaleOutAnimator != null) {
                scaleOutAnimator.cancel();
                scaleOutAnimator = null;
            }
            if (glowAnimator != null) {
                glowAnimator.cancel();
                glowAnimator = null;
            }
            // postInvalidate requests the redraw and also works when called off the UI thread.
            postInvalidate();
        } else {
            startAnimations();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // getWidth()/2 is integer division, so a width of 51 gives a cx of 25.
        final float cx = getWidth() / 2;
        final float cy = getHeight() / 2;

        if (glowAnimator != null) {
            final float r_ratio = (Float) glowAnimator.getAnimatedValue();
            // The radius is half the shorter side times the ratio, again with integer division. In
            // a 100x80 view, it grows from 16 to 48, past the view's 40 px half-height.
            final float r = (getWidth() > getHeight() ? getHeight() : getWidth()) / 2 * r_ratio;
            // Ratio 0.4 gives (int)(0.667*255)*2 = 340, which is clamped to 255; at 1.2
            // alpha is 0.
            glowPaint.setAlpha(Math.min(255, (int) ((1.2f - r_ratio) / 1.2f * 255) * 2));
            // A new RadialGradient is built every frame because the radius changes.
            glowPaint.setShader(new RadialGradient(cx, cy, r, new int[]{0x66FFDA21, 0x66FFDA21, 0xCCFFDA21}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, glowPaint);
        }

        int alpha = 255;
        boolean hasRestore = false;
        // While shrinking, the unchecked star scales about the centre toward 0.4 and fades,
        // reaching alpha 102 at 0.4. save/restore limits the scale to this bitmap.
        if (scaleOutAnimator != null) {
            float scale_ratio = (Float) scaleOutAnimator.getAnimatedValue();
            alpha = (int) (255 * scale_ratio);
            canvas.save();
            canvas.scale(scale_ratio, scale_ratio, cx, cy);
            hasRestore = true;
        }
        drawBitmapWithAlpha(canvas, starBitmap, alpha);
        if (hasRestore) {
            canvas.restore();
        }

        alpha = 255;
        // The scale is left applied because the checked bitmap is the last thing drawn.
        if (scaleInAnimator != null) {
            final float scale_ratio = (Float) scaleInAnimator.getAnimatedValue();
            alpha = (int) (255 * scale_ratio);
            canvas.scale(scale_ratio, scale_ratio, cx, cy);
        }

        if (checked) {
            drawBitmapWithAlpha(canvas, checkBitmap, alpha);
        }
    }

    /**
     * Sets the state without animation, stopping any running animators.
     */
    public void setCheck(boolean check) {
        updateState(check, false);
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        animationEndListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Called when the glow animator reaches its end.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd(Animator animation);
    }
}
