/*
 * Holds a mutable list of VideoClip objects with a playback speed, start offset and duration as
 * public fields.
 */
package app.settings;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public class ClipInfo {
    public List<VideoClip>    clips;
    public float              speed       = 1.0f;
    public float              startOffset = -1f;
    public long               duration    = 0;
}
