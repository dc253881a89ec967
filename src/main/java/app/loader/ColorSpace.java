/*
 * Two colour spaces a decode can target: standard sRGB or Display P3.
 */
package app.loader;

/**
 * 色彩空间
 */
public enum ColorSpace {
    SRGB,
    DISPLAY_P3;
}
