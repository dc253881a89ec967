/*
 * Defines the colour, drawable and alpha values screens read, and a factory that picks the
 * implementation from a stored class name.
 */
package app.theme2;

import android.text.TextUtils;

public interface Theme {
    /**
     * Fully qualified class names, which the factory compares against the name it is given.
     */
    String defaultThemeClass = DefaultTheme.class.getName();
    String alternateThemeClass = AlternateTheme.class.getName();

    int getAccentColor();
    int getBackgroundResId();
    int getTitleColor();
    int getLogoResId();
    int getSubtitleColor();
    float getOverlayAlpha();
    int getDividerColor();
    int getHighlightColor();
    int getBorderColor();
    int getPlaceholderResId();
    int getHintColor();

    final class ThemeFactory {
        /**
         * Only an exact match with AlternateTheme's name yields that theme; null, empty or any
         * other string gives DefaultTheme. Each call returns a new instance.
         */
        public static Theme create(String className) {
            if (TextUtils.equals(Theme.alternateThemeClass, className)) {
                return new AlternateTheme();
            }
            return new DefaultTheme();
        }
    }
}
