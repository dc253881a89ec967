/*
 * Holds a 16-float matrix, filled by copying the first 16 entries of the given array, and an
 * optional clone of a MaskShape; attaching null keeps any earlier shape.
 */
package com.jalralin.graphicproc.graphicsitems;

public class ItemMatrixState {
    private MaskShape attachedItem;
    private final float[] matrix = new float[16];

    public float[] getMatrix() {
        return matrix;
    }

    public MaskShape getAttachedItem() {
        return attachedItem;
    }

    public boolean hasAttachedItem() {
        return attachedItem != null;
    }

    public void setMatrix(float[] m) {
        System.arraycopy(m, 0, matrix, 0, matrix.length);
    }

    public void attachItem(MaskShape item) {
        if (item == null) return;
        attachedItem = (MaskShape) item.clone();
    }
}
