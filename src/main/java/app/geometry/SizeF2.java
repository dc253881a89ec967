/*
 * Immutable floating-point width and height that stores whatever Preconditions.checkFinite returns
 * for each constructor argument, and compares and hashes by value.
 */
package app.geometry;

import app.util.Preconditions;

/**
 * An immutable size holding floating point width and height.
 */
public final class SizeF2 {

    private final float width;

    private final float height;

    public SizeF2(float width, float height) {

        this.width = Preconditions.checkFinite(width, "width");
        this.height = Preconditions.checkFinite(height, "height");
    }

    public float getHeight() {

        return height;
    }

    public float getWidth() {

        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof SizeF2) {
            SizeF2 other = (SizeF2) obj;
            // Float == treats 0.0f and −0.0f as equal, while NaN is never equal to itself.
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f turns −0.0f into +0.0f, so sizes that equals treats as equal get the same
        // bits and the same hash.
        return Float.floatToIntBits(width + 0.0f) ^ Float.floatToIntBits(height + 0.0f);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
