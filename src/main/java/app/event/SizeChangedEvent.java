package app.event;

/**
 * Event: the preview size changed to the given width and height.
 */
public class SizeChangedEvent {
    public final int width;
    public final int height;

    public SizeChangedEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
