package geometry;

import strings.StringDecoder;

/**
 * An integer size object.
 *
 */
public final class IntSize {
    private static final String TAG = StringDecoder.decode("", "");

    private int width, height;

	/**
	 * Creates a new Size configured with the given width and height
	 * (in pixels).
	 * 
	 * @param width
	 *            the width in pixels
	 * @param height
	 *            the height in pixels
	 */
	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the height.
	 * 
	 * @return the height in pixels of this Size
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the width.
	 * 
	 * @return the width in pixels of this Size
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Scales width and height by the given factor. Floating point values are cast to ints.
	 * @param factor the scale factor
	 */
	public void scale(float factor) {
		width = (int)(width * factor);
		height = (int)(height * factor);
	}

	/**
	 * Returns whether or not this object is equal to the given object.
	 * 
	 * @param other
	 *            the object to compare equality against
	 * @return true if this object equals the other object
	 */
	@Override
	public boolean equals(Object other) {
		if(other == null) {
			return false;
		}
		if (this == other) {
			return true;
		}
		if (other instanceof IntSize) {
			IntSize that = (IntSize) other;
			return this.width == that.width && this.height == that.height;
		}
		return false;
	}

	/**
	 * Gets the hashcode of this object.
	 * 
	 * @return the hashcode
	 */
	@Override
	public int hashCode() {
		return height ^ ((width >>> 16) | (width << 16));
	}

	/**
	 * Returns the Size object as a string.
	 * 
	 * @return the Size object as a string
	 */
	@Override
	public String toString() {
		return width + StringDecoder.decode("", "") + height;
	}

}
