/*
 * Slides a root panel in and out with optional animation, fades a separate content view along with
 * it when one is given, and exposes this as a DialogInterface. show makes both views visible and
 * lets a tap on the content view close the panel. hide makes both views gone and notifies the
 * dismiss listener.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.util2.ViewUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class OverlayPanel implements DialogInterface {

    protected Activity activity;

    protected View rootView;

    protected View contentView;

    private OnDismissListener dismissListener;

    private View.OnClickListener closeClickListener = view -> onCloseClicked(view);

    private void onCloseClicked(View view) {
        // Taps are ignored once the activity is finishing.
        if (!this.activity.isFinishing()) {
            hide(true);
        }
    }

    public OverlayPanel(Activity activity2, View view, View view2) {
        this.activity = activity2;
        this.rootView = view;
        this.contentView = view2;
    }

    @Override
    public void cancel() {
        // cancel hides without animation, while dismiss animates.
        hide(false);
    }

    @Override
    public void dismiss() {
        hide(true);
    }

    public boolean hideAnimated() {
        return hide(true);
    }

    public boolean hide(boolean animate) {
        View view = this.rootView;
        // Returns false without notifying the listener when there is no root or it is already
        // gone, so repeated hides report the dismissal only once.
        if (view == null || view.getVisibility() == View.GONE) {
            return false;
        }
        // Running animations are cleared first, so the exit animation replaces any unfinished
        // entry animation.
        this.rootView.clearAnimation();
        View view2 = this.contentView;
        if (view2 != null) {
            view2.clearAnimation();
        }
        if (animate) {
            this.rootView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.p));
            View view3 = this.contentView;
            if (view3 != null) {
                view3.setAnimation(ViewUtils.createFadeAnimation(false, 350));
            }
        }
        this.rootView.setVisibility(View.GONE);
        View view4 = this.contentView;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        }
        OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
        return true;
    }

    public void show() {
        View view = this.contentView;
        if (view != null) {
            view.setOnClickListener(this.closeClickListener);
            this.contentView.setAnimation(ViewUtils.createFadeAnimation(true, 350));
            this.contentView.setVisibility(View.VISIBLE);
        }
        // rootView must be non-null here, because unlike hide, show does not check it.
        this.rootView.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.o));
        this.rootView.setVisibility(View.VISIBLE);
    }
}
