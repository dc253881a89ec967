/*
 * Adds change-event helpers that skip no-op updates and use the wrapped owner as the event source.
 */
package com.jalralin.graphicproc.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class PropertyChangeHelper extends PropertyChangeSupport {
    private Object owner;

    public PropertyChangeHelper(Object sourceBean) {
        super(sourceBean);
        owner = sourceBean;
    }

    public void fireFloatChange(String name, float oldValue, float newValue) {
        // Floats within 0.001 count as equal: going from 1.0 to 1.0005 fires nothing, while 1.0 to
        // 1.002 fires.
        if (Math.abs(oldValue - newValue) > 0.001F) {
            firePropertyChange(new PropertyChangeEvent(owner, name, oldValue, newValue));
        }
    }

    public void fireIntArrayChange(String name, int[] oldValue, int[] newValue) {
        // A null on either side always fires, even when both are null; otherwise Arrays.equals
        // compares the arrays element by element.
        if (oldValue == null || newValue == null ||!Arrays.equals(oldValue, newValue)) {
            firePropertyChange(new PropertyChangeEvent(owner, name, oldValue, newValue));
        }
    }
}
