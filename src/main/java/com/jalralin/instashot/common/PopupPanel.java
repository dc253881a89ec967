/*
 * Shows a small panel with a primary and a secondary button inside a container view, next to an
 * anchor point, fading it in and out over 200 ms. A Builder gathers the container, layout id,
 * anchor, notch info and listeners, and build copies them onto a new panel. show inflates and
 * binds the layout when an id is set and adds the panel to the container. It then shifts each
 * child to sit above and beside the anchor, or below it when that would reach the top or the notch
 * band, and fades the panel in. Button clicks notify the action listener and, with autoHide on,
 * call hide, which fades the panel out and removes it.
 */
package com.jalralin.instashot.common;

import android.animation.AnimatorListenerAdapter;
import app.util2.AppUtils;
import app.util.DisplayUtils;
import app.util.Logger;
import strings.StringDecoder;
import app.geometry.Size2;
import notch.NotchSupport;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class PopupPanel {

    private static final String logTag
            = StringDecoder.decode("", "");
    private ActionListener actionListener;
    /**
     * -1 means show has nothing to inflate; any other value is used as a layout resource id.
     */
    private int anchorLayoutId = -1;
    /**
     * Its y is taken as screen-relative and converted to container-relative in updatePosition; x
     * is used as given.
     */
    private final PointF anchorPoint;

    private final Context context;
    private ViewGroup container;

    private NotchSupport.NotchInfo layoutConfig;
    private OnHideListener hideListener;
    /**
     * 30 dp gap used when the panel is placed below the anchor instead of above it.
     */
    private final int margin;

    private ViewGroup panelView;
    private OnShowListener showListener;
    private boolean autoHide = true;

    /**
     * Screen width in pixels, used to offset x for right-to-left layouts.
     */
    private final int maxWidth;

    protected PopupPanel(Context context) {
        anchorPoint = new PointF(0.0f, 0.0f);
        this.context = context;
        this.maxWidth = app.util3.AppUtils.getScreenWidth(context);
        this.margin = DisplayUtils.dpToPx(context, 30.0f);
    }

    /**
     * Subtracts the container's on-screen top from y, e.g. anchor y 900 with the container at
     * screen y 200 gives 700; x is untouched, and with no container the point stays as it is.
     */
    private void adjustForContainerOffset(PointF ptToAdjust) {
        if (ptToAdjust == null) {
            return;
        }
        int[] absPoint = new int[2];
        if (this.container != null) {
            this.container.getLocationOnScreen(absPoint);
            ptToAdjust.y -= (float) absPoint[1];
        }
    }

    /**
     * Returns one alpha animator on the panel, 0 to 1 for show or 1 to 0 for hide, or an empty
     * list when no panel is bound, so the set then animates nothing.
     */
    private List<Animator> buildAlphaAnimators(boolean isShow) {
        List<Animator> animatorList = new ArrayList();
        if (this.panelView != null) {
            ViewGroup viewGroup = this.panelView;
            float[] fArr = new float[2];
            fArr[0] = isShow ? 0.0f : 1.0f;
            fArr[1] = isShow ? 1.0f : 0.0f;
            animatorList.add(ObjectAnimator.ofFloat(viewGroup, View.ALPHA, fArr));
        }
        return animatorList;
    }

    /**
     * Hiding happens only inside the listener check, so with no action listener a button click
     * does nothing; onSecondaryClick follows the same rule.
     */
    private void onPrimaryClick(View view) {
        if (this.actionListener != null) {
            this.actionListener.onPrimaryClick();
            if (this.autoHide) {
                hide();
            }
        }
    }

    private void onSecondaryClick(View view) {
        if (this.actionListener != null) {
            this.actionListener.onSecondaryClick();

            if (this.autoHide) {
                hide();
            }

        }
    }

    /**
     * Returns the translation x and y for the panel's children; the two trailing zeros are not
     * read by applyTranslation. Example, left-to-right, 100x77 px panel, 2 px threshold, anchor
     * (300, 50): x = 300 - 100 = 200 since 200 > 2; y = 50 - 77 = -27, which is <= 2, so y becomes
     * 30 + 50 = 80 and the panel sits below the anchor.
     */
    private int[] computePosition(int mX, int mY) {

        Size2 size = getPanelSize();

        int direction = this.panelView.getLayoutDirection();

        int distance = DisplayUtils.dpToPx(this.context, 2.0f);

        // The panel's right edge goes at the anchor when there is room on the left, otherwise its
        // left edge does.
        int newX = mX - size.getWidth() > distance ? mX - size.getWidth() : mX;

        // Direction 1 is View.LAYOUT_DIRECTION_RTL; the same choice is made, offset by the screen
        // width, e.g. maxWidth 1080, width 100, anchor x 300 gives 300 - 1080 = -780.
        if (direction == 1) {
            newX = mX - size.getWidth() > distance ? mX - this.maxWidth : mX - this.maxWidth + size.getWidth();
        }


        int newY = mY - size.getHeight();
        int statusBarHeight = 0;

        if (this.layoutConfig != null) {
            statusBarHeight = this.layoutConfig.getNotchHeight();
        }

        // When the notch info reports a notch with a positive height, the top threshold grows by
        // that height, so a panel that would end inside that band moves below the anchor.
        distance = (this.layoutConfig == null || !this.layoutConfig.hasNotch || statusBarHeight <= 0) ? distance : distance + statusBarHeight;

        if (newY <= distance) {
            newY = this.margin + mY;
        }

        return new int[]{newX, newY, 0, 0};
    }

    /**
     * Before a layout pass the panel's size is 0, so a 100 by 77 dp estimate stands in until then.
     */
    private Size2 getPanelSize() {
        if (this.panelView.getWidth() > 0 && this.panelView.getHeight() > 0) {
            return new Size2(this.panelView.getWidth(), this.panelView.getHeight());
        }
        return new Size2(AppUtils.dpToPx(this.context, 100.0f), AppUtils.dpToPx(this.context, 77.0f));
    }

    private void updatePosition() {
        // Works on a copy so the stored anchor stays screen-relative and repeated shows do not
        // subtract the container offset twice.
        PointF point = new PointF(this.anchorPoint.x, this.anchorPoint.y);
        adjustForContainerOffset(point);

        applyTranslation(computePosition((int) point.x, (int) point.y));
    }

    /**
     * Translates each child rather than the panel, so the panel keeps its own bounds in the
     * container while its contents move.
     */
    private void applyTranslation(int[] position) {
        int childCount = this.panelView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = this.panelView.getChildAt(i);
            childView.setTranslationX((float) position[0]);
            childView.setTranslationY((float) position[1]);
        }
    }

    /**
     * The hide listener runs as soon as the fade starts; the panel becomes invisible and is
     * removed from the container only in onAnimationEnd, 200 ms later.
     */
    public void hide() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(buildAlphaAnimators(false));

        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                PopupPanel.this.panelView.setVisibility(View.INVISIBLE);

                if (PopupPanel.this.panelView != null) {
                    container.removeView(panelView);
                }
            }
        });
        animatorSet.start();

        if (this.hideListener != null) {
            this.hideListener.onHidden(this);
        }
    }

    /**
     * Needs a bound panel view; it still reads true during a fade-out, because visibility changes
     * only when that fade ends.
     */
    public boolean isShowing() {
        return this.panelView.getVisibility() == View.VISIBLE;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * Copies the coordinates into the existing anchor, so later changes to the caller's PointF do
     * not move the panel; null is ignored.
     */
    public void setAnchorPoint(PointF point) {
        if (point != null) {
            this.anchorPoint.x = point.x;
            this.anchorPoint.y = point.y;
        }
    }

    public void setAnchorLayoutId(int layoutId) {
        this.anchorLayoutId = layoutId;
    }

    /**
     * Finds the panel and its two buttons by id in the given view; the buttons take their own
     * clicks, so a click elsewhere on the panel hides it. Null leaves any earlier binding in
     * place.
     */
    public void bindViews(View view) {
        if (view == null) {
            return;
        }

        this.panelView = view.findViewById(R.id.ui);
        View primaryButton = this.panelView.findViewById(R.id.jk);
        View secondaryButton = this.panelView.findViewById(R.id.m9);

        this.panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupPanel.this.hide();
            }
        });

        primaryButton.setOnClickListener(this::onPrimaryClick);
        secondaryButton.setOnClickListener(this::onSecondaryClick);
    }

    public void setLayoutConfig(NotchSupport.NotchInfo layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    /**
     * Null is ignored here and in the other listener and container setters, so a value once set
     * cannot be cleared through them.
     */
    public void setOnHideListener(OnHideListener listener) {
        if (listener != null) {
            this.hideListener = listener;
        }
    }

    public void setActionListener(ActionListener listener) {
        if (listener != null) {
            this.actionListener = listener;
        }
    }

    public void setOnShowListener(OnShowListener listener) {
        if (listener != null) {
            this.showListener = listener;
        }
    }

    public void setContainer(ViewGroup container) {
        if (container != null) {
            this.container = container;
        }
    }

    public void show() {
        // A container is required; without one show only logs and returns.
        if (this.container == null) {
            Logger.error(logTag, StringDecoder.decode("", ""));
            return;
        }

        if (this.anchorLayoutId != -1) {
            // With a null root, attachToRoot has no effect, so the view is attached later by
            // addView; each show with an id set rebinds to a fresh view.
            View rootView = LayoutInflater.from(this.context).inflate(this.anchorLayoutId, null, true);
            bindViews(rootView);
        }

        // Returns if no panel with the expected id was found or bound.
        if (this.panelView == null) {
            return;
        }

        // Added before positioning; a freshly inflated panel has not been laid out yet, so
        // getPanelSize uses its estimate here.
        this.container.addView(this.panelView);

        updatePosition();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200).playTogether(buildAlphaAnimators(true));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (PopupPanel.this.panelView != null) {
                    // Made visible as the fade starts, so the panel shows from alpha 0 upward.
                    PopupPanel.this.panelView.setVisibility(View.VISIBLE);
                }

            }

        });

        animatorSet.start();

        // As in hide, the listener runs when the animation starts, not when it ends.
        if (this.showListener != null) {
            this.showListener.onShown(this);
        }

    }

    /**
     * Collects settings that build applies to a new PopupPanel in order: container, layout id,
     * view binding, anchor, notch info, listeners and autoHide.
     */
    public static class Builder {

        private ActionListener actionListener;
        private View anchorView;
        private int anchorLayoutId = -1;
        private final PointF anchorPoint = new PointF(0.0f, 0.0f);
        private final Context context;

        private ViewGroup container;
        private NotchSupport.NotchInfo layoutConfig;
        private OnHideListener hideListener;
        private OnShowListener showListener;
        private boolean autoHide = true;

        public Builder(Context context) {
            this.context = context;
        }

        public PopupPanel build() {
            PopupPanel panel = new PopupPanel(context);

            panel.setContainer(this.container);
            panel.setAnchorLayoutId(this.anchorLayoutId);
            panel.bindViews(this.anchorView);
            panel.setAnchorPoint(this.anchorPoint);
            panel.setLayoutConfig(this.layoutConfig);

            if (this.showListener != null) {
                panel.setOnShowListener(this.showListener);
            }
            if (this.hideListener != null) {
                panel.setOnHideListener(this.hideListener);
            }
            if (this.actionListener != null) {
                panel.setActionListener(this.actionListener);
            }
            panel.setAutoHide(this.autoHide);
            return panel;
        }

        public Builder setAnchorPoint(PointF point) {
            if (point != null) {
                this.anchorPoint.x = point.x;
                this.anchorPoint.y = point.y;
            }
            return this;
        }

        public Builder setAnchorLayoutId(int layoutId) {
            this.anchorLayoutId = layoutId;
            return this;
        }

        public Builder setLayoutConfig(NotchSupport.NotchInfo layoutConfig) {
            this.layoutConfig = layoutConfig;
            return this;
        }

        public Builder setOnHideListener(OnHideListener listener) {
            if (listener != null) {
                this.hideListener = listener;
            }
            return this;
        }

        public Builder setActionListener(ActionListener listener) {
            if (listener != null) {
                this.actionListener = listener;
            }
            return this;
        }

        public Builder setOnShowListener(OnShowListener listener) {
            if (listener != null) {
                this.showListener = listener;
            }
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            if (container != null) {
                this.container = container;
            }
            return this;
        }

    }

    /**
     * Callbacks for the two buttons bound in bindViews; each runs before any auto-hide.
     */
    public static interface ActionListener {
        public void onPrimaryClick();

        public void onSecondaryClick();
    }

    public static interface OnHideListener {
        public void onHidden(PopupPanel panel);
    }

    public static interface OnShowListener {
        public void onShown(PopupPanel panel);
    }
}
