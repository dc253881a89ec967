/*
 * Holds the state behind media picking: which items are checked (in the shared
 * VideoSelectionHelper), whether each has been examined, and where on the timeline new clips go.
 * Each newly selected URI is examined by a PlayerHelper. Results and failures come back through
 * onExamineFinished and onExamineError, which also run a queued apply once the helper reports
 * idle. applySelection either queues itself while examination is running or, when idle, chooses
 * between a pre-transcode step, a failed-clip screen, callback mode and inserting clips into
 * MediaClipManager, after which the MediaPlayerWrapper is rebuilt. restoreState, called from the
 * presenter's onCreate, loads the clip index, position and mode flags that the rest of the code
 * reads.
 */
package app.videoselection;


import model.MediaItem2;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import app.analytics2.ToastUtils2;
import app.delegate.BaseDelegate;
import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.AppUtils;
import app.util3.ToastHelper;
import app.view.VideoView2;

import com.jalralin.exception.PreTranscodingException;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.EmptyPlaybackListener;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.PreTranscodingInfoLoader;
import com.jalralin.mvp.presenter.SeekInfo;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Consumer;
import media.loader.MediaLoaderManager;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 选择视频
 */
class VideoSelectionDelegate extends BaseDelegate<VideoView2, VideoSelectionView> {
    private final String TAG = "VideoSelectionDelegate";
    private MediaPlayerWrapper videoPlayer;
    /**
     * Index of the clip that was current when the screen opened, read by restoreState and used for
     * the insert position and for seeking.
     */
    private int currentClipIndex;
    /**
     * Timeline position in microseconds read by restoreState, -1 until then; used to pick the
     * insert index and to seek on restore.
     */
    private long currentPosition = -1L;
    /**
     * Length handed to the view in section mode; only values above 0 enable that path in
     * postSelect.
     */
    private long retrieveDuration = -1L;
    private MediaLoaderManager fileHelper;
    private MediaClipManager clipList;
    private MediaListenerManager renderRectHelper;
    /**
     * Shared selection instance, so checked items outlive this delegate until they are cleared.
     */
    private VideoSelectionHelper mediaSelection;
    /**
     * Lets reportTranscodingCount send its counts once; saved and restored with the instance
     * state.
     */
    private boolean allowSendTranscodingEvent = true;
    /**
     * Set by selectOriginalVideo so that the next dispatchSelectedClip is swallowed instead of
     * reaching the callback.
     */
    private boolean isPendingSelect = false;
    private boolean isFromEdit;
    private boolean isSelectSection;
    private boolean isSelectMedia;
    /**
     * At most one queued apply, created while examination is still running and run by
     * runPendingIfReady once the helper is idle.
     */
    private Runnable pendingRunnable;
    /**
     * Audio mode from the latest addMediaClip call, written onto the selected clip in postSelect.
     */
    private int selectionIndex = 0;
    /**
     * When set, the delegate works in callback mode: each pick replaces the previous one, the
     * apply button is not updated, and postSelect runs instead of timeline insertion.
     */
    private Consumer<VideoClip> selectionCallback;

    VideoSelectionDelegate(Context context, VideoView2 view, VideoSelectionView presenter) {
        super(context, view, presenter);
        videoPlayer = MediaPlayerWrapper.getInstance();
        fileHelper = MediaLoaderManager.getInstance(this.context);
        clipList = MediaClipManager.getInstance(this.context);
        mediaSelection = VideoSelectionHelper.getInstance();
        renderRectHelper = MediaListenerManager.getInstance(this.context);
    }

    /**
     * 获取超出屏幕尺寸的视频剪辑
     */
    private List<VideoSelectionItem> getAvailableClips() {
        List<VideoSelectionItem> clips = new ArrayList<>();
        for (VideoSelectionItem wrapper: mediaSelection.getCheckedClips()) {
            // Images and entries with no clipInfo are skipped; only videos that the pre-transcode
            // loader finds larger than the screen are kept.
            if (wrapper.clipInfo != null && !wrapper.clipInfo.isImage()) {
                String path = wrapper.clipInfo.getMediaInfo().getFilePath();
                int width = wrapper.clipInfo.getMediaWidth();
                int height = wrapper.clipInfo.getMediaHeight();
                if (PreTranscodingInfoLoader.sharedInstance.exceedsScreenSize(context, path, width, height)) {
                    clips.add(wrapper);
                }
            }
        }
        return clips;
    }

    private int getNextClipIndex() {
        int index = currentClipIndex + 1;
        // Only clip 0 gets the half-way test; for any other index the new clips go right after the
        // current one. Example: if clip 0 lasts 10,000,000 us, a position of 3,000,000 keeps index
        // 0 and inserts before it, while 6,000,000 gives index 1.
        VideoClip availableClip = currentClipIndex == 0 ? clipList.getClipAt(currentClipIndex) : null;
        if (availableClip != null && currentPosition <= availableClip.getTimelineDuration() / 2) {
            index = this.currentClipIndex;
        }
        return index;
    }

    /**
     * 记录需要预转码的视频分辨率
     */
    private void checkVideoResolution(Context context) {
        List<VideoSelectionItem> clips = getAvailableClips();
        StringBuilder messageBuilder = new StringBuilder("Video resolution:");
        String clipMaterialDir = AppUtils.getCameraDir(context);
        boolean printError = false;
        for (VideoSelectionItem wrapper : clips) {
            String path = wrapper.clipInfo.getMediaInfo().getFilePath();
            // Only clips under the camera directory are reported, one WIDTHxHEIGHT line each, and
            // a single exception is logged for the whole batch.
            if (path.startsWith(clipMaterialDir)) {
                printError = true;
                messageBuilder.append("\n");
                messageBuilder.append(wrapper.clipInfo.getMediaWidth());
                messageBuilder.append("x");
                messageBuilder.append(wrapper.clipInfo.getMediaHeight());
            }
        }
        if (printError) {
            PreTranscodingException transcodingException = new PreTranscodingException("PreTranscodingException");
            Logger.errorObjects(TAG, messageBuilder);
            ToastUtils2.logException(transcodingException);
        }
    }

    /**
     * 恢复播放器之前的状态
     */
    void restorePlayer() {
        // Outside edit mode the player is released instead of restored.
        if (!isFromEdit) {
            videoPlayer.release();
            return;
        }
        String message = "The player does not need to restore, clipSize=0";
        if (clipList.getClipCount() > 0) {
            // The saved timeline position is mapped to a clip index and a time inside that clip
            // before seeking.
            SeekInfo positionInfo = buildPositionInfo(currentPosition);
            videoPlayer.seekTo(positionInfo.index, positionInfo.timestampUs, true);
            videoPlayer.start();
            message = "Player restored successfully, clipSize=" + clipList.getClipCount();
        }
        Logger.error(TAG, message);
    }

    /**
     * Finds the clip that covers timeUs and its index, then gets the time inside that clip from
     * calcTimelinePosition.
     */
    SeekInfo buildPositionInfo(long timeUs) {
        SeekInfo seekInfo = new SeekInfo();
        seekInfo.clip = clipList.getClipAtTime(timeUs);
        seekInfo.index = clipList.indexOfClip(seekInfo.clip);
        seekInfo.timestampUs = calcTimelinePosition(seekInfo.index, timeUs);
        return seekInfo;
    }

    long calcTimelinePosition(int index, long timelineUs) {
        // -1 means no clip was found, so the time is returned unchanged.
        if (index == -1) {
            return timelineUs;
        }
        long timestampUs = timelineUs - clipList.getTrimmedStartTime(index);
        VideoClip videoClip = clipList.getClipAt(index);
        // A time at or past the clip's end is pulled back to its last microsecond, since
        // timestampUs - 1 is never below duration - 1 here. Example: a trimmed start of 4,000,000,
        // a duration of 2,000,000 and a timelineUs of 6,500,000 give 2,500,000, which becomes
        // 1,999,999.
        if (videoClip != null && timestampUs >= videoClip.getTimelineDuration()) {
            timestampUs = Math.min(timestampUs - 1, videoClip.getTimelineDuration() - 1);
        }
        // Times before the clip's start are clamped to 0.
        return Math.max(0, timestampUs);
    }

    /**
     * 获取跳转的素材剪辑索引
     */
    private int getTargetIndex() {
        // Defaults to appending after the last clip; an index within range switches to
        // getNextClipIndex. Example: with 3 clips and currentClipIndex 5, the result is 3.
        int availableIndex = getClipCount();
        if (currentClipIndex >= 0 && currentClipIndex < availableIndex) {
            availableIndex = getNextClipIndex();
        }
        return availableIndex;
    }

    private void runPendingRunnable(int appendClipIndex) {
        Logger.error(TAG, "execute pending runnable, appendClipIndex=" + appendClipIndex);
        // applySelection recomputes the target index itself, so the captured index is only logged;
        // true skips the failed-clip screen.
        applySelection(true);
    }

    private void postSelect() {
        List<VideoSelectionItem> clips = mediaSelection.getCheckedClips();
        VideoClip oldClip = clips.size() > 0 ? clips.get(0).clipInfo : null;
        // In section mode with a positive length, if the first checked item is a video longer than
        // that length, the view gets its file and the length and nothing else happens here.
        if (isSelectSection && retrieveDuration > 0 && oldClip != null && !oldClip.isImage()) {
            boolean greaterThan = oldClip.getDuration() > retrieveDuration;
            if (greaterThan) {
                view.setSource(PathUtils.toUri(oldClip.getMediaInfo().getFilePath()), retrieveDuration);
                return;
            }
        }
        String message;
        if (clipList.getClipCount() > 0) {
            // currentPosition is treated as a timeline time, made relative to the current clip's
            // trimmed start and kept at 0 or above.
            long seekToUs = Math.max(0, currentPosition - clipList.getTrimmedStartTime(currentClipIndex));
            videoPlayer.seekTo(currentClipIndex, seekToUs, true);
            videoPlayer.start();
            view.updateTime(currentClipIndex, seekToUs);
            message = "postSelect, Player restored successfully, clipSize=" + clipList.getClipCount();
        } else {
            message = "postSelect, The player does not need to restore, clipSize=0";
        }
        Logger.error(TAG, message);
        // The first checked clip carries the stored audio mode, and the current position as its
        // start offset, to every listener; then playback stops.
        if (oldClip != null) {
            oldClip.setAudioMode(selectionIndex);
            oldClip.setStartOffset(currentPosition);
            EditableClip editableClip = new EditableClip(oldClip);
            mediaSelection.notifyListeners(editableClip);
            view.setPlaying(false);
        }
    }

    private void dispatchSelectedClip(EditableClip editableClip) {
        // Consumes one dispatch after selectOriginalVideo, which applies the selection itself once
        // its load completes.
        if (isPendingSelect) {
            isPendingSelect = false;
            return;
        }
        if (selectionCallback != null) {
            selectionCallback.accept(editableClip.toBaseClip());
        }
    }

    private void rebuildPlayer() {
        // The player is rebuilt from scratch in list order, so player clip i matches clipList clip
        // i after an insertion at any index.
        videoPlayer.removeAllClips();
        for (int i = 0; i < clipList.getClipCount(); i++) {
            EditableClip clip = clipList.getClipAt(i);
            videoPlayer.addClip(clip, i);
        }
        Logger.error(TAG, "rebuildPlayer");
    }

    private void updateApplyButton() {
        // In callback mode the button is left as it is.
        if (selectionCallback != null) {
            return;
        }
        int normalColor;
        int pressedColor;
        // Green when anything is selected and the disabled colours otherwise; the enabled state
        // goes to the view along with them.
        if (isApplyEnabled()) {
            normalColor = context.getResources().getColor(R.color.btn_green_normal);
            pressedColor = context.getResources().getColor(R.color.btn_green_press);
        } else {
            normalColor = context.getResources().getColor(R.color.disable_apply_selection_normal_color);
            pressedColor = context.getResources().getColor(R.color.disable_apply_selection_pressed_color);
        }
        view.setRange(isApplyEnabled(), normalColor, pressedColor);
    }

    private void showExamineError(int error) {
        String errorText;
        // 5639: 视频时长过短
        if (error == 5639) {
            String s = String.format(context.getResources().getString(R.string.video_too_short), "0.1s", "0.1s");
            errorText = s;
        } else {
            // Every code other than 5639 maps to the unsupported-format message.
            errorText = context.getResources().getString(R.string.unsupported_file_format);
        }
        ToastHelper.showTextWithGravity(context, errorText, 0);
    }

    /**
     * Inserts every checked clip starting at appendClipIndex, keeping their order, and marks the
     * first and last of the batch for TrackAdapter.Batch. The batch flags are reset even when the
     * list is empty, before returning false. On success the player is rebuilt, seeks to the first
     * inserted clip, and the history state is recorded as appending if clips already existed,
     * otherwise as the initial clips.
     */
    private boolean applyAvailableClips(int appendClipIndex) {
        int oldClipCount = clipList.getClipCount();
        List<VideoSelectionItem> availableClips = mediaSelection.getCheckedClips();
        for (int i = 0; i < availableClips.size(); i++) {
            VideoSelectionItem wrapper = availableClips.get(i);
            TrackAdapter.Batch.setFirst(i == 0);
            TrackAdapter.Batch.setLast(i == availableClips.size() - 1);
            addClipToTimeline(appendClipIndex + i, wrapper);
            VideoClip videoClip = wrapper.clipInfo;

            // Only videos that are not flipped report a duration bucket.
            boolean needInspect = !videoClip.isImage() && !videoClip.isFlipped();
            if (needInspect) {
                // Duration is in microseconds and is truncated to whole seconds, so 2,500,000
                // becomes 2.
                int durationSeconds = (int) (videoClip.getDuration() / 1000000);
                String durationRangeText = AppUtils.getDurationRangeLabel(durationSeconds);
                ToastUtils2.showNotification(context, "video_select_duration", durationRangeText);
            }
            // Acts only while the timeline holds at most one clip, which after an insertion means
            // the first clip of an empty timeline.
            updateDisplayRect();
        }
        TrackAdapter.Batch.reset();
        if (availableClips.size() <= 0) {
            mediaSelection.logSelected();
            Logger.error(TAG, "applyAvailableClips, No available clips");
            return false;
        }
        rebuildPlayer();
        videoPlayer.seekTo(appendClipIndex, 0, true);
        videoPlayer.start();
        view.setFrameTime(appendClipIndex, 0L);
        int selectedCount = mediaSelection.getSelectedCount();
        int availableCount = availableClips.size();
        Logger.error(TAG, "apply all available clips, appendClipIndex="
                + appendClipIndex + ", selected count=" + selectedCount + ", available count=" + availableCount);
        BackForwardManager.getInstance(context).setMode(BackForwardManager.defaultMode);
        BackForwardManager.getInstance(context).applyTabState(oldClipCount > 0 ? ResourceIds.appendClips : ResourceIds.initialClips);
        return true;
    }

    /***
     * Adds a clip from the wrapper to the timeline at the specified index.
     * @param index the index at which to insert the editable clip
     * @param wrapper the state wrapper containing the base clip
     */
    private void addClipToTimeline(int index, VideoSelectionItem wrapper) {
        EditableClip clip = new EditableClip(wrapper.clipInfo);
        // Mode and count are read before insertion, so clipSize is the count without the new clip.
        int mode = clipList.getDisplayMode();
        int clipSize = clipList.getClipCount();
        clipList.addClip(index, clip);
        clip.setRatio(clipList.getSpeedForMode(mode));
        // When the mode is 7 and the timeline already had clips, the new clip uses display mode 1;
        // otherwise it takes the list's mode.
        clip.setDisplayMode(mode == 7 && clipSize > 0 ? 1 : mode);
        clip.setBlurLevel(AppPreferences.getLastBlurLevel(context));
        clip.setPatternBackground(AppPreferences.getVideoPatternBackground(context));
        clip.setBackgroundColor(AppPreferences.getVideoBackgroundColor(context));
        // Applied after blur level, pattern and colour have all been set from preferences.
        clip.applyBackground();
    }

    private void updateDisplayRect() {
        // Only with zero or one clip: the render rect is computed for the mode's value, the list's
        // value is updated silently when it differs, and the rect size goes to the view.
        if (clipList.getClipCount() <= 1) {
            int mode = clipList.getDisplayMode();
            float volume = clipList.getSpeedForMode(mode);
            Rect rect = renderRectHelper.getRenderRect(volume);
            if (clipList.getVolume() != volume) {
                clipList.setVolumeSilently(volume);
            }
            view.seekTo(rect.width(), rect.height());
        }
    }

    private void setPendingRunnable(int appendIndex) {
        // Only the first call creates the runnable and captures its index; later calls keep that
        // runnable, but every call mutes the view.
        if (pendingRunnable == null) {
            pendingRunnable = () -> runPendingRunnable(appendIndex);
            Logger.error(TAG, "create pending runnable");
        }
        view.setMuted(true);
    }

    private void onExamineError(Uri uri, int error) {
        VideoSelectionItem wrapper = mediaSelection.findSelectedClip(uri);
        if (wrapper != null) {
            // Marks the matching wrapper as failed if it is still among the selected items.
            wrapper.markFailed();
        }
        // Raw error codes are shown only in non-release builds.
        if (!AppUtils.isReleaseBuild(context)) {
            ToastHelper.showTextWithGravity(context, "Error: " + (error), 1);
        }
        // Only callback mode shows the user message and unmutes, since showLoading mutes the view
        // only in that mode.
        if (selectionCallback != null) {
            showExamineError(error);
            view.setMuted(false);
        }
        // A failure also ends that item's examination, so a queued apply may now run.
        runPendingIfReady();
        Logger.error(TAG, "examine error, error=" + error + ", wrapper=" + wrapper);
    }

    private void onExamineFinished(EditableClip clip) {
        String message;
        if (clip != null) {
            VideoSelectionItem wrapper = mediaSelection.findSelectedClip(clip.getMediaUri());
            // The result is stored on the selected item, so later calls to startExamine reuse it
            // without loading the file again.
            if (wrapper != null) {
                wrapper.setExaminedClip(context, clip.toBaseClip());
            }
            message = "examine finished, wrapper=" + wrapper;
        } else {
            message = "examine finished, clip=null";
        }
        Logger.error(TAG, message);
        dispatchSelectedClip(clip);
        runPendingIfReady();
    }

    private void showLoading() {
        if (selectionCallback != null) {
            view.setMuted(true);
        }
    }

    /**
     * Items already examined are dispatched at once from their stored clip; items that need
     * examination are loaded by a PlayerHelper from their stored position; anything else does
     * nothing.
     */
    private void startExamine(Uri uri, int mediaType) {
        VideoSelectionItem wrapper = mediaSelection.findSelectedClip(uri);
        Uri uri2 = wrapper != null ? wrapper.uri : null;
        Logger.error(TAG, "examine start, uri=" + uri2 + ", original uri=" + uri);
        if (wrapper != null && wrapper.isExamined()) {
            EditableClip clip = new EditableClip(wrapper.clipInfo);
            dispatchSelectedClip(clip);
            return;
        }
        if (wrapper != null && wrapper.needsExamine()) {
            PlayerHelper helper = new PlayerHelper(context, new EmptyPlaybackListener() {
                @Override
                public void onStarted() {
                    showLoading();
                }

                @Override
                public void onCompleted(EditableClip clip) {
                    onExamineFinished(clip);
                }

                @Override
                public void onFailed(int error) {
                    // Reports the original uri, which onExamineError uses to find the selected
                    // item again.
                    onExamineError(uri, error);
                }
            }, wrapper.position);
            helper.loadMediaClip(wrapper.uri);
        }
    }

    private void runPendingIfReady() {
        // Runs only once the helper is idle, then drops the runnable so it runs a single time, and
        // unmutes the view.
        if (pendingRunnable != null && mediaSelection.isIdle()) {
            pendingRunnable.run();
            pendingRunnable = null;
            view.setMuted(false);
        }
    }

    int getClipCount() {
        return clipList.getClipCount();
    }

    /**
     * Each reader below returns 0 or false for a null bundle or a missing key.
     */
    private int readClipIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Current.Clip.Index", 0) : 0;
    }

    private long readPlayerPosition(Bundle bundle) {
        return bundle != null ? bundle.getLong("Key.Player.Current.Position", 0) : 0;
    }

    private long readRetrieveDuration(Bundle bundle) {
        return bundle != null ? bundle.getLong("Key.Retrieve.Duration", 0) : 0;
    }

    public boolean readIsFromEdit(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.From.Edit", false);
    }

    public boolean readIsSelectSection(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.Select.Section", false);
    }

    private boolean readSelectMedia(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.Select.Media", false);
    }

    void restoreState(Bundle bundle) {
        // Pauses the shared player before reading the launch values.
        videoPlayer.pause();
        currentClipIndex = readClipIndex(bundle);
        currentPosition = readPlayerPosition(bundle);
        retrieveDuration = readRetrieveDuration(bundle);
        isFromEdit = readIsFromEdit(bundle);
        isSelectSection = readIsSelectSection(bundle);
        isSelectMedia = readSelectMedia(bundle);
        updateApplyButton();
    }

    boolean isApplyEnabled() {
        return mediaSelection.hasSelected();
    }

    public void addMaterials(List<MediaItem2> materials) {
        if (mediaSelection != null) {
            // Reorders the current selection to follow the given list.
            mediaSelection.sortSelected(materials);
        }
    }

    public void selectOriginalVideo(Uri clipUri) {
        // Suppresses the next dispatch, since onCompleted below applies the selection itself.
        isPendingSelect = true;
        PlayerHelper helper = new PlayerHelper(context, new EmptyPlaybackListener() {

            @Override
            public void onStarted() {
                view.setMuted(true);
            }

            @Override
            public void onCompleted(EditableClip clip) {
                Uri uri = PathUtils.toUri(clip.getFilePath());
                // The loaded file is added only when it is not already selected, typed 1 for
                // images and 0 otherwise; the selection is then applied with the failed-clip
                // screen skipped.
                if (!mediaSelection.isSelected(uri)) {
                    int type = clip.isImage() ? 1 : 0;
                    addMediaClip(uri, type, false, 0, false);
                }
                applySelection(true);
            }

            @Override
            public void onFailed(int error) {
                view.setMuted(false);
                ToastHelper.showTextWithGravity(context, context.getString(R.string.original_video_not_found), 0);
            }
        });
        helper.loadMediaClip(clipUri);
    }

    public void onNextClick() {
        // Acts only when the helper reports flagged items; the finished URIs are taken from the
        // helper first.
        if (mediaSelection.countFlagged() > 0) {
            List<Uri> uriList = mediaSelection.takeFinishedUris();
            if (!isSelectMedia) {
                for (Uri uri : uriList) {
                }
                updateApplyButton();
            }
            applySelection(false);
        }
    }

    void addMediaClip(Uri clipUri, int mediaType, boolean isFlipped, int audioMode, boolean hasTtsSpeaker) {
        // Outside callback mode, files outside the clip material directory are also marked in the
        // loader; in callback mode the previous pick is cleared so only this one can stay
        // selected.
        if (selectionCallback == null) {
            String materialDir = AppUtils.getClipMaterialDir(context);
            String filePath = PathUtils.uriToPath(clipUri);
            if (!filePath.startsWith(materialDir)) {
                fileHelper.selectItem(filePath);
            }
        } else {
            mediaSelection.clearSelected();
        }
        selectionIndex = audioMode;
        mediaSelection.toggleSelection(clipUri, mediaType, isFlipped, hasTtsSpeaker);
        // Examination starts only if the URI is selected after the toggle.
        if (mediaSelection.isSelected(clipUri)) {
            startExamine(clipUri, mediaType);
        }
        updateApplyButton();
    }

    void reportTranscodingCount() {
        // Sends the counts once per instance; the flag is saved with the state so recreation does
        // not send them again.
        if (allowSendTranscodingEvent) {
            allowSendTranscodingEvent = false;
            List<VideoSelectionItem> clips = mediaSelection.getReadyClips(context);
            checkVideoResolution(context);
            ToastUtils2.showNotification(context, "clip_transcoding_count", "" + clips.size());
            int selectedCount = mediaSelection.getSelectedCount();
            ToastUtils2.showNotification(context, "clip_select_import_count", "" + selectedCount);
        }
    }

    public void setSelectionCallback(Consumer<VideoClip> callback) {
        this.selectionCallback = callback;
    }

    /***
     * Moves an item in the media selection list from one position to another.
     * 
     * @param fromPosition the index of the item to move
     * @param toPosition the destination index where the item should be moved
     */
    public void moveClip(int fromPosition, int toPosition) {
        if (mediaSelection != null) {
            mediaSelection.swapSelected(fromPosition, toPosition);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter calls this from its own onDestroy, so the shared selection is left empty
        // for the next screen.
        mediaSelection.clearSelected();
        pendingRunnable = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to true when the key is missing, so a fresh state still sends its counts once.
        allowSendTranscodingEvent = savedInstanceState.getBoolean("mAllowSendTranscodingEvent", true);
        mediaSelection.restoreState(context, savedInstanceState);
        List<String> filePathList = mediaSelection.getSelectedPaths(context);
        // The loader is given the restored paths only when there are some.
        if (filePathList.size() > 0) {
            fileHelper.setSelectedIds(filePathList);
        }
        filePathList.size();
        updateApplyButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mAllowSendTranscodingEvent", allowSendTranscodingEvent);
        mediaSelection.saveState(context, outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued apply so it cannot run after the presenter has stopped.
        pendingRunnable = null;
    }

    void applySelection(boolean verifyResolution) {
        // The insert index is taken before any branch and is used only by the insert branch.
        int appendClipIndex = getTargetIndex();
        int unexaminedSize = mediaSelection.countActive();
        int examineFailedCount = mediaSelection.countFlaggedClips();
        List<VideoSelectionItem> failedClips = mediaSelection.getFlaggedClips();
        int proMaterialSize = mediaSelection.countFlagged();
        // Nothing is inserted while any item is still being examined; the call is queued and
        // replayed by runPendingIfReady.
        if (mediaSelection.isIdle()) {
            // When flagged items are present, an idle call only logs.
            if (proMaterialSize <= 0) {
                reportTranscodingCount();
                // Order matters: pre-transcoding comes before the failed-clip screen, which comes
                // before callback mode, which comes before insertion.
                if (mediaSelection.needsPreTranscode(context)) {
                    view.play();
                } else if (examineFailedCount > 0 && !verifyResolution) {
                    view.showFrames(examineFailedCount, failedClips, mediaSelection.getClipCount());
                } else if (selectionCallback != null) {
                    postSelect();
                } else {
                    boolean available = applyAvailableClips(appendClipIndex);
                    // After a successful insert, edit mode keeps playing and other modes pause.
                    if (available) {
                        if (isFromEdit) {
                            view.setPlaying(isFromEdit);
                        } else {
                            view.pause();
                        }
                    }
                }
            }
        } else {
            setPendingRunnable(appendClipIndex);
            Logger.error(TAG, "Continue to check the remaining clips");
        }
        Logger.error(TAG, "unexaminedSize=" + unexaminedSize + ", examineFailedCount= " + examineFailedCount + ", proMaterialSize=" + proMaterialSize);
    }

}
