/*
 * Null-tolerant helpers for views, images, text, animation and visibility; most return quietly
 * when handed null. The tinting path runs from applyAlignmentTint, which maps a text alignment to
 * one child id, into tintChildren, which colors ImageView children by whether each is the selected
 * one. The visibility helpers write only when the state changes. startFrameAnimation routes its
 * start through ThreadUtils onto the UI thread.
 */
package app.util2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import app.util.DeviceCompat;
import app.util.ThreadUtils;
import app.util.TypefaceLoader;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class ViewUtils {

    private static final String labelKey = StringDecoder.decode("", "");

    /**
     * Loads a font by a decoded name through TypefaceLoader.
     */
    public static Typeface loadFont(Context context) {
        return TypefaceLoader.getTypeface(context, StringDecoder.decode("", ""));
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to nearest
     * for non-negative values. Example: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which
     * truncates to 26.
     */
    public static int dpToPx(Context context, float value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Returns null both for a null view and for any other drawable type. The result can go
     * straight to startFrameAnimation or stopFrameAnimation, which ignore null.
     */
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

    /**
     * Fade in runs alpha from 0 to 1 and fade out from 1 to 0. Fill-after is left unset, so the
     * view returns to its own alpha when the animation ends.
     */
    public static Animation createFadeAnimation(boolean fadeIn, int durationMillis) {
        Animation animation;
        if (fadeIn) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(durationMillis);
        return animation;
    }

    /**
     * Skips null views and also null or empty text, so an empty string never clears an existing
     * label.
     */
    public static void setTextSafe(TextView view, String text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Switches to uniform auto-size only when it is not already on. It reconfigures only when the
     * min or max differs, using a step of 1 and sp units for both bounds.
     */
    public static void applyTextAutoSize(TextView view, int minSize, int maxSize) {
        if (TextViewCompat.getAutoSizeTextType(view) != TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        if (TextViewCompat.getAutoSizeMinTextSize(view) != minSize || TextViewCompat.getAutoSizeMaxTextSize(view) != maxSize) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    /**
     * Each color channel becomes 0.33 times the sum of red, green and blue, plus offset on the 0
     * to 255 scale, and alpha passes through unchanged. Example: with offset 0, pure red (255, 0,
     * 0) becomes about (84, 84, 84).
     */
    public static void applyGrayscale(ImageView imageView, float offset) {
        float[] matrix = new float[]{
                0.33f, 0.33f, 0.33f, 0.0f, offset,
                0.33f, 0.33f, 0.33f, 0.0f, offset,
                0.33f, 0.33f, 0.33f, 0.0f, offset,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void setClickableState(View view, boolean enable) {
        if (view == null) {
            return;
        }
        view.setClickable(enable);
    }

    /**
     * indexOfChild returns -1 when selectedChild is null or is not a direct child, so no child
     * counts as selected. Only ImageView children are tinted.
     */
    public static void tintChildren(ViewGroup viewGroup, View selectedChild, int selectedColor, int normalColor) {
        if (viewGroup == null) {
            return;
        }
        int selectedIndex = viewGroup.indexOfChild(selectedChild);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            // A null selection makes every child unclickable; any non-null selection makes them
            // all clickable.
            childAt.setClickable(selectedChild != null);
            boolean isSelected = i == selectedIndex;
            if (childAt instanceof ImageView) {
                ((ImageView) childAt).setColorFilter(isSelected ? selectedColor : normalColor);
            }
        }
    }

    public static void setTint(ImageView view, int color) {
        if (view != null) {
            view.setColorFilter(color);
        }
    }

    /**
     * Uses setImageAlpha when DeviceCompat reports it is available; otherwise falls back to the
     * view's own setAlpha.
     */
    public static void setImageOpacity(ImageView view, int opacity) {
        if (view == null) {
            return;
        }
        if (DeviceCompat.isImageAlphaSupported()) {
            view.setImageAlpha(opacity);
        } else {
            view.setAlpha(opacity);
        }
    }

    public static void showImage(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void setClickAction(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }

    /**
     * Writes only when the requested value differs from the current visibility.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Hides with GONE, so the view also gives up its space in the layout.
     */
    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            int desired = visible ? View.VISIBLE : View.GONE;
            setVisibilityIfChanged(view, desired);
        }
    }

    /**
     * Calls bringToFront only when the visibility actually changes, whether showing or hiding. A
     * view whose visibility stays the same keeps its z-order.
     */
    public static void setVisibleToFront(View view, boolean visible) {
        if (view != null) {
            int desired = visible ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != desired) {
                view.bringToFront();
                view.setVisibility(desired);
            }
        }
    }

    /**
     * Routed through ThreadUtils.runOnUiThread so callers on any thread can use it.
     * stopFrameAnimation, by contrast, stops on the calling thread.
     */
    public static void startFrameAnimation(final AnimationDrawable animationDrawable) {
        if (animationDrawable == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    public static void startViewAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void stopFrameAnimation(AnimationDrawable animationDrawable) {
        if (animationDrawable == null) {
            return;
        }
        animationDrawable.stop();
    }

    /**
     * Both colors come from decoded strings and are parsed before the null check; Color.parseColor
     * throws on an invalid string. A null alignment clears the selection. CENTER, NORMAL and
     * OPPOSITE each select a child by a fixed id, and any other value returns without tinting.
     */
    public static void applyAlignmentTint(ViewGroup viewGroup, Layout.Alignment alignment) {
        int selectedColor = Color.parseColor(StringDecoder.decode("", ""));
        int defaultColor = Color.parseColor(StringDecoder.decode("", ""));

        int selectedId;
        if (viewGroup == null) {
            return;
        }
        if (alignment == null) {
            tintChildren(viewGroup, null, selectedColor, defaultColor);
            return;
        }
        switch (alignment) {
            case ALIGN_CENTER:
                selectedId = R.id.fs;
                break;
            case ALIGN_NORMAL:
                selectedId = R.id.fr;
                break;
            case ALIGN_OPPOSITE:
                selectedId = R.id.ft;
                break;
            default:
                return;
        }
        // findViewById searches the whole subtree. A match that is not a direct child gives index
        // -1 in tintChildren and leaves nothing selected.
        tintChildren(viewGroup, viewGroup.findViewById(selectedId), selectedColor, defaultColor);
    }
}
