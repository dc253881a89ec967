package event;

import com.jalralin.instashot.common.CopiedClip;

/**
 * Event: an audio clip is to be laid (looped) over the project's length, or kept at its own length.
 */
public class AudioLoopEvent {
    public final int index;
    public final CopiedClip audio;
    public final boolean keepOriginalLength;
    /** Whether playback starts again from the start once the audio is laid. */
    public boolean autoPlay = true;

    public AudioLoopEvent(int index, CopiedClip audio, boolean keepOriginalLength) {
        this.index = index;
        this.audio = audio;
        this.keepOriginalLength = keepOriginalLength;
    }
}
