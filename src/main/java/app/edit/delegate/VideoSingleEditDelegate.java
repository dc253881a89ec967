/*
 * Deletes a clip from the timeline while keeping the player in step. deleteClip picks a target:
 * the selected clip if valid, otherwise the clip under the playhead. It removes the target from
 * both the manager and the player, then resyncs the player's clips. seekAfterDelete updates the
 * neighbours' properties and moves the playhead to a sensible spot. ClipState carries the
 * pre-deletion snapshot between these steps.
 */
package app.edit.delegate;

import android.content.Context;

import app.util.Logger;
import app.util3.ToastHelper;
import app.mvp.view2.VideoClipEditView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;

import app.log.AnalyticsHelper;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoSingleEditDelegate extends BaseEditDelegate<VideoClipEditView, FreezeView> {
    private final String tag = "VideoSingleEditDelegate";

    public VideoSingleEditDelegate(Context context, VideoClipEditView clipEditView, FreezeView freezeView) {
        super(context, clipEditView, freezeView);
    }

    /**
     * Example: trimmed start 5,000,000 and position 12,000,000 give 7,000,000. With a duration of
     * 4,000,000 this is clamped to min(6,999,999, 3,999,999) = 3,999,999, and negative results
     * become 0.
     */
    private long toClipTime(int clipIndex, long timelinePosition) {
        // An index of -1 means no clip was found, so the timeline position is returned unchanged.
        if (clipIndex == -1) {
            return timelinePosition;
        }

        long timeInClip = timelinePosition - clipManager.getTrimmedStartTime(clipIndex);
        VideoClip videoClip = clipManager.getClipAt(clipIndex);
        if (videoClip != null && timeInClip >= videoClip.getTimelineDuration()) {
            timeInClip = Math.min(timeInClip - 1L, videoClip.getTimelineDuration() - 1L);
        }
        return Math.max(0L, timeInClip);
    }

    /**
     * Must run before the removal, because the indexes and offset are taken from the clip list as
     * it was.
     */
    private ClipState captureState() {
        ClipState state = new ClipState();
        state.currentIndex = view.getSelectedIndex();
        state.position = playbackController.getCurrentPosition();
        state.currentClip = clipManager.getClipAt(state.currentIndex);

        EditableClip videoClip = clipManager.getClipAtTime(state.position);
        state.targetClip = videoClip;
        state.targetIndex = clipManager.indexOfClip(videoClip);
        state.offset = toClipTime(state.targetIndex, state.position);
        return state;
    }

    private boolean isPlaybackStopped() {
        // Returns true when there is no controller or when isPrepared() is true; deleteClip
        // proceeds only when this is false.
        return playbackController == null || playbackController.isPrepared();
    }

    private void seekAfterDelete(int clipIndex, ClipState state) {
        // Refreshes the clip before the removed slot and the clip that moved into it; the range is
        // inclusive.
        updateClipDurations(clipIndex - 1, clipIndex);
        long offset;
        // If the playhead was on another clip, that clip is found again by identity and keeps its
        // offset.
        if (clipIndex != state.targetIndex) {
            clipIndex = clipManager.indexOfClip(state.targetClip);
            offset = state.offset;
        } else {
            int clipCount = clipManager.getClipCount();
            // Deleting the last clip, e.g. index 3 of 4, leaves 3 clips, so the seek goes to index
            // 2 at its full timeline duration.
            if (clipIndex >= clipCount) {
                clipIndex = clipCount - 1;
                VideoClip videoClip = clipManager.getClipAt(clipIndex);
                if (videoClip != null) {
                    offset = videoClip.getTimelineDuration();
                } else {
                    offset = 0L;
                }
            } else {
                offset = getPreviousClipEnd(clipIndex);
            }
        }
        playbackController.seekTo(clipIndex, offset, true);
        view.setClipStartTime(clipIndex, offset);
    }

    private long getPreviousClipEnd(int clipIndex) {
        VideoClip clip = clipManager.getClipAt(clipIndex - 1);
        // Returns 0 when there is no previous clip, for example at index 0.
        return clip != null ? clip.getOverlapInfo().getValidDurationUs() : 0L;
    }

    private void updateClipDurations(int startIndex, int endIndex) {
        for (int clipIndex = startIndex; clipIndex <= endIndex; clipIndex++) {
            VideoClip videoClip = clipManager.getClipAt(clipIndex);
            if (videoClip != null) {
                playbackController.setClipProperty(clipIndex, videoClip.toClipProperty());
            }
        }
    }

    public boolean deleteClip() {
        if (!isPlaybackStopped()) {
            // Deletion is refused unless at least three clips exist; a short toast and an
            // analytics event report the refusal.
            if (clipManager.getClipCount() <= 2) {
                Logger.error(tag, "Can not delete clip: size < 2");
                AnalyticsHelper.logEvent("ImageLimit", "Least_toast");
                ToastHelper.showStringResDuration(context, R.string.delete_limit_info, 0);
            } else {
                ClipState state = captureState();
                // A resolved index of -1 means there is nothing to delete, and the method returns
                // false.
                int clipIndex = state.resolveIndex();
                if (clipIndex != -1) {
                    // The manager is updated before the player so that syncClipsToPlayer and the
                    // seek read the new clip list.
                    playbackController.pause();
                    clipManager.removeClip(clipIndex);
                    playbackController.removeClip(clipIndex);
                    syncClipsToPlayer();
                    seekAfterDelete(clipIndex, state);
                    long totalDuration = clipManager.getTotalDuration();
                    view.setTotalDuration(totalDuration);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Snapshot of the selection and playhead taken before a deletion; currentClip and targetClip
     * may be null.
     */
    private static class ClipState {
        int currentIndex;
        int targetIndex;
        long offset;
        long position;
        EditableClip currentClip;
        EditableClip targetClip;

        int resolveIndex() {
            // Prefers the selected index when it is non-negative and has a clip; otherwise it uses
            // the clip under the playhead.
            return currentIndex >= 0 && (currentClip != null) ? currentIndex : targetIndex;
        }
    }
}
