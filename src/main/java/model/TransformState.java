package model;

/**
 * The scroll position, scale and rotation of the photo edit view, as animated by RectAnimator.
 */
public class TransformState {

    public float x;
    public float y;
    public float scale;
    public float rotate;

    public TransformState(float x, float y, float scale, float rotate) {
        set(x, y, scale, rotate);
    }

    public void set(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public static boolean hasChanged(TransformState from, TransformState to) {
        return from.x != to.x || from.y != to.y || from.scale != to.scale || from.rotate != to.rotate;
    }
}
