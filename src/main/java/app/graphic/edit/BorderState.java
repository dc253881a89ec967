package app.graphic.edit;

/**
 * Which snap guides and borders an item touches during a gesture, as built by
 * ItemGestureController and drawn by ItemBorderDrawer.
 */
public class BorderState {
    public boolean horizontalGuide;
    public boolean verticalGuide;
    public boolean leftBorder;
    public boolean topBorder;
    public boolean rightBorder;
    public boolean bottomBorder;
    public boolean rotationActive;
}
