/*
 * Mutable holder wrapping one public long set at construction.
 */
package app.model;

public class LongValue {

    public long value;

    public LongValue(long value) {
        this.value = value;
    }
}
