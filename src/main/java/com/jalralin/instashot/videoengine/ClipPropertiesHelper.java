package com.jalralin.instashot.videoengine;

/**
 * Builds the timing snapshot of a clip for a media file that takes the place of the clip's own.
 */
public class ClipPropertiesHelper {
    public static ClipProperties merge(VideoClip clip, ClipState fileInfo) {
        ClipProperties properties = ClipPropertyFactory.createClipProperty(clip);
        properties.setMediaInfo(fileInfo);
        return properties;
    }
}
