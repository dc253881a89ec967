/*
 * Mutable integer width and height compared by value. scale changes both in place, which also
 * changes the results of equals and hashCode.
 */
package app.geometry;

/**
 * A size holding integer width and height.
 */
public final class Size2 {

    private int width;

    private int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {

        return height;
    }

    public int getWidth() {

        return width;
    }
    public void scale(float k){
        // The compound assignment casts width·k back to int, truncating toward zero; for example,
        // width 5 scaled by 1.5 becomes 7.
        width *= k;
        height *= k;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size2) {
            Size2 other = (Size2) obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR with height, so swapped sizes hash
        // differently: 2x3 gives 131075 and 3x2 gives 196610.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
