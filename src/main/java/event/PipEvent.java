package event;

/**
 * Event of the picture-in-picture screen, handed to TimelineEditPresenter.handleEvent.
 */
public class PipEvent {
}
