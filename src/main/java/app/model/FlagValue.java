/*
 * Mutable holder wrapping one public boolean set at construction.
 */
package app.model;

public class FlagValue {

    public boolean value;

    public FlagValue(boolean value) {
        this.value = value;
    }

}
