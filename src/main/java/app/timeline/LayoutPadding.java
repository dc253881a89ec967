/*
 * Plain layout values; CenterAlignStrategy reads paddings index 0 as top, 2 as left and 3 as
 * right.
 */
package app.timeline;

public class LayoutPadding {

    public float[] paddings;
    public float topHeight;
    public float bottomHeight;
    public float innerSpacing;

}
