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
        // Translation counts only when it exceeds 0.0001 in the positive direction; scale counts
        // when it differs from 1 by more than 0.0001 either way.
        return translateX > 0.0001f || translateY > 0.0001f || Math.abs(scaleX - 1f) > 0.0001f || Math.abs(scaleY - 1f) > 0.0001f;
    }
}
