/*
 * Controls a collapsible seek bar panel that ViewAttacher inflates into a parent. Clicking the
 * collapsed panel or its icon opens it over 300 ms: the container widens, its end-side margin
 * moves, the icon rotates from 0 to 180 degrees and the seek bar fades in. Clicking the selected
 * icon runs the reverse. The icon's selected state records whether the panel is expanded. Seek
 * events pass through SeekBarListenerProxy to an optional external listener, and the progress and
 * visibility setters route through ThreadUtils.runOnUiThread.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import app.util.DisplayUtils;
import app.util.ThreadUtils;

import app.util2.AppUtils;
import app.util3.ViewAttacher;

import app.util.DisplayUtils;

import android.animation.AnimatorListenerAdapter;

import slideshow.videomaker.music.photoslideshow.R;

public class SeekBarPanelController2 implements View.OnClickListener {

    @Nullable
    AdsorptionSeekBar.OnSeekBarChangeListener externalSeekListener;

    private Context context;
    private ViewAttacher itemHolder;

    private ViewGroup container;
    private AdsorptionSeekBar seekBar;
    private AppCompatTextView valueText;
    private AppCompatImageView iconView;
    /**
     * Holds only the hide animation, because showPanel uses a local variable. It is non-null while
     * a hide is running, which dismissPanel checks.
     */
    private ValueAnimator animator;

    private LayoutMetrics layoutMetrics;

    public SeekBarPanelController2(Context context, ViewGroup parent) {
        this.context = context;
        this.layoutMetrics = createLayoutMetrics(context);

        // View fields are assigned in bindViews when ViewAttacher supplies the holder. Until then
        // they are null, which isIconSelected, setSeekProgress and setContainerVisible check for.
        itemHolder = new ViewAttacher(this::bindViews)
                .attachLayout(parent, R.layout.h7);
    }

    private void showPanel() {
        // Cleared at the start and set only when the animation ends, so the panel counts as
        // expanded once fully open.
        iconView.setSelected(false);
        seekBar.setAlpha(0f);

        // The locale's layout direction decides whether the right margin (LTR) or the left margin
        // is animated.
        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300L);
        animator.addUpdateListener(anim -> applyShowFrame(direction, anim));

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
     * Example at 2.75 px per dp on a 1080 px screen: margin is 165 and expandedWidth is min(693,
     * 1080 - 330) = 693. endMargin is then (1080 - 693) / 2 = 193, so the open panel sits centred.
     */
    private LayoutMetrics createLayoutMetrics(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int margin = DisplayUtils.dpToPx(context, 60f);

        LayoutMetrics metrics = new LayoutMetrics();
        metrics.collapsedWidth = DisplayUtils.dpToPx(context, 70f);
        // The cap keeps at least 60dp on each side on narrow screens.
        metrics.expandedWidth = Math.min(DisplayUtils.dpToPx(context, 252f), screenWidth - margin * 2);

        metrics.startRotation = 0;
        metrics.endRotation = 180;

        metrics.startMargin = margin;
        metrics.endMargin = (screenWidth - metrics.expandedWidth) / 2;
        return metrics;
    }

    private int interpolate(int start, int end, float fraction) {
        // Linear blend truncated toward zero. For example, start 165, end 193 and fraction 0.5
        // give 179.
        return (int) (start + (end - start) * fraction);
    }

    private void hidePanel(long duration) {
        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));

        // Set at the start, unlike showPanel, so the icon stays selected until the collapse
        // finishes.
        iconView.setSelected(true);

        // Runs from 1 to 0, so the shared frame mapping plays the opening in reverse.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(anim -> applyHideFrame(direction, anim));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared when the animation ends, so a later dismissPanel is no longer blocked.
                animator = null;
                super.onAnimationEnd(animation);
                iconView.setSelected(false);
            }
        });
        animator.start();
    }

    private boolean isIconSelected() {
        return iconView == null ? false : iconView.isSelected();
    }

    /**
     * The animated value is used directly as the fraction: 1 gives expanded width, end margin,
     * 180° rotation and an opaque seek bar; 0 gives the collapsed values.
     */
    private void applyHideFrame(int layoutDirection, ValueAnimator anim) {
        float fraction = (float) anim.getAnimatedValue();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = interpolate(layoutMetrics.collapsedWidth, layoutMetrics.expandedWidth, fraction);

        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(layoutMetrics.startMargin, layoutMetrics.endMargin, fraction);
        } else {
            params.leftMargin = interpolate(layoutMetrics.startMargin, layoutMetrics.endMargin, fraction);
        }

        container.setLayoutParams(params);
        iconView.setRotation(interpolate(layoutMetrics.startRotation, layoutMetrics.endRotation, fraction));
        seekBar.setAlpha(fraction);
    }

    private void bindViews(XBaseViewHolder holder) {
        seekBar = holder.getView(R.id.wq);
        container = holder.getView(R.id.wz);
        valueText = holder.getView(R.id.ce);
        iconView = holder.getView(com.hjq.toast.R.id.icon);

        iconView.setOnClickListener(this);
        container.setOnClickListener(this);

        // Adsorption is switched off so the seek bar gets no adsorption behaviour.
        seekBar.setAdsorptionSupported(false);
        // The proxy reads externalSeekListener from this controller on every event.
        seekBar.setOnSeekBarChangeListener(new SeekBarListenerProxy(this, valueText));
    }

    private void setSeekProgress(float progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    private void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 更新展开帧
    private void applyShowFrame(int layoutDirection, ValueAnimator anim) {
        float fraction = (float) anim.getAnimatedValue();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = interpolate(layoutMetrics.collapsedWidth, layoutMetrics.expandedWidth, fraction);

        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(layoutMetrics.startMargin, layoutMetrics.endMargin, fraction);
        } else {
            params.leftMargin = interpolate(layoutMetrics.startMargin, layoutMetrics.endMargin, fraction);
        }

        container.setLayoutParams(params);
        iconView.setRotation(interpolate(layoutMetrics.startRotation, layoutMetrics.endRotation, fraction));
        seekBar.setAlpha(fraction);
    }

    public void release() {
        if (itemHolder != null) {
            // Cancels the ViewAttacher.
            itemHolder.cancel();
        }
    }

    public void dismissPanel() {
        // When expanded and not already collapsing, the container is hidden and collapsed with a
        // zero-length animation. When collapsed, it is only hidden.
        if (isIconSelected()) {
            if (animator != null) return;
            setVisibleAsync(false);
            hidePanel(0);
        } else {
            setVisibleAsync(false);
        }
    }

    public void setSeekBarListener(@Nullable AdsorptionSeekBar.OnSeekBarChangeListener listener) {
        externalSeekListener = listener;
    }

    /**
     * The seek bar update is routed through ThreadUtils.runOnUiThread rather than done directly.
     */
    public void setProgressAsync(float progress) {
        ThreadUtils.runOnUiThread(() -> setSeekProgress(progress));
    }

    /**
     * Visibility changes also go through ThreadUtils.runOnUiThread, and a null container is
     * skipped.
     */
    public void setVisibleAsync(boolean visible) {
        ThreadUtils.runOnUiThread(() -> setContainerVisible(visible));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.hjq.toast.R.id.icon:
                if (isIconSelected()) {
                    hidePanel(300L);
                    return;
                }
                // collapsed icon: falls through to open the panel
            case R.id.wz:
                // Whether reached from a container click or from the icon's fall-through, an
                // already expanded panel ignores the click, so showPanel starts only from the
                // collapsed state.
                if (isIconSelected()) return;
                showPanel();
                return;
        }
    }

    /**
     * Pixel sizes and margins, plus rotations in degrees, computed once in the constructor from
     * the screen width at that moment.
     */
    private static class LayoutMetrics {
        int collapsedWidth;
        int expandedWidth;
        int startRotation;
        int endRotation;
        int startMargin;
        int endMargin;
    }
}
