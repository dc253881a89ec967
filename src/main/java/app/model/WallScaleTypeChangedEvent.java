package app.model;

/**
 * Event: the media wall switched how its thumbnails are scaled.
 */
public class WallScaleTypeChangedEvent {
}
