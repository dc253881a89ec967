package events;

/**
 * Event: the export resolution was changed to the given value.
 */
public class ResolutionChangedEvent {
    public final int resolution;

    public ResolutionChangedEvent(int resolution) {
        this.resolution = resolution;
    }
}
