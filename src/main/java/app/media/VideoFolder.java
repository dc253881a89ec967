/*
 * Plain holder pairing a folder name with its VideoItem list; both fields are public and start
 * null.
 */
package app.media;

import java.util.List;

public class VideoFolder {

    public String name;
    public List<VideoItem> videos;

}
