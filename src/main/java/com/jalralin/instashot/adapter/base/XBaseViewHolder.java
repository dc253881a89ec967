/*
 * View holder that adds chainable setters: each one looks up a child view by id, changes one
 * property and returns the holder. Some setters skip a missing view, while others require the view
 * to exist and to be of the type they cast to (TextView, ImageView, RoundedImageView or
 * AppCompatWallView). Overrides of base setters narrow the return type to this class, except
 * setGone.
 */
package com.jalralin.instashot.adapter.base;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.jalralin.appwall.AppCompatWallView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.AppUtils;

public class XBaseViewHolder extends BaseViewHolder {

    public XBaseViewHolder(View view) {
        super(view);
    }

    /**
     * text首字母大写
     */
    public XBaseViewHolder capitalizeText(int viewId) {
        TextView view = getView(viewId);
        // Null views and empty text are left untouched.
        if (view == null || TextUtils.isEmpty(view.getText())) {
            return this;
        }
        String raw = view.getText().toString();
        try {
            // The first character is upper-cased and the rest lower-cased, so "hELLO wORLD"
            // becomes "Hello world" and a single "a" becomes "A".
            String upperCase = raw.substring(0, 1).toUpperCase();
            String last = raw.substring(1).toLowerCase();
            view.setText(upperCase + last);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    public ImageView.ScaleType getScaleType2(int viewId) {
        // The view must be an AppCompatWallView, because the generic getView casts to the assigned
        // type.
        AppCompatWallView view = getView(viewId);
        return view.getScaleType();
    }

    /**
     * text 自适应大小
     */
    public XBaseViewHolder autoSizeText(int viewId, int minTextSize, int maxTextSize) {
        TextView view = getView(viewId);
        // Auto-size is enabled first, then bounded between minTextSize and maxTextSize with a step
        // of 1; the last argument gives the unit those sizes are read in.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minTextSize, maxTextSize, 1, 2);
        return this;
    }

    public XBaseViewHolder setBackground2(int viewId, Drawable drawable) {
        View view = getView(viewId);
        view.setBackground(drawable);
        return this;
    }

    public XBaseViewHolder setBackgroundResId(int viewId, int resourceId) {
        View view = getView(viewId);
        view.setBackgroundResource(resourceId);
        return this;
    }

    public XBaseViewHolder setBorderColor2(int viewId, int color) {
        // Requires the view to be a RoundedImageView.
        RoundedImageView view = getView(viewId);
        view.setBorderColor(color);
        return this;
    }

    public XBaseViewHolder setBorderWidth2(int viewId, float width) {
        RoundedImageView view = getView(viewId);
        view.setBorderWidth(width);
        return this;
    }

    public XBaseViewHolder setImageColorRes(int viewId, int color) {
        // The color argument is used directly as a color value, not looked up as a resource, and
        // setColorFilter(int) applies it in SRC_ATOP mode.
        ImageView view = getView(viewId);
        view.setColorFilter(color);
        return this;
    }

    public XBaseViewHolder setImageColorFilterMode(int viewId, int color, PorterDuff.Mode mode) {
        ImageView view = getView(viewId);
        view.setColorFilter(color, mode);
        return this;
    }

    public XBaseViewHolder setImageColorFilter(int viewId, ColorFilter filter) {
        ImageView view = getView(viewId);
        view.setColorFilter(filter);
        return this;
    }

    public XBaseViewHolder setCompoundDrawablePadding2(int viewId, int padding) {
        TextView view = getView(viewId);
        view.setCompoundDrawablePadding(padding);
        return this;
    }

    public XBaseViewHolder setCompoundDrawables(int viewId, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TextView view = getView(viewId);
        // A missing view makes this a no-op. The drawables keep whatever bounds the caller gave
        // them, because setCompoundDrawables does not set bounds.
        if (view != null) {
            view.setCompoundDrawables(left, top, right, bottom);
        }
        return this;
    }

    public XBaseViewHolder setTextString(int viewId, String text) {
        // Requires an AppCompatWallView, unlike setText, which goes through the base helper.
        AppCompatWallView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public XBaseViewHolder setTextColorInt(int viewId, int color) {
        AppCompatWallView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public XBaseViewHolder setForeground2(int viewId, Drawable drawable) {
        View view = getView(viewId);
        // View.setForeground needs API level 23 or higher.
        view.setForeground(drawable);
        return this;
    }

    @Override
    public XBaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        // Overrides only to return XBaseViewHolder, so chains keep this type.
        super.setImageDrawable(viewId, drawable);
        return this;
    }

    public XBaseViewHolder setImageUri(int viewId, Uri uri) {
        ImageView view = getView(viewId);
        view.setImageURI(uri);
        return this;
    }

    public XBaseViewHolder setViewHeight(int viewId, int height) {
        View view = getView(viewId);
        if (view != null) {
            // Only the layout params field changes and no requestLayout is issued here, so the new
            // size shows on the next layout pass.
            view.getLayoutParams().height = height;
        }
        return this;
    }

    public XBaseViewHolder setViewWidth(int viewId, int width) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().width = width;
        }
        return this;
    }

    public XBaseViewHolder setPaddingRelative(int viewId, int start, int top, int end, int bottom) {
        View view = getView(viewId);
        if (view != null) {
            view.setPaddingRelative(start, top, end, bottom);
        }
        return this;
    }

    @Override
    public BaseViewHolder setGone(int viewId, boolean visible) {
        final View view = getView(viewId);
        if (view == null) return this;
        // true maps to VISIBLE and false to GONE, and setVisibility is skipped when the view
        // already has that value.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public XBaseViewHolder setScaleType2(int viewId, ImageView.ScaleType type) {
        ImageView view = getView(viewId);
        view.setScaleType(type);
        return this;
    }

    public XBaseViewHolder setSelectedState(int viewId, boolean selected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public XBaseViewHolder setShadowLayer2(int viewId, float radius, float dx,
                                          float dy, int shadowColor) {
        TextView view = getView(viewId);
        view.setShadowLayer(radius, dx, dy, shadowColor);
        return this;
    }

    public XBaseViewHolder setShadowVisible2(int viewId, boolean visible) {
        // Requires an AppCompatWallView.
        AppCompatWallView view = getView(viewId);
        view.setShadowVisible(visible);
        return this;
    }

    @Override
    public XBaseViewHolder setText(int viewId, CharSequence value) {
        super.setText(viewId, value);
        return this;
    }

    public XBaseViewHolder setTextDirection2(int viewId, int textDirection) {
        View view = getView(viewId);
        view.setTextDirection(textDirection);
        return this;
    }

    public XBaseViewHolder applyFont(int viewId) {
        TextView view = getView(viewId);
        // The font is applied using the view's own context.
        AppUtils.applyFont(view, view.getContext());
        return this;
    }
}
