package event;

import com.jalralin.instashot.common.EditableClip;

/**
 * What a clip picker hands back to the pip screen: the picked clip and the place it belongs to,
 * or a cancel.
 */
public class ClipResult {
    public boolean cancelled;
    public EditableClip clip;
    public Position position;

    /**
     * A place on the pip track: the track, the pip clip index and the time in microseconds.
     */
    public static class Position {
        private final int trackIndex;
        private final int clipIndex;
        private final long timeUs;

        public Position(int trackIndex, int clipIndex, long timeUs) {
            this.trackIndex = trackIndex;
            this.clipIndex = clipIndex;
            this.timeUs = timeUs;
        }

        public boolean isValid() {
            return clipIndex >= 0 && timeUs >= 0;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public int getClipIndex() {
            return clipIndex;
        }

        public long getTimeUs() {
            return timeUs;
        }
    }
}
