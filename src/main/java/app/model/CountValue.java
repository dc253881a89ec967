/*
 * Mutable holder wrapping one public int set at construction.
 */
package app.model;

public class CountValue {

    public int value;

    public CountValue(int value) {
        this.value = value;
    }

}
