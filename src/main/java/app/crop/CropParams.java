package app.crop;

/**
 * Crop params
 */
public class CropParams implements Cloneable {
    public float translateX = 0;
    public float translateY = 0;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation = -1f;

    public boolean isTransformed() {
        // Translation counts when it differs from 0 by more than 0.0001 either way; scale counts
        // when it differs from 1 by more than 0.0001 either way.
        return Math.abs(translateX) > 0.0001f || Math.abs(translateY) > 0.0001f || Math.abs(scaleX - 1f) > 0.0001f || Math.abs(scaleY - 1f) > 0.0001f;
    }
}
