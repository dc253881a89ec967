/*
 * Controls a collapsible panel holding a seek bar, a title and a toggle icon, inflated into the
 * given parent through ViewAttacher, which hands the views to bindViews. Clicking the icon expands
 * or collapses the panel with a ValueAnimator that interpolates width, side margin, icon rotation
 * and seek bar alpha; the icon's selected state doubles as the expanded flag. Seek bar events
 * reach ForwardingSeekBarListener, which updates the title and then calls the listener set here.
 * Progress and visibility changes are posted to the UI thread and are ignored until the views are
 * bound.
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

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import android.animation.AnimatorListenerAdapter;
import app.util.DisplayUtils;
import app.util.DisplayUtils;
import app.util.ThreadUtils;
import app.util2.AppUtils;
import app.util3.ViewAttacher;

import slideshow.videomaker.music.photoslideshow.R;

public class SeekBarPanelController implements View.OnClickListener {
    private final Context context;
    private final ViewAttacher viewHelper;
    private AdsorptionSeekBar seekBar;
    private ViewGroup container;
    private AppCompatTextView titleView;
    private AppCompatImageView iconView;
    /**
     * Holds only the running hide animation, and is nulled when it ends; togglePanel checks it so
     * a second hide is not started.
     */
    private ValueAnimator animator;
    private PanelDimens panelDimens;
    /**
     * Package-visible so that ForwardingSeekBarListener can read it on each callback; may be null.
     */
    AdsorptionSeekBar.OnSeekBarChangeListener seekBarListener;

    public SeekBarPanelController(Context context, ViewGroup parent) {
        this.context = context;
        this.panelDimens = createDimens(context);
        // The lambda binds the views once the layout is attached; until then the view fields are
        // null.
        this.viewHelper = new ViewAttacher(holder -> bindViews(holder)).attachLayout(parent, R.layout.fr);
    }

    private PanelDimens createDimens(Context context) {
        PanelDimens dimens = new PanelDimens();
        dimens.collapsedWidth = DisplayUtils.dpToPx(context, 70.0f);
        dimens.expandedWidth = DisplayUtils.dpToPx(context, 252.0f);
        dimens.collapsedRotation = 0;
        dimens.expandedRotation = 180;
        dimens.collapsedMargin = DisplayUtils.dpToPx(context, 20.0f);
        // Centres the expanded panel: on a 1080 px screen with a 756 px panel (252 dp at density
        // 3), each side margin is 162 px.
        dimens.expandedMargin = (DisplayUtils.getScreenWidth(context) - dimens.expandedWidth) / 2;
        return dimens;
    }

    private int interpolate(int start, int end, float progress) {
        // Linear blend truncated to int: 0 to 180 at progress 0.5 gives 90, and 70 to 252 at 0.5
        // gives 161.
        return (int) (start + (end - start) * progress);
    }

    private boolean isIconSelected() {
        // Selected means the panel is expanded or is collapsing; before binding, a null icon
        // counts as collapsed.
        return iconView == null ? false : iconView.isSelected();
    }

    /**
     * Here the animator value runs from 1 to 0, so the panel shrinks to the collapsed size, the
     * icon turns back to 0 degrees and the seek bar fades out.
     */
    private void applyHideFrame(int direction, ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = interpolate(panelDimens.collapsedWidth, panelDimens.expandedWidth, progress);
        // The margin on the trailing side follows the layout direction: the right margin for
        // left-to-right, the left margin otherwise.
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(panelDimens.collapsedMargin, panelDimens.expandedMargin, progress);
        } else {
            params.leftMargin = interpolate(panelDimens.collapsedMargin, panelDimens.expandedMargin, progress);
        }

        // Setting the params again is what applies the new width and margin.
        container.setLayoutParams(params);
        iconView.setRotation(interpolate(panelDimens.collapsedRotation, panelDimens.expandedRotation, progress));
        seekBar.setAlpha(progress);
    }

    private void bindViews(XBaseViewHolder holder) {
        seekBar = (AdsorptionSeekBar) holder.getView(R.id.wq);
        seekBar.setAdsorptionSupported(false);
        container = (ViewGroup) holder.getView(R.id.wz);
        titleView = (AppCompatTextView) holder.getView(R.id.ce);
        iconView = (AppCompatImageView) holder.getView(com.hjq.toast.R.id.icon);
        iconView.setOnClickListener(this);
        container.setOnClickListener(this);

        // The title view gets the text updates from the base listener before seekBarListener is
        // called.
        seekBar.setOnSeekBarChangeListener(new ForwardingSeekBarListener(this, titleView));
    }

    private void setSeekProgress(float f) {
        if (seekBar != null)
            seekBar.setProgress(f);
    }

    private void setContainerVisible(boolean visible) {
        if (container != null)
            container.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void applyShowFrame(int direction, ValueAnimator animator) {
        // Same frame as applyHideFrame, but the value runs from 0 to 1, so the panel grows to the
        // expanded size and the seek bar fades in.
        float progress = (float) animator.getAnimatedValue();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = interpolate(panelDimens.collapsedWidth, panelDimens.expandedWidth, progress);
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            params.rightMargin = interpolate(panelDimens.collapsedMargin, panelDimens.expandedMargin, progress);
        } else {
            params.leftMargin = interpolate(panelDimens.collapsedMargin, panelDimens.expandedMargin, progress);
        }

        container.setLayoutParams(params);
        iconView.setRotation(interpolate(panelDimens.collapsedRotation, panelDimens.expandedRotation, progress));
        seekBar.setAlpha(progress);
    }

    public void release() {
        if (viewHelper != null)
            viewHelper.cancel();
    }

    /**
     * When the panel is expanded and no hide is running, this posts hiding of the container and
     * collapses it at once with a zero duration. During a running hide it does nothing. When
     * collapsed, it only hides the container.
     */
    public void togglePanel() {
        if (isIconSelected()) {
            if (animator != null)
                return;
            setVisibleAsync(false);
            hide(0, null);
        } else {
            setVisibleAsync(false);
        }
    }

    public void setSeekBarListener(AdsorptionSeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void setProgressAsync(float progress) {
        ThreadUtils.runOnUiThread(() -> setSeekProgress(progress));
    }

    public void setVisibleAsync(boolean visible) {
        ThreadUtils.runOnUiThread(() -> setContainerVisible(visible));
    }

    public void show() {
        // Stays deselected until the animation ends, so a click during expansion calls show again
        // rather than hide.
        iconView.setSelected(false);
        seekBar.setAlpha(0);
        // Read on each call, so a locale change picks the correct margin side.
        final int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(animator -> applyShowFrame(direction, animator));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the panel expanded only after the 300 ms animation completes.
                iconView.setSelected(true);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.hjq.toast.R.id.icon) {
            // An icon click toggles the panel; a click on the container only expands a collapsed
            // panel.
            if (isIconSelected()) {
                hide(300, null);
            } else {
                show();
            }
        } else if (id == R.id.wz) {
            if (!isIconSelected()) {
                show();
            }
        }
    }


    public void hide(long duration, Runnable endAction) {
        int direction = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context));
        // Kept selected during the animation so that isIconSelected stays true until the end
        // listener clears it.
        iconView.setSelected(true);

        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(animator -> applyHideFrame(direction, animator));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first so that togglePanel can start another hide afterwards; endAction
                // runs after the panel is marked collapsed.
                animator = null;
                super.onAnimationEnd(animation);
                iconView.setSelected(false);
                if (endAction != null) endAction.run();
            }
        });
        animator.start();
    }

    private static class PanelDimens {
        int collapsedWidth;
        int expandedWidth;
        int collapsedRotation;
        int expandedRotation;
        int collapsedMargin;
        int expandedMargin;
    }
}
