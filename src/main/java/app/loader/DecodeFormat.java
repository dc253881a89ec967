/*
 * Two pixel formats a decode may prefer, with ARGB_8888 as the default.
 */
package app.loader;

/**
 * 解码格式
 */
public enum DecodeFormat {
    PREFER_ARGB_8888,
    PREFER_RGB_565;
    
    public static final DecodeFormat DEFAULT_FORMAT = PREFER_ARGB_8888;
}
