/*
 * Wraps an inflated R.layout.h9 preview control made of an action button plus an icon and a label
 * that are shown or hidden together. The views are looked up in ViewAttacher's attach callback, so
 * the view fields are null until that callback has run. setIconResource and setClickListener skip
 * their work in that case, while areControlsVisible and setVisible do not check. The icon drawable
 * is chosen by the current locale's layout direction.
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

import app.util2.AppUtils;
import app.util2.ClickThrottle;
import app.util3.ViewAttacher;
import app.util2.ViewUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class PreviewControlHolder {
    /**
     * True when the locale lays text out right to left. It selects drawable a7_ instead of a7a for
     * the icon.
     */
    private final boolean isRtl;
    private ImageView iconView;
    private View labelView;
    private ViewAttacher contentHolder;
    private AppCompatImageView actionButton;

    public PreviewControlHolder(Context context, ViewGroup parent) {
        this.isRtl = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context))
                == View.LAYOUT_DIRECTION_RTL;

        // The callback fills all three view fields, so none of them can be used before it has
        // fired.
        contentHolder = new ViewAttacher(new ViewAttacher.AttachListener() {
            @Override
            public void onAttached(XBaseViewHolder holder) {
                actionButton = holder.getView(R.id.q3);
                iconView = holder.getView(R.id.q5);
                labelView = holder.getView(R.id.q6);
                iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, isRtl ? R.drawable.a7_ : R.drawable.a7a));
            }
        }).attachLayout(parent, R.layout.h9);
    }

    /**
     * The listener always receives actionButton, not the view argument. A null listener is
     * ignored.
     */
    private void dispatchClick(View.OnClickListener clickListener, View view) {
        if (clickListener != null) {
            clickListener.onClick(actionButton);
        }
    }

    /**
     * Checks only the icon and label, not the action button or the holder's own visibility.
     */
    public boolean areControlsVisible() {
        return iconView.getVisibility() == View.VISIBLE
                && labelView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        if (contentHolder != null) {
            contentHolder.cancel();
        }
    }

    public void setIconResource(int id) {
        if (actionButton != null) {
            actionButton.setImageResource(id);
        }
    }

    /**
     * ClickThrottle filters clicks that come within 100 ms of each other before they reach the
     * listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        if (actionButton != null) {
            ClickThrottle.throttleClicksWithin(actionButton, 100L, TimeUnit.MILLISECONDS)
                    .subscribe(it -> dispatchClick(listener, it));
        }
    }

    public void setVisible(boolean visible) {
        ViewUtils.setVisibleOrGone(iconView, visible);
        ViewUtils.setVisibleOrGone(labelView, visible);
    }

    /**
     * Toggles the whole attached holder between VISIBLE and GONE, apart from the icon and label
     * that setVisible controls.
     */
    public void setContentVisible(boolean visible) {
        if (contentHolder == null) return;

        contentHolder.setHolderVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
