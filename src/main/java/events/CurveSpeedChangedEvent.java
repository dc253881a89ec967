package events;

/**
 * Event: the curve speed of a picture-in-picture clip was changed.
 */
public class CurveSpeedChangedEvent {
}
