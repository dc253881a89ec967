/*
 * Holds a shared default item size of 250 by 250.
 */
package app.graphic.edit;

import geometry.IntSize;

public class ItemDefaults {

    public static final IntSize defaultSize = new IntSize(250, 250);
}
