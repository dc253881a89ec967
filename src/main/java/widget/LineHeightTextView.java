/*
 * Applies a line height from the text appearance when the view itself sets none. The constructor
 * checks the view's own attributes first and falls back to its textAppearance. setTextAppearance
 * reapplies the line height from each new appearance. All of this is skipped when the theme flag
 * resolves to false.
 */
package widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import slideshow.videomaker.music.photoslideshow.R;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/** Text view that applies the line height set in its style or text appearance. */
public class LineHeightTextView extends AppCompatTextView {

  public LineHeightTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    // The context is wrapped with any Material theme overlay before the superclass reads
    // attributes.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
    applyAutoSizeStyle(attrs, defStyleAttr, 0 /* defaultStyle */);
  }

  private void applyLineHeight(Resources.Theme theme, int resId) {
    // Reads the appearance style, trying android:lineHeight first and then the app lineHeight
    // attribute.
    TypedArray a = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
    final int lineHeight =
        findFirstDimension(
            getContext(),
            a,
            R.styleable.MaterialTextAppearance_android_lineHeight,
            R.styleable.MaterialTextAppearance_lineHeight);
    a.recycle();

    // A value of -1 means neither attribute is set, so the current line height is kept.
    if (lineHeight >= 0) {
      setLineHeight(lineHeight);
    }
  }

  /** Returns {@code true} if autosize should be applied. */
  private static boolean isAutoSizeEnabled(Context context) {
    // Defaults to true when the theme does not define the attribute.
    return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
  }

  private static int getAutoSizeStyleResource(
      Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray ta =
        theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
    // Returns -1 when no textAppearance is given.
    int resId = ta.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
    ta.recycle();
    return resId;
  }

  private void applyAutoSizeStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final Context context = getContext();

    if (!isAutoSizeEnabled(context)) {
      return;
    }

    final Resources.Theme theme = context.getTheme();

    // If the view itself already sets a line height, keep it.
    if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
      return;
    }

    // Otherwise, apply the line height of the view's text appearance.
    final int autoSizeStyleResId = getAutoSizeStyleResource(theme, attrs, defStyleAttr, defStyleRes);
    if (autoSizeStyleResId != -1) {
      applyLineHeight(theme, autoSizeStyleResId);
    }
  }

  /** Returns the first non-negative dimension among the given attributes, or -1 if none is set. */
  private static int findFirstDimension(
      Context context, TypedArray t, int... attributes) {
    int value = -1;
    // The loop stops at the first non-negative size. For example, if the first attribute is unset
    // and the second gives 24, the result is 24.
    for (int i = 0; i < attributes.length && value < 0; i++) {
      value = MaterialResources.getDimensionPixelSize(context, t, attributes[i], -1);
    }
    return value;
  }

  private static boolean hasLineHeightAttr(
      Context context, Resources.Theme theme, AttributeSet set, int defStyleAttr, int defStyleRes) {
    final TypedArray ta =
        theme.obtainStyledAttributes(set, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

    final int lineHeight =
        findFirstDimension(
            context, ta, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
    ta.recycle();

    // Only looks at the view's attributes and style, not its text appearance.
    return lineHeight != -1;
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    // This path does not check hasLineHeightAttr, so an appearance set later overrides a line
    // height set on the view.
    if (isAutoSizeEnabled(context)) {
      applyLineHeight(context.getTheme(), resId);
    }
  }
}
