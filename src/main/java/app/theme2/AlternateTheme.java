/*
 * Package-private variant of DefaultTheme, reached only through Theme.ThemeFactory. It replaces
 * the background, logo and placeholder drawables, the title, subtitle, divider and border colours,
 * and the overlay alpha. Accent, highlight and hint colours are inherited unchanged.
 */
package app.theme2;

import android.graphics.Color;

import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

class AlternateTheme extends DefaultTheme {

    @Override
    public int getBackgroundResId() {
        return R.drawable.ds;
    }

    @Override
    public int getTitleColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getLogoResId() {
        return R.drawable.fu;
    }

    @Override
    public int getSubtitleColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public float getOverlayAlpha() {
        // A denser overlay than DefaultTheme's 0.4.
        return 0.7F;
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getBorderColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.d9;
    }
}
