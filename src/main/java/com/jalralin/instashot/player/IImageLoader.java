package com.jalralin.instashot.player;

/**
 * Supplies the player with still images for image clips.
 */
public interface IImageLoader {
    /**
     * Makes the image at path ready for the player; false if it cannot be read.
     */
    boolean loadImage(String path);

    void release();
}
