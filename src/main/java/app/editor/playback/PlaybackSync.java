/*
 * Replays a history state onto the editor services and the shared media player. apply records the
 * player position, then rebuilds each part the snapshot carries from a draft opened on that state:
 * media clips first, then the items host, audio manager, media manager and clip manager. Those
 * steps share the saved position, which is clamped to the new timeline and fed to a delayed seek
 * that each later step replaces.
 */
package app.editor.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.draft.DraftOpener;
import app.draft2.ItemConfig;
import app.draft2.VideoClip;
import app.graphic.edit.ItemSnapshot;
import app.ui3.PipClipUtils;
import app.util.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.ClipOperationHelper;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.ImageTrackProvider;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VideoTrackProvider;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import androidx.arch.core.util.Function;
import strings.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.List;

class PlaybackSync extends HistoryBackend {

    private static final String TAG = StringDecoder.decode("", "");
    private final PlayerProvider playerProvider = new DefaultPlayerProvider();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Player position captured at the start of apply; it is -1 until the first apply.
     */
    private long lastPosition = -1L;
    private Function<Long, Long> positionMapper;
    private boolean seekEnabled = true;
    /**
     * Kept so that a newer seek, or a seek made while seeking is off, can cancel it.
     */
    private SeekTask pendingSeek;

    PlaybackSync(Context context) {
        super(context);
    }

    /**
     * Maps the raw position through positionMapper when one is set, and ignores a mapper that
     * throws; the result is never below 0, so a mapper returning -300 yields 0.
     */
    private long currentPosition() {
        long position = playerProvider.get().getCurrentPosition();
        try {
            if (positionMapper != null) {
                position = positionMapper.apply(position);
            }
        } catch (Throwable ignored) {
        }
        return Math.max(0, position);
    }

    /**
     * True when the state is flagged as an add or its type is a clip-editing operation;
     * restoreState receives this as its second argument.
     */
    private boolean isRepaintNeeded(HistoryState historyState) {
        int type = historyState.type;
        return historyState.addFlag
                || type == EditOperation.ADD_CLIP
                || type == EditOperation.REPLACE_CLIP
                || type == EditOperation.DELETE_CLIP
                || type == EditOperation.SPLIT_CLIP
                || type == EditOperation.COPY_CLIP
                || type == EditOperation.MOVE_CLIP
                || type == EditOperation.TRIM_CLIP
                || type == EditOperation.SPEED_CLIP
                || type == EditOperation.REVERSE_CLIP
                || type == EditOperation.FREEZE_CLIP
                || type == EditOperation.CROP_CLIP
                || type == EditOperation.ROTATE_CLIP
                || type == EditOperation.FLIP_CLIP
                || type == EditOperation.RATIO_CLIP
                || type == EditOperation.BACKGROUND_CLIP;
    }

    // Replaces any pending seek with a delayed one; does nothing more while seeking is turned off.
    private void scheduleSeek(long timestamp) {
        if (pendingSeek != null) {
            mainHandler.removeCallbacks(pendingSeek);
            pendingSeek = null;
        }
        if (!seekEnabled) {
            return;
        }
        pendingSeek = new SeekTask(playerProvider, timestamp);
        mainHandler.postDelayed(pendingSeek, 200);
    }

    private void applyStickers(HistoryState historyState) {
        // Each step opens its own draft on the same state and reads only the config it needs.
        DraftOpener opener = new DraftOpener(context, "");
        opener.tryPrepareDraft(historyState.state);
        AudioTrackProvider trackProvider = new AudioTrackProvider(context);
        VideoClip draft = (VideoClip) opener.getItem();
        services.mediaManager.setData(draft.audioClipConfig.loadClips());
        services.mediaManager.setTouchListener(trackProvider);
        refreshStickers();
        scheduleSeek(lastPosition);
    }

    private void applyEffects(HistoryState historyState) {
        DraftOpener opener = new DraftOpener(context, "");
        opener.tryPrepareDraft(historyState.state);
        ClipOperationHelper helper = new ClipOperationHelper(context);
        VideoClip draft = (VideoClip) opener.getItem();
        // Unlike the other steps, this one refreshes no player state and schedules no seek.
        services.clipManager.setItems(draft.effectClipConfig.loadEffects(), false);
        services.clipManager.setCallback(helper);
    }

    private void applyPips(HistoryState historyState) {
        DraftOpener opener = new DraftOpener(context, "");
        opener.tryPrepareDraft(historyState.state);
        // Gathers the draft's text, sticker, animation and mosaic lists into one snapshot for the
        // items host.
        ItemSnapshot itemSnapshot = new ItemSnapshot();
        ItemConfig draft = (VideoClip) opener.getItem();
        itemSnapshot.textItems = draft.textConfig.loadClipList();
        itemSnapshot.images = draft.stickerConfig.loadClipList();
        itemSnapshot.videos = draft.animationConfig.loadItems();
        itemSnapshot.effects = draft.mosaicConfig.loadGraphicItems();
        clearSelections(itemSnapshot);
        VideoTrackProvider trackProvider = new VideoTrackProvider(context);
        // The reload runs with this backend disabled, and the earlier flag is put back afterwards.
        boolean enabled = isEnabled();
        setEnabled(false);
        services.itemsHost.loadFromProject(context, itemSnapshot);
        services.itemsHost.setItemListener(trackProvider);
        if (services.itemsHost.getBackgroundItem() != null) {
            services.itemsHost.addItem(services.itemsHost.getBackgroundItem());
        }
        setEnabled(enabled);
        services.itemsHost.setAllItemsSelectable(true);
    }

    private void applyTexts(HistoryState historyState) {
        DraftOpener opener = new DraftOpener(context, "");
        opener.tryPrepareDraft(historyState.state);
        ImageTrackProvider trackProvider = new ImageTrackProvider(context);
        VideoClip draft = (VideoClip) opener.getItem();
        // Restores the audio manager from the draft's pip clip config; refreshTexts then rebuilds
        // the player's clips from that manager.
        services.audioManager.restoreItems(draft.pipClipConfig.loadAudioClips(), true);
        services.audioManager.setSnapshotListener(trackProvider);
        refreshTexts();
        scheduleSeek(lastPosition);
    }

    private void applyVideoClips(HistoryState historyState) {
        DraftOpener opener = new DraftOpener(context, "");
        opener.tryPrepareDraft(historyState.state);
        VideoClip draft = (VideoClip) opener.getItem();
        // Rebuilds the project and recomputes clip times before the total duration is read below.
        services.projectManager.restoreState(draft.mediaClipConfig.toProjectData(), isRepaintNeeded(historyState));
        services.projectManager.recalcTimes();
        // Keeps the saved position inside the new timeline: a position of 5000 with a total of
        // 3000 becomes 2999, and an empty timeline gives -1. This step runs first, so the seeks of
        // later steps use the clamped value.
        lastPosition = Math.min(lastPosition, services.projectManager.getTotalDuration() - 1);
        // Only this step sets the state's timestamp again after apply cleared it.
        historyState.timestamp = lastPosition;
        refreshVideoClips();
        scheduleSeek(lastPosition);
    }

    private void clearSelections(ItemSnapshot itemSnapshot) {
        List<ImageItem> textItems = itemSnapshot.videos;
        if (textItems == null) {
            return;
        }
        for (GraphicItem graphicItem : textItems) {
            graphicItem.setSelected(false);
        }
    }

    private void refreshStickers() {
        // Stops playback, then removes each of the media manager's clips from the player as an
        // audio track.
        playerProvider.get().stopPlayback();
        List<CopiedClip> audioClips = services.mediaManager.getClips();
        for (CopiedClip clip : audioClips) {
            playerProvider.get().removeAudioTrack(clip);
        }
    }

    private void refreshTexts() {
        // Clears the player's clips, adds each audio manager item back as an effect in list order,
        // then applies the pip effect.
        playerProvider.get().clearClips();
        List<MediaClip> mediaClips = services.audioManager.getItemsCopy();
        for (int i = 0; i < mediaClips.size(); i++) {
            MediaClip clip = mediaClips.get(i);
            playerProvider.get().addEffect(clip);
        }
        PipClipUtils.applyPipEffect(context);
    }

    private void refreshVideoClips() {
        playerProvider.get().reset();
        playerProvider.get().setPlayMode(4);
        List<VideoClipItem> clips = services.projectManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            VideoClipItem clip = clips.get(i);
            VideoClip2 videoClip = clip;
            // When a clip has an overlap clip, that clip's audio track is removed before the clip
            // is updated at index i.
            if (videoClip.getOverlapInfo().hasClip()) {
                playerProvider.get().removeAudioTrack(videoClip.getOverlapInfo().getClip());
            }
            playerProvider.get().updateClip(videoClip, i);
        }
    }

    private boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    @Override
    void apply(HistoryState historyState) {
        if (historyState == null || historyState.state == null) {
            return;
        }
        // This stays -1 when the state has no media clips.
        historyState.timestamp = -1L;
        lastPosition = currentPosition();
        // An empty media clip list is skipped, while the other parts run whenever their field is
        // non-null, even when empty.
        if (isNotEmpty(historyState.state.mediaClips)) {
            applyVideoClips(historyState);
        }
        if (historyState.state.cropInfo != null) {
            applyPips(historyState);
        }
        if (historyState.state.pipClips != null) {
            applyTexts(historyState);
        }
        if (historyState.state.effectClips != null) {
            applyStickers(historyState);
        }
        if (historyState.state.clipSegments != null) {
            applyEffects(historyState);
        }
    }

    @Override
    void setSeekEnabled(boolean enabled) {
        // Read by the next scheduleSeek; while false, that call cancels the pending seek and posts
        // none.
        seekEnabled = enabled;
    }

    @Override
    void setRange(Function<Long, Long> mapper) {
        positionMapper = mapper;
    }

    /**
     * Every call returns the MediaPlayerWrapper singleton, so all player calls here reach one
     * instance.
     */
    static class DefaultPlayerProvider implements PlayerProvider {

        @Override
        public MediaPlayerWrapper get() {
            return MediaPlayerWrapper.getInstance();
        }
    }

    /**
     * Posted by scheduleSeek. It holds the provider only weakly and skips the seek once the
     * provider is gone; otherwise it seeks and then stops the player.
     */
    static class SeekTask implements Runnable {

        private final WeakReference<PlayerProvider> playerRef;
        private final long positionUs;

        SeekTask(PlayerProvider player, long position) {
            this.positionUs = position;
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (playerRef.get() == null) {
                return;
            }
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + positionUs);
            PlayerProvider player = playerRef.get();
            player.get().seekTo(-1, positionUs, true);
            player.get().stop();
        }
    }
}
