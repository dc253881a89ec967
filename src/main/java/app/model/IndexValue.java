/*
 * Mutable holder wrapping one public int index set at construction.
 */
package app.model;

public class IndexValue {

    public int value;

    public IndexValue(int value) {
        this.value = value;
    }
}
