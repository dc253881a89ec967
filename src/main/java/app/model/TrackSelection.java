/*
 * Records a track index, a video clip and whether it is selected; the constructor takes index,
 * clip, then flag.
 */
package app.model;

import com.jalralin.instashot.videoengine.VideoClip;

public class TrackSelection {

    public int trackIndex;
    public boolean selected;
    public VideoClip clip;

    public TrackSelection(int index, VideoClip clip, boolean selected) {
        this.trackIndex = index;
        this.clip = clip;
        this.selected = selected;
    }
}
