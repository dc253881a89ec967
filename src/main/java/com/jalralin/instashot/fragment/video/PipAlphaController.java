/*
 * Runs a collapsible opacity slider for a picture-in-picture item. A ViewAttacher inflates the
 * layout into the given parent and hands the holder to bindViews, which wires up the icon, the
 * container and the seek bar. Tapping the icon or the collapsed container starts a ValueAnimator.
 * Each frame blends the container width, its side margin, the icon rotation and the seek bar alpha
 * between closed and open values, which are fixed once in anchorBounds. The icon's selected flag
 * is the open/closed state: animateIn clears it while it runs and sets it at the end, and
 * animateOut keeps it set while it runs and clears it at the end.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.screen.ScreenUtils;
import app.util.ThreadUtils;
import app.util3.AppUtils;
import app.util3.ViewAttacher;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import app.util.DisplayUtils;

import android.animation.AnimatorListenerAdapter;

import slideshow.videomaker.music.photoslideshow.R;

public class PipAlphaController implements View.OnClickListener {

    /**
     * Endpoints for the animation in pixels and degrees: each start value is the collapsed look,
     * each end value is the expanded one, and every frame blends the two by the animated fraction.
     */
    private static class AlphaAnimBounds {
        int startWidth;
        int endWidth;
        int startRotation;
        int endRotation;
        int startMargin;
        int endMargin;
    }

    private ViewAttacher viewHolderWrapper;
    private Context context;

    private AdsorptionSeekBar alphaSeekBar;
    private AppCompatTextView alphaValueText;
    /**
     * Holds only the collapse animator while it runs, and its end listener sets it back to null,
     * so refreshVisibility can tell that a collapse is still in progress. The expand animator
     * lives in a local variable and is never stored here.
     */
    private ValueAnimator expandAnimator;
    private ViewGroup layoutContainer;
    private AppCompatImageView iconView;
    /**
     * Computed once in the constructor from the screen width at that moment.
     */
    private AlphaAnimBounds anchorBounds;
    private AdsorptionSeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public PipAlphaController(Context context, ViewGroup itemParent) {
        this.context = context;
        this.anchorBounds = createAnchorBounds(context);
        // bindViews fills in the view fields, so any method that can run before it must cope with
        // nulls, as isOpen, setProgressInternal and setVisibleInternal do.
        this.viewHolderWrapper = new ViewAttacher(this::bindViews)
                .attachLayout(itemParent, R.layout.item_pip_alpha_seekbar_with_text_layout);
    }

    /**
     * Applies one frame at a fraction from 0 to 1. Width and rotation are blended, and so is the
     * trailing-side margin: the right margin in left-to-right locales, the left margin otherwise.
     * The seek bar alpha is the fraction itself.
     */
    private void applyExpandFrame(int direction, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();

        // The cast requires the container's parent to be a FrameLayout. The mutated params are set
        // back below so the next layout pass picks them up.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutContainer.getLayoutParams();

        lp.width = interpolate(anchorBounds.startWidth, anchorBounds.endWidth, progress);

        if (direction == View.LAYOUT_DIRECTION_LTR) {
            lp.rightMargin = interpolate(anchorBounds.startMargin, anchorBounds.endMargin, progress);
        } else {
            lp.leftMargin = interpolate(anchorBounds.startMargin, anchorBounds.endMargin, progress);
        }

        layoutContainer.setLayoutParams(lp);

        iconView.setRotation(interpolate(anchorBounds.startRotation, anchorBounds.endRotation, progress));

        alphaSeekBar.setAlpha(progress);
    }

    private void animateIn() {
        // Clearing the selection first keeps isOpen false for the whole expand, so another tap on
        // the icon during it starts a fresh expand rather than a collapse.
        iconView.setSelected(false);
        // Matches the alpha of the first frame, fraction 0, before the animator starts.
        alphaSeekBar.setAlpha(0);

        // The layout direction is read once from the app locale, and every frame closure captures
        // it.
        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getLocale(context));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> applyExpandFrame(direction, animation));
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iconView.setSelected(true);
            }
        });
        animator.start();
    }

    /**
     * Closed: 70 dp wide, no rotation, and a margin of one 60 dp icon. Open: 252 dp wide, but
     * never wider than the screen minus two icon widths, and centred by a margin of half the
     * leftover width. At density 3 on a 1440 px screen, the icon is 180, the width runs from 210
     * to min(756, 1080) = 756, and the margin from 180 to (1440 - 756) / 2 = 342. On a 1080 px
     * screen the cap gives a width of 720 and a margin of 180 at both ends.
     */
    private AlphaAnimBounds createAnchorBounds(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int iconSize = DisplayUtils.dpToPx(context, 60.f);

        int closedWidth = DisplayUtils.dpToPx(context, 70.f);
        int openWidth =
                Math.min(DisplayUtils.dpToPx(context, 252.f), screenWidth - iconSize * 2);
        int closedRotation = 0;
        int openRotation = 180;
        int closedEdge = iconSize;
        int openEdge = (screenWidth - openWidth) / 2;

        AlphaAnimBounds bounds = new AlphaAnimBounds();
        bounds.startWidth = closedWidth;
        bounds.endWidth = openWidth;
        bounds.startRotation = closedRotation;
        bounds.endRotation = openRotation;
        bounds.startMargin = closedEdge;
        bounds.endMargin = openEdge;
        return bounds;
    }

    /**
     * A linear blend, truncated toward zero by the int cast. For example, 210 to 756 at 0.5 gives
     * 483, and 0 to 180 at 0.25 gives 45.
     */
    private int interpolate(int startValue, int endValue, float alpha) {
        return (int) (startValue + (endValue - startValue) * alpha);
    }

    /**
     * Runs the fraction from 1 down to 0, so the same bounds play in reverse. A duration of 0,
     * which refreshVisibility passes, ends on the collapsed values with no visible transition.
     */
    private void animateOut(long duration) {

        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getLocale(context));

        // The icon stays selected during the collapse, so isOpen stays true. A tap on the icon in
        // the meantime starts a new 300 ms collapse that replaces expandAnimator.
        iconView.setSelected(true);
        expandAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        expandAnimator.setDuration(duration);
        expandAnimator.addUpdateListener(animation -> applyCollapseFrame(direction, animation));
        expandAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                expandAnimator = null;
                super.onAnimationEnd(animation);
                iconView.setSelected(false);
            }
        });
        expandAnimator.start();
    }

    /**
     * Open means the icon is selected. Before bindViews has run, the icon is null and the
     * controller counts as closed.
     */
    private boolean isOpen() {
        ImageView icon = this.iconView;
        if (icon == null) {
            return false;
        }
        return icon.isSelected();
    }

    /**
     * Uses the same frame mapping as applyExpandFrame. Because the fraction falls, fraction 0
     * restores the closed width, margin and rotation and leaves the seek bar fully transparent.
     */
    private void applyCollapseFrame(int direction, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutContainer.getLayoutParams();

        lp.width = interpolate(anchorBounds.startWidth, anchorBounds.endWidth, progress);

        if (direction == View.LAYOUT_DIRECTION_LTR) {
            lp.rightMargin = interpolate(anchorBounds.startMargin, anchorBounds.endMargin, progress);
        } else {
            lp.leftMargin = interpolate(anchorBounds.startMargin, anchorBounds.endMargin, progress);
        }

        layoutContainer.setLayoutParams(lp);

        iconView.setRotation(interpolate(anchorBounds.startRotation, anchorBounds.endRotation, progress));

        alphaSeekBar.setAlpha(progress);
    }

    /**
     * Runs as the ViewAttacher callback. Clicks on both the icon and the container are routed to
     * onClick, and adsorption is turned off on the seek bar.
     */
    private void bindViews(XBaseViewHolder holder) {
        alphaSeekBar = holder.getView(R.id.keyframe_alpha_seekbar);
        layoutContainer = holder.getView(R.id.layout_alpha);
        alphaValueText = holder.getView(R.id.alpha_value);
        iconView = holder.getView(com.hjq.toast.R.id.icon);

        iconView.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);

        alphaSeekBar.setAdsorptionSupported(false);
        // The base listener is built with alphaValueText. Each override calls super first and then
        // forwards to seekBarChangeListener when one is set, so the outside listener can be set or
        // replaced at any time.
        alphaSeekBar.setOnSeekBarChangeListener(new com.fenmelio.android.verticalslidevar.TextSeekBarListener(alphaValueText) {
            @Override
            public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                if (PipAlphaController.this.seekBarChangeListener != null) {
                    PipAlphaController.this.seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
                super.onStartTrackingTouch(seekBar);
                if (PipAlphaController.this.seekBarChangeListener != null) {
                    PipAlphaController.this.seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (PipAlphaController.this.seekBarChangeListener != null) {
                    PipAlphaController.this.seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setSeekBarChangeListener(AdsorptionSeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    /**
     * Cancels the ViewAttacher only; running animators and listeners are left as they are.
     */
    public void release() {
        if (viewHolderWrapper != null) {
            viewHolderWrapper.cancel();
        }
    }

    /**
     * Hides the container in every case except one: when a collapse is already running, it returns
     * without changing anything. When the panel is open and idle, it also collapses instantly, so
     * the next show starts closed.
     */
    public void refreshVisibility() {
        if (isOpen()) {
            if (expandAnimator != null) {
                return;
            }
            setVisible(false);
            animateOut(0);
        } else {
            setVisible(false);
        }
    }

    public void setProgress(float progress) {
        // Posted to the UI thread, so callers on any thread may use it, and the seek bar is
        // touched only on the UI thread.
        ThreadUtils.runOnUiThread(()->setProgressInternal(progress));
    }

    private void setProgressInternal(float progress) {
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(progress);
        }
    }

    private void setVisibleInternal(boolean visible) {
        if (layoutContainer == null) {
            return;
        }
        layoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVisible(boolean visible) {
        // Posted to the UI thread, like setProgress. Visibility toggles between VISIBLE and GONE,
        // so a hidden panel takes no layout space.
        ThreadUtils.runOnUiThread(()->setVisibleInternal(visible));
    }

    @Override
    public void onClick(View view) {
        // The icon toggles between expanding and a 300 ms collapse. A tap on the container only
        // expands, so tapping the open panel does not close it.
        int id = view.getId();
        if (id == com.hjq.toast.R.id.icon) {
            if (isOpen()) {
                animateOut(300);
            } else {
                animateIn();
            }
        } else if (id == R.id.layout_alpha) {
            if (!isOpen()) {
                animateIn();
            }
        }
    }
}
