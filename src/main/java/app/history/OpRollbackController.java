/*
 * Rolls the editor back to a HistorySnapshot. apply first records the playback position. Then, for
 * each part present in the snapshot state, it builds a VideoWorkspace draft from that state and
 * loads the matching profile config into a registry manager. Video clips go first, so the saved
 * position is clamped to the restored duration before the pip and audio-clip steps reuse it. When
 * clips change, the player's lists are rebuilt through MediaPlayerWrapper, and a single delayed
 * seek back to the saved position is posted on the main thread.
 */
package app.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.draft.VideoWorkspace;
import androidx.arch.core.util.Function;
import app.profile.VideoProjectProfile;
import app.util.Logger;

import alrevia.ItemRestoreInfo;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.ItemTrackDataSource;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.common.PipTrackProvider;
import com.jalralin.instashot.common.TrackDataProvider;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

class OpRollbackController extends HistoryBackend {
    private final PresenterProvider presenterProvider = new DefaultPresenterProvider();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one seek still waiting on mainHandler; it is replaced each time a new seek is scheduled.
     */
    private SeekRollbackTask pendingSeek;
    /**
     * Position captured at the start of apply and reused by every seek scheduled during that call;
     * -1 until the first apply.
     */
    private long lastPosition = -1L;
    /**
     * Set by onPersistenceChanged; while false, a pending seek is cancelled and no new one is
     * posted.
     */
    private boolean seekEnabled = true;
    private Function<Long, Long> positionMapper;

    /**
     * Passes the player position through positionMapper when one is set. A null result or a throw
     * keeps the raw value, and the result is clamped at 0, so a mapped -500 becomes 0.
     */
    private long getAdjustedPosition() {
        long position = presenterProvider.get().getCurrentPosition();
        Function<Long, Long> fn = positionMapper;
        if (fn != null) {
            try {
                Long mapped = fn.apply(position);
                position = mapped != null
                        ? mapped
                        : position;
            }
            catch (Throwable ignored) {
            }
        }
        return Math.max(0L, position);
    }

    /**
     * True for restored snapshots and for the listed clip-level modes; the result is passed as the
     * flag argument to restoreClipsWithFlag.
     */
    private boolean isPlaybackAffecting(HistorySnapshot snapshot) {
        int mode = snapshot.mode;
        return snapshot.isRestored ||
                mode == ResourceIds.CLIP_EDIT || mode == ResourceIds.CLIP_TRANSITION || mode == ResourceIds.CLIP_DUPLICATE ||
                mode == ResourceIds.CLIP_FREEZE || mode == ResourceIds.CLIP_REPLACE || mode == ResourceIds.CLIP_DELETE ||
                mode == ResourceIds.CLIP_SPLIT || mode == ResourceIds.CLIP_REVERSE || mode == ResourceIds.CLIP_SPEED ||
                mode == ResourceIds.CLIP_VOLUME || mode == ResourceIds.CLIP_TRIM || mode == ResourceIds.CLIP_PRECUT ||
                mode == ResourceIds.CLIP_SWAP || mode == ResourceIds.CLIP_VIDEO || mode == ResourceIds.CLIP_DURATION;
    }

    /**
     * Cancels any pending seek before anything else, so repeated calls leave at most one seek,
     * which runs 200 ms after the last call. With seeking disabled, the old seek is still
     * cancelled.
     */
    private void scheduleSeekRollback(long position) {
        if (pendingSeek != null) {
            mainHandler.removeCallbacks(pendingSeek);
            pendingSeek = null;
        }
        if (!seekEnabled) {
            return;
        }
        pendingSeek = new SeekRollbackTask(presenterProvider, position);
        mainHandler.postDelayed(pendingSeek, 200L);
    }

    /**
     * Restores snapshot audioClips: memoryManager takes the draft's audio clip list and gets a new
     * AudioTrackProvider through setTouchListener, then the player's clip list is rebuilt from it
     * before the seek.
     */
    private void rollbackClips(HistorySnapshot snapshot) {
        VideoWorkspace draft = new VideoWorkspace(context, "");
        draft.createDraft(snapshot.stateArgs);
        AudioTrackProvider audioTrackProvider = new AudioTrackProvider(context);
        registry.memoryManager.setData(((VideoProjectProfile) draft.getProfile())
                .audioClipConfig.getVideoList());
        registry.memoryManager.setTouchListener(audioTrackProvider);
        refreshPlayerClips();
        scheduleSeekRollback(lastPosition);
    }

    /**
     * Restores snapshot effects into effectManager from the draft's effect clip config. It
     * rebuilds no player list and schedules no seek.
     */
    private void rollbackAudio(HistorySnapshot snapshot) {
        VideoWorkspace draft = new VideoWorkspace(context, "");
        draft.createDraft(snapshot.stateArgs);
        TrackDataProvider staticTrackProvider = new TrackDataProvider(context);
        registry.effectManager.restoreClips(((VideoProjectProfile) draft.getProfile())
                .effectClipConfig.getClips(), false);
        registry.effectManager.setDataChangeListener(staticTrackProvider);
    }

    /**
     * Runs when the snapshot filter field is set, and restores text, sticker, animation and mosaic
     * items from the draft profile; animation items are deselected before itemManager gets them.
     */
    private void rollbackEffects(HistorySnapshot snapshot) {
        VideoWorkspace draft = new VideoWorkspace(context, "");
        draft.createDraft(snapshot.stateArgs);
        ItemRestoreInfo itemRestoreInfo = new ItemRestoreInfo();
        VideoProjectProfile compositeProfile = (VideoProjectProfile) draft.getProfile();
        itemRestoreInfo.textItems = compositeProfile.textConfig.getTextItems();
        itemRestoreInfo.stickerItems = compositeProfile.stickerConfig.loadGraphicItems();
        itemRestoreInfo.animationItems = compositeProfile.animationConfig.getAnimations();
        itemRestoreInfo.mosaicItems = compositeProfile.mosaicConfig.getItems();
        disableGraphicSelection(itemRestoreInfo);
        ItemTrackDataSource uiController = new ItemTrackDataSource(context);
        // Persistence is switched off while items are restored and the background item is added
        // again, then set back to its earlier value rather than forced on.
        boolean originalPersistence = isEnabled();
        setEnabled(false);
        registry.itemManager.restoreItemsFromState(context, itemRestoreInfo);
        registry.itemManager.setAdsorptionListener(uiController);
        if (registry.itemManager.getBackgroundItem() != null) {
            registry.itemManager.addItem(registry.itemManager.getBackgroundItem());
        }
        setEnabled(originalPersistence);
        registry.itemManager.setAllItemsSelected(true);
    }

    private void rollbackPip(HistorySnapshot snapshot) {
        VideoWorkspace draft = new VideoWorkspace(context, "");
        draft.createDraft(snapshot.stateArgs);
        PipTrackProvider durationTrackProvider = new PipTrackProvider(context);
        registry.styleManager.restoreFromSavedState(((VideoProjectProfile) draft.getProfile())
                .pipClipConfig.loadClipList(), true);
        registry.styleManager.setRenderDataProvider(durationTrackProvider);
        refreshPlayerAudio();
        scheduleSeekRollback(lastPosition);
    }

    private void rollbackVideo(HistorySnapshot snapshot) {
        VideoWorkspace draft = new VideoWorkspace(context, "");
        draft.createDraft(snapshot.stateArgs);
        registry.projectManager.restoreClipsWithFlag(
                ((VideoProjectProfile) draft.getProfile())
                        .mediaClipConfig.toClipData(),
                isPlaybackAffecting(snapshot));
        registry.projectManager.recalculate();
        // Clamps the position to one less than the restored total duration and records it in the
        // snapshot. A saved 5000000 with a new total of 3000000 becomes 2999999; if the restored
        // clips are longer, the position stays as it was.
        snapshot.timestamp = lastPosition = Math.min(lastPosition, registry.projectManager.getTotalDuration() - 1L);
        refreshPlayerVideo();
        scheduleSeekRollback(lastPosition);
    }

    private void disableGraphicSelection(ItemRestoreInfo itemRestoreInfo) {
        List<ImageItem> animationItems = itemRestoreInfo.animationItems;
        if (animationItems == null) {
            return;
        }
        for (GraphicItem graphicItem : animationItems) {
            graphicItem.setSelected(false);
        }
    }

    /**
     * Clears the player's clips and adds each memoryManager clip back in list order.
     */
    private void refreshPlayerClips() {
        presenterProvider.get().clearClips();
        for (CopiedClip mediaClip : registry.memoryManager.getClips()) {
            presenterProvider.get().addClip(mediaClip);
        }
    }

    private void refreshPlayerAudio() {
        presenterProvider.get().clearPipClips();
        List<PipItem> clips = registry.styleManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            PipItem pipClip = clips.get(i);
            presenterProvider.get().addPipClip(pipClip);
        }
    }

    /**
     * Clears the video clips and track 4, then adds each clip back with its list index. If a clip
     * has speed info, that info is added through addClip first.
     */
    private void refreshPlayerVideo() {
        presenterProvider.get().clearVideoClips();
        presenterProvider.get().clearTrack(4);
        List<EditableClip> videoClips = registry.projectManager.getClipList();
        for (int i = 0; i < videoClips.size(); i++) {
            VideoClip videoClip = videoClips.get(i);
            if (videoClip.getOverlapInfo().hasSpeedInfo()) {
                presenterProvider.get().addClip(videoClip.getOverlapInfo().getSpeedInfo());
            }
            presenterProvider.get().addVideoClip(videoClip, i);
        }
    }

    private boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }

    @Override
    void apply(HistorySnapshot snapshot) {
        if (snapshot == null || snapshot.stateArgs == null) {
            return;
        }
        // Resets the timestamp to -1; only rollbackVideo writes a real position back.
        snapshot.timestamp = -1L;
        lastPosition = getAdjustedPosition();
        // Video needs a non-empty list, while the other parts need only a non-null field. This
        // order lets rollbackVideo clamp lastPosition before later steps schedule seeks with it.
        if (hasItems(snapshot.stateArgs.videoClips)) {
            rollbackVideo(snapshot);
        }
        if (snapshot.stateArgs.filter != null) {
            rollbackEffects(snapshot);
        }
        if (snapshot.stateArgs.pipClips != null) {
            rollbackPip(snapshot);
        }
        if (snapshot.stateArgs.audioClips != null) {
            rollbackClips(snapshot);
        }
        if (snapshot.stateArgs.effects != null) {
            rollbackAudio(snapshot);
        }
    }

    @Override
    void onPersistenceChanged(boolean enabled) {
        // Affects seeking only; the rest of apply runs either way.
        seekEnabled = enabled;
    }

    @Override
    void setProgressCallback(Function<Long, Long> fn) {
        positionMapper = fn;
    }

    OpRollbackController(Context context) {
        super(context);
    }

    static class DefaultPresenterProvider implements PresenterProvider {
        @Override
        public MediaPlayerWrapper get() {
            return MediaPlayerWrapper.getInstance();
        }
    }

    /**
     * Runs on the main looper. The provider is held weakly, and once that reference is cleared the
     * task does nothing.
     */
    static class SeekRollbackTask implements Runnable {
        private final long seekTime;
        private final WeakReference<PresenterProvider> controllerRef;

        SeekRollbackTask(PresenterProvider provider, long time) {
            seekTime = time;
            controllerRef = new WeakReference<>(provider);
        }

        @Override
        public void run() {
            if (controllerRef.get() == null) {
                return;
            }
            Logger.error("OpDataRollback", "Rollback seek: " + seekTime);
            PresenterProvider provider = controllerRef.get();
            provider.get().seekTo(-1, seekTime, true);
            provider.get().refresh();
        }
    }
}
