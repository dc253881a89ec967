/*
 * Mutable holder wrapping one public int set at construction.
 */
package app.model;

public class IntValue {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }

}
