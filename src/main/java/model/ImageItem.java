package model;

/**
 * An image file on the device.
 */
public class ImageItem extends MediaItem2 {
}
