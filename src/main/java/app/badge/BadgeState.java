/*
 * Resolves a badge's display values once, when the object is built. It merges a SavedState
 * supplied by the caller with the styled attributes from the badge XML resource and the theme. For
 * each value, a stored field wins over its attribute, and an attribute wins over a fixed default.
 * The merged values go into a fresh SavedState that the package-private getters read, while the
 * caller's SavedState is kept so setAlpha can write through to it. SavedState is the Parcelable
 * carrier; it marks unset entries with null, 0 or -2 so the constructor can tell them from real
 * values.
 */
package app.badge;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.annotation.XmlRes;

import com.google.android.material.internal.ThemeEnforcement;

import db.Dimens;
import db.Plurals;
import db.Strings;
import db.Styleables;
import db.Styles;

import java.util.Locale;

import theming.ColorResources;
import theming.TextStyle;
import xmlparse.XmlAttributeParser;

/**
 * Holds the values of a badge, resolved from a stored {@link SavedState}, the badge XML resource
 * and the theme, and keeps the stored state that was passed in.
 */
public final class BadgeState {

  /**
   * Merged values that the getters read; the constructor builds a new SavedState for this rather
   * than reusing the caller's object.
   */
  @NonNull private final SavedState state;
  /**
   * Pixel sizes read from the badge attributes, falling back to the Dimens defaults when an
   * attribute is absent; these are not part of SavedState, so they are not parcelled.
   */
  final float horizontalOffset;
  final float verticalOffset;
  final float size;
  /**
   * The SavedState passed in, or the one created when none was; setAlpha updates it together with
   * state.
   */
  private final SavedState initialState;

  BadgeState(
      @NonNull Context context,
      @XmlRes int badgeResId,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes,
      @Nullable SavedState storedState) {
    // With no stored state, each field below takes its default or its attribute path.
    if (storedState == null) {
      storedState = new SavedState();
    }
    // A non-zero badge resource id is written into the caller's SavedState, so a later
    // construction from that state still finds the id when badgeResId is 0.
    if (badgeResId != 0) {
      storedState.backgroundColorValue = badgeResId;
    }
    TypedArray attributes =
        loadAttributes(context, storedState.backgroundColorValue, defStyleAttr, defStyleRes);
    Resources resources = context.getResources();

    horizontalOffset =
        attributes.getDimensionPixelSize(
            Styleables.BADGE_HORIZONTAL_OFFSET,
            resources.getDimensionPixelSize(Dimens.DEFAULT_HORIZONTAL_OFFSET));
    verticalOffset =
        attributes.getDimensionPixelSize(
            Styleables.BADGE_VERTICAL_OFFSET,
            resources.getDimensionPixelSize(Dimens.DEFAULT_VERTICAL_OFFSET));
    size =
        attributes.getDimensionPixelSize(
            Styleables.BADGE_SIZE, resources.getDimensionPixelSize(Dimens.DEFAULT_SIZE));

    // Prepare all state values and convert them into serializable objects.
    this.state = new SavedState();
    // -2 marks an unset alpha; a fresh SavedState already holds 255, so this fallback applies only
    // when -2 was set on the state or parcelled into it.
    this.state.alpha = storedState.alpha == -2 ? 255 : storedState.alpha;

    this.state.text =
        storedState.text == null ? context.getString(Strings.DEFAULT_TEXT) : storedState.text;
    // A textAppearance or offsetX of 0 counts as unset and takes the Plurals or Strings default
    // resource.
    this.state.textAppearance =
        storedState.textAppearance == 0 ? Plurals.DEFAULT_TEXT_APPEARANCE : storedState.textAppearance;
    this.state.offsetX =
        storedState.offsetX == 0 ? Strings.DEFAULT_OFFSET_X : storedState.offsetX;
    // A null stored flag counts as visible.
    this.state.visible =
        storedState.visible == null || storedState.visible;

    // Gravity -2 is unset and reads BADGE_GRAVITY, which defaults to 4 when the attribute is
    // absent.
    this.state.gravity =
        storedState.gravity == -2
            ? attributes.getInt(
                Styleables.BADGE_GRAVITY, 4)
            : storedState.gravity;

    // Falls back to -1 when neither the stored state nor the attributes have a value.
    this.state.maxNumber =
        storedState.maxNumber != -2
            ? storedState.maxNumber
            : attributes.hasValue(Styleables.BADGE_MAX_NUMBER)
                ? attributes.getInt(
                    Styleables.BADGE_MAX_NUMBER, 0)
                : -1;

    // Colors are reduced to plain ints by taking the default color of the attribute's
    // ColorStateList.
    this.state.backgroundColor =
        storedState.backgroundColor == null
            ? resolveColor(context, attributes, Styleables.BADGE_BACKGROUND_COLOR)
            : storedState.backgroundColor;
    // Precedence is the stored value, then BADGE_TEXT_COLOR, then the default color of the
    // Styles.BADGE_TEXT_STYLE text style, so a theme without the attribute still yields a color.
    Integer badgeTextColor;
    if (storedState.badgeTextColor != null) {
      badgeTextColor = storedState.badgeTextColor;
    } else if (attributes.hasValue(
        Styleables.BADGE_TEXT_COLOR)) {
      badgeTextColor =
          resolveColor(
              context,
              attributes,
                  Styleables.BADGE_TEXT_COLOR);
    } else {
      badgeTextColor =
          new TextStyle(context, Styles.BADGE_TEXT_STYLE).getTextColor().getDefaultColor();
    }
    this.state.badgeTextColor = badgeTextColor;
    // When unset, this reads BADGE_HORIZONTAL_OFFSET_VALUE as an int, with the literal default
    // 8388661.
    this.state.horizontalOffsetValue =
        storedState.horizontalOffsetValue == null
            ? attributes.getInt(
                Styleables.BADGE_HORIZONTAL_OFFSET_VALUE, 8388661)
            : storedState.horizontalOffsetValue;
    this.state.verticalOffsetValue =
        storedState.verticalOffsetValue == null
            ? attributes.getDimensionPixelOffset(
                Styleables.BADGE_VERTICAL_OFFSET_VALUE, 0)
            : storedState.verticalOffsetValue;
    this.state.extraHorizontalOffset =
        storedState.extraHorizontalOffset == null
            ? attributes.getDimensionPixelOffset(
                Styleables.BADGE_EXTRA_HORIZONTAL_OFFSET,
                0)
            : storedState.extraHorizontalOffset;
    // Must come after verticalOffsetValue, because that merged value is the attribute default
    // here. For example, a stored verticalOffsetValue of 12, with no stored extraVerticalOffset
    // and no attribute, gives 12.
    this.state.extraVerticalOffset =
        storedState.extraVerticalOffset == null
            ? attributes.getDimensionPixelOffset(
                Styleables.BADGE_EXTRA_VERTICAL_OFFSET,
                this.state.verticalOffsetValue)
            : storedState.extraVerticalOffset;
    // Depends in the same way on extraHorizontalOffset having been merged just above.
    this.state.paddingHorizontalOffset =
        storedState.paddingHorizontalOffset == null
            ? attributes.getDimensionPixelOffset(
                Styleables.BADGE_PADDING_HORIZONTAL_OFFSET,
                this.state.extraHorizontalOffset)
            : storedState.paddingHorizontalOffset;
    // A null contentDescriptionResId or numberFormat becomes 0; no attribute is read for either.
    this.state.contentDescriptionResId =
        storedState.contentDescriptionResId == null
            ? 0
            : storedState.contentDescriptionResId;

    this.state.numberFormat =
        storedState.numberFormat == null ? 0 : storedState.numberFormat;

    // Recycled only after the last attribute read, so any new attribute lookup must go above this
    // line.
    attributes.recycle();

    // Locale reads no attributes, so it can follow the recycle; a null locale takes the default
    // FORMAT-category locale.
    this.state.locale =
        storedState.locale == null ? Locale.getDefault(Locale.Category.FORMAT) : storedState.locale;

    // Keeps the caller's object, including the badge id written into it above, rather than the
    // merged state.
    initialState = storedState;
  }

  /**
   * With a non-zero resource id, parses the "badge" element of that XML into an AttributeSet and
   * prefers its own style attribute. Otherwise, or when that names no style, defStyleRes is used.
   * The caller owns the returned TypedArray and must recycle it.
   */
  private TypedArray loadAttributes(
      @NonNull Context context,
      @XmlRes int badgeResId,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    AttributeSet set = null;
    int defaultStyle = 0;
    if (badgeResId != 0) {
      set = XmlAttributeParser.parse(context, badgeResId, "badge");
      defaultStyle = set.getStyleAttribute();
    }
    if (defaultStyle == 0) {
      defaultStyle = defStyleRes;
    }
    // With no resource id the set stays null, so only the theme, defStyleAttr and the chosen style
    // supply values.
    return ThemeEnforcement.obtainStyledAttributes(
        context, set, Styleables.BADGE, defStyleAttr, defaultStyle);
  }

  /**
   * Keeps only the default color of the ColorStateList and drops its state-specific colors.
   */
  private static int resolveColor(
      Context context, @NonNull TypedArray attributes, @StyleableRes int index) {
    return ColorResources.getColorStateList(context, attributes, index).getDefaultColor();
  }

  int getExtraHorizontalOffset() {
    return state.contentDescriptionResId;
  }

  int getExtraVerticalOffset() {
    return state.numberFormat;
  }

  int getAlpha() {
    return state.alpha;
  }

  int getBackgroundColor() {
    return state.backgroundColor;
  }

  int getGravity() {
    return state.horizontalOffsetValue;
  }

  int getBadgeTextColor() {
    return state.badgeTextColor;
  }

  int getTextAppearanceResource() {
    return state.offsetX;
  }

  CharSequence getText() {
    return state.text;
  }

  int getContentDescriptionResId() {
    return state.textAppearance;
  }

  int getVerticalOffset() {
    return state.extraVerticalOffset;
  }

  int getHorizontalOffset() {
    return state.verticalOffsetValue;
  }

  int getMaxNumber() {
    return state.gravity;
  }

  int getNumber() {
    return state.maxNumber;
  }

  Locale getLocale() {
    return state.locale;
  }

  int getCorrectedVerticalOffset() {
    return state.paddingHorizontalOffset;
  }

  int getHorizontalPaddingOffset() {
    return state.extraHorizontalOffset;
  }

  /**
   * False only when maxNumber ended as -1, meaning neither the stored state nor BADGE_MAX_NUMBER
   * supplied it, or -1 was stored; a stored 0 still counts as present.
   */
  boolean hasNumber() {
    return state.maxNumber != -1;
  }

  boolean isVisible() {
    return state.visible;
  }

  /**
   * Writes to both the merged state and the caller's SavedState, so the new alpha persists in
   * whichever of the two is parcelled.
   */
  void setAlpha(int alpha) {
    initialState.alpha = alpha;
    state.alpha = alpha;
  }

  /**
   * Parcelable record of badge values. Unset values are marked by -2 for maxNumber and gravity, 0
   * for the resource ids and null for the boxed fields, and the BadgeState constructor replaces
   * each with a resolved value.
   */
  public static final class SavedState implements Parcelable {
    public static final Creator<SavedState> CREATOR =
        new Creator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };

    /**
     * alpha starts at 255, so a fresh state is fully opaque rather than unset.
     */
    private int alpha = 255;
    private int maxNumber = -2;
    private int gravity = -2;

    @StringRes private int offsetX;

    // Whether the Badge should be visible.
    private Boolean visible = Boolean.TRUE;

    /**
     * Holds the badge XML resource id given to the constructor; 0 means none, and loadAttributes
     * then parses no XML.
     */
    @XmlRes private int backgroundColorValue;

    @ColorInt private Integer backgroundColor;
    @ColorInt private Integer badgeTextColor;

    private CharSequence text;

    @PluralsRes private int textAppearance;

    /**
     * Boxed so that null can mean unset; writeSerializable keeps that null across a parcel.
     */
    private Integer horizontalOffsetValue;
    private Integer verticalOffsetValue;
    private Integer extraHorizontalOffset;
    private Integer extraVerticalOffset;
    private Integer paddingHorizontalOffset;
    private Integer contentDescriptionResId;
    private Integer numberFormat;
    private Locale locale;

    public SavedState() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field must change both together, or values shift into the wrong fields.
     */
    SavedState(@NonNull Parcel in) {
      backgroundColorValue = in.readInt();
      backgroundColor = (Integer) in.readSerializable();
      badgeTextColor = (Integer) in.readSerializable();
      alpha = in.readInt();
      maxNumber = in.readInt();
      gravity = in.readInt();
      // text comes back as a String, because writeToParcel flattens any CharSequence with
      // toString.
      text = in.readString();
      textAppearance = in.readInt();
      horizontalOffsetValue = (Integer) in.readSerializable();
      verticalOffsetValue = (Integer) in.readSerializable();
      extraHorizontalOffset = (Integer) in.readSerializable();
      extraVerticalOffset = (Integer) in.readSerializable();
      paddingHorizontalOffset = (Integer) in.readSerializable();
      contentDescriptionResId = (Integer) in.readSerializable();
      numberFormat = (Integer) in.readSerializable();
      visible = (Boolean) in.readSerializable();
      locale = (Locale) in.readSerializable();
    }

    @Override
    public int describeContents() {
      // No file descriptors are written.
      return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
      dest.writeInt(backgroundColorValue);
      dest.writeSerializable(backgroundColor);
      dest.writeSerializable(badgeTextColor);
      dest.writeInt(alpha);
      dest.writeInt(maxNumber);
      dest.writeInt(gravity);
      // Styling spans in text are lost here; a null text stays null.
      dest.writeString(text == null ? null : text.toString());
      dest.writeInt(textAppearance);
      dest.writeSerializable(horizontalOffsetValue);
      dest.writeSerializable(verticalOffsetValue);
      dest.writeSerializable(extraHorizontalOffset);
      dest.writeSerializable(extraVerticalOffset);
      dest.writeSerializable(paddingHorizontalOffset);
      dest.writeSerializable(contentDescriptionResId);
      dest.writeSerializable(numberFormat);
      dest.writeSerializable(visible);
      dest.writeSerializable(locale);
    }
  }
}
