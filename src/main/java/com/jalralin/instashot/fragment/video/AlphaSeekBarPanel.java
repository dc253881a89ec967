/*
 * Builds a collapsible opacity control: a layout holding a seek bar, a value label and an icon is
 * attached to the given parent, and bindViews captures its views. Tapping the icon or the
 * container expands the panel over 300 ms. The panel widens from 70dp to 252dp, its end-side
 * margin moves from 20dp to a centering value, the icon turns from 0 to 180 degrees and the seek
 * bar fades in; collapsing plays the same frames backwards. The icon's selected flag is the shared
 * state that marks the expanded form, and onClick, show, hideAnimated and collapseIfSelected all
 * branch on it. Seek bar events update the value label and are then forwarded to whatever listener
 * setOnSeekListener last stored.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.screen.ScreenUtils;
import app.util.ThreadUtils;

import app.util3.AppUtils;
import app.util3.ViewAttacher;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import app.util.DisplayUtils;

import app.anim.SimpleAnimatorListener;

import slideshow.videomaker.music.photoslideshow.R;

public class AlphaSeekBarPanel implements View.OnClickListener {

    private final Context context;
    private AdsorptionSeekBar alphaSeekBar;
    private ViewGroup layoutAlpha;
    private AppCompatTextView alphaValueText;
    private AppCompatImageView iconView;
    /**
     * Receives every seek bar event after the label has been updated; while it is null, events are
     * simply not forwarded.
     */
    private AdsorptionSeekBar.OnSeekBarChangeListener seekBarListener;

    private SizeConfig sizeConfig;
    /**
     * Non-null only while a hide animation runs; collapseIfSelected checks it so it never starts a
     * second collapse on top of one in progress.
     */
    private ValueAnimator alphaAnimator;
    private final ViewAttacher itemBinder;

    /**
     * Start values describe the collapsed panel and end values the expanded one; each animation
     * fraction picks a point between them.
     */
    private static class SizeConfig {
        int startWidth;
        int endWidth;
        int startRotation;
        int endRotation;
        int startMargin;
        int endMargin;
    }

    /**
     * The binder gets bindViews as its callback, and the view fields stay null until that callback
     * runs, so show and hideAnimated, which use the views without checks, must only be called
     * after binding.
     */
    public AlphaSeekBarPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.sizeConfig = createSizeConfig(context);
        itemBinder = new ViewAttacher(this::bindViews)
                .attachLayout(parent, R.layout.item_alpha_seekbar_with_text_layout);
    }

    private SizeConfig createSizeConfig(Context context) {
        SizeConfig config = new SizeConfig();
        config.startWidth = DisplayUtils.dpToPx(context, 70);
        config.endWidth = DisplayUtils.dpToPx(context, 252);
        config.startRotation = 0;
        config.endRotation = 180;
        config.startMargin = DisplayUtils.dpToPx(context, 20);
        // Centers the expanded panel: if 252dp is 756px on a 1080px-wide screen, the margin
        // becomes (1080 - 756) / 2 = 162px.
        config.endMargin = (ScreenUtils.getScreenWidth(context) - config.endWidth) / 2;
        return config;
    }

    /**
     * Linear blend truncated by the int cast: start 0, end 180, fraction 0.25 gives 45; start 210,
     * end 756, fraction 0.5 gives 483.
     */
    private int interpolate(int start, int end, float fraction) {
        return (int) (start + (end - start) * fraction);
    }

    private boolean isIconSelected() {
        return iconView != null && iconView.isSelected();
    }

    /**
     * In left-to-right layouts the right margin animates and in right-to-left layouts the left
     * one, so the panel always grows from its end side.
     */
    private void applyShowFrame(int direction, ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutAlpha.getLayoutParams();
        params.width = interpolate(sizeConfig.startWidth, sizeConfig.endWidth, fraction);
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(sizeConfig.startMargin, sizeConfig.endMargin, fraction);
        } else {
            params.leftMargin = interpolate(sizeConfig.startMargin, sizeConfig.endMargin, fraction);
        }
        // Reassigning the params is what makes the view re-measure; editing the object alone would
        // not request a new layout.
        layoutAlpha.setLayoutParams(params);
        iconView.setRotation(interpolate(sizeConfig.startRotation, sizeConfig.endRotation, fraction));
        // Seek bar opacity follows the fraction, so the bar is invisible when collapsed and fully
        // opaque when expanded.
        alphaSeekBar.setAlpha(fraction);
    }

    // Driven by a 1 -> 0 animator, so it plays the show frames in reverse.
    private void applyHideFrame(int direction, ValueAnimator animation) {
        // Kept in step with applyShowFrame so a hide ends exactly where a show began; a change to
        // one frame function belongs in both.
        float fraction = (float) animation.getAnimatedValue();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutAlpha.getLayoutParams();
        params.width = interpolate(sizeConfig.startWidth, sizeConfig.endWidth, fraction);
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(sizeConfig.startMargin, sizeConfig.endMargin, fraction);
        } else {
            params.leftMargin = interpolate(sizeConfig.startMargin, sizeConfig.endMargin, fraction);
        }
        layoutAlpha.setLayoutParams(params);
        iconView.setRotation(interpolate(sizeConfig.startRotation, sizeConfig.endRotation, fraction));
        alphaSeekBar.setAlpha(fraction);
    }

    /**
     * Wires both the icon and the container to onClick. Each seek bar callback first lets
     * TextSeekBarListener refresh the value label, then forwards to seekBarListener. That listener
     * is read at event time, so it may be set before or after binding.
     */
    private void bindViews(XBaseViewHolder holder) {
        alphaSeekBar = holder.getView(R.id.keyframe_alpha_seekbar);
        alphaSeekBar.setAdsorptionSupported(false);

        layoutAlpha = holder.getView(R.id.layout_alpha);
        alphaValueText = holder.getView(R.id.alpha_value);

        // onClick compares against this same resource id, so the two must stay in sync.
        iconView = holder.getView(com.hjq.toast.R.id.icon);
        iconView.setOnClickListener(this);
        layoutAlpha.setOnClickListener(this);

        alphaSeekBar.setOnSeekBarChangeListener(new com.fenmelio.android.verticalslidevar.TextSeekBarListener(alphaValueText) {
            @Override
            public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
                super.onStartTrackingTouch(seekBar);
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setOnSeekListener(AdsorptionSeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void release() {
        if (itemBinder != null) {
            itemBinder.cancel();
        }
    }

    private void setSeekProgress(float progress) {
        // Does nothing when the views are not bound yet.
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(progress);
        }
    }

    public void setProgressAsync(float progress) {
        // Goes through ThreadUtils.runOnMain so callers off the UI thread can set progress.
        ThreadUtils.runOnMain(() -> setSeekProgress(progress));
    }

    private void setLayoutVisible(boolean visible) {
        if (layoutAlpha != null) {
            layoutAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibleAsync(boolean visible) {
        ThreadUtils.runOnMain(() -> setLayoutVisible(visible));
    }

    /**
     * Resets to the collapsed look before animating so the first frame starts at zero opacity. The
     * layout direction is read once from the current locale and reused by every frame.
     */
    public void show() {
        iconView.setSelected(false);
        alphaSeekBar.setAlpha(0.0f);

        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300L);
        animator.addUpdateListener(animation -> applyShowFrame(direction, animation));
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The icon is marked selected only at the end, so the panel counts as collapsed
                // for the whole 300 ms.
                iconView.setSelected(true);
            }
        });
        animator.start();
    }

    /**
     * When the panel is expanded and no hide is running, this hides the layout and snaps it
     * collapsed with a zero-length hide. When a hide is already running, it returns without
     * touching visibility. When the panel is collapsed, it only hides the layout.
     */
    public void collapseIfSelected() {
        if (isIconSelected()) {
            if (alphaAnimator != null) return;
            setVisibleAsync(false);
            hideAnimated(0L, null);
        } else {
            setVisibleAsync(false);
        }
    }

    /**
     * An icon tap while expanded collapses over 300 ms. An icon tap or a container tap while
     * collapsed expands. A container tap while expanded, or a tap on any other view, does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.hjq.toast.R.id.icon) {
            if (isIconSelected()) {
                hideAnimated(300L, null);
                return;
            }
        } else if (id == R.id.layout_alpha) {
            if (isIconSelected()) return;
        } else {
            return;
        }
        show();
    }

    public void hideAnimated(long duration, Runnable onComplete) {
        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));
        // Marked selected up front so isIconSelected reports expanded for as long as the hide
        // runs.
        iconView.setSelected(true);
        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addUpdateListener(animation -> applyHideFrame(direction, animation));
        alphaAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the selection reset and the callback, so onComplete, or a
                // collapseIfSelected call made from it, sees no running hide.
                alphaAnimator = null;
                super.onAnimationEnd(animation);
                iconView.setSelected(false);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        alphaAnimator.start();
    }
}
