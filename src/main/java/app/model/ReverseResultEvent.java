package app.model;

import com.jalralin.instashot.common.EditableClip;

/**
 * Event: a reverse transcode ended, with the reversed clip (null on failure), its width, the start
 * time of the job and whether it was cancelled or failed.
 */
public class ReverseResultEvent {
    public final EditableClip clip;
    public final int width;
    public final long startTime;
    public final boolean failed;

    public ReverseResultEvent(EditableClip clip, int width, long startTime, boolean failed) {
        this.clip = clip;
        this.width = width;
        this.startTime = startTime;
        this.failed = failed;
    }
}
