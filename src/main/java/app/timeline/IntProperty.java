/*
 * Adapts Property for int values: the boxed set unboxes the value and forwards it to setValue, so
 * subclasses write only a primitive setter while get stays abstract from Property.
 */
package app.timeline;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T target, Integer value) {
        // A null Integer fails with NullPointerException when it is unboxed for setValue.
        setValue(target, value);
    }

    public abstract void setValue(T target, int value);

}
