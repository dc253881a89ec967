/*
 * Mutable holder wrapping one public float set at construction.
 */
package app.model;

public class FloatValue {

    public float value;

    public FloatValue(float value) {
        this.value = value;
    }
}
