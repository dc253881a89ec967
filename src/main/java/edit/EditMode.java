package edit;

/**
 * What a touch on the photo edit view does: nothing but look (NONE), move the image under the crop
 * window (PAN), draw freehand, erase, or draw a shape.
 */
public enum EditMode {
    NONE,
    PAN,
    FREEHAND,
    ERASER,
    RECT,
    ARROW,
    CIRCLE
}
