/*
 * Names a style by its class name and turns a name back into a style object through ThemeFactory.
 * The getters supply the colours, backgrounds and dim alpha that a dialog applies.
 */
package ui.theme;

import android.text.TextUtils;

/**
 * Colors and backgrounds of a dialog or panel; a style is named by its class name.
 */
public interface DialogThemes {
    /**
     * DEFAULT and DEFAULT_THEME name the dark style and DEFAULT_DIM and ERROR name the light one;
     * each is a class name that create accepts.
     */
    String DEFAULT = DarkPanelStyle.class.getName();
    String DEFAULT_THEME = DarkPanelStyle.class.getName();
    String DEFAULT_DIM = LightPanelStyle.class.getName();
    String ERROR = LightPanelStyle.class.getName();

    int getTitleTextColor();

    int getHintTextColor();

    int getEditBackground();

    int getDividerColor();

    float getDimAlpha();

    int getTextColor();

    int getAccentColor();

    int getSubtextColor();

    int getNoCornersBackground();

    int getDialogBackground();

    int getButtonBackgroundRes();

    int getIconColor();

    final class ThemeFactory {
        private ThemeFactory() {
        }

        public static DialogThemes create(String className) {
            // Only the light style's exact class name yields it, and any other string, null
            // included, falls back to the dark style.
            if (TextUtils.equals(LightPanelStyle.class.getName(), className)) {
                return new LightPanelStyle();
            }
            return new DarkPanelStyle();
        }

        /**
         * Same as create, so every call builds a new object.
         */
        public static DialogThemes of(String className) {
            return create(className);
        }
    }
}
