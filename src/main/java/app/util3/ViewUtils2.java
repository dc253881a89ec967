/*
 * Offers null-tolerant helpers for views. They cover highlighting the selected text-alignment
 * button in a group, converting dp to pixels, auto-sizing text, colour filters and tints, and
 * visibility and animation changes. Most helpers return without effect when given a null view. The
 * visibility setters act only when the visibility actually changes.
 */
package app.util3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.util.FontCache;
import app.util.ThreadUtils;
import app.util.VersionUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class ViewUtils2 {
    /**
     * Maps the alignment to one of three button ids and tints that child white while dimming the
     * rest. A null alignment dims every child and makes all of them unclickable.
     */
    public static void highlightAlignment(ViewGroup viewGroup, Layout.Alignment alignment) {
        int highlightColor = Color.parseColor("#ffffff");
        int dimColor = Color.parseColor("#878383");

        if (viewGroup == null) return;
        if (alignment == null) {
            highlightChild(viewGroup, null, highlightColor, dimColor);
            return;
        }

        int id;
        switch (alignment) {
            case ALIGN_CENTER: id = R.id.btn_align_middle; break;
            case ALIGN_NORMAL: id = R.id.btn_align_left; break;
            case ALIGN_OPPOSITE: id = R.id.btn_align_right; break;
            // Any other alignment value returns without changing the group.
            default: return;
        }

        // If the id is not a direct child of viewGroup, indexOfChild gives -1, so every ImageView
        // is dimmed but all children stay clickable.
        View targetView = viewGroup.findViewById(id);
        highlightChild(viewGroup, targetView, highlightColor, dimColor);
    }

    public static Typeface loadMediumFont(Context context) {
        return FontCache.getTypeface(context, "Roboto-Medium.ttf");
    }

    public static int dpToPx(Context mContext, float dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Adds 0.5 to round to the nearest pixel. For example, 10dp at density 2.625 gives 26.25 +
        // 0.5, which truncates to 26.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static AnimationDrawable getAnimationDrawable(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            return null;
        }

        return (AnimationDrawable) drawable;
    }
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
    public static void applyAutoSize(TextView titleTextView, int minSize, int maxSize) {
        // Each setter is called only when the current auto-size type or bounds differ from the
        // requested ones.
        if (TextViewCompat.getAutoSizeTextType(titleTextView) != TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        if (TextViewCompat.getAutoSizeMinTextSize(titleTextView) != minSize
                || TextViewCompat.getAutoSizeMaxTextSize(titleTextView) != maxSize) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    titleTextView,
                    minSize,
                    maxSize,
                    1, TypedValue.COMPLEX_UNIT_SP);
        }
    }
    public static void setSaturation(ImageView imageView, float saturation){
        // Each of R, G and B becomes 0.33*(R+G+B) plus the saturation value as an offset, so the
        // image turns grey and shifts in brightness. Pure red (255,0,0) with 0 becomes about
        // (84,84,84).
        float scale = 0.33f;
        float[] colorMatrix = new float[]{
                scale,  scale,  scale,  0f, saturation,
                scale,  scale,  scale,  0f, saturation,
                scale,  scale,  scale,  0f, saturation,
                0f,     0f,     0f,     1f, 0
        };
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
    public static void setClickableSafe(View view, boolean clickable) {
        if (view == null) return;
        view.setClickable(clickable);
    }
    public static void highlightChild(ViewGroup viewGroup, View targetView, int highlightColor, int dimColor) {
        if (viewGroup == null) return;
        // A null or non-child target gives -1, so no ImageView counts as selected.
        int targetChildIndex = viewGroup.indexOfChild(targetView);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewGroup.getChildAt(i);
            // Every child's clickability follows whether a target was given, not which child is
            // selected. Only ImageViews are tinted.
            childView.setClickable(targetView != null);
            if (childView instanceof ImageView) {
                boolean selected = i == targetChildIndex;
                ((ImageView) childView).setColorFilter(selected ? highlightColor : dimColor);
            }
        }
    }
    public static void setTint(ImageView imageView, int tint) {
        if (imageView != null) {
            imageView.setColorFilter(tint);
        }
    }

    public static void setAlphaCompat(ImageView imageView,int alpha) {
        if (imageView == null) return;
        // setImageAlpha exists from API 16. Older devices use the int setAlpha on the ImageView.
        if (VersionUtils.isAtLeastJellyBean()) {
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }

    public static void setImageResourceSafe(ImageView imageView,int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public static void setClickListener(View view, View.OnClickListener clickListener) {
        if (view == null) return;
        view.setOnClickListener(clickListener);
    }

    public static void setTextSafe(TextView textView, String text) {
        if (textView == null) return;
        // Empty or null text leaves the current text in place instead of clearing it.
        if (TextUtils.isEmpty(text)) return;

        textView.setText(text);
    }

    public static void tintDrawable(Drawable drawable, int tintColor) {
        if (drawable == null) return;
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tintColor);
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    public static void setVisible(View view, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }
    public static void setVisibleFront(View view, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility) {
            // bringToFront runs only when visibility changes, and that includes hiding the view.
            view.bringToFront();
            view.setVisibility(visibility);
        }
    }
    public static void startAnimationSafe(AnimationDrawable animationDrawable) {
        if (animationDrawable == null) return;

        // The start is handed to ThreadUtils.runOnMainThread, so this may be called from any
        // thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }
    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void stopAnimation(AnimationDrawable animationDrawable) {
        if (animationDrawable == null) return;

        animationDrawable.stop();
    }
}
