/*
 * Mutable holder wrapping one public float scale set at construction.
 */
package app.model;

public class ScaleValue {

    public float scale;

    public ScaleValue(float scale) {
        this.scale = scale;
    }
}
