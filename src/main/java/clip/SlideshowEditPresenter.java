/*
 * Drives the media-selection step of a slideshow editor: picked files go into a ClipQueueManager
 * queue, each is imported through VideoImportPresenter, and once nothing is loading
 * refreshPlayback decides whether to show a dialog, hand one clip back through clipCallback, or
 * insert every enabled clip into the TimelineManager. The insertion runs on an io thread through
 * applyClipsInOrder. A main-thread step then applies the theme (filter, effect, transitions,
 * overlay), lays repeated copies of the music under the slides, seeks the player and records an
 * undo step. State read from the creation arguments (index, seek time, mode flags, theme data)
 * decides where clips go and how the result is returned, and pendingAction defers a refresh until
 * every import has finished.
 */
package clip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.exception.PreTranscodingException;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.ClipPosition;
import com.jalralin.mvp.presenter.MediaPathCache;
import com.jalralin.mvp.presenter.NoOpCallback;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.ResourceInfo;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import app.export.AppPrefs;
import app.export.AppState;
import app.export.AudioDecoder;
import app.editor.playback.EditOperation;
import app.editor.playback.HistoryManager;
import app.util2.PreferenceHelper;
import app.ui3.EffectCache;
import app.ui3.EffectDataManager;
import app.ui3.OverlaySettings;
import app.ui3.PrefsSettings;
import app.util.AppLog;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.StringUtils2;
import app.util2.AppToast;
import app.util2.AppUtils;
import presenter.BasePresenter;
import filter.FilterManager;
import app.effect.FilterInfoLoader;
import media.loader.MediaLoaderManager;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import app.report.CrashReporter;
import model.MediaItem2;
import model.VideoItem;
import clipview.ClipView;
import strings.StringDecoder;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlideshowEditPresenter extends BasePresenter<ClipView> {
    private final String tag;
    /**
     * Absolute playhead time read from the arguments; -1 until restoreState runs. It is used to
     * pick the insertion point and the seek position.
     */
    private long currentTime;
    /**
     * Trim start read from the arguments; finishEditing offers the cut section only when it is
     * above zero and below the first clip's duration.
     */
    private long startTime;
    private int currentIndex;
    /**
     * Value handed in by addClip and applied to the returned clip with setVoiceMode in
     * finishEditing.
     */
    private int playbackSpeed;
    private ResourceInfo templateInfo;
    private ServerData serverData;
    private boolean firstLoad;
    private boolean templateMode;
    private MediaLoaderManager mediaManager;
    private MediaPlayerWrapper timelineManager;
    private TimelineManager clipManager;
    private ClipQueueManager playlistManager;
    private MediaListenerManager layoutHelper;
    /**
     * When set, the presenter works in single-clip mode: refreshPlayback calls finishEditing
     * instead of exporting, addClip clears finished items first, and load results and errors go to
     * this consumer and its toasts.
     */
    private androidx.core.util.Consumer<VideoClip2> clipCallback;
    /**
     * Deferred refresh stored by scheduleSeek while clips are still loading. runPendingAction runs
     * it once the queue has none loading, and onResume and onDestroy drop it.
     */
    private Runnable pendingAction;
    private boolean pendingSeekEnabled;
    private boolean restoreFlag;
    /**
     * Set by addClipFromUri so that the next clip notification is swallowed once, in
     * notifyClipChanged, instead of reaching clipCallback.
     */
    private boolean skipNextCallback;

    public SlideshowEditPresenter(ClipView view) {
        super(view);
        // Every singleton is fetched here, so all instances of this presenter share the same
        // player, selection, timeline, queue and layout state.
        this.tag = StringDecoder.decode("", "");
        this.currentTime = -1L;
        this.startTime = -1L;
        this.firstLoad = true;
        this.skipNextCallback = false;
        this.playbackSpeed = 0;
        this.timelineManager = MediaPlayerWrapper.getInstance();
        this.mediaManager = MediaLoaderManager.getInstance(context);
        this.clipManager = TimelineManager.getInstance(context);
        this.playlistManager = ClipQueueManager.getInstance();
        this.layoutHelper = MediaListenerManager.getInstance(context);
    }

    /**
     * Recolours the view from whether the queue holds any items. In single-clip mode it returns
     * before doing anything, so the view never gets this layout callback there.
     */
    private void applyThemeColors() {
        if (this.clipCallback != null) {
            return;
        }
        int playColor;
        int pauseColor;
        if (isPlaybackOn()) {
            playColor = context.getResources().getColor(R.color.ap);
            pauseColor = context.getResources().getColor(R.color.aq);
        } else {
            playColor = context.getResources().getColor(R.color.dv);
            pauseColor = context.getResources().getColor(R.color.dw);
        }
        this.view.onLayoutChanged(isPlaybackOn(), playColor, pauseColor);
    }

    private void showErrorToast(int errorCode) {
        String message;
        // Error code 5639 gets a formatted message with two arguments. Every other code falls back
        // to one generic string.
        if (errorCode == 5639) {
            Resources res = this.context.getResources();
            Object[] formatArgs = new Object[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
            message = String.format(res.getString(R.string.vv), formatArgs);
        } else {
            message = this.context.getResources().getString(R.string.v6);
        }
        AppToast.showTextSafeDuration(this.context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Returns false at once, after passing FALSE to the callback, when no item is enabled.
     * Otherwise it starts the insertion off the main thread, returns true, and reports TRUE only
     * after the main-thread step has finished. clipCount is read before any insertion so that the
     * history step can tell adding to a project from a first import.
     */
    private boolean exportClipsAsync(final int pendingIndex, final androidx.core.util.Consumer<Boolean> callback) {
        final int clipCount = this.clipManager.getClipCount();
        List<ClipItem> enabledItems = playlistManager.getEnabledItems();
        if (enabledItems.size() <= 0) {
            playlistManager.logItems();
            AppLog.error(tag, StringDecoder.decode("", ""));
            if (callback != null) {
                callback.accept(Boolean.FALSE);
            }
            return false;
        }

        // applyClipsInOrder inserts the clips on an io thread and yields the index of the last
        // inserted clip. Everything that touches the player, the view and the history then runs on
        // the main thread.
        Observable.fromCallable(() -> applyClipsInOrder(enabledItems, pendingIndex)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer lastIndex) {
                VideoClipItem lastClip = clipManager.getClip(lastIndex);
                clipManager.notifyClipChanged(lastIndex);
                // The theme and the music are applied only outside the mode reported by
                // isEditorMode, that is, only for a new project. Clips added to an existing
                // project keep the project's own settings.
                if (!templateMode) {
                    String musicPath = ServerPathBuilder.getBasePath();
                    String musicName = StringDecoder.decode("", "");
                    ServerData data = serverData;
                    int repeatIndex = 0;
                    long musicDuration;
                    long musicCutStart;
                    long musicCutEnd;
                    // With theme data and template info present, the template fields drive the
                    // filter, effect, transitions, overlay and music. Without them a fixed music
                    // length and cut end are used with the base path.
                    if (data != null && templateInfo != null) {
                        AppState.templateApplied = true;
                        int filterId = templateInfo.type;
                        if (filterId != 0) {
                            // The filter lookup needs LoadManager's clients, so they are created
                            // on demand before the filter is found by id.
                            if (!LoadManager.getInstance().isInitialized()) {
                                LoadManager.getInstance().initClients();
                            }
                            FilterManager.getInstance(context).applyFilter(FilterInfoLoader.instance.findFilterById(filterId));
                        }
                        int effectId = templateInfo.sourceId;
                        EffectDataManager.getInstance(context).setEffectMode(-1);
                        EffectDataManager.getInstance(context).setEffectId(effectId);
                        if (effectId != 0) {
                            EffectDataManager.getInstance(context).loadEffects(context, loaded -> {
                            }, effects -> {
                            });
                        }
                        int animationType = templateInfo.flag;
                        // Every clip in the timeline gets the same transition, not only the new
                        // ones. The image duration is stored in microseconds here, which the music
                        // length calculation below reads back.
                        for (int i = 0; i < clipManager.getClipCount(); i++) {
                            VideoClip2 clip = clipManager.getClip(i);
                            PreferenceHelper.setImageClipDuration(TimeUnit.MILLISECONDS.toMicros(templateInfo.updatedTime));
                            AnimationParams params = clip.transitionInfo;
                            // A positive template start time means an in-animation only. Otherwise
                            // a positive end time means an out-animation only. With neither, both
                            // directions use the type, and the out duration is left as it was.
                            if (templateInfo.startTime > 0) {
                                params.inAnimationType = animationType;
                                params.startTime = templateInfo.startTime;
                                params.outAnimationType = 0;
                                params.duration = 0L;
                            } else if (templateInfo.endTime > 0) {
                                params.outAnimationType = animationType;
                                params.duration = templateInfo.endTime;
                                params.inAnimationType = 0;
                                params.startTime = 0L;
                            } else {
                                params.inAnimationType = animationType;
                                params.outAnimationType = animationType;
                                params.startTime = 0L;
                            }
                        }
                        int overlayId = templateInfo.version;
                        if (overlayId != 0) {
                            OverlaySettings.getInstance(context).setOverlayId(overlayId);
                            float intensity = templateInfo.speed;
                            // An intensity of 0 in the template is treated as full strength, 1.0.
                            float appliedIntensity = intensity == 0.0F ? 1.0F : intensity;
                            OverlaySettings.getInstance(context).setIntensity(appliedIntensity);
                        }
                        musicPath = templateInfo.getAudioUrl();
                        musicDuration = templateInfo.fileSize;
                        musicCutStart = templateInfo.lastModified;
                        musicCutEnd = templateInfo.createdTime;
                        musicName = templateInfo.extra;
                    } else {
                        musicDuration = 46236736L;
                        musicCutEnd = 46236736L;
                        musicCutStart = 0L;
                    }
                    // An empty music path skips the music entirely, but the timeline refresh and
                    // the history step still run.
                    if (!TextUtils.isEmpty(musicPath)) {
                        CopiedClip musicInfo = new CopiedClip(null);
                        musicInfo.setPath(musicPath);
                        musicInfo.setSourceStart(0L);
                        musicInfo.setAudioDuration(musicDuration);
                        musicInfo.setImportStartTime(0L);
                        // The import window covers the whole track. The cut window from the
                        // template or the defaults decides the part that plays.
                        musicInfo.setImportEndTime(musicInfo.getAudioDuration());
                        musicInfo.setCutStartTime(musicCutStart);
                        musicInfo.setCutEndTime(musicCutEnd);
                        musicInfo.setMuted(false);
                        musicInfo.setAutoMatched(true);
                        musicInfo.setColor(Color.parseColor(StringDecoder.decode("", "")));
                        musicInfo.setVolume(1.0F);
                        musicInfo.setSpeed(1.0F);
                        musicInfo.setName(musicName);
                        // Fills the waveform for the imported range of the track before its copies
                        // are laid out.
                        AudioDecoder.instance.getWaveform(musicInfo.getPath(), musicInfo.getImportStartTime(), musicInfo.getImportEndTime());
                        long musicLength = musicInfo.getDuration();
                        // Slideshow length is the per-image duration times the clip count, which
                        // assumes that every clip runs for the image duration. Example: 3,000,000
                        // × 5 clips = 15,000,000.
                        long totalLength = PreferenceHelper.getImageClipDuration() * clipManager.getClipCount();
                        float totalLengthF = totalLength;
                        // The music is repeated until it covers the whole slideshow
                        double repeatRatio = 1.0F * totalLengthF / musicLength;
                        // The ceiling is the number of copies to lay down and the floor the number
                        // that play in full; both are raised to at least 1. Example: 15,000,000 /
                        // 6,000,000 = 2.5 gives 3 copies, 2 of them full.
                        int repeatCount = (int) Math.ceil(repeatRatio);
                        int fullRepeats = (int) Math.floor(repeatRatio);
                        if (repeatCount == 0) {
                            repeatCount = 1;
                        }
                        if (fullRepeats == 0) {
                            fullRepeats = 1;
                        }
                        long fadeOut = 2000000L;
                        long remainder;
                        // Music shorter than the slides: the tail left after the full copies
                        // decides the fade-out, 0 for a tail up to 2,000,000, 1,000,000 for a tail
                        // below 5,000,000, and 2,000,000 otherwise. Example: 15,000,000 − 2 ×
                        // 6,000,000 = 3,000,000 gives a 1,000,000 fade-out.
                        if (musicLength < totalLength) {
                            remainder = totalLength - fullRepeats * musicLength;
                            if (remainder > 2000000L) {
                                if (remainder < 5000000L) {
                                    fadeOut = 1000000L;
                                }
                            } else {
                                fadeOut = 0L;
                            }
                        } else if (totalLength >= 5000000L) {
                            long fade;
                            if (totalLength < 10000000L) {
                                fade = 1000000L;
                            } else {
                                fade = (long) (totalLengthF * 0.1F);
                            }
                            if (fade <= 2000000L) {
                                fadeOut = fade;
                            }
                            remainder = 0L;
                        } else {
                            remainder = 0L;
                            fadeOut = 0L;
                        }
                        for (; repeatIndex < repeatCount; repeatIndex++) {
                            CopiedClip audioClip = new CopiedClip(musicInfo);
                            // Each copy starts one unit after the end of the previous one: 0, then
                            // 6,000,001, then 12,000,002 for a 6,000,000 track.
                            audioClip.setSourceStart(repeatIndex * (musicLength + 1L));
                            // Without a tail, the cut end is moved back by the amount the music
                            // runs past the slides. Example: 20,000,000 of music under 15,000,000
                            // of slides trims 5,000,000 from the single copy.
                            long cutEnd = remainder > 0L ? audioClip.getCutEndTime() : audioClip.getCutEndTime() - (musicLength - totalLength);
                            // Only the last copy is shortened to the tail, for example cut start +
                            // 3,000,000, and only the last copy gets the fade-out.
                            if (repeatIndex == repeatCount - 1) {
                                if (remainder > 0L) {
                                    cutEnd = audioClip.getCutStartTime() + remainder;
                                }
                                if (fadeOut != 0L) {
                                    audioClip.setFadeOutDuration(fadeOut);
                                }
                            }
                            // A fade-in of 2,000,000 is added to the first copy only when the
                            // music and the slides are both longer than 10,000,000.
                            if (repeatIndex == 0 && musicLength > 10000000L && totalLength > 10000000L) {
                                audioClip.setFadeInDuration(2000000L);
                            }
                            audioClip.setCutEndTime(cutEnd);
                            ClipManager.getInstance(context).addClip(audioClip);
                            // The audio list is re-sorted after every copy, and the player gets
                            // each copy as it is made.
                            ClipManager.getInstance(context).sort();
                            timelineManager.addAudioClip(audioClip);
                        }
                    }
                }
                // After the insert, the batch flags are reset and the player is rebuilt from the
                // full clip list before it seeks to the first inserted clip, so playback matches
                // the new timeline.
                TrackAdapter.Batch.reset();
                EffectCache.refresh(context);
                refreshTimeline();
                timelineManager.seekTo(pendingIndex, 0L, true);
                timelineManager.stop();
                view.seekToClip(pendingIndex, 0L);
                AppLog.error(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + pendingIndex
                        + StringDecoder.decode("", "") + playlistManager.queueSize()
                        + StringDecoder.decode("", "") + enabledItems.size());
                HistoryManager.getInstance(context).setMode(HistoryManager.MODE_PRIMARY);
                HistoryManager history;
                int operation;
                // The undo step records an added clip when the project already had clips before
                // this export, and an import when it started empty.
                if (clipCount > 0) {
                    history = HistoryManager.getInstance(context);
                    operation = EditOperation.ADD_CLIP;
                } else {
                    history = HistoryManager.getInstance(context);
                    operation = EditOperation.IMPORT_CLIP;
                }
                history.recordAction(operation);
                if (callback != null) {
                    callback.accept(Boolean.TRUE);
                }
            }
        });
        return true;
    }

    /**
     * Wraps the queued clip and inserts it at insertIndex. When PrefsSettings.isRatingPrompted is
     * set, the first clip of an empty timeline sets the global ratio (below 0.75 to 9:16, above
     * 1.33 to 16:9, else square), and canvas mode 1 is forced.
     */
    private void setupClipItem(int insertIndex, ClipItem clipItem, boolean isLast) {
        VideoClipItem videoClipItem = new VideoClipItem(clipItem.clip);

        int canvasMode = this.clipManager.getCanvasMode();
        int clipCount = this.clipManager.getClipCount();
        if (PrefsSettings.isRatingPrompted()) {
            if (clipCount == 0) {
                float ratio = videoClipItem.getDisplayAspectRatio();
                float globalRatio;
                if (ratio < 0.75F) {
                    globalRatio = 0.5625F;
                } else if (ratio > 1.33) {
                    globalRatio = 1.7777778F;
                } else {
                    globalRatio = 1.0F;
                }
                this.clipManager.setRatioForAll(globalRatio);
            }
            canvasMode = 1;
        }

        this.clipManager.insertClip(insertIndex, videoClipItem, false);

        // Scale comes from the ratio of the canvas mode read before the mode 7 check. Only the
        // rotation sees mode 7 turned into 1 once the timeline already had clips.
        videoClipItem.setScale(this.clipManager.getRatioFor(canvasMode));
        if (canvasMode == 7 && clipCount > 0) {
            canvasMode = 1;
        }
        videoClipItem.setRotation(canvasMode);
        // Layer, media path and gradient are copied from the app preferences, and updateMatrix is
        // called last so that it uses these values.
        videoClipItem.setLayerIndex(AppPrefs.getRetryCount(this.context));
        videoClipItem.setMediaPath(AppPrefs.getBackupPath(this.context));
        videoClipItem.setGradientColors(AppPrefs.getSizeArray(this.context));
        videoClipItem.updateMatrix();
    }

    /**
     * Runs only while the timeline holds at most one clip: the render rectangle for the canvas
     * ratio sizes the preview, and the global ratio is synced to it.
     */
    private void updatePreviewSize() {
        int clipCount = this.clipManager.getClipCount();
        if (clipCount <= 1) {
            int canvasMode = this.clipManager.getCanvasMode();
            float ratio = clipManager.getRatioFor(canvasMode);
            Rect previewRect = this.layoutHelper.getRenderRect(ratio);
            if (clipManager.getGlobalRatio() != ratio) {
                clipManager.setGlobalRatio(ratio);
            }
            this.view.onProgressUpdated(previewRect.width(), previewRect.height());
        }
    }

    /**
     * Only the first deferred target is kept, and later calls just show the loading state again.
     * The stored action calls refreshPlayback(true) once runPendingAction finds nothing loading.
     */
    private void scheduleSeek(int targetIndex) {
        if (this.pendingAction == null) {
            this.pendingAction = () -> onSeekReady(targetIndex);
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
        this.view.showLoading(true);
    }

    /**
     * Marks the queued item as failed so that refreshPlayback counts it, then gives a deferred
     * refresh a chance to run now that this item is no longer loading.
     */
    private void onClipLoadFailed(Uri uri, int errorCode) {
        ClipItem clipItem = playlistManager.findItem(uri);
        if (clipItem != null) {
            clipItem.markFailed();
        }
        // The raw error code is shown only when the build's version name is not the default one.
        // In single-clip mode the user also gets the mapped message and the loading state is
        // cleared.
        if (!AppUtils.isDefaultVersionName(this.context)) {
            AppToast.showTextSafeDuration(this.context, StringDecoder.decode("", "") + errorCode, Toast.LENGTH_LONG);
        }
        if (this.clipCallback != null) {
            showErrorToast(errorCode);
            this.view.showLoading(false);
            this.view.showProgress(false);
        }
        runPendingAction();
        AppLog.error(this.tag, StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + clipItem);
    }

    /**
     * Stores the imported clip on its queued item, forwards it to clipCallback, and then tries the
     * deferred refresh.
     */
    private void onClipLoaded(VideoClipItem loadedClip) {
        if (loadedClip != null) {
            ClipItem clipItem = playlistManager.findItem(loadedClip.getMediaUri());
            if (clipItem != null) {
                clipItem.markDone(context, loadedClip);
            }
            AppLog.error(tag, StringDecoder.decode("", "") + clipItem);
        } else {
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
        notifyClipChanged(loadedClip);
        runPendingAction();
    }

    private void onClipLoadCancelled() {
        if (this.clipCallback != null) {
            this.view.showLoading(true);
        }
    }

    /**
     * An item that is already ready is forwarded at once. An item still loading starts an import
     * whose callbacks lead to onClipLoadFailed, onClipLoadCancelled or onClipLoaded. An unknown
     * URI, or an item in any other state, does nothing.
     */
    private void loadClipFromUri(Uri uri, int clipId) {
        ClipItem clipItem = playlistManager.findItem(uri);
        AppLog.error(
                this.tag,
                StringDecoder.decode("", "") + (clipItem != null ? clipItem.uri : null) + StringDecoder.decode("", "") + uri

        );
        if (clipItem != null && clipItem.isReady()) {
            VideoClipItem videoClipItem = new VideoClipItem(clipItem.clip);
            notifyClipChanged(videoClipItem);
        } else if (clipItem != null && clipItem.isLoading()) {
            new VideoImportPresenter(context, new NoOpCallback() {
                @Override
                public void onError(int errorCode) {
                    onClipLoadFailed(uri, errorCode);
                }

                @Override
                public void onStart() {
                    onClipLoadCancelled();
                }

                @Override
                public void onClipReady(VideoClipItem videoClip) {
                    onClipLoaded(videoClip);
                }
            }, clipItem.position).importFromUri(clipItem.uri);
        }
    }

    /**
     * The action is cleared after it runs, so each deferred refresh happens once, and the loading
     * and progress indicators are hidden with it.
     */
    private void runPendingAction() {
        if (this.pendingAction != null && this.playlistManager.noneLoading()) {
            this.pendingAction.run();
            this.pendingAction = null;
            this.view.showLoading(false);
            this.view.showProgress(false);
        }
    }

    /**
     * Collects enabled video clips, skipping images, whose path and size MediaPathCache reports as
     * needing a resize. Only checkTranscodeIssues uses the result.
     */
    private List<ClipItem> collectValidClips() {
        List<ClipItem> validClips = new ArrayList<>();
        for (ClipItem item : playlistManager.getEnabledItems()) {
            VideoClip2 videoClip = item.clip;
            if (videoClip != null) {
                if (!videoClip.isImageMedia()) {
                    String path = videoClip.getMediaInfo().getPath();
                    int width = videoClip.getMediaWidth();
                    int height = videoClip.getMediaHeight();
                    if (MediaPathCache.INSTANCE.needsResize(this.context, path, width, height)) {
                        validClips.add(item);
                    }
                }
            }
        }
        return validClips;
    }

    /**
     * Only at index 0 does the playhead position matter: up to half of the first clip's timeline
     * duration inserts before it, otherwise after it. Example: at index 0 with a 4,000,000 clip,
     * time 1,500,000 gives 0 and 2,500,000 gives 1; at index 3 the result is always 4.
     */
    private int computeNextIndex() {
        int nextIndex = this.currentIndex + 1;
        VideoClip2 videoClip = null;
        if (this.currentIndex == 0) {
            videoClip = this.clipManager.getClip(this.currentIndex);
        }
        if (videoClip != null && this.currentTime <= videoClip.getTimelineDuration() / 2L) {
            nextIndex = this.currentIndex;
        }
        return nextIndex;
    }

    private int getSavedIndex(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt(StringDecoder.decode("", ""), 0);
        }
        return 0;
    }

    private long getSavedStartTime(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong(StringDecoder.decode("", ""), 0L);
        }
        return 0L;
    }

    /**
     * An index outside 0 to clipCount−1, such as the default −1 or a stale index, appends after
     * the last clip.
     */
    private int getTargetIndex() {
        int clipCount = this.getClipCount();
        int newIndex;
        if (this.currentIndex >= 0 && this.currentIndex < clipCount) {
            newIndex = computeNextIndex();
        } else {
            newIndex = clipCount;
        }
        return newIndex;
    }

    private long getSavedSeekTime(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong(StringDecoder.decode("", ""), 0L);
        }
        return 0L;
    }

    private ServerData getSavedServerData(Bundle bundle) {
        if (bundle != null) {
            return bundle.getParcelable(StringDecoder.decode("", ""));
        }
        return null;
    }

    private boolean getSavedRestoreFlag(Bundle bundle) {
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Inserts the clips at consecutive positions from insertionIndex and flags the first and last
     * for the track batch. The preview is resized after each insert, so it follows the first clip
     * of an empty timeline. Returns the index of the last clip, or 0 for an empty list.
     */
    private Integer applyClipsInOrder(List clips, int insertionIndex) {
        int clipInsertIndex = 0;
        for (int i = 0; i < clips.size(); i++) {
            ClipItem clipItem = (ClipItem) clips.get(i);
            TrackAdapter.Batch.setFirst(i == 0);
            TrackAdapter.Batch.setLast(i == clips.size() - 1);
            int effectiveIndex = i + insertionIndex;
            boolean isLast = i == clips.size() - 1;
            this.setupClipItem(effectiveIndex, clipItem, isLast);
            if (i == clips.size() - 1) {
                clipInsertIndex = effectiveIndex;
            }
            this.updatePreviewSize();
        }
        return clipInsertIndex;
    }

    private void onSeekReady(int finalIndex) {
        AppLog.error(this.tag, StringDecoder.decode("", "") + finalIndex);
        this.refreshPlayback(true);
    }

    /**
     * Reports, as one non-fatal exception, the clips from collectValidClips whose path lies under
     * the DCIM folder, each logged with its width and height. Nothing is reported when none match.
     */
    private void checkTranscodeIssues(Context context) {
        List<ClipItem> validClips = this.collectValidClips();
        StringBuilder logBuilder = new StringBuilder(StringDecoder.decode("", ""));
        String dcimPath = AppUtils.getDcimPath(context);
        boolean hasDcimClip = false;
        Iterator<ClipItem> iterator = validClips.iterator();
        while (true) {
            while (true) {
                while (iterator.hasNext()) {
                    ClipItem item = iterator.next();
                    String path = item.clip.getMediaInfo().getPath();
                    if (path.startsWith(dcimPath)) {
                        logBuilder.append("\n");
                        logBuilder.append(item.clip.getMediaWidth());
                        logBuilder.append(StringDecoder.decode("", ""));
                        logBuilder.append(item.clip.getMediaHeight());
                        hasDcimClip = true;
                    }
                }
                if (hasDcimClip) {
                    PreTranscodingException exception = new PreTranscodingException(StringDecoder.decode("", ""));
                    AppLog.errorFormat(this.tag, logBuilder);
                    CrashReporter.recordException(exception);
                }
                return;
            }
        }
    }

    /**
     * Single-clip completion. When the arguments asked for it and the first queued clip is a video
     * longer than startTime, the cut section opens and nothing else happens. Otherwise the player
     * seeks to the saved clip at currentTime minus the clip's offset, floored at 0, and the first
     * clip goes back with the speed and time offset.
     */
    private void finishEditing() {
        List<ClipItem> items = playlistManager.getEnabledItems();
        VideoClip2 clip = null;
        if (items.size() > 0) {
            clip = items.get(0).clip;
        }
        if (pendingSeekEnabled && startTime > 0L && clip != null && !clip.isImageMedia() && clip.getDuration() > startTime) {
            Uri uri = FileUtils.pathToUri(clip.getMediaInfo().getPath());
            view.showCutSection(uri, startTime);
            return;
        }
        if (this.clipManager.getClipCount() > 0) {
            long localSeekTime = Math.max(0L, this.currentTime - this.clipManager.getStartOffset(this.currentIndex));
            this.timelineManager.seekTo(this.currentIndex, localSeekTime, true);
            this.timelineManager.stop();
            this.view.seekTo(this.currentIndex, localSeekTime);
            AppLog.error(this.tag, StringDecoder.decode("", "") + this.clipManager.getClipCount());
        } else {
            AppLog.error(this.tag, StringDecoder.decode("", ""));
        }
        if (clip != null) {
            clip.setVoiceMode(playbackSpeed);
            clip.setMediaTimeOffset(currentTime);
            playlistManager.notifyListeners(new VideoClipItem(clip));
            view.onSaveAction(false);
        }
    }

    /**
     * Consumes skipNextCallback once, so the notification that follows addClipFromUri never
     * reaches clipCallback.
     */
    private void notifyClipChanged(VideoClipItem clip) {
        if (this.skipNextCallback) {
            this.skipNextCallback = false;
            return;
        }
        if (this.clipCallback != null) {
            this.clipCallback.accept(clip.toBaseItem());
        }
    }

    /**
     * The player is reset and then fed each timeline clip with its index, so its clip list follows
     * the timeline's order.
     */
    private void refreshTimeline() {
        timelineManager.reset();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClipItem clip = clipManager.getClip(i);
            timelineManager.updateClip(clip, i);
        }
        AppLog.error(tag, StringDecoder.decode("", ""));
    }

    public void releaseMedia() {
        if (this.playlistManager != null) {
            this.playlistManager.clearFinished();
        }
    }

    /**
     * firstLoad is saved with the instance state, so the transcode report and the two crash keys
     * are sent once per screen session even across recreation.
     */
    void initOnce() {
        if (this.firstLoad) {
            this.firstLoad = false;
            List available = playlistManager.getAvailableItems(this.context);
            checkTranscodeIssues(this.context);
            CrashReporter.setCustomKey(this.context, StringDecoder.decode("", ""), "" + available.size());
            CrashReporter.setCustomKey(this.context, StringDecoder.decode("", ""), "" + playlistManager.queueSize());
        }
    }

    public void setClipCallback(androidx.core.util.Consumer<VideoClip2> consumer) {
        this.clipCallback = consumer;
    }

    public void setTemplateInfo(ResourceInfo resourceInfo) {
        this.templateInfo = resourceInfo;
    }

    public void applyMediaAdjustment(boolean moveAll, int fromIndex, int toIndex) {
        if (this.playlistManager != null) {
            this.playlistManager.moveItem(moveAll, fromIndex, toIndex);
        }
    }

    /**
     * Once no item is loading and none is flagged, it opens the save dialog when the queue has
     * valid items. Otherwise it shows the limit dialog when some items failed and showDialog is
     * false, finishes single-clip mode, or exports at the target index. While items load it defers
     * through scheduleSeek. With flagged items it does nothing but log.
     */
    public void refreshPlayback(boolean showDialog) {
        int targetIndex;
        this.view.showProgress(true);
        targetIndex = getTargetIndex();
        int idleCount = playlistManager.countIdle();
        int failedCount = playlistManager.countFailed();
        List<ClipItem> failedItems = playlistManager.getFailedItems();
        int flaggedCount = playlistManager.countFlagged();
        if (this.playlistManager.noneLoading()) {
            if (flaggedCount <= 0) {
                initOnce();
                if (!this.playlistManager.hasValidItems(this.context)) {
                    // Deferred and import-driven refreshes pass true, so the limit dialog only
                    // appears for refreshes started by the screen itself.
                    if (failedCount > 0 && !showDialog) {
                        this.view.showLimitDialog(failedCount, failedItems, this.playlistManager.getItemCount());
                    } else if (this.clipCallback != null) {
                        this.finishEditing();
                    } else {
                        this.exportClipsAsync(targetIndex, new androidx.core.util.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                if (success) {
                                    if (SlideshowEditPresenter.this.templateMode) {
                                        SlideshowEditPresenter.this.view.onSaveAction(SlideshowEditPresenter.this.templateMode);
                                    } else {
                                        SlideshowEditPresenter.this.view.openEditor();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    this.view.showSaveDialog();
                }
            }
        } else {
            this.scheduleSeek(targetIndex);
            AppLog.error(this.tag, StringDecoder.decode("", ""));
        }
        AppLog.error(
                this.tag,
                StringDecoder.decode("", "") + idleCount + StringDecoder.decode("", "") + failedCount + StringDecoder.decode("", "") + flaggedCount
        );
    }

    /**
     * Turns an absolute time into a time inside the clip, kept within [0, duration−1]; index −1
     * returns the time unchanged. Example: offset 10,000 and duration 5,000 turn 15,000 into
     * min(4,999, 4,999) = 4,999 and 9,000 into 0.
     */
    long toLocalTime(int clipIndex, long absoluteTime) {
        if (clipIndex == -1) {
            return absoluteTime;
        }
        long localTime = absoluteTime - this.clipManager.getStartOffset(clipIndex);
        VideoClip2 clip = this.clipManager.getClip(clipIndex);
        if (clip != null && localTime >= clip.getTimelineDuration()) {
            localTime = Math.min(localTime - 1L, clip.getTimelineDuration() - 1L);
        }
        return Math.max(0L, localTime);
    }

    ClipPosition buildSeekInfo(long absoluteTime) {
        ClipPosition seekInfo = new ClipPosition();
        seekInfo.clip = this.clipManager.getClipAt(absoluteTime);
        seekInfo.index = this.clipManager.indexOf(seekInfo.clip);
        seekInfo.startTime = this.toLocalTime(seekInfo.index, absoluteTime);
        return seekInfo;
    }

    /**
     * Outside editor mode the player is released. In editor mode, with clips present, it seeks to
     * the clip under currentTime and stops there.
     */
    void seekToCurrent() {
        if (!this.templateMode) {
            this.timelineManager.release2();
        } else if (this.clipManager.getClipCount() > 0) {
            ClipPosition seekInfo = this.buildSeekInfo(this.currentTime);
            this.timelineManager.seekTo(seekInfo.index, seekInfo.startTime, true);
            this.timelineManager.stop();
            AppLog.error(this.tag, StringDecoder.decode("", "") + this.clipManager.getClipCount());
        } else {
            AppLog.error(this.tag, StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.playlistManager.clearFinished();
        this.pendingAction = null;
    }

    int getClipCount() {
        return this.clipManager.getClipCount();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        restoreState(args);
    }

    /**
     * True when the selection was opened to add clips to a project being edited: the result then
     * goes back through onSaveAction instead of opening the editor.
     */
    public boolean isEditorMode() {
        return templateMode;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to true when the key is missing, so the one-time report in initOnce still runs.
        this.firstLoad = savedInstanceState.getBoolean(StringDecoder.decode("", ""), true);
        this.playlistManager.restoreState(this.context, savedInstanceState);
        // The restored queue's paths are marked again in the gallery selection so that the grid
        // shows them as picked.
        List<String> paths = this.playlistManager.collectPaths(this.context);
        if (paths.size() > 0) {
            this.mediaManager.setSelectionPaths(paths);
        }
        paths.size();
        this.applyThemeColors();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(StringDecoder.decode("", ""), this.firstLoad);
        this.playlistManager.saveState(this.context, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pendingAction = null;
    }

    /**
     * The bundle is not read; the id comes from the theme data held by the presenter, with an
     * empty string when there is none.
     */
    public String getServerId(Bundle bundle) {
        return this.serverData != null ? this.serverData.serverID : "";
    }

    public ServerData getServerData() {
        return this.serverData;
    }

    /**
     * Returns the position, in LoadManager's template list, of the template whose serverID matches
     * the held theme data. It returns −1 when there is no theme data, the saved flag is set, there
     * is no template client, the list is empty, nothing matches, or anything throws.
     */
    public int findTemplateIndex(Bundle bundle) {
        int index = -1;
        try {
            if (this.hasServerData() && !this.isSavedFlagSet(bundle)) {
                if (LoadManager.getInstance().templateClient != null) {
                    List<TemplateData> templates = LoadManager.getInstance().templateClient.getTemplates();
                    if (templates.isEmpty()) {
                        return index;
                    }
                    for (int i = 0; i < templates.size(); ++i) {
                        if (templates.get(i).serverData.serverID.equals(this.serverData.serverID)) {
                            index = i;
                            break;
                        }
                    }
                    return index;
                }
                return index;
            } else {
                return index;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return index;
        }
    }

    /**
     * Called from onCreate with the creation arguments rather than the saved state; a null bundle
     * leaves index, times and theme data at 0, false or null. The player's preview request is made
     * before the values are read.
     */
    void restoreState(Bundle bundle) {
        this.timelineManager.requestPreview();
        this.currentIndex = this.getSavedIndex(bundle);
        this.currentTime = this.getSavedSeekTime(bundle);
        this.startTime = this.getSavedStartTime(bundle);
        this.templateMode = this.isTemplateSaved(bundle);
        this.pendingSeekEnabled = this.isAutoPlaySaved(bundle);
        this.restoreFlag = this.getSavedRestoreFlag(bundle);
        this.serverData = this.getSavedServerData(bundle);
        this.applyThemeColors();
    }

    public boolean isTemplateSaved(Bundle bundle) {
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    public boolean isSavedFlagSet(Bundle bundle) {
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    public boolean hasServerData() {
        return this.serverData != null;
    }

    public boolean isAutoPlaySaved(Bundle bundle) {
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    boolean isPlaybackOn() {
        return this.playlistManager.hasItems();
    }

    public void sortItems(List<MediaItem2> mediaItems) {
        if (this.playlistManager != null) {
            this.playlistManager.sortItems(mediaItems);
        }
    }

    /**
     * Imports a single URI while holding back the next clipCallback notification. On success the
     * clip is queued as image (1) or video (0) unless its URI is already queued, and a refresh
     * follows either way.
     */
    public void addClipFromUri(Uri uri) {
        this.skipNextCallback = true;
        new VideoImportPresenter(this.context, new NoOpCallback() {
            @Override
            public void onError(int errorCode) {
                view.showLoading(false);
                view.showProgress(false);
                AppToast.showTextSafeDuration(context, context.getString(R.string.o3), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
                view.showLoading(true);
            }

            @Override
            public void onClipReady(VideoClipItem videoClip) {
                Uri clipUri = FileUtils.pathToUri(videoClip.getMediaPath());
                if (!playlistManager.containsUri(clipUri)) {
                    SlideshowEditPresenter.this.addClip(clipUri, videoClip.isImageMedia() ? 1 : 0, false, 0, false);
                }
                refreshPlayback(true);
            }
        }).importFromUri(uri);
    }

    /**
     * Acts only when the queue has flagged items: the colours are refreshed unless the restore
     * flag was set, and then a refresh runs with showDialog false.
     */
    public void resumeAfterLoad() {
        if (this.playlistManager.countFlagged() > 0) {
            List<Uri> availableItems = this.playlistManager.collectFinishedUris();

            if (!this.restoreFlag) {
                Iterator iterator = availableItems.iterator();
                while (iterator.hasNext()) {
                    Uri item = (Uri) iterator.next();
                }
                this.applyThemeColors();
            }

            this.refreshPlayback(false);
        }
    }

    /**
     * In normal mode the path is toggled in the gallery selection unless it lies in the thumbnail
     * folder. In single-clip mode the finished items are cleared first, so the queue carries only
     * the new pick.
     */
    void addClip(Uri uri, int clipId, boolean importing, int playbackMode, boolean autoPlay) {
        if (this.clipCallback == null) {
            String cacheDir = AppUtils.getThumbDir(this.context);
            String path = FileUtils.uriToPath(uri);
            if (!path.startsWith(cacheDir)) {
                mediaManager.toggleSelection(path);
            }
        } else {
            playlistManager.clearFinished();
        }

        this.playbackSpeed = playbackMode;
        playlistManager.addItem(uri, clipId, importing, autoPlay);

        // addItem can drop an item that was already queued, so the clip is loaded only when the
        // URI is still in the queue after the call.
        if (playlistManager.containsUri(uri)) {
            loadClipFromUri(uri, clipId);
        }

        applyThemeColors();
    }

    /**
     * Queues a media file picked in the grid, or drops it from the queue when it is queued already
     * (a second tap, or its removal from the selected strip). A file no longer on the device is
     * refused with a toast.
     */
    public void addMediaItem(MediaItem2 item) {
        if (!FileUtils2.fileExists(item.getPath())) {
            AppToast.showTextSafeDuration(context, context.getString(item instanceof VideoItem
                    ? R.string.original_video_not_found : R.string.original_image_not_found), Toast.LENGTH_SHORT);
            return;
        }
        // Videos are queued with clip id 0 and images with 1, without playback mode or auto-play.
        addClip(FileUtils.pathToUri(item.getPath()), item instanceof VideoItem ? 0 : 1, false, 0, false);
    }

    /**
     * Only real media count as selectable; the add-more button of the selected strip has no path.
     */
    public boolean isItemSelectable(MediaItem2 item) {
        return item != null && !TextUtils.isEmpty(item.getPath());
    }

    public boolean isPressDisabled(Bundle args) {
        return args != null && args.getBoolean(StringDecoder.decode("", ""), false);
    }

    public boolean isBatchMode(Bundle args) {
        return args != null && args.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * The clip the editor opens at: the index handed in with the arguments.
     */
    public int getInitialPosition(Bundle args) {
        return getSavedIndex(args);
    }

    /**
     * Clips already in the project count towards the clip limit when clips are added from the
     * editor; a new project starts with none.
     */
    public int getExistingCount(Bundle args) {
        // Editor-mode arguments count the timeline's current clips; any other arguments count 0.
        return isTemplateSaved(args) ? getClipCount() : 0;
    }

    public String getDefaultDirectory() {
        // An empty preferred folder falls back to the recent bucket, which getDirectoryDisplayName
        // shows with the localized label instead of a path segment.
        String folder = AppPreferences.getVideoPreferredDirectory(context);
        return TextUtils.isEmpty(folder) ? mediaManager.getRecentBucketName() : folder;
    }

    public String getDirectoryDisplayName(String directory) {
        return TextUtils.equals(directory, mediaManager.getRecentBucketName())
                ? context.getString(R.string.recent) : StringUtils2.lastPathSegment(directory);
    }

    /**
     * Drops the queued clips and the gallery selection behind them.
     */
    public void clearAllItems() {
        releaseMedia();
        mediaManager.resetSelection();
    }

    /**
     * True when the theme's resources are on the device already, or when there is no theme.
     */
    public boolean hasCachedData(ServerData data) {
        if (data == null) {
            return true;
        }
        // The state is refreshed before it is read, so the check reflects files already on the
        // device; only state 1 counts as cached.
        LoadManager.getInstance().refreshDownloadState(data);
        return LoadManager.getInstance().getDownloadState(data) == 1;
    }

    /**
     * Downloads the theme's resources, showing the progress, and then applies the selection.
     */
    public void cacheData(ServerData data) {
        // The listener is registered before the download starts so that its start event is not
        // missed. It ignores events for other themes, matched by serverID, and removes itself when
        // the download completes or is cancelled.
        LoadManager.getInstance().addListener(new DataListener() {
            @Override
            public void onDownloadStarted(ServerData serverData) {
                if (isSameData(data, serverData)) {
                    view.showThemeLoading(true);
                }
            }

            @Override
            public void onDownloadProgress(ServerData serverData, int progress) {
                if (isSameData(data, serverData)) {
                    view.showThemeLoadingProgress(progress);
                }
            }

            @Override
            public void onDownloaded(ServerData serverData, String saveFilePath) {
                if (isSameData(data, serverData)) {
                    LoadManager.getInstance().removeListener(this);
                    view.showThemeLoading(false);
                    // A finished download stores the theme and reruns the refresh through
                    // useCachedData; a cancelled one closes the progress and cancels the export in
                    // the view.
                    useCachedData(serverData);
                }
            }

            @Override
            public void onDownloadCancelled(ServerData serverData, int errorType) {
                if (isSameData(data, serverData)) {
                    LoadManager.getInstance().removeListener(this);
                    view.showThemeLoading(false);
                    view.onCancelExport();
                }
            }
        });
        LoadManager.getInstance().downloadData(data);
    }

    /**
     * Two themes count as the same only when both are non-null and their serverIDs match.
     */
    private boolean isSameData(ServerData a, ServerData b) {
        return a != null && b != null && TextUtils.equals(a.serverID, b.serverID);
    }

    /**
     * Applies the selection with the theme whose resources are on the device.
     */
    public void useCachedData(ServerData data) {
        // A null theme keeps the one held already, and the refresh still runs without a dialog.
        if (data != null) {
            this.serverData = data;
        }
        refreshPlayback(false);
    }
}
