/*
 * Holds one layout resource id constant, assigned once in a static initializer.
 */
package app.crop;

public final class CropResourceIds {
    public static final int LAYOUT_CROP;

    static {
        LAYOUT_CROP = 2131231191;
    }

}
