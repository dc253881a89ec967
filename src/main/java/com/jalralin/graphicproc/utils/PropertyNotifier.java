/*
 * Adds helpers to PropertyChangeSupport that fire only when a float moves past a small tolerance
 * or an int array's contents differ, using the wrapped bean as the event source.
 */
package com.jalralin.graphicproc.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class PropertyNotifier extends PropertyChangeSupport {
    private Object bean;

    public PropertyNotifier(Object sourceBean) {
        super(sourceBean);
        bean = sourceBean;
    }

    public void fireFloatChange(String propertyName, float oldValue, float newValue) {
        // Differences of 0.001 or less are dropped: 1.0→1.0005 stays silent, while 1.0→1.002
        // fires.
        if (Math.abs(oldValue - newValue) > 0.001f) {
            firePropertyChange(new PropertyChangeEvent(bean, propertyName, oldValue, newValue));
        }
    }

    public void fireIntArrayChange(String propertyName, int[] oldValue, int[] newValue) {
        // Either side being null counts as a change, even when both are null; otherwise contents
        // are compared, not identity.
        boolean notEqual = oldValue == null || newValue == null || !Arrays.equals(oldValue, newValue);

        if (notEqual) {
            firePropertyChange(new PropertyChangeEvent(bean, propertyName, oldValue, newValue));
        }
    }
}
