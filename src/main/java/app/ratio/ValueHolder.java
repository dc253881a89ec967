/*
 * Wraps one int in a public, mutable field for sharing.
 */
package app.ratio;

public class ValueHolder {
    public int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
