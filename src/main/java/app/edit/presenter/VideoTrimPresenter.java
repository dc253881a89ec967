/*
 * Changes the duration of every image clip on the timeline. startTrimAsync pauses playback, sets
 * AppState.locked, shows loading and runs trimClips on the io scheduler. trimClips stores the new
 * duration, sets each image clip's end to its start plus that duration, pushes clip properties to
 * the player and seeks to the start. onTrimFinished then restarts playback, posts the new total
 * duration and hides loading on the main thread. The initial value shown comes from
 * PreferenceHelper.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.export.AppState;
import app.export.TimeHolder;
import presenter.BasePresenter;
import app.ui3.EffectDataManager;
import app.util2.PreferenceHelper;
import app.util2.EventBusHelper;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import event.AudioLoopEvent;
import events.TimelineChangedEvent;
import io.reactivex.Observable;
import scheduler.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;
import views.PhotoDurationView;

import java.util.List;

public class VideoTrimPresenter extends BasePresenter<PhotoDurationView> {

    /**
     * Set in onCreate; every method that uses it assumes onCreate has already run.
     */
    private TimelineManager clipManager;
    private MediaPlayerWrapper player;

    public VideoTrimPresenter(PhotoDurationView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent args, Bundle savedInstanceState, Bundle localIntent) {
        super.onCreate(args, savedInstanceState, localIntent);
        clipManager = TimelineManager.getInstance(context);
        player = MediaPlayerWrapper.getInstance();
        view.updateDuration(PreferenceHelper.getImageClipDuration(), true);
    }

    /**
     * Returns the first image clip in timeline order, or null if there is none.
     */
    private VideoClipItem findSelectedClip() {
        List<VideoClipItem> items = clipManager.getClips();
        for (VideoClipItem item : items) {
            if (item.isImageMedia()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the last image clip; with a single image clip, both finders return the same item.
     */
    private VideoClipItem findLastSelectedClip() {
        VideoClipItem lastSelected = null;
        List<VideoClipItem> items = clipManager.getClips();
        for (VideoClipItem item : items) {
            if (item.isImageMedia()) {
                lastSelected = item;
            }
        }
        return lastSelected;
    }

    /**
     * Runs on an io thread.
     */
    private Boolean trimClips(long newDuration) {
        PreferenceHelper.setImageClipDuration(newDuration);
        VideoClipItem currentlySelected = findSelectedClip();

        VideoClip2 lastSelectedClip = findLastSelectedClip();
        // The last image clip's timeline duration is stored in TimeHolder.lastTimestamp and zeroed
        // if the new duration is shorter. For example, 4000 with a new duration of 3000 gives 0,
        // while 5000 keeps 4000 during the loop. It is zeroed again before returning.
        if (newDuration < (TimeHolder.lastTimestamp = lastSelectedClip.getTimelineDuration())) {
            TimeHolder.lastTimestamp = 0;
        }


        // trim every selected clip to the new duration
        int clipCount = clipManager.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            VideoClipItem clip = clipManager.getClip(i);
            if (clip.isImageMedia()) {
                // Batch flags mark whether the clip being changed is the first or last image clip.
                // reset clears them after the loop.
                TrackAdapter.Batch.setFirst(currentlySelected == clip);
                TrackAdapter.Batch.setLast(lastSelectedClip == clip);
                clipManager.setClipTimeRange(clip, clip.getStartTime(), clip.getStartTime() + newDuration, false);
            }
        }
        TrackAdapter.Batch.reset();
        updateClipDurations(0, clipManager.getClipCount());
        player.seekTo(-1, 0, false);
        // Effects are reapplied only for a non-zero effect mode, and only then is AppState.locked
        // cleared here.
        if (EffectDataManager.getInstance(context).getEffectMode() != 0) {
            EffectDataManager.getInstance(context).applyClipEffects(false);
            AppState.locked = false;
        }
        // Posts an AudioLoopEvent for index 0, carrying a copy of the first copied clip, when one
        // exists.
        CopiedClip clip = ClipManager.getInstance(context).getClip(0);
        if (clip != null) {
            VideoClip videoClip = new VideoClip(clip);
            AudioLoopEvent event = new AudioLoopEvent(0, new CopiedClip(clip), false);
            EventBusHelper.getInstance().postEvent(event);
        }
        TimeHolder.lastTimestamp = 0;
        return true;
    }

    private void onTrimFinished(Boolean result) {
        player.restartPlayback();
        TimelineChangedEvent event = new TimelineChangedEvent(clipManager.getTotalDuration());
        sessionManager.post(event);
        view.setLoadingVisible(false);
    }

    /**
     * Always returns true; the trim's completion arrives later in onTrimFinished.
     */
    public boolean startTrimAsync(long newDuration) {
        // show loading until the operation finishes
        player.pause();
        AppState.locked = true;
        view.setLoadingVisible(true);
        Observable.fromCallable(() -> trimClips(newDuration)).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.mainThread()).subscribe(result -> onTrimFinished(result));
        return true;
    }

    public int getClipCount() {
        return clipManager.getClipCount();
    }

    /**
     * Pushes each clip's property to the player for every index from startIndex to endIndex
     * inclusive, skipping indices where getClip returns null.
     */
    public void updateClipDurations(int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            VideoClip2 clip = clipManager.getClip(i);
            if (clip != null) {
                player.setClipProperty(i, clip.toVideoClipProperty());
            }
        }
    }

}
