package model;

/**
 * A media file of the animated-image kind, kept apart from still images and videos.
 */
public class MediaBase extends MediaItem2 {
}
