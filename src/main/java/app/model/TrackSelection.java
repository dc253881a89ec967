package app.model;

import com.jalralin.instashot.videoengine.AudioClip;

/**
 * Pairs a track index with an audio clip and a selection flag.
 */
public class TrackSelection {

    public int trackIndex;
    public boolean selected;
    public AudioClip clip;

    public TrackSelection(int index, AudioClip clip, boolean selected) {
        this.trackIndex = index;
        this.clip = clip;
        this.selected = selected;
    }
}
