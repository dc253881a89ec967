/*
 * Base Theme implementation, returned by the factory for any unrecognized class name and extended
 * by AlternateTheme. Each colour getter parses its string with Color.parseColor on every call, so
 * it yields a packed ARGB int and throws IllegalArgumentException if the string is not a
 * recognized colour format. Drawable getters return R resource ids.
 */
package app.theme2;

import android.graphics.Color;

import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

public class DefaultTheme implements Theme {

    @Override
    public int getAccentColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.f_;
    }

    @Override
    public int getTitleColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getLogoResId() {
        return R.drawable.fv;
    }

    @Override
    public int getSubtitleColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public float getOverlayAlpha() {
        // Overlay alpha is a 0–1 fraction; 0.4 leaves the background more visible than the
        // alternate theme's 0.7.
        return 0.4F;
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getHighlightColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getBorderColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.dd;
    }

    @Override
    public int getHintColor() {
        return Color.parseColor(StringDecoder.decode("", ""));
    }
}
