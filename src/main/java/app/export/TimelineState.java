/*
 * Clip list with speed starting at 1.0, offset at -1 and duration 0.
 */
package app.export;

import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.List;

public class TimelineState {
    public List<VideoClip2> clips;
    public float speed = 1.0f;
    public float offset = -1.0f;
    public long duration = 0;
}
