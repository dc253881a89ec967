package delegate;

import android.content.Context;
import android.util.Pair;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;

/**
 * Deletes and duplicates the clips of the editing timeline for its presenter, then moves the
 * player to the clip that takes the changed place.
 */
public class PlaybackDelegate {

    /**
     * A deletion prepared for one clip: the clip and the timeline position the player goes to
     * once it is gone.
     */
    public static class ClipAction {
        final VideoClipItem clip;
        final long seekPosition;

        ClipAction(VideoClipItem clip, long seekPosition) {
            this.clip = clip;
            this.seekPosition = seekPosition;
        }
    }

    private final Context context;
    private final Object view;
    private final PlaybackView playbackView;

    public PlaybackDelegate(Context context, Object view, PlaybackView playbackView) {
        this.context = context;
        this.view = view;
        this.playbackView = playbackView;
    }

    private TimelineManager timeline() {
        return TimelineManager.getInstance(context);
    }

    /**
     * Null when the index holds no clip, or when the clip is the last one left.
     */
    public Pair<Integer, ClipAction> prepareDelete(int index) {
        TimelineManager manager = timeline();
        VideoClipItem clip = manager.getClip(index);
        if (clip == null || manager.getClipCount() <= 1) {
            return null;
        }
        manager.clearSelection();
        long seekPosition = Math.max(0L, manager.getStartTime(index));
        return new Pair<>(index, new ClipAction(clip, seekPosition));
    }

    /**
     * Removes the prepared clip if it still stands at index.
     */
    public void applyAction(int index, ClipAction action) {
        TimelineManager manager = timeline();
        if (action == null || manager.getClip(index) != action.clip) {
            return;
        }
        manager.removeClip(index);
        playbackView.seekPlayerTo(Math.min(action.seekPosition, manager.getTotalDuration()));
        playbackView.onDataChanged();
    }

    /**
     * Inserts a copy of the clip right after it.
     */
    public void duplicateClip(int index) {
        TimelineManager manager = timeline();
        VideoClipItem clip = manager.getClip(index);
        if (clip == null) {
            return;
        }
        manager.insertClip(index + 1, clip.copyItem(), true);
        playbackView.seekPlayerTo(manager.getStartTime(index + 1));
        playbackView.onDataChanged();
    }
}
