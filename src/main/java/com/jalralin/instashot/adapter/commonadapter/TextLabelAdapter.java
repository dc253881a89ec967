package com.jalralin.instashot.adapter.commonadapter;

/**
 * Lists the label styles of a text; each entry carries the label values it applies.
 */
public class TextLabelAdapter {

    /**
     * One label style: its type (negative for none), border width, paddings and corner radius.
     */
    public static class LabelItemInfo {
        public int labelType;
        public float border;
        public float[] padding;
        public float radius;
    }
}
