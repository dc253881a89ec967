/*
 * Resource ids of the two watermark images that WatermarkFilter decodes and draws.
 */
package jp.co.cyberagent.android.gpuimage;

public final class WatermarkDrawables {

    public static final int SECOND_WATERMARK = 2131231079;
    public static final int MAIN_WATERMARK = 2131231782;

}
