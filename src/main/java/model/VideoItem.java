package model;

/**
 * A video file on the device.
 */
public class VideoItem extends MediaItem2 {
}
