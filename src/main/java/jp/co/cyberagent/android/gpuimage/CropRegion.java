/*
 * Mutable offset and scale pair, defaulting to no offset and unit scale.
 */
package jp.co.cyberagent.android.gpuimage;

public class CropRegion {
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
}
