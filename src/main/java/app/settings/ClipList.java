/*
 * Holds a list of VideoClip objects in one public field.
 */
package app.settings;

import java.util.List;

import com.jalralin.instashot.videoengine.VideoClip;

public class ClipList {

    public List<VideoClip> clips;
}
