/*
 * Sets one shared duration on every image clip of the editing timeline, then passes the result to
 * the player, preferences, transitions and listeners. On create it reads the first clip; if that
 * clip is an image, it moves the view's control to the clip's duration less its valid overlap.
 * extendSelectedClips is the main entry. It trims each image clip and marks the first and last
 * image in TrackAdapter.Batch while each is trimmed. It then refreshes player clip properties
 * through updateClipRange and broadcasts the new total duration.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.model.LongValue;
import app.util2.PreferenceHelper;
import app.util2.TransitionManager;
import app.util3.EventBusManager;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.ClipCopy;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import presenter.BasePresenter;

import java.util.Iterator;

import ui.PhotoDurationView;

public class ClipDurationPresenter extends BasePresenter<PhotoDurationView> {

    private MediaClipManager timeline;
    private MediaPlayerWrapper player;

    public ClipDurationPresenter(PhotoDurationView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle intentBundle, Bundle savedState) {
        super.processCreate(intent, intentBundle, savedState);
        timeline = MediaClipManager.getInstance(context);
        player = MediaPlayerWrapper.getInstance();
        VideoClip clip = timeline.getClipAt(0);
        if (clip != null && clip.isImage()) {
            // Worked case: a timeline duration of 4000000 with a valid overlap of 500000 gives
            // 3500000. A zero or negative overlap leaves the duration unchanged.
            long duration = clip.getTimelineDuration();
            TimeInfo overlapInfo = clip.getOverlapInfo();
            if (overlapInfo != null) {
                long validDuration = overlapInfo.getValidDurationUs();
                if (validDuration > 0) {
                    duration -= validDuration;
                }
            }
            view.seekTo(duration, true);
        }
    }

    /**
     * Returns the first image clip in timeline order, or null when the timeline holds no image.
     * Later images are ignored because the loop breaks at the first match.
     */
    private EditableClip findFirstSelected() {
        EditableClip first = null;
        Iterator<EditableClip> iterator = timeline.getClipList().iterator();
        while (iterator.hasNext()) {
            EditableClip clip = iterator.next();
            if (clip.isImage()) {
                first = clip;
                break;
            }
        }
        return first;
    }

    /**
     * Scans the whole list and keeps overwriting the result, so it returns the last image clip, or
     * null when there is none.
     */
    private EditableClip findLastSelected() {
        EditableClip last = null;
        Iterator<EditableClip> iterator = timeline.getClipList().iterator();
        while (iterator.hasNext()) {
            EditableClip clip = iterator.next();
            if (clip.isImage()) {
                last = clip;
            }
        }
        return last;
    }

    public boolean extendSelectedClips(long duration) {
        EditableClip first = findFirstSelected();
        EditableClip last = findLastSelected();
        int len = timeline.getClipCount();
        // Only image clips are trimmed. Each one gets the same length, ending at its own start
        // time plus duration, so a clip starting at 1000 with duration 3000 ends at 4000. The
        // batch flags are set before each trim call, and they are decided by identity comparison
        // with first and last.
        for (int i = 0; i < len; i++) {
            EditableClip clip = timeline.getClipAt(i);
            if (clip.isImage()) {
                TrackAdapter.Batch.setFirst(first == clip);
                TrackAdapter.Batch.setLast(last == clip);
                timeline.trimClip(clip, clip.getStartTime(), clip.getStartTime() + duration, last == clip);
            }
        }
        // Resets the batch flags once all trims are done.
        TrackAdapter.Batch.reset();
        // Sends fresh properties for every clip to the player after the trims, so the player sees
        // the trimmed lengths.
        this.updateClipRange(0, timeline.getClipCount());
        player.seekToClipPosition(-1, 0L, false);
        // Stores the duration as the preferred image length, reapplies transitions and posts the
        // new total for listeners. The method always returns true.
        PreferenceHelper.setImageClipDuration(duration);
        TransitionManager.getInstance(context).applyTransitions(true);
        sessionManager.post(new LongValue(timeline.getTotalDuration()));
        // If an audio clip exists at index 0, a selection event for it, wrapped as a VideoClip, is
        // posted.
        ClipCopy clip = AudioClipManager.getInstance(context).getClipAt(0);
        if (clip != null) {
            EventBusManager.getInstance().post(new app.model.TrackSelection(0, new VideoClip(clip), false));
        }
        return true;
    }

    /**
     * The end index is inclusive, so a call with (0, count) also asks for index count. Null clips
     * are skipped, so only existing clips are sent to the player.
     */
    public void updateClipRange(int start, int end) {
        for (int i = start; i <= end; i++) {
            VideoClip clip = timeline.getClipAt(i);
            if (clip != null) {
                player.setClipProperty(i, clip.toClipProperty());
            }
        }
    }
}
