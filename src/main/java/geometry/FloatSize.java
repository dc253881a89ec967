package geometry;

import app.util.Preconditions;
import strings.StringDecoder;

/**
 * An immutable float size object.
 *
 */
public final class FloatSize {
    private static final String TAG = StringDecoder.decode("", "");
    
	private final float width, height;;

	/**
	 * Creates a new Size configured with the given width and height
	 * (in pixels).
	 * 
	 * @param width
	 *            the width in pixels
	 * @param height
	 *            the height in pixels
	 */
	public FloatSize(float width, float height) {
		this.width = Preconditions.checkFinite(width, StringDecoder.decode("", ""));
		this.height = Preconditions.checkFinite(height, StringDecoder.decode("", ""));
	}

	/**
	 * Returns the height.
	 * 
	 * @return the height in pixels of this Size
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Returns the width.
	 * 
	 * @return the width in pixels of this Size
	 */
	public float getWidth() {
		return width;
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
		if (other instanceof FloatSize) {
			FloatSize that = (FloatSize) other;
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
		return Float.floatToIntBits(width + 0.0f) ^ Float.floatToIntBits(height + 0.0f);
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
