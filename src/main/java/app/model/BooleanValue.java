/*
 * Mutable holder wrapping one public boolean set at construction.
 */
package app.model;

public class BooleanValue {

    public boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }
}
