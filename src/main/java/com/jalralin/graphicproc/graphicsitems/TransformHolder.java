/*
 * Holds a 16-float transform that is copied in rather than shared, and an optional mask stored as
 * a clone of the mask passed in.
 */
package com.jalralin.graphicproc.graphicsitems;

public class TransformHolder {
    private final float[] transform = new float[16];
    private MaskPathItem mask;

    public float[] getTransform() {
        return transform;
    }

    public MaskPathItem getMask() {
        return mask;
    }

    public boolean hasMask() {
        return mask != null;
    }

    public void setTransform(float[] transform) {
        // Copies exactly 16 values. A shorter source makes System.arraycopy throw
        // IndexOutOfBoundsException, and extra values are ignored.
        System.arraycopy(transform, 0, this.transform, 0, this.transform.length);
    }

    public void setMask(MaskPathItem mask) {
        // Null is ignored, so once a mask is set this setter cannot clear it.
        if (mask == null) {
            return;
        }
        this.mask = (MaskPathItem) mask.clone();
    }
}
