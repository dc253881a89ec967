/*
 * Plain record of an item's class and argument Bundle, its horizontal span, layer, lock and
 * visibility.
 */
package app.model;

import android.os.Bundle;

public class ItemState {

    public Class itemClass;
    public Bundle itemArgs;
    public int itemStartX;
    public int itemEndX;
    public boolean isLocked;
    public int itemLayer;
    public boolean isVisible;
}
