/*
 * Mutable holder for one int count that starts at zero.
 */
package app.model;

public class CountHolder {

    public CountHolder() {
    }

    public int count;
}
