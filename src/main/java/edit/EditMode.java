package edit;

/**
 * What a touch on the photo edit view does: move the image, draw freehand, erase, or draw a shape.
 */
public enum EditMode {
    PAN,
    FREEHAND,
    ERASER,
    RECT,
    ARROW,
    CIRCLE
}
