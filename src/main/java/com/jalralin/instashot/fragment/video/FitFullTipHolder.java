/*
 * Inflates the fit/full toggle layout into a container through a ViewAttacher and keeps its
 * button, tip icon and tip title once the attach callback runs. The tip arrow drawable is picked
 * from the locale's layout direction. Callers set the item and tip visibility, the button image
 * and a throttled click listener; the button setters do nothing while the button field is null.
 * recycle releases the attacher.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;
import app.util3.ViewAttacher;
import app.util3.ViewClicks;
import app.util3.ViewUtils2;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * A utils to hold Fit/Full
 */
public class FitFullTipHolder {
    private final boolean isRtl;
    private AppCompatImageView fitFullButton;
    private ImageView tipIcon;
    private View tipTitle;
    private ViewAttacher itemHelper;

    public FitFullTipHolder(final Context context, ViewGroup contentView) {
        // Decided once at construction from the current locale, not from any view's layout
        // direction.
        isRtl = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context)) == View.LAYOUT_DIRECTION_RTL;
        itemHelper = new ViewAttacher(new ViewAttacher.AttachListener() {
            @Override
            public void onAttached(XBaseViewHolder holder) {
                fitFullButton = holder.getView(R.id.fit_full);
                tipIcon = holder.getView(R.id.fit_tip_icon);
                tipTitle = holder.getView(R.id.fit_tip_title);
                // RTL locales get the plain icon; all others get the _right variant.
                tipIcon.setImageDrawable(ContextCompat.getDrawable(context,
                        isRtl ? R.drawable.sign_clickme_yellow : R.drawable.sign_clickme_yellow_right));
            }
        }).attach(contentView, R.layout.item_pip_fit_full_layout);
    }

    public boolean isTipVisible() {
        // True only when both icon and title are VISIBLE; the fields are read directly, so the
        // attach callback must have run.
        return tipIcon.getVisibility() == View.VISIBLE && tipTitle.getVisibility() == View.VISIBLE;
    }

    public void recycle() {
        if (itemHelper != null) {
            itemHelper.release();
        }
    }

    public void setFitFullImage(int resId) {
        if (fitFullButton != null) {
            fitFullButton.setImageResource(resId);
        }
    }

    public void setItemVisible(boolean isFitVisible) {
        if (itemHelper == null) {
            return;
        }
        itemHelper.setVisibility(isFitVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnFitFullClickListener(final View.OnClickListener listener) {
        if (fitFullButton != null) {
            // Clicks go through ViewClicks with a 100 ms interval before reaching the listener.
            ViewClicks.clicks(fitFullButton, 100L, TimeUnit.MILLISECONDS).v(view -> dispatchClick(listener, view));
        }
    }

    private void dispatchClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            // The listener always receives fitFullButton as the clicked view.
            listener.onClick(fitFullButton);
        }
    }

    public void setTipVisible(boolean isVisible) {
        // Icon and title are always switched together, which keeps isTipVisible consistent.
        ViewUtils2.setVisible(tipIcon, isVisible);
        ViewUtils2.setVisible(tipTitle, isVisible);
    }
}
