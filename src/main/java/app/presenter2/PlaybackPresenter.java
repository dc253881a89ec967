/*
 * Duplicates or removes a timeline clip while keeping the player and timeline view in step. Both
 * entry points first snapshot a PlaybackState: the hinted or highlighted clip, plus the clip under
 * the playhead and the position inside it. They then resolve a target, pause the player, and
 * change the timeline and player together. Duplication finishes asynchronously with a main-thread
 * seek; removal seeks at once through restoreSelection.
 */
package app.presenter2;

import android.content.Context;
import android.util.Pair;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;

import event.AudioLoopEvent;
import app.image.GlLog;
import app.log.AppLogger;
import app.mvp.view.VideoEditActivityView;
import app.ui3.EffectDataManager;
import app.util2.PreferenceHelper;
import app.util2.AppToast;
import app.util2.EventBusHelper;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class PlaybackPresenter extends EditPresenter<VideoEditActivityView, PlaybackView> {

    private final String TAG =  StringDecoder.decode("", "");

    public PlaybackPresenter(Context context, VideoEditActivityView view, PlaybackView data) {
        super(context, view, data);
    }

    /**
     * Turns a timeline position into a time inside clip fitIndex, clamped to [0, duration-1].
     * Start 5,000,000, position 8,000,000 and duration 3,000,000 give 3,000,000, which is reduced
     * to 2,999,999; position 4,000,000 gives -1,000,000, which becomes 0. An index of -1 returns
     * the position unchanged.
     */
    private long computeClipTime(int fitIndex, long adjustedPosition) {
        if (fitIndex == -1) {
            return adjustedPosition;
        }
        long startTime = clipManager.getStartOffset(fitIndex);
        long clipTime = adjustedPosition - startTime;
        VideoClip2 target = clipManager.getClip(fitIndex);
        if (target != null && clipTime >= target.getTimelineDuration()) {
            clipTime = Math.min(
                    clipTime - 1,
                    target.getTimelineDuration() - 1
            );
        }
        return Math.max(0, clipTime);
    }

    /**
     * A negative hint falls back to the highlighted clip. Both the chosen clip and the clip under
     * the playhead are recorded, so later steps can use either.
     */
    private PlaybackState captureState(int hint) {
        PlaybackState state = new PlaybackState();
        state.clipIndex = hint < 0 ? view.getHighlightedClipIndex() : hint;
        state.currentPosition = audioPlayer.getCurrentPosition();
        state.clip = clipManager.getClip(state.clipIndex);
        state.fallbackClip = clipManager.getClipAt(state.currentPosition);
        state.targetIndex = clipManager.indexOf(state.fallbackClip);
        state.adjustedPosition = computeClipTime(state.targetIndex, state.currentPosition);
        return state;
    }

    /**
     * Both duplicateClipAt and removeClipAt stop when this is true: no player, or a player
     * reporting isPrepared.
     */
    private boolean isPlayerBusy() {
        return audioPlayer == null || audioPlayer.isPrepared();
    }

    /**
     * Runs on a computation thread. It posts an AudioLoopEvent for the first copied clip, when one
     * exists, and reapplies clip effects when the effect mode is nonzero. It always yields TRUE.
     */
    private Boolean prepareFirstClip() {
        CopiedClip copiedClip = ClipManager.getInstance(context).getClip(0);
        if (copiedClip != null) {
            VideoClip clip = new VideoClip(copiedClip);
            EventBusHelper.getInstance().postEvent(new AudioLoopEvent(0, new CopiedClip(copiedClip), false));
        }
        if (EffectDataManager.getInstance(context).getEffectMode() != 0) {
            EffectDataManager.getInstance(context).applyClipEffects(false);
        }
        return Boolean.TRUE;
    }

    private static void ignoreResult(io.reactivex.disposables.Disposable disposable) {
    }

    /**
     * The seek length defaults to maxDuration and becomes half the image clip duration when that
     * is under 2,000,000. For example, 1,500,000 gives 750,000, and the player seeks to 375,000
     * within the new clip.
     */
    private void onPlaybackReady(int targetIndex, Boolean ready) {
        view.setLoading(false);
        long timeoutMicros = PreferenceHelper.getImageClipDuration();
        long duration = EffectDataManager.maxDuration;
        if (timeoutMicros < 2000000L) {
            duration = timeoutMicros / 2;
        }
        GlLog.logMessage(StringDecoder.decode("", "") + targetIndex + StringDecoder.decode("", "") + duration);
        audioPlayer.seekTo(targetIndex, duration / 2, true);
        clipManager.notifyClipChanged(targetIndex);
        long totalLength = clipManager.getTotalDuration();
        view.setDuration(totalLength);
        view.seekTimelineTo(targetIndex, duration);
    }

    private void onPlaybackError(Throwable error) {
        view.setLoading(false);
    }

    /**
     * Gives the previous clip's effective overlap time, or 0 when there is no previous clip.
     */
    private long getPreviousClipEnd(int targetClipIndex) {
        VideoClip2 prevClip = clipManager.getClip(targetClipIndex - 1);
        if (prevClip != null) {
            return prevClip.getOverlapInfo().getEffectiveTimeUs();
        }
        return 0;
    }

    /**
     * Inclusive on both ends; indexes with no clip are skipped.
     */
    private void updateClipRange(int fromIndex, int toIndex) {
        for (; fromIndex <= toIndex; fromIndex++) {
            VideoClip2 item = clipManager.getClip(fromIndex);
            if (item != null) {
                audioPlayer.setClipProperty(fromIndex, item.toVideoClipProperty());
            }
        }
    }

    /**
     * Inserts a copy right after the resolved clip and returns true before the asynchronous seek
     * completes.
     */
    public boolean duplicateClipAt(int hint) {

        if (isPlayerBusy()) {
            return false;
        }

        PlaybackState state = captureState(hint);

        VideoClipItem target = state.resolveClip();
        int originIndex = state.resolveIndex();
        int targetIndex = originIndex + 1;
        if (target == null || originIndex == -1) {
            return false;
        }

        // A hidden clip is not copied, and editing is switched off in the view.
        if (target.isHidden()) {
            view.setEditEnabled(false);
            return false;
        }

        VideoClipItem duplicate = target.copyItem();
        duplicate.setRotation(1);

        audioPlayer.pause();
        clipManager.addClip(
                targetIndex,
                duplicate
        );
        // The copy's overlap track is taken out of the player before releaseAudio adds the overlap
        // tracks of all clips.
        if (duplicate.getOverlapInfo().hasClip()) {
            audioPlayer.removeAudioTrack(duplicate.getOverlapInfo().getClip());
        }
        releaseAudio();

        audioPlayer.updateClip(duplicate, targetIndex);
        view.setLoading(true);
        PlaybackPresenter self = this;
        io.reactivex.Observable.fromCallable(() -> self.prepareFirstClip())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(PlaybackPresenter::ignoreResult)
                .subscribe(
                        ready -> self.onPlaybackReady(targetIndex, ready),
                        error -> self.onPlaybackError(error)
                );
        return true;
    }

    public Pair<Integer, PlaybackState> removeClipAt(int hint) {

        if (isPlayerBusy()) {
            return null;
        }

        // At least one clip must remain; removal is refused with a toast.
        if (clipManager.getClipCount() <= 1) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppToast.showTextDuration(context, context.getString(R.string.dy, 1), 0);
            return null;
        }

        PlaybackState state = captureState(hint);
        int targetIndex = state.resolveIndex();
        if (targetIndex == -1) {
            return null;
        }

        audioPlayer.pause();
        clipManager.removeClip(targetIndex);
        audioPlayer.removeClip(targetIndex);
        prepareAudio();
        restoreSelection(targetIndex, state);

        long totalLength = clipManager.getTotalDuration();
        view.setDuration(totalLength);

        return new Pair<>(targetIndex, state);
    }

    /**
     * Refreshes the properties of the clips at targetIndex-1 and targetIndex. If another clip was
     * under the playhead, it follows that clip to its new index and keeps the saved offset.
     * Otherwise it seeks to the clip now at targetIndex. When that index has run past the end
     * (three clips, remove index 2), it clamps to the last clip and seeks to that clip's end.
     */
    public void restoreSelection(int targetIndex, PlaybackState state) {
        updateClipRange(targetIndex - 1, targetIndex);

        long adjustedPosition;
        if (targetIndex != state.targetIndex) {
            targetIndex = clipManager.indexOf(state.fallbackClip);
            adjustedPosition = state.adjustedPosition;
        } else {
            int clipCount = clipManager.getClipCount();
            if (targetIndex >= clipCount) {
                targetIndex = clipCount - 1;
                VideoClip2 target = clipManager.getClip(targetIndex);
                adjustedPosition = target != null ? target.getTimelineDuration() : 0;
            } else {
                adjustedPosition = getPreviousClipEnd(targetIndex);
            }
        }
        audioPlayer.seekTo(targetIndex, adjustedPosition, true);
        view.seekTimelineTo(targetIndex, adjustedPosition);
    }

    public static class PlaybackState {
        int clipIndex;
        int targetIndex;
        VideoClipItem clip;
        VideoClipItem fallbackClip;
        long currentPosition;
        long adjustedPosition;

        /**
         * Prefers the explicitly indexed clip and falls back to the clip under the playhead;
         * resolveIndex makes the same choice, so the two stay paired.
         */
        VideoClipItem resolveClip() {
            if (clipIndex >= 0 && clip != null) {
                return clip;
            }
            return fallbackClip;
        }

        int resolveIndex() {
            if (clipIndex < 0 || clip == null) {
                return targetIndex;
            }
            return clipIndex;
        }
    }
}
