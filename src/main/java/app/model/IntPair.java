/*
 * Mutable pair of ints, first and second, set by the constructor.
 */
package app.model;

public class IntPair {

    public int first;
    public int second;

    public IntPair(int x, int y) {
        this.first = x;
        this.second = y;
    }
}
