package event;

/**
 * Event: the preview's render size changed.
 */
public class RenderSizeEvent {
    public final int width;
    public final int height;

    public RenderSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
