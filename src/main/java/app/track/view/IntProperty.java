/*
 * Property adapter for int values: set unboxes the Integer, so a null value throws, and passes it
 * to setIntValue, which subclasses implement.
 */
package app.track.view;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
	public abstract void setIntValue(T object, int value);

	public IntProperty(String name) {
		super(Integer.class, name);
	}

	@Override
	public final void set(T object, Integer value) {
		setIntValue(object, value.intValue());
	}
}
