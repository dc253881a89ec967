/*
 * Pair of floats plus an enabled flag; each constructor sets only its own fields, leaving the
 * others zero or false.
 */
package app.model;

public class FloatPair {

    public float first;
    public float second;
    public boolean isEnabled = false;

    public FloatPair(float x, float y) {
        this.first = x;
        this.second = y;
    }

    public FloatPair(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
