/*
 * Drives the video editing screen: it keeps one media player in step with the timeline clips,
 * picture-in-picture items, audio clips and effect clips, and turns user actions into import,
 * replace, trim, delete, ratio, audio-loop and export work. The constructor registers listeners on
 * the managers and the player, and releaseResources removes the clip-manager ones again. Most
 * edits change a manager first, then mirror the change onto the player by clip index, record a
 * history entry and refresh the view. Trimming runs startTrim, repeated onTrimProgress calls, then
 * onTrimFinished, all sharing clipsBackup, isFromEditor, mReverse and currentClipIndex. Export
 * runs exportVideo on an io thread and reports back on the main thread.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SizeF;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.exception.GetSelectedUriException;
import com.jalralin.exception.PlayerInitNotIdleException;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemMediaChecker;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.AudioFollowFrameHandler;
import com.jalralin.instashot.common.AudioClipListener;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.TrackHelper;
import com.jalralin.instashot.common.ChainedEntityHandler;
import com.jalralin.instashot.common.EntityHandler;
import com.jalralin.instashot.common.ClipListener;
import com.jalralin.instashot.common.EmptyTrackListener;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.ContextTypeFilter;
import com.jalralin.instashot.common.EffectClipListener;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.ItemFilter;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.common.TypeFilter;
import com.jalralin.instashot.common.PipClipListener;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VideoInfoLoader;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.entity.SaveVideoFactory;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.MosaicEditFragment;
import com.jalralin.instashot.fragment.video.PipSpeedFragment;
import com.jalralin.instashot.fragment.video.ReverseFragment;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.torsavia.slideshow.edit.MusicCutFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.fragment.video.VideoSaveClientFragment2;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import com.jalralin.instashot.videoengine.ClipUtils;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;
import com.torsavia.slideshow.edit.event.AddExtralAudioEvent;
import com.torsavia.slideshow.edit.event.ExtralAudioEvent;
import com.torsavia.slideshow.edit.loaddata.AnimationLoader;
import com.torsavia.slideshow.edit.loaddata.LoadDataManager;
import com.torsavia.slideshow.edit.loaddata.MusicLoadClient;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import app.log.AnalyticsHelper;
import app.billing.PurchaseManager;
import app.settings.AudioWaveformDataLoader;
import app.export.AppState;
import config.ExportState;
import config.ExportTracker;
import app.settings.VideoServicePreferences;
import config.Preferences;
import app.settings.AppPreferences;
import app.graphicsconfig.GraphicsConfigStore;
import delegate.PlaybackDelegate;
import delegate.PlaybackView;
import delegate.PreviewDelegate;
import app.mvp.view.VideoEditActivityView;
import event.AudioLoopEvent;
import events.MusicAddEvent;
import app.event.ClipUpdateEvent;
import event.ClipResultEvent;
import event.DurationChangedEvent;
import event.ExportSettings;
import event.MenuClickEvent;
import event.MissingResourceEvent;
import event.RemoveAudioEvent;
import event.RenderSizeEvent;
import export.ExportServiceHelper;
import export.ExportUtils;
import app.geometry.Size2;
import helper.ClipTimeConverter;
import helper.DeviceInfo;
import app.util2.EventBusHelper;
import helper.ExportPathHelper;
import app.util2.AppToast;
import helper.Utils;
import app.editor.playback.HistoryManager;
import app.history.ResourceIds;
import app.editor.playback.HistoryState;
import app.editor.playback.HistoryListener;
import music.MusicLibrary;
import clip.ClipQueueManager;

import app.pip.PipEffectStore;
import app.playback.StateListener;
import ratio.ExportOptionText;
import app.ratio.FrameRatioItem;
import ratioevents.RatioChangedEvent;
import render.RenderConfig;
import app.report.AnalyticsReporter;
import slideshow.videomaker.music.photoslideshow.R;
import app.ui3.EffectCache;
import slideutils.MusicNameUtils;
import app.ui3.PipClipUtils;
import slideutils.SlideshowPrefs;
import app.ui3.PrefsHelper;
import app.util2.PreferenceHelper;
import app.ui3.EffectDataManager;
import strings.StringDecoder;
import cache.ImageCache;
import app.gallery.ThumbnailLoader;
import thumbnail.ThumbnailManager;
import timeline.TimelinePosition;
import app.gl.DebugLog;
import app.util3.AppUtils;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.Throttle;
import app.util.CrashReporter;
import app.util.ImageUtils;
import app.util.StringUtils2;
import app.util3.StorageUtils;
import app.util.FileUtils;

public class VideoEditPresenter2 extends BaseClipPresenter<VideoEditActivityView> implements PlaybackView, HistoryListener,
        SharedPreferences.OnSharedPreferenceChangeListener, PurchaseManager.StateListener {
    /**
     * Log tag for every AppLog call in this class; getLogTag returns it to the base presenter.
     */
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Set by setExportParams; startExport uses it as the base edge length when it derives the
     * output width and height.
     */
    private int mExportResolution;
    private int mExportQualityLevel;
    /**
     * Project built by the most recent exportVideo run. onExportResult reads its outputPath on
     * success, so it must be assigned before a -201 result is handled.
     */
    private VideoProject mVideoEditor;
    /**
     * Set by startTrim. True means the start edge of the clip is being trimmed: seeks go to offset
     * 0 and the source start may be lowered. False means the end edge: seeks go to the last frame
     * and the source end may be raised.
     */
    private boolean mReverse;
    /**
     * Set when a clip replace is requested (openClipEdit, replaceCurrentClip). pendingClipConsumer
     * acts on a picked clip only while it is true, and replaceWithPickedClip clears it first, so
     * each request replaces at most once. It survives recreation through the saved instance state.
     */
    private boolean mPendingImport;
    /**
     * Raised when a clip's animation parameters are cleared because of a trim or replace;
     * showKeyframeResetToast shows its toast once and lowers it again.
     */
    private boolean mKeyframeReset;
    /**
     * True when onCreate ran with a saved state. While it is set, isBlockingFragmentShowing
     * reports false so render-size work is not held back; the first onMediaChanged clears it.
     */
    private boolean mRestoredFromState;
    /**
     * Stored by exitEditing and handed to view.finishEditing.
     */
    private boolean mSaveDraftOnExit;
    /**
     * Singleton managers shared with the rest of the app. By the code, pipClipManager holds the
     * PipItem overlays and mAudioClipManager holds the CopiedClip audio clips, so go by the item
     * types rather than by the names.
     */
    private final EffectClipManager mEffectClipManager = EffectClipManager.getInstance(context);
    private final AudioClipManager pipClipManager = AudioClipManager.getInstance(context);
    private final ClipManager mAudioClipManager = ClipManager.getInstance(context);
    /**
     * Offset inside a clip where the timeline stood when a drag began, or -1 when the view gave no
     * position; onClipDropped seeks back there only when it is non-negative.
     */
    private long mDropOffsetUs;
    /**
     * Subscription of importAudio's background copy-and-probe job, kept so releaseResources can
     * dispose it if the screen goes away first.
     */
    private Disposable loadDisposable;
    /**
     * Cached purchase state from onCreate and from onSharedPreferenceChanged; while true, both
     * pro-feature checks return false at once.
     */
    public boolean isProUser;
    /**
     * Holds the value of getTemplateName(intent) from onCreate, kept across recreation and sent to
     * analytics after a successful export.
     */
    private String cachePath;
    /**
     * Result of isProTemplate(intent); when true, onCreate refreshes the player and logs an event.
     * Kept across recreation.
     */
    public boolean isPipProcessing;
    /**
     * Probes audio files for loadAudio and reports through ExportCallback; release() frees it.
     */
    private VideoInfoLoader videoInfoLoader = new VideoInfoLoader();
    /**
     * True from the start of a trim until onTrimFinished. While set, onPositionChanged pins the
     * reported position to the trimmed edge and onStateChanged leaves player updates disabled.
     */
    private boolean isFromEditor = false;
    /**
     * Timeline position captured when a replace is requested, or -1; applyReplacedClip seeks to
     * the smaller of this and the last position inside the new clip.
     */
    private long startTime = -1L;
    /**
     * Index of the clip being trimmed, set by startTrim and reset to -1 by onTrimFinished;
     * onPositionChanged only pins positions while it is non-negative.
     */
    private int currentClipIndex = -1;
    /**
     * One-shot position override. seekToTrimEdge stores the trimmed edge here, and the next
     * onPositionChanged uses it instead of the reported value and resets it to -1.
     */
    private long lastPosition = -1L;
    /**
     * Copies of the clips around the one being edited, keyed by clip index and filled by
     * backupClips. A TreeMap lets restoreTransitionAudios walk the indices from highest to lowest,
     * and onTrimProgress always derives transitions from these copies, not from values it has
     * already shortened.
     */
    private final TreeMap<Integer, VideoClipItem> clipsBackup = new TreeMap<>();
    private boolean mIsImportingFromIntent = false;
    /**
     * Counts player state callbacks. It starts at 2, so every callback is forwarded from the
     * start; seekStep sets it to 0, so the two callbacks after a step seek are swallowed (0 and 1
     * fail the test, 2 passes).
     */
    private long lastResult = 2L;
    /**
     * When the media canvas changes size, every pip item gets the new width and height so overlays
     * are laid out on the same canvas as the main video.
     */
    private final MediaListenerManager.Listener mediaListener = new MediaListenerManager.Listener() {
        @Override
        public void onMediaChanged(MediaListenerManager holder, int width, int height) {
            for (int i = 0; i < pipClipManager.getItemCount(); i++) {
                pipClipManager.getItemAt(i).setCanvasSize(width, height);
            }
        }
    };
    /**
     * Bound in the constructor to onMediaChanged, which resizes the render area and syncs the
     * player.
     */
    private final MediaListenerManager.Listener mediaCallback;
    private final ClipListener clipListener;
    private final ItemFilter trackAdapter;
    private final ChainedEntityHandler chainedHandler;
    private final StateListener playerStateListener;
    private final ItemMediaChecker.MediaCheckCallback mediaCheckCallback;
    private final Consumer<VideoClip2> pendingClipConsumer;
    /**
     * Last ratio passed to findRatioItem, which overwrites it on every call.
     */
    private float playbackRatio = 1.0F;
    /**
     * Index into ratioItems of the selected output ratio; switchNextRatio advances it and wraps to
     * 0.
     */
    private int tempClipPosition = 0;
    private int clipPosition = 0;
    private PreviewDelegate previewPresenter;
    private PlaybackDelegate playbackPresenter;
    /**
     * Output ratio choices built once in the constructor. Index 0 is the entry selected for blur
     * mode, and lookups compare ratios with exact float equality.
     */
    private List<FrameRatioItem> ratioItems;

    /**
     * Wires the presenter into the shared managers and the player. Listeners are built first,
     * because the registration calls below pass these final fields and must not see nulls.
     */
    public VideoEditPresenter2(VideoEditActivityView view) {
        super(view);
        mediaCallback = this::onMediaChanged;
        // Reacts to changes in the timeline clip list so that the duration, ratio selection,
        // player and pro indicator follow each add, move, remove or update.
        clipListener = new EmptyTrackListener() {
            @Override
            public void onItemAdded(int index, VideoClipItem clip) {
                super.onItemAdded(index, clip);
                long totalDuration = mClipManager.getTotalDuration();
                view.setVideoDuration(totalDuration);
                syncPlayerState();
                onHistoryChanged();
                // On add, the pro indicator is recomputed only while it is hidden; onItemUpdated
                // below recomputes it only while it is visible.
                if (!view.isProFeatureVisible()) {
                    view.setProFeatureUsed(isUsingProFeatures(false));
                }
            }

            @Override
            public void onItemMoved(VideoClipItem clip, int fromIndex, int toIndex) {
                super.onItemMoved(clip, fromIndex, toIndex);
                // A move or removal can change which clip is first, and clip 0 decides the ratio
                // selection, so it is derived again before the media reload.
                initRatioSelection();
                reloadMedia();
            }

            @Override
            public void onItemRemoved(int index, VideoClipItem clip) {
                super.onItemRemoved(index, clip);
                // After a removal, clip effects are applied again when an effect mode is active,
                // unless a batch edit is running.
                if (!AppState.batchEditing && EffectDataManager.getInstance(context).getEffectMode() != 0) {
                    EffectDataManager.getInstance(context).applyClipEffects(false);
                }
                initRatioSelection();
                reloadMedia();
            }

            @Override
            public void onItemUpdated(int index, VideoClipItem clip) {
                super.onItemUpdated(index, clip);
                long totalDuration = mClipManager.getTotalDuration();
                view.setVideoDuration(totalDuration);
                initRatioSelection();
                reloadMedia();
                if (view.isProFeatureVisible()) {
                    view.setProFeatureUsed(isUsingProFeatures(false));
                }
            }
        };
        // Filter installed on the clip manager; matchesEditView always posts a
        // MissingResourceEvent on the session bus and accepts the resource.
        trackAdapter = new ContextTypeFilter(context) {
            @Override
            public boolean matchesEditView(VideoEditView resource) {
                sessionManager.post(new MissingResourceEvent());
                return true;
            }
        };
        // Handlers the clip manager runs in list order. The first rebuilds the player's pip clips
        // from pipClipManager and applies the pip effect again; the second rebuilds the player's
        // audio clips from mAudioClipManager. Each clears the player's list first, so repeated
        // runs do not add duplicates.
        chainedHandler = new ChainedEntityHandler(Arrays.asList(new EntityHandler[]{new TypeFilter() {
            @Override
            public void handle(List<ClipItem> clips) {
                player.clearPipClips();
                for (PipItem pipClip : pipClipManager.getItemsCopy()) {
                    player.addPipClip(pipClip);
                }
                PipClipUtils.applyPipEffect(context);
            }
        }, new AudioFollowFrameHandler() {
            @Override
            public void handle(List<ClipItem> clips) {
                player.clearAudioClips();
                for (CopiedClip audioClip : mAudioClipManager.getClips()) {
                    player.addAudioClip(audioClip);
                }
            }
        }}));
        // Forwards player states to the view, gated by the lastResult counter that seekStep
        // resets.
        playerStateListener = new StateListener() {
            @Override
            public void onPlayerState(int state) {
                // The first two state changes come from the player start-up
                if (lastResult > 1L) {
                    view.updatePlaybackState(state);
                }
                lastResult++;
            }
        };
        // Locks editing and shows loading while ItemMediaChecker runs; onResult unlocks and hides
        // loading whether the check succeeded or not.
        mediaCheckCallback = new ItemMediaChecker.MediaCheckCallback() {
            @Override
            public void onStart() {
                view.setEditEnabled(false);
                view.setLoading(true);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(boolean success) {
            }

            @Override
            public void onResult(boolean success) {
                view.setEditEnabled(true);
                view.setLoading(false);
            }
        };
        // Receives clips queued by ClipQueueManager (the picker result) and uses them only while a
        // replace request is pending.
        pendingClipConsumer = new Consumer<VideoClip2>() {
            @Override
            public void accept(VideoClip2 clip) {
                if (mPendingImport) {
                    replaceWithPickedClip(clip);
                }
            }
        };
        // Seeds the shared visible rect from the preview before any rendering, so later size
        // calculations have a rect to read.
        initRenderRect();
        // Starts loading transcoding info early, because importMedia later asks the same loader
        // whether a clip needs transcoding and where its converted file lives.
        PreTranscodingInfoLoader.sharedInstance.loadInfosAsync();
        app.timeline3.TrackCellCache.INSTANCE.clear();
        previewPresenter = new PreviewDelegate(context, view, this);
        playbackPresenter = new PlaybackDelegate(context, view, this);
        // Clip-manager filter, handler and listener plus the two media listeners are removed again
        // in releaseResources; the pip, audio and effect listeners below are registered only here.
        mClipManager.setItemFilter(trackAdapter);
        mClipManager.addHandler(chainedHandler);
        mClipManager.addListener(clipListener);
        pipClipManager.addAction(new com.jalralin.instashot.common.PipClipHistoryListener(context));
        mAudioClipManager.addListener(new AudioClipListener(context));
        mEffectClipManager.addListener(new EffectClipListener(context));
        clipManager.addListener(mediaListener);
        clipManager.addListener(mediaCallback);
        // Gives the player its output surfaces and the helpers it uses to map seeks, frames, clip
        // order and timed items.
        player.setSurfaceView(view.getVideoView().getSurfaceView());
        player.setSeekMapper(new ClipPositionResolver(mClipManager));
        player.setTextureView((android.view.TextureView) view.getTextureView());
        player.setFrameMapper(new FrameFilterProvider(context));
        player.setClipFilter(new ClipSortPresenter(context));
        player.setItemProvider(new TimeItemsLoader(context));
        player.addStateListener(playerStateListener);
        // Routes picked clips to pendingClipConsumer; releaseResources unregisters it.
        ClipQueueManager.getInstance().addListener(pendingClipConsumer);
        ratioItems = FrameRatioItem.createOutputRatios(context);
        // Both registrations are undone in onDestroy.
        PrefsHelper.registerPrefListener(this);
        PurchaseManager.getInstance().registerListener(this);
    }

    /**
     * Reads the picked media URI from a string extra. Any failure while parsing is caught, printed
     * and reported through reportUriError, and the method returns null, which importMedia then
     * receives.
     */
    private Uri getSelectedUri(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            try {
                uri = Uri.parse(intent.getStringExtra(StringDecoder.decode("", "")));
            } catch (Throwable e) {
                e.printStackTrace();
                reportUriError(e);
            }
        }
        return uri;
    }

    /**
     * Only mode 7 (the blur mode hasBlurModeClip looks for) does anything: if the current clip is
     * clip 0, its media aspect ratio becomes the manager's base ratio.
     */
    private void updateBlurSourceForMode(int mode) {
        if (mode == 7) {
            VideoClipItem firstClip = mClipManager.getClip(0);
            VideoClipItem currentClip = this.currentClip;
            if (firstClip == currentClip) {
                mClipManager.setBaseRatio(currentClip.getMediaAspectRatio());
            }
        }
    }

    /**
     * Completes a replace request with a clip chosen elsewhere. The slot index comes from
     * preferences written by openClipEdit or replaceCurrentClip; volume, speed and mask come from
     * the clip being replaced. A non-image source under 100000 µs is rejected. If the new source
     * is shorter than the slot (say 3 s for a 5 s slot) and a one-time preference flag is set, the
     * user confirms first and the flag is then cleared, so the dialog appears only once.
     */
    private void replaceWithPickedClip(VideoClip2 pickedClip) {
        // Cleared before any check, so a rejected or failed attempt still ends the pending
        // request.
        mPendingImport = false;
        int index = AppPreferences.getReplaceVideoIndex(context);
        VideoClip2 oldClip = mClipManager.getClip(index);
        // The stored index may no longer exist after earlier edits, in which case only a toast is
        // shown.
        if (oldClip == null) {
            AppToast.showTextResDuration(context, R.string.o3, Toast.LENGTH_SHORT);
            return;
        }
        VideoClip2 newClip = new VideoClip2(pickedClip);
        newClip.setVolume(oldClip.getVolume());
        newClip.setPlaybackSpeed(oldClip.getSpeed());
        newClip.setMaskParams(oldClip.getMaskParams());
        if (!newClip.isImageMedia() && newClip.getSourceDuration() < 100000L) {
            view.showClipTooShortMessage();
            return;
        }
        if (newClip.getSourceDuration() < oldClip.getTimelineDuration()
                && AppPreferences.getBooleanFlag(context, StringDecoder.decode("", ""))) {
            view.showReplaceDurationDialog(new Runnable() {
                @Override
                public void run() {
                    applyReplacedClip(index, newClip);
                    AppPreferences.clearFlag(context, StringDecoder.decode("", ""));
                }
            });
        } else {
            applyReplacedClip(index, newClip);
        }
    }

    /**
     * Uses the given clip's media aspect ratio as the base ratio; a null clip leaves the ratio
     * alone.
     */
    private void applyBlurSource(int mode, VideoClipItem clip) {
        if (clip == null) {
            return;
        }
        mClipManager.setBaseRatio(clip.getMediaAspectRatio());
    }

    /**
     * Converts a clip-relative offset to a timeline position: a clip starting at 4,000,000 with
     * offset 500,000 gives 4,500,000.
     */
    private long getGlobalTimestamp(int index, long offset) {
        return mClipManager.getStartTime(index) + offset;
    }

    /**
     * 0.5625 is 9/16, so the fallback shape is portrait; startExport divides by it to get the
     * longer edge.
     */
    private double getDefaultRatio() {
        return 0.5625;
    }

    /**
     * Sets the player up to preview one clip during a trim. A clip with any animation has its
     * animations cleared, the toast flag raised, and is loaded alone at player index 0; otherwise
     * removeClipAt(index) is used. Either way player clip 0 is then given this clip's start and
     * end times with no overlap, so the preview is not shortened by a transition.
     */
    private void prepareClipForTrim(VideoClipItem clip, int index) {
        if (clip.getTransitionInfo().hasAnyAnimation()) {
            clip.getTransitionInfo().resetAll();
            mKeyframeReset = true;
            player.clearClips();
            player.setMediaClip(clip, 0);
        } else {
            removeClipAt(index);
        }
        VideoClipProperty property = clip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        property.startTime = clip.getStartTime();
        property.endTime = clip.getEndTime();
        player.updateClipProperty(0, property);
    }

    /**
     * Copies the preview rect into the shared visible rect used by render sizing.
     */
    private void initRenderRect() {
        Rect rect = getPreviewRect();
        AppState.visibleRect.set(rect);
    }

    /**
     * Commits a finished trim. It stops if the clip is gone or the manager rejects the new range.
     * Then it widens the source bounds so the trimmed range stays inside them, restores transition
     * sounds from clipsBackup, rebuilds the player, updates the neighbours from index-1 to index+1
     * and applies clip effects again.
     */
    private void trimClipRange(int index, long start, long end) {
        VideoClipItem clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        pausePlayback2();
        if (!mClipManager.setClipTimeRange(clip, start, end, false)) {
            return;
        }
        // Start-edge trims may only lower the source start; end-edge trims may only raise the
        // source end, and GIF or image clips also extend their end time to the new trim end.
        if (mReverse) {
            clip.setSourceStart(Math.min(clip.getSourceStart(), clip.getTrimStart()));
        } else {
            clip.setSourceEnd(Math.max(clip.getSourceEnd(), clip.getTrimEnd()));
            if (clip.isGif() || clip.isImageMedia()) {
                clip.setEndTime(Math.max(clip.getEndTime(), clip.getTrimEnd()));
            }
        }
        restoreTransitionAudios(clipsBackup);
        rebuildPlayer(null);
        updateRange(index - 1, index + 1);
        EffectDataManager.getInstance(context).applyClipEffects(false);
    }

    /**
     * Records whether a saved state exists, then posts the render size for the current global
     * ratio, unless a fragment that blocks resizing is showing.
     */
    private void initRenderSize(Bundle savedState) {
        mRestoredFromState = savedState != null;
        float ratio = mClipManager.getGlobalRatio();
        Rect defaultRect = clipManager.getRenderRect(1.0F);
        Rect rect = clipManager.getRenderRect(ratio);
        Math.min(defaultRect.width(), defaultRect.height());
        if (!isBlockingFragmentShowing()) {
            sessionManager.post(new RenderSizeEvent(rect.width(), rect.height()));
        }
    }

    /**
     * Loads the player in a fixed order, video clips then pip then audio, then seeks to the start
     * of the given clip.
     */
    private void loadClipsToPlayer(int index) {
        addVideoClipsToPlayer();
        addPipClipsToPlayer();
        addAudioClipsToPlayer();
        player.seekTo(index, 0L, true);
    }

    /**
     * Feeds every timeline clip to the player by index. An empty list is reported as error 4096. A
     * clip whose overlap info carries a clip has that clip added as an audio clip before the clip
     * itself. Any exception goes to handleLoadError.
     */
    private void addVideoClipsToPlayer() {
        try {
            List<VideoClipItem> clips = mClipManager.getClips();
            if (clips.size() <= 0) {
                handleLoadError(new ErrorCodeException(4096, StringDecoder.decode("", "")));
                return;
            }
            for (int i = 0; i < clips.size(); i++) {
                VideoClip2 clip = clips.get(i);
                if (clip.getOverlapInfo().hasClip()) {
                    player.addAudioClip(clip.getOverlapInfo().getClip());
                }
                player.setMediaClip(clip, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.info(TAG, StringDecoder.decode("", "") + e);
            handleLoadError(e);
        }
    }

    /**
     * Each pip clip is added in its own try, so one failing item is reported without stopping the
     * rest; the pip effect is applied once after the loop.
     */
    private void addPipClipsToPlayer() {
        for (PipItem pipClip : pipClipManager.getItemsCopy()) {
            try {
                player.addPipClip(pipClip);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.info(TAG, StringDecoder.decode("", "") + e);
                handleLoadError(e);
            }
        }
        PipClipUtils.applyPipEffect(context);
    }

    private boolean isFromSelectionResult(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Rebuilds the editor from the saved project (saved state, draft list or selection result). An
     * async media check runs first and hands any listed paths to loadItemThumbnails; then items
     * are refreshed, the player is loaded at the current clip, background visibility follows blur
     * mode, and the timeline and duration are updated.
     */
    private void restoreProject() {
        int index = getCurrentClipIndex();
        AppLog.info(TAG, StringDecoder.decode("", "") + index
                + StringDecoder.decode("", "") + mClipManager.getClipCount());
        ItemMediaChecker.getInstance(context).checkMediaAsync(list -> loadItemThumbnails(list), mediaCheckCallback);
        itemManager.refreshItems();
        loadClipsToPlayer(index);
        updateBackgroundMode(mClipManager.getCanvasMode() == 7);
        view.setPreparing(true);
        view.scrollTimelineTo(index, 0L);
        view.setVideoDuration(getDuration());
    }

    private boolean isFromTemplate(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Writes saved overlap info back onto clips whose index lies in [max(0, from), min(clipCount -
     * 1, to)); for from=2, to=4 and 10 clips that is indices 2 and 3. The last clip is never
     * written.
     */
    private void restoreTransitions(int from, int to, Map<Integer, TrimInfo> transitions) {
        for (int i = Math.max(0, from); i < Math.min(mClipManager.getClipCount() - 1, to); i++) {
            VideoClip2 clip = mClipManager.getClip(i);
            if (clip != null && transitions.containsKey(i)) {
                clip.setOverlapInfo(transitions.get(i));
            }
        }
    }

    private boolean isFromShare(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Swaps the clip at index for a new one in the manager and the player. Overlap info around the
     * slot is saved first because the remove/add pair resets it, and it is written back
     * afterwards. The old clip's animations trigger the keyframe toast. Any exception in the
     * player part is logged and rethrown as ErrorCodeException 4107.
     */
    private void replaceClipAt(VideoClipItem clip, int index) {
        int from = index - 1;
        int to = index + 1;
        Map<Integer, TrimInfo> transitions = backupTransitions(from, to);
        // The new clip takes the current global ratio before it is inserted, so it matches the
        // canvas the other clips use.
        clip.setScale(mClipManager.getGlobalRatio());
        TrackAdapter.Guard.begin();
        VideoClip2 oldClip = mClipManager.getClip(index);
        if (oldClip != null && oldClip.getTransitionInfo().hasAnyAnimation()) {
            mKeyframeReset = true;
        }
        mClipManager.removeClip(index);
        mClipManager.addClip(index, clip);
        try {
            player.removeClip(index);
            player.setMediaClip(clip, index);
            showKeyframeResetToast();
            TrackAdapter.Guard.end();
            TrackHelper.reset(context);
            restoreTransitions(from, to, transitions);
            TrackHelper.refresh(context, index, clip);
            HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_REPLACE);
            if (EffectDataManager.getInstance(context).getEffectMode() != 0) {
                EffectDataManager.getInstance(context).applyClipEffects(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
            throw new ErrorCodeException(4107);
        }
    }

    /**
     * Applies a confirmed replace. Clips around the slot are backed up so their transition sounds
     * can be restored after replaceClip. The seek goes to min(startTime, end - 1): a request made
     * at 7,000,000 for a clip that now ends at 6,000,000 seeks to 5,999,999, inside the clip.
     * Playback starts if it was stopped.
     */
    private void applyReplacedClip(int index, VideoClip2 newClip) {
        VideoClipItem clip = mClipManager.getClip(index);
        if (clip != null) {
            int from = index - 1;
            int to = index + 1;
            backupClips(from, to);
            mClipManager.replaceClip(index, newClip);
            restoreTransitionAudios(clipsBackup);
            player.removeClip(index);
            player.setMediaClip(clip, index);
            long endTime = mClipManager.getEndTime(index);
            // The position is located before the player is rebuilt, and the result feeds both the
            // current-position label and the timeline scroll.
            long seekPos = Math.min(startTime, endTime - 1L);
            ClipPosition location = locate(seekPos);
            rebuildPlayer(null);
            updateRange(from, to);
            seekToPosition(seekPos);
            HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_REPLACE);
            AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            view.setCurrentPosition(location.endTime);
            view.setVideoDuration(mClipManager.getTotalDuration());
            view.seekTimelineTo(location.index, location.startTime);
            if (!isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * Stops at the first clip whose rotation is 7 (blur mode) and returns true; an empty list
     * returns false.
     */
    private boolean hasBlurModeClip() {
        boolean found = false;
        for (VideoClipItem clip : mClipManager.getClips()) {
            found = clip.getRotation() == 7;
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * Copies each clip's overlap info in [max(0, from), min(clipCount - 1, to)) so later changes
     * to the clips do not alter the saved copies.
     */
    private Map<Integer, TrimInfo> backupTransitions(int from, int to) {
        Map<Integer, TrimInfo> transitions = new HashMap<>();
        for (int i = Math.max(0, from); i < Math.min(mClipManager.getClipCount() - 1, to); i++) {
            VideoClip2 clip = mClipManager.getClip(i);
            if (clip != null) {
                transitions.put(i, clip.getOverlapInfo().copy());
            }
        }
        return transitions;
    }

    private boolean shouldShowGuide(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Runs on an io thread from export. It builds the export project from every manager's current
     * contents and stores it, returning 1 on success or the ErrorCodeException code. Other
     * exceptions are not caught and reach the subscriber's error path. After the engine reset and
     * log, success is mapped to -201, the code onExportResult treats as "export started".
     */
    private int exportVideo(String outputPath, int width, int height, int fps, int quality, int bitrate) {
        AppLog.info(TAG, StringDecoder.decode("", ""));
        // The software encoder is chosen when hardware codecs are off in settings or software
        // encoding is forced.
        VideoServicePreferences.setSoftwareEncoderUsed(context,
                !AppPreferences.isTurnOnHWCodec(context) || Preferences.isForceSoftwareEncode(context));
        ExportState.setEncoderLevel(context, Utils.getDeviceEncoderLevel(context));
        int result;
        try {
            Size2 size = ExportUtils.getOutputSize(context, width, height, getCurrentPositionMode());
            PipEffectData pipEffect = PipEffectStore.getInstance(context).getPipEffectData();
            // The project is stored in mVideoEditor as well, because onExportResult reads its
            // output path later on the main thread.
            VideoProject project = mVideoEditor = new app.export3.ExportConfigBuilder(context).setOutputPath(outputPath)
                    .setPipEffect(pipEffect)
                    .setPipTextures(PipClipUtils.buildPipClips(context, true, pipEffect))
                    .setOutputWidth(size.getWidth()).setOutputHeight(size.getHeight())
                    .setCodecProfile(Preferences.getEncodeProfile(context))
                    .setDuration(mClipManager.getTotalDuration()).setFillUntilTime(mClipManager.getTotalDuration()).setBitRate(bitrate)
                    .setTextItems(itemManager.getPrimaryItems())
                    .setStickerItems(itemManager.getSecondaryItems()).setImageItems(itemManager.getSecondaryItems())
                    .setPipItems(new ArrayList<>(pipClipManager.cloneAll())).setMosaicItems(itemManager.getItems())
                    .setVideoClips(toVideoClips(mClipManager.getClipInfos())).setAudioClips(mAudioClipManager.getClipsCopy())
                    .setEffectClips(mEffectClipManager.getClipInfosCopy())
                    .setFps(fps).setQuality(quality).build();
            AppPreferences.setVideoTransCodeInfo(context, project);
            AppLog.info(TAG, StringDecoder.decode("", "") + mClipManager.getTotalDuration());
            result = 1;
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            result = e.getErrorCode();
        }
        VideoEditor.resetState();
        ExportUtils.saveExportLog(context, mVideoEditor, true);
        if (mVideoEditor != null) {
            AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""),
                    AppUtils.getDurationRangeLabel((int) (mVideoEditor.duration / 1000000L)));
        }
        if (result == 1) {
            app.export3.VideoSizeUtils.resetAfterSave(context, mVideoEditor, true);
            result = -201;
        }
        return result;
    }

    private void refreshPlayer() {
        player.refresh();
    }

    /**
     * Background step of deleteClip. If an audio clip 0 exists, an AudioLoopEvent is posted with a
     * copy of it; clip effects are then applied again. It always returns TRUE so onClipDeleted
     * runs.
     */
    private Boolean postFirstAudioEvent() {
        CopiedClip audioClip = ClipManager.getInstance(context).getClip(0);
        if (audioClip != null) {
            CopiedClip info = new CopiedClip(audioClip);
            EventBusHelper.getInstance().post(new AudioLoopEvent(0, info, false));
        }
        EffectDataManager.getInstance(context).applyClipEffects(false);
        return Boolean.TRUE;
    }

    /**
     * After a trim, seeks to the trimmed edge: offset 0 for start-edge trims, otherwise
     * sourceDuration - 1. The timeline position is kept in lastPosition so the next position
     * callback reports the edge instead of wherever the player lands.
     */
    private void seekToTrimEdge(int index) {
        VideoClip2 clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        long offset;
        if (!mReverse) {
            offset = clip.getSourceDuration() - 1L;
        } else {
            offset = 0L;
        }
        lastPosition = getGlobalTimestamp(index, offset);
        player.seekTo(index, offset, true);
        view.setCurrentPosition(lastPosition);
    }

    /**
     * Resizes the render area for the global ratio; applyClipRange also gets the shorter side of
     * the 1:1 rect. The player refresh is posted to the main handler so it runs after the resize.
     */
    private void updateRenderSize() {
        float ratio = mClipManager.getGlobalRatio();
        Rect rect = clipManager.getRenderRect(ratio);
        Rect defaultRect = clipManager.getRenderRect(1.0F);
        int minSize = Math.min(defaultRect.width(), defaultRect.height());
        sizeWatcher.resize(rect, true);
        applyClipRange(minSize, rect.width(), rect.height());
        mainHandler.post(() -> refreshPlayer());
    }

    private static void onDeleteSubscribe(Disposable disposable) {}

    /**
     * Estimates the output size from the chosen bitrate, the highest source bitrate divided by
     * 1000, and the total duration, then asks how much space would remain in the output folder. A
     * negative remainder shows the shortage, logs it and blocks the export.
     */
    private boolean checkStorageSpace(int bitrate) {
        long estimatedSize = EstimatedStorageSpace.estimateSpaceMb(bitrate,
                BitrateHelper.computeMaxBitrate(mClipManager.getClipInfos(), mAudioClipManager.getClipsCopy()) / 1000,
                mClipManager.getTotalDuration());
        String outputDir = ExportPathHelper.getOutputDir(context);
        long remaining = StorageUtils.getRemainingSpace(outputDir, estimatedSize);
        if (remaining < 0L) {
            view.showStorageInsufficient(remaining);
            AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            AppLog.info(TAG,
                    StringDecoder.decode("", "") + estimatedSize
                    + StringDecoder.decode("", "") + StorageUtils.getAvailableSpace(outputDir) / 1048576L
                    + StringDecoder.decode("", "") + mClipManager.getTotalDuration());
            return false;
        }
        return true;
    }

    /**
     * Main-thread end of deleteClip: applies the prepared delete action, posts the new duration
     * and hides the processing indicator.
     */
    private void onClipDeleted(Pair pair, Boolean result) {
        playbackPresenter.applyAction((Integer) pair.first, (PlaybackDelegate.ClipAction) pair.second);
        sessionManager.post(new DurationChangedEvent(getDuration()));
        view.showProcessing(false);
    }

    /**
     * A failed background step only hides the indicator; the prepared delete is not applied.
     */
    private void onClipDeleteFailed(Throwable e) {
        view.showProcessing(false);
    }

    /**
     * Media size changes are ignored while a blocking fragment is showing. Otherwise the render
     * size is recomputed, the player synced and the restored-state flag cleared.
     */
    private void onMediaChanged(MediaListenerManager holder, int width, int height) {
        if (isBlockingFragmentShowing()) {
            return;
        }
        updateRenderSize();
        syncPlayerState();
        mRestoredFromState = false;
        view.refreshUi();
    }

    /**
     * Shows load failures unless the screen is finishing. Anything that is not an
     * ErrorCodeException gets the generic 4101 dialog without a report. Coded errors are reported,
     * shown with their own code, and the player and timeline are rewound to clip 0 when clips
     * remain.
     */
    private void handleLoadError(Throwable e) {
        if (view.isFinishing()) {
            return;
        }
        AppLog.info(TAG, StringDecoder.decode("", ""));
        AppLog.info(TAG, StringDecoder.decode("", "") + e);
        if (!(e instanceof ErrorCodeException)) {
            view.showErrorDialog(4101, getStatusText(4101));
            return;
        }
        ErrorCodeException exception = (ErrorCodeException) e;
        if (exception.getErrorCode() == 4353) {
            AppLog.info(TAG, StringDecoder.decode("", ""));
        }
        CrashReporter.logReportFailure(context, new Exception(StringDecoder.decode("", "") + exception.getErrorCode()), false,
                null, false);
        view.showErrorDialog(exception.getErrorCode(), getStatusText(exception.getErrorCode()));
        if (mClipManager.getClipCount() > 0) {
            player.seekTo(0, 0L, true);
            view.scrollTimelineTo(0, 0L);
        }
    }

    private void setSelectedClip(int index) {
        mClipManager.notifyClipChanged(index);
    }

    /**
     * Wraps the parse failure in GetSelectedUriException for logging; any failure while reporting
     * is caught, so it never reaches the caller.
     */
    private void reportUriError(Throwable e) {
        try {
            Throwable error = new GetSelectedUriException(StringDecoder.decode("", ""), e);
            AppLog.info(TAG, error.getMessage());
            AnalyticsReporter.logThrowable(error);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void runThumbnailPreload(List list) {
        preloadThumbnails(list);
    }

    /**
     * Removes an audio clip from the player, then seeks with index -1 (a timeline-wide position,
     * as elsewhere here) to one unit past the current position.
     */
    private void removeAudioFromPlayer(CopiedClip info) {
        if (info != null) {
            player.removeAudioTrack(info);
            player.seekTo(-1, player.getCurrentPosition() + 1L, true);
        }
    }

    /**
     * The media checker may call back on a worker thread; thumbnail loading always starts on the
     * main thread.
     */
    private void loadItemThumbnails(List list) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            preloadThumbnails(list);
        } else {
            mainHandler.post(() -> runThumbnailPreload(list));
        }
    }

    /**
     * Moves a clip to a position mode: the clip gets the mode's ratio and the mode, the preview is
     * resized, the global ratio is changed only if it differs, and the clip's matrix is rebuilt
     * last so it sees the new values.
     */
    private void applyPositionMode(VideoClipItem clip, int mode) {
        if (player != null && clip != null) {
            float ratio = mClipManager.getRatioFor(mode);
            clip.setScale(ratio);
            clip.setRotation(mode);
            applyPreviewSize(ratio);
            if (mClipManager.getGlobalRatio() != ratio) {
                mClipManager.setGlobalRatio(ratio);
            }
            clip.updateMatrix();
        }
    }

    /**
     * Delayed second half of updateItemVisibility(true): shows items and redraws.
     */
    private void refreshAfterTrim() {
        itemManager.setShowItems(true);
        view.refreshUi();
        player.refresh();
    }

    /**
     * Down-sample result: a null clip is import failure 4354; otherwise the clip is inserted like
     * a fresh import.
     */
    private void onPlaceholderReplaced(VideoClipItem clip) {
        if (clip == null) {
            onImportFailed(4354);
        } else {
            onClipImported(clip);
        }
    }

    /**
     * Fragments during which render-size changes are held back. Right after a state restore it
     * reports false, whatever is showing.
     */
    private boolean isBlockingFragmentShowing() {
        if (mRestoredFromState) {
            return false;
        }
        return view.isFragmentShowing(StickerFragment.class) || view.isFragmentShowing(VideoSpeedFragment.class)
                || view.isFragmentShowing(PipSpeedFragment.class) || view.isFragmentShowing(VideoTextFragment.class)
                || view.isFragmentShowing(VideoPickerFragment.class)
                || view.isFragmentShowing(MusicCutFragment.class)
                || view.isFragmentShowing(VideoTimelineFragment.class);
    }

    /**
     * Imports one media URI. The preparing indicator is shown only when the player is in state 0.
     * shouldAcceptClip may start a new import for an already converted copy and reject this one. A
     * ready clip that still needs transcoding goes to the save client instead of the timeline.
     */
    private void importMedia(Uri uri) {
        if (player.getState() == 0) {
            view.setPreparing(true);
        }
        // A failed import driven by the start intent still records a CLIP_OP history entry.
        new VideoImportPresenter(context, new NoOpCallback() {
            @Override
            public void onError(int errorCode) {
                onImportFailed(errorCode);
                if (mIsImportingFromIntent) {
                    HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_OP);
                }
            }

            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public boolean shouldAcceptClip(MediaInfo info) {
                return checkConvertedMedia(info);
            }

            @Override
            public void onClipReady(VideoClipItem clip) {
                // The clip is converted through toVideoClips to the VideoClip type the transcoding
                // check takes.
                if (PreTranscodingInfoLoader.sharedInstance.needsTranscode(context, toVideoClips(java.util.Collections.singletonList(clip)).get(0))) {
                    openSaveClient(clip);
                } else {
                    onClipImported(clip);
                }
            }
        }, -1).importFromUri(uri);
    }

    /**
     * Hiding is immediate and also clears the selection; showing waits 100 ms before items return
     * and the player refreshes.
     */
    private void updateItemVisibility(boolean show) {
        if (show) {
            mainHandler.postDelayed(() -> refreshAfterTrim(), 100L);
        } else {
            itemManager.setShowItems(false);
            itemManager.clearSelection();
        }
    }

    /**
     * Inserts an imported clip after the current clip, or at the end when there is none. Defaults
     * are set before the add: global ratio, rotation 1, background mode, and both gradient colours
     * set to the single background colour. The canvas mode is read before the add so the new clip
     * cannot change it, then applied to the clip. Player failures become ErrorCodeException 4107.
     */
    private void insertClip(VideoClipItem clip) {
        int insertIndex = getInsertIndex(getCurrentClipIndex());
        clip.setScale(mClipManager.getGlobalRatio());
        clip.setRotation(1);
        clip.setLayerIndex(GraphicsConfigStore.getBackgroundMode(context));
        clip.setGradientColors(new int[]{Preferences.getBackgroundColor(context), Preferences.getBackgroundColor(context)});
        clip.updateMatrix();
        int mode = mClipManager.getCanvasMode();
        mClipManager.addClip(insertIndex, clip);
        applyPositionMode(clip, mode);
        try {
            player.setMediaClip(clip, mClipManager.indexOf(clip));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
            throw new ErrorCodeException(4107);
        }
    }

    /**
     * Opens the clip editor for a replace. It passes the clip index, timestamp, timeline duration,
     * some fixed flags and whether the clip is a single picture, then marks a replace as pending
     * and stores the index where replaceWithPickedClip reads it.
     */
    private void openClipEdit(int index, VideoClipItem clip, long timestamp) {
        Bundle bundle = BundleBuilder.create().putInt(StringDecoder.decode("", ""), index)
                .putLong(StringDecoder.decode("", ""), timestamp)
                .putLong(StringDecoder.decode("", ""), clip.getTimelineDuration())
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), Utils.isSinglePicture(context, clip)).build();
        mPendingImport = true;
        startTime = timestamp;
        AppPreferences.setReplaceVideoIndex(context, index);
        view.openClipEditFragment(bundle);
    }

    /**
     * Smooth-speed result: the edited clip gets a track item built from the returned media. Only a
     * valid item is cached, applied and reloaded at the same player index, followed by a seek to
     * the stored position, a history entry and a toast. A null clip is failure 4354.
     */
    private void onTrackClipReplaced(VideoClipItem clip) {
        if (clip == null) {
            onImportFailed(4354);
            return;
        }
        SaveVideoData info = AppPreferences.getTempSaveVideoData(context);
        if (info != null && info.isSmoothVideo()) {
            int index = info.getEditingIndex();
            VideoClip2 target = mClipManager.getClip(index);
            VideoTrackItem trackInfo = ClipUtils.createItem(target, clip.getMediaInfo());
            if (target != null && trackInfo.isValid()) {
                SmoothVideoCache.getInstance(context).addVideo(trackInfo);
                target.setSpeedConfig(trackInfo);
                player.removeClip(index);
                player.setMediaClip(target, index);
                player.seekTo(info.getIndex(), info.getSeekPos(), true);
                historyManager.recordAction(ResourceIds.CLIP_SMOOTH_SPEED);
                AppToast.showTextRes(context, R.string.sz);
            }
        }
    }

    /**
     * Opens the clip editor for the clip under the playhead, using the located endTime as the
     * timestamp.
     */
    private void openCurrentClipEdit() {
        ClipPosition location = locate(player.getCurrentPosition());
        openClipEdit(location.index, location.clip, location.endTime);
    }

    /**
     * Skips the rest of onCreate when a saved state exists, no selection is pending and no clips
     * survived.
     */
    private boolean shouldSkipInit(Intent intent, Bundle savedState) {
        return savedState != null && !isPendingSelection(intent) && mClipManager.getClipCount() <= 0;
    }

    private void openEffect(Bundle bundle) {
        view.openEffectFragment(bundle);
    }

    /**
     * Restore instead of import when recreating or when opened from the draft list or a selection
     * result.
     */
    private boolean shouldRestore(Intent intent, Bundle savedState) {
        return savedState != null || isFromDraftList(intent) || isFromSelectionResult(intent);
    }

    /**
     * Returns false, doing nothing, when the player is in state 1 at or past the end. At or past
     * the end in any other state, playback restarts; in state 3 the player pauses; otherwise it
     * starts.
     */
    private boolean togglePlayback() {
        view.dismissTips();
        int state = player.getState();
        long currentPosition = player.getCurrentPosition();
        if (state == 1 && currentPosition >= getDuration()) {
            return false;
        }
        if (currentPosition >= getDuration()) {
            player.restartPlayback();
        } else if (state == 3) {
            player.pause();
        } else {
            player.start();
        }
        return true;
    }

    private void openAdjust(Bundle bundle) {
        view.openAdjustFragment(bundle);
    }

    /**
     * A selection is pending only if the intent flag is set and the selection fragment is not
     * already showing.
     */
    private boolean isPendingSelection(Intent intent) {
        return !view.isFragmentShowing(VideoSelectionCenterFragment.class) && intent != null
                && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Only positive menu actions outside the listed codes select the clip, 500 ms later.
     */
    private void selectClipDelayed(int index, int action) {
        if (action > 0 && action != 35 && action != 22 && action != 14 && action != 32 && action != 15 && action != 34
                && action != 25 && action != 3 && action != 52) {
            mainHandler.postDelayed(() -> setSelectedClip(index), 500L);
        }
    }

    private void openFilter(Bundle bundle) {
        view.openFilterFragment(bundle);
    }

    /**
     * Ends an import attempt: the intent-import flag and loading indicator are cleared even if the
     * screen is finishing; otherwise the error is shown and the player rewound to clip 0 when
     * clips exist.
     */
    private void onImportFailed(int errorCode) {
        mIsImportingFromIntent = false;
        view.setLoading(false);
        if (view.isFinishing()) {
            return;
        }
        view.showErrorDialog(errorCode, getStatusText(errorCode));
        if (mClipManager.getClipCount() > 0) {
            player.seekTo(0, 0L, true);
            view.scrollTimelineTo(0, 0L);
        }
    }

    /**
     * Requests bitmaps for the paths at the shared thumbnail size; the callback ignores every
     * outcome.
     */
    private void preloadThumbnails(List<String> paths) {
        ThumbnailManager loader = ThumbnailManager.getLoader(context);
        Size2 size = RenderConfig.THUMBNAIL_SIZE;
        loader.loadBitmaps(paths, size.getWidth(), size.getHeight(), new ThumbnailManager.Callback() {
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onLoaded(List<String> loadedPaths, List<Bitmap> bitmaps) {}

            @Override
            public void onStart() {}

            @Override
            public void onCancel() {}
        });
    }

    /**
     * The current clip index is put into the bundle under two keys before the sticker screen
     * opens.
     */
    private void openSticker(Bundle bundle) {
        int index = getCurrentClipIndex();
        DebugLog.logDebug(StringDecoder.decode("", "") + index);
        bundle.putInt(StringDecoder.decode("", ""), index);
        bundle.putInt(StringDecoder.decode("", ""), index);
        view.openStickerFragment(bundle);
    }

    /**
     * Ends trim preview: pauses, then restorePlayerState returns the player from single-clip
     * preview.
     */
    private void finishTrimPlayback(int index) {
        player.pause();
        restorePlayerState();
    }

    /**
     * Imports audio from a picked URI. If the URI resolves to an existing file path, it goes
     * through loadAudio. Otherwise an io-thread job copies the stream into the audio cache,
     * reusing a file whose name is the hash of the URI string. It probes the copy, emits errors
     * 4106 (copy failed), 4107 (no info) or 4108 (unsupported codec), and emits the info only when
     * its duration is positive.
     */
    private void importAudio(Uri uri) {
        String path = app.util3.AppUtils.getPathFromUri(context, uri);
        if (app.util3.FileUtils.exists(path)) {
            AppLog.info(TAG, StringDecoder.decode("", "") + path);
            MusicAddEvent info = new MusicAddEvent();
            info.path = path;
            info.color = Color.parseColor(StringDecoder.decode("", ""));
            info.type = 1;
            loadAudio(info);
            return;
        }
        view.showAudioLoading(true);
        loadDisposable = Observable.create(new ObservableOnSubscribe<AudioFileInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AudioFileInfo> emitter) {
                String fileName = VideoInfoLoader.hashString(uri.toString());
                String savedPath = app.util2.AppUtils.getAudioCacheDir(context) + File.separator + fileName;
                boolean copied = app.util3.FileUtils.exists(savedPath) || app.util2.AppUtils.copyUriToFile(context, uri, savedPath);
                AudioFileInfo info = VideoInfoLoader.loadVideoInfo(context, savedPath);
                AppLog.info(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + copied);
                ErrorCodeException error;
                if (!copied) {
                    error = new ErrorCodeException(4106,
                            StringDecoder.decode("", ""));
                    // Once onError is called, RxJava's create emitter drops the later onNext and
                    // onComplete, so only the first error reaches the subscriber.
                    emitter.onError(error);
                } else if (info == null) {
                    error = new ErrorCodeException(4107,
                            StringDecoder.decode("", ""));
                    emitter.onError(error);
                } else if (!Utils.isSupportedAudioCodec(info.getCodec())) {
                    error = new ErrorCodeException(4108,
                            StringDecoder.decode("", ""));
                    emitter.onError(error);
                }
                if (info != null && (long) info.getDuration() > 0L) {
                    emitter.onNext(info);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<AudioFileInfo>() {
            @Override
            public void accept(AudioFileInfo info) {
                AppLog.info(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                        + uri.toString());
                // The name comes from the probed path, and the colour from a fixed string;
                // sourceType 0 means the clip is not marked as recorded.
                String name = getAudioName(info);
                addAudioClips(info, name, Color.parseColor(StringDecoder.decode("", "")), 0);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                AppLog.errorWithStack(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), e);
                view.showAudioLoading(false);
                view.showMessage(context.getResources().getString(R.string.hc), 0);
            }
        }, new Action() {
            @Override
            public void run() {
                view.showAudioLoading(false);
            }
        });
    }

    /**
     * Shows the keyframe-reset toast at most once per raised flag.
     */
    private void showKeyframeResetToast() {
        if (!mKeyframeReset) {
            return;
        }
        mKeyframeReset = false;
        String text = context.getString(R.string.t0);
        AppToast.showText(context, text);
    }

    /**
     * Returns null for a null info or empty path, which makes addAudioClips fall back to a name
     * taken from the path.
     */
    private String getAudioName(AudioFileInfo info) {
        return info != null && !TextUtils.isEmpty(info.getPath())
                ? StringUtils2.substringBetweenMax(File.separator, info.getPath(), StringDecoder.decode("", ""), 5) : null;
    }

    /**
     * Finishes an import: inserts the clip, updates background visibility, applies effects again
     * when an effect mode is active, seeks to the clip's start, records history for intent
     * imports, and updates loading, duration and timeline.
     */
    private void onClipImported(VideoClipItem clip) {
        if (view.isFinishing()) {
            return;
        }
        insertClip(clip);
        int index = mClipManager.indexOf(clip);
        updateBackgroundMode(mClipManager.getCanvasMode() == 7);
        if (EffectDataManager.getInstance(context).getEffectMode() != 0) {
            EffectDataManager.getInstance(context).applyClipEffects(false);
        }
        player.seekTo(index, 0L, true);
        if (mIsImportingFromIntent) {
            HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_OP);
        }
        view.setLoading(false);
        view.setVideoDuration(getDuration());
        view.seekTimelineTo(index, 0L);
    }

    private void openText(Bundle bundle) {
        view.openTextFragment(bundle);
    }

    /**
     * Error path of export. Codes 4357 and 4358 show their own messages; 4868 shows nothing. Any
     * other code shows the generic result, sends a feedback report when enabled and the code is
     * not 100, and stores -1 as the save result.
     */
    private void onExportError(int errorCode) {
        if (errorCode == 4357) {
            view.showResult(false, context.getString(R.string.o3), errorCode);
        } else if (errorCode == 4358) {
            view.showResult(false, context.getString(R.string.o2), errorCode);
        } else if (errorCode != 4868) {
            view.showResult(true, context.getString(R.string.vk), errorCode);
            if (ExportState.isFeedbackEnabled(context) && errorCode != 100) {
                AppUtils.reportException(context, StringDecoder.decode("", ""));
            }
            AppPreferences.setSaveVideoResult(context, -1);
        }
    }

    /**
     * Placeholder replacement: swaps the clip in, seeks both the timeline and the player to the
     * located position, and updates background, loading and duration.
     */
    private void onClipReplaced(VideoClipItem clip, int index, long position) {
        if (view.isFinishing()) {
            return;
        }
        replaceClipAt(clip, index);
        mClipManager.notifyClipChanged(index);
        ClipPosition location = locate(position);
        view.seekTimelineTo(location.index, location.startTime);
        player.seekTo(location.index, location.startTime, true);
        updateBackgroundMode(mClipManager.getCanvasMode() == 7);
        view.setLoading(false);
        view.setVideoDuration(getDuration());
    }

    /**
     * Switches clips with animation and shows the reward ad when the switch reports its position.
     */
    private void showRewardAd() {
        switchClipAnimated(new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition location) {
                view.showRewardAd();
            }
        });
    }

    /**
     * Sends a clip that needs transcoding to the save client. The clip is turned into a VideoClip
     * by a Gson round trip, wrapped in a down-sample task, and also stored in preferences so
     * checkPendingSave can reopen the client after the activity is recreated.
     */
    private void openSaveClient(VideoClipItem clip) {
        SaveVideoData info = SaveVideoFactory.createDownSampleTask(context,
                GsonFactory.createGson(context).fromJson(GsonFactory.createGson(context).toJson(clip), VideoClip.class));
        Bundle bundle = BundleBuilder.create().putString("Key.Temp.Save.Video.Data", info.toJson(context)).build();
        AppPreferences.setTempSaveVideoData(context, info);
        view.openSaveClientFragment(bundle);
    }

    /** In blur mode the blurred clip fills the background, so the colour background item is not shown. */
    private void updateBackgroundMode(boolean blurred) {
        setItemVisible(!blurred);
    }

    /**
     * Returns false at the first effect whose label fails validatePaths; an empty list is valid.
     */
    private boolean areEffectsValid(List<com.jalralin.instashot.videoengine.EffectClip> effects) {
        for (com.jalralin.instashot.videoengine.EffectClip effect : effects) {
            if (!validatePaths(null, effect.getLabel())) {
                return false;
            }
        }
        return true;
    }

    /** The timeline clips as the export reads them: VideoClip reads the same MCI_ keys, so they are carried over through JSON. */
    private List<VideoClip> toVideoClips(List<VideoClip2> clips) {
        List<VideoClip> result = new ArrayList<>();
        for (VideoClip2 clip : clips) {
            result.add(GsonFactory.createGson(context).fromJson(GsonFactory.createGson(context).toJson(clip), VideoClip.class));
        }
        return result;
    }

    /**
     * Insertion goes after the given clip: index 2 of 5 clips gives 3. A negative or out-of-range
     * index appends at 5.
     */
    private int getInsertIndex(int index) {
        if (index >= 0 && index < mClipManager.getClipCount()) {
            return index + 1;
        }
        return mClipManager.getClipCount();
    }

    /**
     * Main-thread result of exportVideo. -201 means the export has started: resources are
     * released, the save time stored, and the output path passed to the view. 6403 and 6404 show
     * messages. Any other code is reported, except 4868 when free space is positive, and thrown.
     * RxJava's lambda observer sends a throw from onNext to the error consumer in export, which
     * calls onExportError.
     */
    private void onExportResult(Integer result) {
        view.setLoading(false);
        int code = result;
        if (code != -201) {
            if (code == 6403) {
                view.showResult(false, context.getString(R.string.o3), result);
            } else if (code == 6404) {
                view.showResult(false, context.getString(R.string.o2), result);
            } else {
                if (result.intValue() != 4868
                        || StorageUtils.getAvailableSpace(ExportPathHelper.getOutputDir(context)) <= 0L) {
                    CrashReporter.logReportFailure(context,
                            new Exception(StringDecoder.decode("", "") + result),
                            false, null, false);
                }
                throw new ErrorCodeException(result.intValue());
            }
        } else {
            releaseResources();
            AppPreferences.setLastSavedTimeMs(context, System.currentTimeMillis());
            view.onExportStarted(mVideoEditor.outputPath);
            if (!TextUtils.isEmpty(cachePath)) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), cachePath);
            }
        }
    }

    /**
     * R.drawable.a1a in player states 2 and 4, R.drawable.zv in every other state.
     */
    private int getPlaybackIconRes() {
        return player.getState() != 3 && (player.getState() == 2 || player.getState() == 4)
                ? R.drawable.a1a : R.drawable.zv;
    }

    /**
     * Bitrate scale for frame rate relative to 30: 30 gives 1.0, 60 gives 2.0.
     */
    private float getFpsFactor(int fps) {
        return fps / 30.0F;
    }

    /**
     * Handles the audio picker result only for request 4096 and RESULT_OK (-1). A null intent or
     * null data shows a toast. Read access (flag 1, FLAG_GRANT_READ_URI_PERMISSION) is granted to
     * this package before import, and a failed grant is only printed.
     */
    private void handleAudioPickResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode != 4096) {
            AppLog.info(TAG,
                    StringDecoder.decode("",
                    ""));
            return;
        }
        if (resultCode != -1) {
            AppLog.info(TAG,
                    StringDecoder.decode("",
                    ""));
            return;
        }
        if (intent == null) {
            AppLog.info(TAG, StringDecoder.decode("", ""));
            AppToast.showTextResDuration(activity, R.string.nv, Toast.LENGTH_SHORT);
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            AppLog.info(TAG, StringDecoder.decode("", ""));
            AppToast.showTextResDuration(activity, R.string.nv, Toast.LENGTH_SHORT);
            return;
        }
        try {
            activity.grantUriPermission(context.getPackageName(), data, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info(TAG, StringDecoder.decode("", "") + data.toString());
        importAudio(data);
    }

    /**
     * Display aspect of clip 0, or 9:16 when there is no clip.
     */
    private double getFirstClipRatio() {
        VideoClip2 clip = mClipManager.getClip(0);
        return mClipManager != null && clip != null ? clip.getDisplayAspectRatio() : getDefaultRatio();
    }

    /**
     * Loops one audio file under the whole video. Example: 3,500,000 µs of audio for 10,000,000 µs
     * of video gives loops 2.857, so 3 copies with 2 full ones; the last is cut to 10,000,000 -
     * 7,000,000 = 3,000,000 and, being between 2 and 5 s, fades out over 1,000,000. Audio at least
     * as long as the video makes one copy cut to the video length. Invalid or missing audio only
     * shows a message.
     */
    private void addAudioClips(AudioFileInfo info, String name, int color, int sourceType) {
        if (info != null && (long) info.getDuration() > 0L && app.util3.FileUtils.exists(info.getPath())) {
            // The shared pending-requests flag is raised for the whole rebuild and lowered after
            // playback restarts.
            AppState.pendingRequests.set(true);
            clearAudioClips();
            long audioDuration = (long) info.getDuration();
            long totalDuration = getDuration();
            float totalDurationF = totalDuration;
            // Repeat the audio until it covers the whole video
            double loops = totalDurationF * 1.0F / audioDuration;
            int loopCount = (int) Math.ceil(loops);
            int fullLoops = (int) Math.floor(loops);
            // A zero-length video would give 0 loops; at least one copy is always made, and
            // fullLoops is also kept at least 1.
            if (loopCount == 0) {
                loopCount = 1;
            }
            if (fullLoops == 0) {
                fullLoops = 1;
            }
            long fadeOut = 2000000L;
            long lastDuration;
            // Tail fade when looping: a tail of at most 2 s gets no fade, 2 to 5 s gets 1 s,
            // longer keeps the 2 s default.
            if (audioDuration < totalDuration) {
                lastDuration = totalDuration - fullLoops * audioDuration;
                if (lastDuration > 2000000L) {
                    if (lastDuration < 5000000L) {
                        fadeOut = 1000000L;
                    }
                } else {
                    fadeOut = 0L;
                }
            } else if (totalDuration >= 5000000L) {
                long fade;
                if (totalDuration < 10000000L) {
                    fade = 1000000L;
                } else {
                    fade = (long) (totalDurationF * 0.1F);
                }
                lastDuration = 0L;
                if (fade <= 2000000L) {
                    fadeOut = fade;
                }
            } else {
                lastDuration = 0L;
                fadeOut = 0L;
            }
            DebugLog.logDebug(StringDecoder.decode("", "") + audioDuration);
            // Holds the audio list's monitor, the same one clearAudioClips, removeAudioClip and
            // updateAudioClip lock, while copies are added.
            synchronized (mAudioClipManager.getClips()) {
                for (int i = 0; i < loopCount; i++) {
                    CopiedClip clip = new CopiedClip(null);
                    clip.setPath(info.getPath());
                    // Copies sit back to back with a 1 µs gap: with 3,500,000 µs of audio, the
                    // second copy starts at 3,500,001.
                    clip.setSourceStart(i * (audioDuration + 1L));
                    clip.setAudioDuration((long) info.getDuration());
                    clip.setImportStartTime(0L);
                    clip.setImportEndTime(clip.getAudioDuration());
                    clip.setCutStartTime(0L);
                    long cutEnd = audioDuration < totalDuration ? audioDuration : totalDuration;
                    // Only the last copy gets the shortened tail and the fade-out.
                    if (i == loopCount - 1) {
                        if (lastDuration > 0L) {
                            cutEnd = lastDuration;
                        }
                        if (fadeOut != 0L) {
                            clip.setFadeOutDuration(fadeOut);
                        }
                    }
                    // Only the first copy fades in, over 2 s, and only when both the audio and the
                    // video run longer than 10 s.
                    if (i == 0 && audioDuration > 10000000L && totalDuration > 10000000L) {
                        clip.setFadeInDuration(2000000L);
                    }
                    clip.setCutEndTime(cutEnd);
                    clip.setRecorded(sourceType == 2);
                    clip.setFromExtract(true);
                    clip.setColor(color);
                    clip.setVolume(1.0F);
                    clip.setSpeed(1.0F);
                    clip.setName(TextUtils.isEmpty(name)
                            ? StringUtils2.substringBetween(File.separator, info.getPath(), StringDecoder.decode("", "")) : name);
                    AppLog.info(TAG, StringDecoder.decode("", "") + info.getPath());
                    // Waveform data is requested for each copy's import range as it is created.
                    AudioWaveformDataLoader.INSTANCE.getWaveform(clip.getPath(), clip.getImportStartTime(), clip.getImportEndTime());
                    mAudioClipManager.addClip(clip);
                    mAudioClipManager.sort();
                    player.addAudioClip(clip);
                }
            }
            releaseAudio();
            player.restartPlayback();
            AppState.pendingRequests.set(false);
            // Adding music can bring in pro content, so the pro indicator is recomputed, including
            // the clip limit.
            view.setProFeatureUsed(updateProFeatureInfo(true));
            return;
        }
        AppLog.info(TAG, StringDecoder.decode("", "") + info);
        view.showMessage(context.getResources().getString(R.string.hc), 0);
    }

    /**
     * After resume, reopens an unfinished reverse job when ReverseHelper says one exists. A stored
     * path reopens the reverse screen with the stored clip index; an empty path is failure 4354.
     * Nothing happens while the reverse screen is already showing.
     */
    private void checkPendingReverse() {
        if (view.isFragmentShowing(ReverseFragment.class)) {
            return;
        }
        if (ReverseHelper.checkResumeSaves(context)) {
            String path = AppPreferences.getReverseClipInfo(context);
            int index = AppPreferences.getReverseClipIndex(context);
            if (!TextUtils.isEmpty(path)) {
                Bundle bundle = BundleBuilder.create().putString(StringDecoder.decode("", ""), path)
                        .putInt(StringDecoder.decode("", ""), index).build();
                AppLog.info(TAG, StringDecoder.decode("", ""));
                view.openReverseFragment(bundle);
            } else {
                AppLog.info(TAG, StringDecoder.decode("", ""));
                onImportFailed(4354);
            }
        }
    }

    /**
     * Fresh launches from a selection result, template or share expect an idle player (state 0).
     * Otherwise the player is released and the state is logged and reported.
     */
    private void ensurePlayerIdle(Intent intent, Bundle savedState) {
        if (savedState == null && (isFromSelectionResult(intent) || isFromTemplate(intent) || isFromShare(intent))) {
            int state = player.getState();
            if (state != 0) {
                player.release();
                AppLog.info(TAG,
                        StringDecoder.decode("", "")
                        + state);
                AnalyticsReporter.logThrowable(new PlayerInitNotIdleException(StringDecoder.decode("", "") + state));
            }
        }
    }

    /**
     * After resume, reopens the save client for a finished smooth, reverse or down-sample job
     * stored in preferences, unless that client or the selection screen is already showing.
     */
    private void checkPendingSave() {
        if (!view.isFragmentShowing(VideoSaveClientFragment2.class)
                && !view.isFragmentShowing(VideoSelectionCenterFragment.class) && VideoServicePreferences.isSaveFinished(context)) {
            SaveVideoData info = AppPreferences.getTempSaveVideoData(context);
            if (info == null) {
                return;
            }
            if (info.isSmoothVideo() || info.isReverseVideo() || info.isDownSampleVideo()) {
                Bundle bundle = BundleBuilder.create().putString("Key.Temp.Save.Video.Data", info.toJson(context)).build();
                AppLog.info(TAG, StringDecoder.decode("", ""));
                view.openSaveClientFragment(bundle);
            }
        }
    }

    /**
     * Returns the event's type, or -1 when the event or clip is missing, the index is negative, or
     * the throttle refuses the call.
     */
    private int resolveMenuAction(MenuClickEvent event, int index, VideoClipItem clip) {
        return event != null && clip != null && index >= 0 && Throttle.tryAcquire(StringDecoder.decode("", ""))
                ? event.getType() : -1;
    }

    /**
     * Tears down what the constructor and the audio import set up. It is reached from onDestroy,
     * exitEditing and a successful export result. The audio job is disposed if still running,
     * clip-manager hooks are removed, pip renderers and the player released, the image cache
     * cleared, and the picked-clip consumer unregistered.
     */
    private void releaseResources() {
        Disposable disposable = loadDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
            AppLog.info(TAG, StringDecoder.decode("", ""));
        }
        mClipManager.setItemFilter(null);
        mClipManager.removeHandler(chainedHandler);
        mClipManager.removeListener(clipListener);
        clipManager.removeListener(mediaListener);
        clipManager.removeListener(mediaCallback);
        if (mIsImportingFromIntent) {
            mIsImportingFromIntent = false;
        }
        for (PipItem pipClip : pipClipManager.getItemsCopy()) {
            pipClip.releaseRenderer();
        }
        MediaPlayerWrapper player = this.player;
        if (player != null) {
            player.release();
        } else {
            AppLog.info(TAG, StringDecoder.decode("", ""));
        }
        ImageCache.getInstance(context).clear();
        ClipQueueManager.getInstance().removeListener(pendingClipConsumer);
    }

    /**
     * Finds the ratioItems entry whose ratio equals the given ratio exactly; with no match, or in
     * blur mode, position 0 is returned. Each call also overwrites playbackRatio.
     */
    private Pair<FrameRatioItem, Integer> findRatioItem(boolean isBlurMode, float ratio) {
        this.playbackRatio = ratio;
        int position = 0;
        if (!isBlurMode) {
            for (int i = 0; i < ratioItems.size(); i++) {
                if (ratioItems.get(i).getRatio() == ratio) {
                    position = i;
                    break;
                }
            }
        }
        return new Pair<>(ratioItems.get(position), position);
    }

    /**
     * If a converted copy of the media exists at a different path, imports that copy instead and
     * returns false so the caller drops the current one.
     */
    private boolean checkConvertedMedia(MediaInfo info) {
        String convertedPath = PreTranscodingInfoLoader.sharedInstance.getTranscodedPath(info.getPath());
        if (app.util3.FileUtils.exists(convertedPath) && !TextUtils.equals(convertedPath, info.getPath())) {
            AppLog.info(TAG, StringDecoder.decode("", "") + convertedPath);
            importMedia(FileUtils.pathToUri(convertedPath));
            return false;
        }
        return true;
    }

    /**
     * Replaces clipsBackup with copies of the clips in [max(0, from), min(clipCount, to)).
     * startTrim(3) passes 2 and 4, saving clips 2 and 3.
     */
    private void backupClips(int from, int to) {
        clipsBackup.clear();
        for (int i = Math.max(0, from); i < Math.min(mClipManager.getClipCount(), to); i++) {
            VideoClipItem clip = mClipManager.getClip(i);
            if (clip != null) {
                clipsBackup.put(i, clip.copyItem());
            }
        }
    }

    /**
     * Maps 6403, 6404 and 6406 to their messages; any other code gets the 6403 message.
     */
    private String getExportErrorMessage(int errorCode) {
        if (errorCode == 6403) {
            return context.getString(R.string.o3);
        }
        if (errorCode == 6406) {
            return context.getString(R.string.o1);
        }
        if (errorCode == 6404) {
            return context.getString(R.string.o2);
        }
        return context.getString(R.string.o3);
    }

    /**
     * Goes from the highest saved index down. For each saved clip that carried a transition sound:
     * if the clip now at that index has one, its sound is added to the player; otherwise the saved
     * sound is removed from the player.
     */
    private void restoreTransitionAudios(TreeMap<Integer, VideoClipItem> backup) {
        Map<Integer, VideoClipItem> descending = backup.descendingMap();
        for (Integer index : descending.keySet()) {
            VideoClip2 backupClip = descending.get(index);
            VideoClip2 clip = mClipManager.getClip(index);
            VideoClip sound = backupClip.getOverlapInfo().getClip();
            if (sound != null && clip != null) {
                if (clip.getOverlapInfo().hasClip()) {
                    player.addAudioTrack(clip.getOverlapInfo().getClip());
                    continue;
                }
                player.removeAudioTrack(sound);
            }
        }
    }

    public void editCurrentClip() {
        openCurrentClipEdit();
    }

    /**
     * An empty string when there is no intent, so onCreate then skips the template preference.
     */
    public String getTemplateName(Intent intent) {
        return intent != null ? intent.getStringExtra(StringDecoder.decode("", "")) : "";
    }

    /**
     * Player position callback. A pending lastPosition replaces the reported value once. While a
     * trim is running with a valid index, the position is pinned to the trimmed edge: offset 0 for
     * start-edge trims, sourceDuration - 1 for video, and trim length - 1 for images and GIFs. The
     * base handler is then not called. The timeline scrolls only when the user is not dragging it.
     */
    @Override
    public void onPositionChanged(long position) {
        long pendingPosition = this.lastPosition;
        if (pendingPosition != -1L) {
            this.lastPosition = -1L;
            position = pendingPosition;
        }
        if (isFromEditor) {
            int index = currentClipIndex;
            if (index >= 0) {
                VideoClip2 clip = mClipManager.getClip(index);
                if (clip == null) {
                    return;
                }
                long offset;
                if (mReverse) {
                    offset = 0L;
                } else if (!clip.isImageMedia() && !clip.isGif()) {
                    offset = clip.getSourceDuration() - 1L;
                } else {
                    offset = clip.getTrimEnd() - clip.getTrimStart() - 1L;
                }
                long timestamp = getGlobalTimestamp(currentClipIndex, offset);
                setSeekPosition(timestamp);
                if (!isSeeking) {
                    view.scrollTimelineTo(currentClipIndex, offset);
                    view.setCurrentPosition(timestamp);
                }
                view.refreshUi();
                return;
            }
        }
        super.onPositionChanged(position);
        view.updateTimeline(position);
    }

    /**
     * Replaces the pending slot with an image file: the info is loaded and then forced to image,
     * with the default image-clip duration, the EXIF rotation and the file's pixel size. Any
     * failure is only printed.
     */
    public void replaceWithFile(String path) {
        try {
            VideoImportPresenter loader = new VideoImportPresenter(context);
            long defaultDuration = PreferenceHelper.getImageClipDuration();
            MediaInfo info = loader.loadVideoInfo(path);
            double duration = defaultDuration;
            info.setDuration(duration);
            info.setTrimDuration(duration);
            info.setImage(true);
            info.setRotation(ImageUtils.getFileExifRotation(context, info.getPath()));
            Size2 size = ImageUtils.getFileImageSize(context, info.getPath());
            info.setWidth(size.getWidth());
            info.setHeight(size.getHeight());
            replaceWithPickedClip(VideoClipItem.createFromMediaInfo(info).toBaseItem());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setLoopPlayback(boolean loop) {
        player.setLoop(loop);
    }

    /**
     * 初始化画面比例item
     */
    public void initRatioSelection() {
        VideoClipItem clip = mClipManager.getClip(0);
        currentClip = clip;
        if (clip == null) {
            return;
        }
        // Clip 0 decides the selection: in blur mode (rotation 7) the first ratio item is chosen,
        // otherwise the item equal to the global ratio.
        Pair<FrameRatioItem, Integer> pair = findRatioItem(clip.getRotation() == 7, playbackRatio = mClipManager.getGlobalRatio());
        tempClipPosition = pair.second.intValue();
        view.updateRatioSelection(pair.first.getTitle(), tempClipPosition);
    }

    /**
     * Only positive sizes update the shared visible rect; anything else is logged and reported as
     * RenderSizeIllegalException.
     */
    public void setRenderSize(int width, int height) {
        if (width > 0 && height > 0) {
            AppState.visibleRect.set(0, 0, width, height);
        } else {
            Throwable error = new RenderSizeIllegalException(StringDecoder.decode("", "")
                    + width + StringDecoder.decode("", "") + height);
            AppLog.info(TAG, error.getMessage());
            AnalyticsReporter.logThrowable(error);
        }
    }

    /**
     * Rejects non-audio paths with a toast. Otherwise colour, name and source type travel in an
     * ExportCallback, and the loader hands the probed info to addAudioClips.
     */
    public void loadAudio(MusicAddEvent info) {
        if (!app.util2.MediaUtils.isAudioFile(info.path)) {
            AppToast.showText(context, context.getString(R.string.hc));
            return;
        }
        ExportCallback callback = new ExportCallback();
        callback.setColor(info.color);
        callback.label = info.name;
        callback.sourceType = info.type;
        videoInfoLoader.load(context, info.path, callback);
    }

    /**
     * Adds each audio clip in its own try, so one failure is reported without skipping the rest.
     */
    public void addAudioClipsToPlayer() {
        for (CopiedClip audioClip : mAudioClipManager.getClips()) {
            try {
                player.addAudioClip(audioClip);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.info(TAG, StringDecoder.decode("", "") + e);
                handleLoadError(e);
            }
        }
    }

    /**
     * More than 200 clips counts as over the limit: 200 is allowed, 201 is not.
     */
    public boolean isOverClipLimit() {
        return mClipManager.getClipCount() > 200;
    }

    public boolean isProTemplate(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Purchase-state callback: success refreshes the pro state (logging extra analytics for banner
     * purchases); failure shows the purchase-failed message. Ignored while finishing.
     */
    @Override
    public void onDiscountChanged(int requestCode, boolean success, int extra) {
        if (view.isFinishing()) {
            return;
        }
        if (success) {
            if (view.isPurchaseFromBanner()) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                AnalyticsHelper.setProperty(StringDecoder.decode("", ""), " ");
                AnalyticsHelper.setProperty(StringDecoder.decode("", ""), " ");
            }
            view.refreshProState();
        } else {
            view.showPurchaseFailed();
        }
    }

    /**
     * A negative savedPosition means none was saved; otherwise the player seeks there as a
     * timeline-wide position.
     */
    public void restorePlayPosition() {
        if (savedPosition >= 0L) {
            AppLog.info(TAG, StringDecoder.decode("", "") + savedPosition);
            player.seekTo(-1, savedPosition, true);
        }
    }

    public boolean isFromDraftList(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Unregisters the listeners the constructor added to preferences and the purchase manager,
     * after releasing resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        PrefsHelper.unregisterPrefListener(this);
        PurchaseManager.getInstance().removeListener(this);
    }

    public boolean isFromNotification(Intent intent) {
        return intent != null && intent.getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public boolean isSeeking() {
        return isSeeking;
    }

    /**
     * index may equal the clip count, which means appending at the end.
     */
    public boolean canInsertAt(int index) {
        return index >= 0 && index <= mClipManager.getClipCount() && !isOverClipLimit();
    }

    public boolean isPreviewMode() {
        return false;
    }

    /**
     * Logs the chosen effect, pip effect, music, first transition, first animation and output
     * ratio, then exports at 30 fps and quality 0. Analytics failures are caught and printed, so
     * they never stop the export. The base size is resolution × resolution/0.5625, swapped for
     * landscape first clips, fitted to the first clip's ratio, and rounded to even sides.
     */
    public boolean startExport() {
        try {
            EffectData effectData = EffectCache.getInstance(context).getEffectData();
            if (effectData != null) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""),
                        effectData.groupName + StringDecoder.decode("", "") + effectData.name);
            } else {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            PipEffectData pipEffectData = PipEffectStore.getInstance(context).getPipEffectData();
            if (pipEffectData != null) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""),
                        pipEffectData.groupName + StringDecoder.decode("", "") + pipEffectData.effectName);
            } else {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            // Music is logged from audio clip 0: matched against the server music list by path, or
            // named after the local file if it exists.
            List<VideoClip> audioClips = ClipManager.getInstance(context).getClipsCopy();
            if (audioClips != null && audioClips.size() > 0) {
                VideoClip audioClip = audioClips.get(0);
                MusicLoadClient loadClient = LoadDataManager.getInstance().musicClient;
                MusicData musicData = null;
                if (loadClient != null && audioClip != null && !TextUtils.isEmpty(audioClip.getPath())) {
                    List<MusicData> musicList = LoadDataManager.getInstance().musicClient.getMusicList();
                    if (musicList != null && !musicList.isEmpty()) {
                        for (MusicData item : musicList) {
                            if (item != null) {
                                ServerData serverData = item.serverData;
                                if (serverData != null
                                        && ServerPathBuilder.getPathForData(serverData).equals(audioClip.getPath())) {
                                    musicData = item;
                                    break;
                                }
                            }
                        }
                    }
                    if (musicData == null) {
                        File file = new File(audioClip.getPath());
                        if (file.exists()) {
                            musicData = new MusicData();
                            musicData.musicName = file.getName();
                        }
                    }
                }
                if (musicData != null) {
                    String eventKey;
                    String eventValue;
                    if (MusicNameUtils.isLocalMusic(musicData.musicName)) {
                        eventKey = StringDecoder.decode("", "");
                        eventValue = StringDecoder.decode("", "") + musicData.musicName;
                    } else {
                        eventKey = StringDecoder.decode("", "");
                        eventValue = new StringBuilder()
                                .append(TextUtils.isEmpty(musicData.classify) ? StringDecoder.decode("", "")
                                : musicData.classify).append(StringDecoder.decode("", "")).append(musicData.musicName)
                                .toString();
                    }
                    AnalyticsHelper.logEvent(eventKey, eventValue);
                }
            } else {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            List<VideoClipItem> clips = mClipManager.getClips();
            int globalTransition = EffectDataManager.getInstance(context).getEffectMode();
            Iterator<VideoClipItem> iterator = clips.iterator();
            boolean transitionLogged = false;
            boolean animationLogged = false;
            // Only the first transition and the first animation found are logged. A global
            // transition mode from 2000 to 2008 replaces every clip's own type. A clip whose
            // transition lookup fails is skipped entirely, so its animation is not checked.
            while (iterator.hasNext()) {
                VideoClip2 clip = iterator.next();
                TrimInfo transition = clip.getOverlapInfo();
                if (transition != null && !transitionLogged) {
                    int type = transition.getRepeatCount();
                    if (globalTransition == 2000 || globalTransition == 2001 || globalTransition == 2002
                            || globalTransition == 2003 || globalTransition == 2004 || globalTransition == 2005
                            || globalTransition == 2006 || globalTransition == 2007 || globalTransition == 2008) {
                        type = globalTransition;
                    }
                    if (type != 0) {
                        StickerInfo transitionItem = EffectDataManager.getInstance(context).findEffectById(type);
                        TemplateGroupInfo transitionGroup = EffectDataManager.getInstance(context).findGroupByEffectId(type);
                        if (transitionItem == null || transitionGroup == null) {
                            continue;
                        }
                        String transitionName = transitionItem.name;
                        if (!TextUtils.isEmpty(transitionName)) {
                            AnalyticsHelper.logEvent(StringDecoder.decode("", ""),
                                    transitionGroup.groupName + StringDecoder.decode("", "") + transitionName);
                            transitionLogged = true;
                        }
                    }
                }
                AnimationParams animation = clip.getTransitionInfo();
                if (animation != null && !animationLogged) {
                    int inType = animation.inAnimationType;
                    int outType = animation.outAnimationType;
                    if (inType != 0) {
                        AnimationData data = AnimationLoader.INSTANCE.findAnimation(0, inType);
                        if (data != null) {
                            AnalyticsHelper.logEvent(StringDecoder.decode("", ""), data.name);
                        }
                        animationLogged = true;
                    }
                    if (outType != 0) {
                        AnimationData data = AnimationLoader.INSTANCE.findAnimation(1, animation.outAnimationType);
                        if (data != null) {
                            AnalyticsHelper.logEvent(StringDecoder.decode("", ""), data.name);
                        }
                        animationLogged = true;
                    }
                }
            }
            if (!transitionLogged) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            if (!animationLogged) {
                AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            // Blur mode (7) on clip 0 logs ratio item 0; otherwise the item whose ratio equals the
            // global ratio, or 0 when none does.
            int positionMode = clips.get(0).getRotation();
            float ratio = mClipManager.getGlobalRatio();
            int ratioIndex = 0;
            if (positionMode != 7) {
                for (int i = 0; i < ratioItems.size(); i++) {
                    if (ratioItems.get(i).getRatio() == ratio) {
                        ratioIndex = i;
                        break;
                    }
                }
            }
            FrameRatioItem ratioItem = FrameRatioItem.createOutputRatios(context).get(ratioIndex);
            AnalyticsHelper.logEvent(StringDecoder.decode("", ""), ratioItem.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int resolution;
        SizeF defaultSize = new SizeF(resolution = mExportResolution, (float) (resolution / getDefaultRatio()));
        SizeF size = app.gl.ImageUtils.adjustSizeToRatio(getFirstClipRatio() > 1.0
                ? new SizeF((float) (mExportResolution / getDefaultRatio()), mExportResolution) : defaultSize,
                (float) getFirstClipRatio());
        int width = render.SizeUtils.makeEven((int) size.getWidth());
        int height = render.SizeUtils.makeEven((int) size.getHeight());
        // Bitrate grows with area to the 0.85 power: 720 × 1280 gives (1.125 × 2)^0.85 ≈ 1.992,
        // times 3000 and truncated to 5976, times the 30 fps factor 1.0.
        int bitrate = (int) ((int) (Math.pow(width / 640.0F * (height / 640.0F), 0.85) * 3000.0) * getFpsFactor(30));
        return export(mExportResolution, width, height, 30, 0, bitrate);
    }

    /**
     * Start-up order matters: history and the picked-clip queue come first, the engine check can
     * end set-up, the render size and player idle state are settled before listeners attach, then
     * the project is either restored, imported from the intent, or left waiting for a selection.
     */
    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedState) {
        super.onCreate(intent, args, savedState);
        HistoryManager.getInstance(context).addListener(this);
        ClipQueueManager.getInstance().restoreState(context, savedState);
        HistoryManager.getInstance(context).setMode(HistoryManager.MODE_PRIMARY);
        if (!VideoEditor.isAvailable()) {
            view.showEngineUnsupported();
            return;
        }
        if (AppState.fromDraft) {
            AppLog.info(TAG,
                    StringDecoder.decode("",
                    ""));
        }
        initRenderSize(savedState);
        ensurePlayerIdle(intent, savedState);
        registerPlayerListeners();
        ExportTracker.setExporting(context, false);
        ExportServiceHelper.reset(context);
        if (shouldShowGuide(intent)) {
            view.showDraftRestoredTip();
        }
        if (shouldSkipInit(intent, savedState)) {
            return;
        }
        if (shouldRestore(intent, savedState)) {
            restoreProject();
            restorePlayPosition();
            // A fresh restore from a selection result records an initial history entry;
            // saved-state and draft-list restores do not.
            if (savedState == null && !isFromDraftList(intent)) {
                HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_OP);
            }
        } else if (!isPendingSelection(intent)) {
            mIsImportingFromIntent = true;
            importMedia(getSelectedUri(intent));
        } else {
            // When a selection is still pending, only the creation counter is increased; clips
            // arrive later.
            PreferenceHelper.setCreateCount(PreferenceHelper.getCreateCount() + 1);
        }
        initRatioSelection();
        view.setVideoDuration(mClipManager.getTotalDuration());
        player.setAutoPlay(true);
        isProUser = PurchaseManager.isPro();
        if (isPipProcessing = isProTemplate(intent)) {
            AnalyticsHelper.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if (!AppState.fromDraft) {
            SlideshowPrefs.setEditCount(SlideshowPrefs.getEditCount() + 1);
        }
        view.setProFeatureUsed(isUsingProFeatures(false));
        if (isProUser || isPipProcessing) {
            player.refresh();
        }
        // The template name's preference flag is cleared under a key built from that name.
        if (!TextUtils.isEmpty(cachePath = getTemplateName(intent))) {
            PrefsHelper.putBoolPref(StringDecoder.decode("", "") + cachePath, false);
        }
    }

    /**
     * Validates the project, checks storage, and then starts exportVideo on an io thread. It
     * returns true once the job is started and false when validation or the space check fails.
     * Quality 1 writes to the alternate output path. On error the player goes back to
     * savedPosition and loading is hidden.
     */
    public boolean export(int resolution, int width, int height, int fps, int quality, int bitrate) {
        AppLog.info(TAG,
                StringDecoder.decode("", "") + resolution + StringDecoder.decode("", "") + width
                + StringDecoder.decode("", "") + height + StringDecoder.decode("", "") + bitrate);
        EffectDataManager.getInstance(context).setEnabled(false);
        AppPreferences.setSaveResolutionFps(context,
                ExportOptionText.getResolutionText(context, resolution) + StringDecoder.decode("", "")
                + ExportOptionText.getFpsText(context, fps) + StringDecoder.decode("", "")
                + ExportOptionText.getQualityText(context, quality));
        AppPreferences.setGpuModel(context, DeviceInfo.getGpuModel(context));
        AppPreferences.setVideoSaveCount(context, AppPreferences.getVideoSaveCount(context) + 1L);
        // 6405 gets the general error dialog; any other non-zero check result shows the
        // export-check failure with a message from getExportErrorMessage.
        int checkResult = checkClipsValid();
        if (checkResult != 0) {
            if (checkResult == 6405) {
                view.showErrorDialog(checkResult, getStatusText(checkResult));
            } else {
                view.showExportCheckFailed(4106, checkResult, getExportErrorMessage(checkResult));
            }
            return false;
        }
        String defaultPath = ExportPathHelper.buildOutputPath(context,
                StringDecoder.decode("", "") + ExportOptionText.getQualityText(context, quality));
        String outputPath = quality == 1 ? ExportPathHelper.buildAlternatePath(context,
                StringDecoder.decode("", "") + ExportOptionText.getQualityText(context, quality)) : defaultPath;
        if (!checkStorageSpace(bitrate)) {
            return false;
        }
        view.setLoading(true);
        ExportTracker.markExportStart(context);
        // Media is reloaded before the background job reads the managers.
        reloadMedia();
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return exportVideo(outputPath, width, height, fps, quality, bitrate);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer result) {
                ExportState.clearExportFlag(context);
                onExportResult(result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                AppLog.info(StringDecoder.decode("", ""), app.util.ExceptionUtils.getStackTrace(e));
                ExportTracker.markExportError(context, e.getMessage());
                if (e instanceof ErrorCodeException) {
                    onExportError(((ErrorCodeException) e).getErrorCode());
                } else {
                    CrashReporter.logReportFailure(context, e, false, null, false);
                }
                player.seekTo(-1, savedPosition, true);
                view.setLoading(false);
            }
        });
        return true;
    }

    /**
     * Reads the same four values onSaveInstanceState writes; startTime falls back to -1.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        mPendingImport = savedState.getBoolean(StringDecoder.decode("", ""));
        cachePath = savedState.getString(StringDecoder.decode("", ""));
        isPipProcessing = savedState.getBoolean(StringDecoder.decode("", ""));
        startTime = savedState.getLong(StringDecoder.decode("", ""), -1L);
    }

    /**
     * Cycles the output ratio: with 5 items, position 4 wraps to 0.
     */
    public void switchNextRatio() {
        currentClip = mClipManager.getClip(0);
        player.pause();
        if (++tempClipPosition >= ratioItems.size()) {
            tempClipPosition = 0;
        }
        selectRatio(tempClipPosition);
    }

    @Override
    public void onStateChanged(PurchaseManager.PurchaseState state) {}

    /**
     * Repeats the stored export settings; without any, nothing happens and false is returned.
     */
    public boolean exportWithLastSettings() {
        ExportSettings settings = Preferences.getLastExportSettings(context);
        if (settings != null) {
            return export(settings.resolution, settings.width, settings.height, settings.fps, settings.quality,
                    settings.bitrate);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(StringDecoder.decode("", ""), mPendingImport);
        outState.putLong(StringDecoder.decode("", ""), startTime);
        outState.putString(StringDecoder.decode("", ""), cachePath);
        outState.putBoolean(StringDecoder.decode("", ""), isPipProcessing);
    }

    @Override
    protected boolean canLoad() {
        return false;
    }

    /**
     * Used when undoing or redoing canvas changes: a ratio of 0 or less restores blur mode (7) on
     * the clip, any other ratio is applied directly.
     */
    public void applyCanvasRatio(float ratio, VideoClipItem clip) {
        AppLog.warn(TAG,
                new StringBuilder().append(StringDecoder.decode("", "")).append(ratio)
                .append(StringDecoder.decode("", ""))
                .append(clip != null ? (Object) Integer.valueOf(clip.getRotation()) : (Object) StringDecoder.decode("", ""))
                .toString());
        if (ratio <= 0.0) {
            changePositionMode(7, clip);
            return;
        }
        setAspectRatio(ratio);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaPlayerWrapper player = this.player;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Applies a position mode from the ratio menu. Blur mode is refused when some clip is already
     * blurred and the edited clip is not clip 0. For mode 7, only clip 0 keeps 7, and only when it
     * is the edited clip; all others become 1. Mode 1 while a clip is blurred gives the selected
     * clip 1 and resets the rest to 1. Any other case changes just the selected clip. Blur mode
     * also selects ratio item 0.
     */
    public void applyPositionModeToClips(int mode) {
        if (player == null) {
            return;
        }
        updateBlurSourceForMode(mode);
        VideoClipItem selectedClip = getCurrentClip();
        if (selectedClip == null) {
            return;
        }
        int editingIndex = getCurrentClipIndex();
        boolean hasBlurClip = hasBlurModeClip();
        if (hasBlurClip && mode == 7 && editingIndex != 0) {
            return;
        }
        setAspectRatio(mClipManager.getRatioFor(mode));
        if (mode == 7) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem clip = mClipManager.getClip(i);
                if (i == 0 && editingIndex == 0) {
                    clip.setRotation(mode);
                } else {
                    clip.setRotation(1);
                }
                clip.updateMatrix();
            }
        } else if (hasBlurClip && mode == 1) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem clip = mClipManager.getClip(i);
                if (clip == selectedClip) {
                    clip.setRotation(mode);
                } else {
                    clip.setRotation(1);
                }
                clip.updateMatrix();
            }
        } else {
            selectedClip.setRotation(mode);
            selectedClip.updateMatrix();
        }
        updateBackgroundMode(mClipManager.getCanvasMode() == 7);
        if (mode == 7) {
            FrameRatioItem item = ratioItems.get(0);
            view.updateRatioSelection(item.getTitle(), 0);
        }
        reloadMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPendingSave();
        checkPendingReverse();
    }

    /**
     * Sets the base ratio from the clip, applies the mode to the clips and refreshes the player; a
     * null clip is only logged.
     */
    public void changePositionMode(int mode, VideoClipItem clip) {
        if (clip == null) {
            AppLog.info(TAG, StringDecoder.decode("", ""));
            return;
        }
        applyBlurSource(mode, clip);
        updateClipsPositionMode(mode, clip);
        player.refresh();
    }

    /**
     * Records a history entry for an edited graphic item only when none of the listed editing
     * fragments is showing. Text and image items map to TEXT_ADJUST, stickers to STICKER_ADJUST,
     * mosaics to MOSAIC_ADJUST, pip items to PIP_EDIT; any other type records nothing.
     */
    public void onItemEdited(GraphicItem item) {
        if (!view.isFragmentShowing(VideoTextFragment.class) && !view.isFragmentShowing(StickerEditFragment.class)
                && !view.isFragmentShowing(StickerFragment.class)
                && !view.isFragmentShowing(VideoTimelineFragment.class)
                && !view.isFragmentShowing(VideoPiplineFragment.class)
                && !view.isFragmentShowing(MosaicEditFragment.class)) {
            HistoryManager history;
            int action;
            if (!(item instanceof TextItem) && !(item instanceof ImageItem4)) {
                if (item instanceof StickerItem) {
                    history = HistoryManager.getInstance(context);
                    action = ResourceIds.STICKER_ADJUST;
                } else if (item instanceof MosaicItem) {
                    history = HistoryManager.getInstance(context);
                    action = ResourceIds.MOSAIC_ADJUST;
                } else {
                    if (!(item instanceof PipItem)) {
                        return;
                    }
                    history = HistoryManager.getInstance(context);
                    action = ResourceIds.PIP_EDIT;
                }
            } else {
                history = HistoryManager.getInstance(context);
                action = ResourceIds.TEXT_ADJUST;
            }
            history.recordAction(action);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Mode 7 turns every clip to blur mode. Leaving blur mode from a blurred clip gives that clip
     * the new mode and resets every other clip to 1. Any other change affects only the given clip.
     * Each changed clip's matrix is rebuilt.
     */
    public void updateClipsPositionMode(int mode, VideoClipItem clip) {
        if (player == null) {
            return;
        }
        if (clip == null) {
            return;
        }
        int clipMode = clip.getRotation();
        if (mode == 7) {
            applyBlurSource(mode, clip);
        }
        setAspectRatio(mClipManager.getRatioFor(mode));
        if (mode == 7) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem item = mClipManager.getClip(i);
                item.setRotation(mode);
                item.updateMatrix();
            }
        } else if (clipMode == 7) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem item = mClipManager.getClip(i);
                if (item == clip) {
                    item.setRotation(mode);
                } else {
                    item.setRotation(1);
                }
                item.updateMatrix();
            }
        } else {
            clip.setRotation(mode);
            clip.updateMatrix();
        }
    }

    /**
     * Pauses playback and frees the audio info loader.
     */
    public void release() {
        pausePlayback2();
        VideoInfoLoader loader = videoInfoLoader;
        if (loader != null) {
            loader.release();
        }
    }

    /**
     * Called repeatedly while a trim handle moves. Each transition is rebuilt from the clipsBackup
     * copy and capped at the duration now allowed between the clips. A saved 1,000,000 µs
     * transition shows as 600,000 while only 600,000 fits and returns to 1,000,000 if the clip
     * grows again. The first call outside editor mode sets up single-clip preview. The player then
     * seeks to the moving edge, clamped into the clip's range.
     */
    public void onTrimProgress(int index, long start, long end) {
        updateItemVisibility(false);
        VideoClipItem clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        int prevIndex = index - 1;
        VideoClip2 prevClip = mClipManager.getClip(prevIndex);
        VideoClip2 backupPrevClip = clipsBackup.get(prevIndex);
        VideoClip2 backupClip = clipsBackup.get(index);
        if (prevClip != null && backupPrevClip != null) {
            TrimInfo transition = backupPrevClip.getOverlapInfo().copy();
            transition.setTimeUs(Math.min(backupPrevClip.getOverlapInfo().getEffectiveTimeUs(),
                    mClipManager.getTransitionDuration(prevIndex, index)));
            prevClip.setOverlapInfo(transition);
        }
        if (backupClip != null) {
            TrimInfo transition = backupClip.getOverlapInfo().copy();
            transition.setTimeUs(Math.min(backupClip.getOverlapInfo().getEffectiveTimeUs(),
                    mClipManager.getTransitionDuration(index, index + 1)));
            // The clip's animation is taken back from the saved copy, because prepareClipForTrim
            // may have cleared it.
            clip.getAnimation().copyFrom(backupClip.getAnimation());
            clip.setOverlapInfo(transition);
        }
        if (!isFromEditor) {
            prepareClipForTrim(clip, index);
            isFromEditor = true;
        }
        setSeeking(true);
        long duration = clip.getEndTime() - clip.getStartTime();
        // The edge is measured from the clip start and clamped to [0, duration] before conversion
        // to player time: a trim end of 3,000,000 on a clip starting at 1,000,000 seeks to
        // 2,000,000 before conversion.
        long position = ClipTimeConverter.toPlayerTime(clip, duration,
                Math.max(0L, Math.min(duration, (mReverse ? clip.getTrimStart() : clip.getTrimEnd()) - clip.getStartTime())));
        player.seekTo(-1, position, false);
    }

    /**
     * Commits a trim. Preview playback ends first, then the new range is applied and the player
     * rebuilt, then the seek to the edge (which needs the rebuilt player), the toast, history,
     * duration, and the clip index reset so position callbacks stop being pinned.
     */
    public void onTrimFinished(int index, long start, long end) {
        if (mClipManager.getClip(index) == null) {
            return;
        }
        if (isFromEditor) {
            finishTrimPlayback(index);
            isFromEditor = false;
        }
        setSeeking(false);
        trimClipRange(index, start, end);
        seekToTrimEdge(index);
        showKeyframeResetToast();
        HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_TRIM);
        view.setVideoDuration(mClipManager.getTotalDuration());
        currentClipIndex = -1;
        reloadMedia();
        updateItemVisibility(true);
    }

    /**
     * Every clip's media path and overlap resource must pass, then every effect label. With no
     * clips, the result depends only on an intent flag: false when it is set, true otherwise or
     * with no intent.
     */
    protected boolean checkResourcesValid() {
        List<VideoClipItem> clips = new ArrayList<>(mClipManager.getClips());
        if (clips.size() > 0) {
            for (VideoClip2 clip : clips) {
                if (!validatePaths(clip.getMediaPath(), null) || !releaseMediaItem(clip.getOverlapInfo())) {
                    return false;
                }
            }
            return areEffectsValid(mEffectClipManager.getClipInfosCopy());
        }
        return view.getIntent() == null
                || !view.getIntent().getBooleanExtra(StringDecoder.decode("", ""), false);
    }

    /**
     * Reports whether the project uses pro content for a non-pro user: in-animation type 120, 110
     * or 122 on any clip, a pro pip effect, more than 200 clips, or (unless skipMusic) a pro music
     * track.
     */
    public boolean isUsingProFeatures(boolean skipMusic) {
        if (isProUser) {
            return false;
        }
        for (VideoClip2 clip : mClipManager.getClipInfos()) {
            AnimationParams animation = clip.getTransitionInfo();
            if (animation != null) {
                int type = animation.inAnimationType;
                if (type != 120 && type != 110 && type != 122) {
                    continue;
                }
                return true;
            }
        }
        PipEffectData pipEffect = PipEffectStore.getInstance(context).getPipEffectData();
        if (pipEffect != null && pipEffect.isPro) {
            return true;
        }
        if (mClipManager.getClipCount() > 200) {
            return true;
        }
        if (!skipMusic) {
            for (CopiedClip audioClip : mAudioClipManager.getClips()) {
                MusicData musicData = MusicLibrary.findByPath(audioClip.getPath());
                if (musicData != null && musicData.isPro) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a trim of the clip at index. Player updates are disabled, playback paused, and the
     * clip and its left neighbour backed up, then single-clip preview is set up. A missing clip
     * returns after the backup and before the trim state is set.
     */
    public void startTrim(int index, boolean reverse) {
        MediaPlayerWrapper player = this.player;
        if (player != null) {
            player.setUpdateEnabled(false);
        }
        pausePlayback2();
        backupClips(index - 1, index + 1);
        VideoClipItem clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        prepareClipForTrim(clip, index);
        isFromEditor = true;
        setSeeking(true);
        this.mReverse = reverse;
        currentClipIndex = index;
    }

    /**
     * Same checks as isUsingProFeatures, but it also fills the static analytics fields with what
     * was found. The clip limit is checked only when asked, music is always checked, and a pro
     * music name is cut to 25 characters.
     */
    public boolean updateProFeatureInfo(boolean checkClipLimit) {
        if (isProUser) {
            return false;
        }
        boolean usingPro = false;
        String proAnimation = "";
        for (VideoClip2 clip : mClipManager.getClipInfos()) {
            AnimationParams animation = clip.getTransitionInfo();
            if (animation == null) {
                continue;
            }
            int type = animation.inAnimationType;
            if (type == 120 || type == 110 || type == 122) {
                proAnimation = StringDecoder.decode("", "") + type;
                usingPro = true;
                break;
            }
        }
        AnalyticsHelper.sProAnimation = proAnimation;
        PipEffectData pipEffect = PipEffectStore.getInstance(context).getPipEffectData();
        if (pipEffect != null && pipEffect.isPro) {
            AnalyticsHelper.sProPipEffect = "" + pipEffect.effectId;
            usingPro = true;
        } else {
            AnalyticsHelper.sProPipEffect = "";
        }
        if (checkClipLimit && (AnalyticsHelper.sOverClipLimit = isOverClipLimit())) {
            usingPro = true;
        }
        String proMusic = "";
        for (CopiedClip audioClip : mAudioClipManager.getClips()) {
            MusicData musicData = MusicLibrary.findByPath(audioClip.getPath());
            if (musicData != null && musicData.isPro) {
                proMusic = musicData.musicName;
                usingPro = true;
                break;
            }
        }
        AnalyticsHelper.sProMusic = !TextUtils.isEmpty(proMusic) && proMusic.length() > 25 ? proMusic.substring(0, 25) : proMusic;
        return usingPro;
    }

    public void seekPlayerTo(long position) {
        player.seekTo(-1, position, false);
    }

    /**
     * Steps 5,000,000 µs (5 s) back or forward. Only targets strictly inside (0, duration) seek,
     * resuming playback if it was running; a step from 3 s back to -2 s falls outside, so playback
     * restarts if playing or the player goes to 0 if paused.
     */
    public void seekStep(boolean backward) {
        long position = player.getCurrentPosition() + (backward ? -5000000 : 5000000);
        boolean playing = player.isPlaying();
        if (position < getDuration() && position > 0L) {
            pausePlayback2();
            // Resetting the counter swallows the next two player state callbacks caused by the
            // step seek.
            lastResult = 0L;
            player.seekTo(-1, position, false);
            if (playing) {
                player.start();
            }
            return;
        }
        if (playing) {
            player.restartPlayback();
        } else {
            seekPlayerTo(0L);
        }
    }

    /**
     * A state added to history is handled exactly like an undo or redo of that state.
     */
    @Override
    public void onStateAdded(HistoryState event) {
        onStateRemoved(event);
    }

    /**
     * Seeks the player and the position label to a tapped point in a clip; both positions are
     * computed from the same index and offset.
     */
    public void onClipTimeSelected(int index, long offset, int mode, boolean replace) {
        setSeeking(true);
        long totalDuration = mClipManager.getTotalDuration();
        long seekPosition = getGlobalTimestamp(index, offset);
        long playPosition = getGlobalTimestamp(index, offset);
        player.seekTo(-1, playPosition, false);
        view.setCurrentPosition(seekPosition);
        view.setVideoDuration(totalDuration);
    }

    /**
     * Pauses, then removes every audio clip from the player, the list and the manager; the removal
     * runs under the list's monitor.
     */
    public void clearAudioClips() {
        player.pause();
        List<CopiedClip> clips = mAudioClipManager.getClips();
        if (clips != null && !clips.isEmpty()) {
            Iterator<CopiedClip> iterator = clips.iterator();
            synchronized (clips) {
                while (iterator.hasNext()) {
                    CopiedClip audioClip = iterator.next();
                    removeAudioFromPlayer(audioClip);
                    iterator.remove();
                    mAudioClipManager.removeCopiedClip(audioClip);
                }
            }
        }
    }

    /**
     * Applies the ratio item at index. Ratio 0 or less means blur mode. Otherwise, with a current
     * clip, the ratio is set and the clips keep mode 2 or else fall back to 1, and the selection
     * label is updated. RatioChangedEvent is posted unless the method returned early.
     */
    public void selectRatio(int index) {
        FrameRatioItem item = ratioItems.get(index);
        if (item == null) {
            return;
        }
        AnalyticsHelper.logEvent(StringDecoder.decode("", ""), item.getTitle());
        if (item.getRatio() <= 0.0F) {
            applyPositionModeToClips(7);
        } else {
            float ratio = item.getRatio();
            if (currentClip == null) {
                return;
            }
            pausePlayback2();
            setAspectRatio(ratio);
            if (getCurrentPositionMode() != 2) {
                applyPositionModeToClips(1);
            } else {
                applyPositionModeToClips(2);
            }
            Pair<FrameRatioItem, Integer> pair = findRatioItem(currentClip.getRotation() == 7, ratio);
            view.updateRatioSelection(pair.first.getTitle(), pair.second.intValue());
        }
        EventBusHelper.getInstance().post(new RatioChangedEvent());
    }

    /**
     * Undo/redo handler. Canvas, video, swap and delete states restore the ratio saved in
     * state.offsetX and sync the player. Sticker-through-mosaic states only clear the item
     * selection. All states then resize (unless blocked), scroll to the stored timestamp when it
     * is non-negative, and refresh.
     */
    @Override
    public void onStateRemoved(HistoryState event) {
        int action = event.type;
        if (action != ResourceIds.CLIP_CANVAS && action != ResourceIds.CLIP_VIDEO
                && action != ResourceIds.CLIP_SWAP && action != ResourceIds.CLIP_DELETE) {
            if (action >= ResourceIds.STICKER_EDIT && action <= ResourceIds.MOSAIC_ADJUST) {
                itemManager.clearSelection();
            }
        } else {
            applyCanvasRatio(event.state.offsetX, event.clip);
            syncPlayerState();
        }
        if (!isBlockingFragmentShowing()) {
            updateRenderSize();
        }
        long duration = getDuration();
        long position = event.timestamp;
        if (position >= 0L) {
            ClipPosition location = locate(position);
            view.seekTimelineTo(location.index, location.startTime);
        }
        view.setVideoDuration(duration);
        player.refresh();
        view.refreshUi();
    }

    /**
     * Deletes a clip in two phases: the playback delegate prepares the delete with items hidden,
     * then a background step re-posts the first audio clip and applies effects, and onClipDeleted
     * applies the prepared action on the main thread. A null preparation means nothing is deleted
     * and no history is recorded.
     */
    public void deleteClip(int index) {
        updateItemVisibility(false);
        Pair pair = playbackPresenter.prepareDelete(index);
        updateItemVisibility(true);
        if (pair != null) {
            HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_DELETE);
            view.showProcessing(true);
            Observable.fromCallable(() -> postFirstAudioEvent()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> onDeleteSubscribe(disposable))
                    .subscribe(result -> onClipDeleted(pair, result), e -> onClipDeleteFailed(e));
        }
    }

    /**
     * At 199 clips or more, the pip effect is applied again before the delegate duplicates the
     * clip.
     */
    public void duplicateClip(int index) {
        pausePlayback2();
        if (mClipManager.getClipCount() >= 199) {
            PipClipUtils.applyPipEffect(context);
        }
        playbackPresenter.duplicateClip(index);
    }

    public void replacePlaceholder(VideoClipItem clip, int index, long position) {
        if (clip == null) {
            onImportFailed(4354);
        } else {
            onClipReplaced(clip, index, position);
        }
    }

    /**
     * After a drag, returns to the offset saved by onClipDragStart inside the clip now at index; a
     * -1 offset or negative index does nothing.
     */
    public void onClipDropped(int index) {
        pausePlayback2();
        long offset = mDropOffsetUs;
        if (offset >= 0L && index >= 0) {
            long timestamp = getGlobalTimestamp(index, offset);
            player.setLastPosition(timestamp);
            player.seekTo(index, mDropOffsetUs, true);
        }
    }

    /**
     * Stores the export resolution and quality level for the next startExport.
     */
    public void setExportParams(int resolution, int qualityLevel) {
        mExportResolution = resolution;
        mExportQualityLevel = qualityLevel;
    }

    /**
     * Re-fits an audio clip from an event under the whole video, using the same loop and fade
     * rules as addAudioClips but on its play duration. Unless keepOriginalLength is set, the cut
     * end is first fitted. Example: 60 s of audio cut from 10 s, import start 0, video 30 s: 50 s
     * remain, which covers 30 s, so the cut ends at 40 s and one copy plays. The fade-out is
     * capped at 2 s.
     */
    public void addAudioLoop(AudioLoopEvent event) {
        AtomicBoolean addingAudio = AppState.pendingRequests;
        int fullLoops = 1;
        addingAudio.set(true);
        System.out.println(StringDecoder.decode("", "") + Thread.currentThread().getName());
        CopiedClip info = event.audio;
        clearAudioClips();
        long audioDuration = info.getAudioDuration();
        long playDuration = info.getPlayDuration();
        long totalDuration = getDuration();
        if (!event.keepOriginalLength) {
            long cutStart = info.getCutStartTime();
            // When the audio left after the cut start is shorter than the video, the cut runs to
            // the import end (or the whole audio when no import end is set) and looping covers the
            // rest.
            if (audioDuration - (cutStart - info.getImportStartTime()) >= totalDuration) {
                info.setCutEndTime(cutStart + totalDuration);
            } else {
                info.setCutEndTime(info.getImportEndTime() > 0L ? info.getImportEndTime() : audioDuration);
            }
            playDuration = info.getPlayDuration();
        }
        float totalDurationF = totalDuration;
        double loops = 1.0F * totalDurationF / playDuration;
        int loopCount = (int) Math.ceil(loops);
        int floorLoops = (int) Math.floor(loops);
        if (loopCount == 0) {
            loopCount = 1;
        }
        if (floorLoops != 0) {
            fullLoops = floorLoops;
        }
        long lastDuration;
        long fadeOut;
        if (playDuration < totalDuration) {
            lastDuration = totalDuration - fullLoops * playDuration;
            if (lastDuration > 2000000L) {
                fadeOut = lastDuration < 5000000L ? 1000000L : 2000000L;
            } else {
                fadeOut = 0L;
            }
        } else if (totalDuration >= 5000000L) {
            long fade;
            if (totalDuration < 10000000L) {
                fade = 1000000L;
            } else {
                fade = (long) (totalDurationF * 0.1F);
            }
            fadeOut = fade > 2000000L ? 2000000L : fade;
            lastDuration = 0L;
        } else {
            lastDuration = 0L;
            fadeOut = 0L;
        }
        synchronized (mAudioClipManager.getClips()) {
            // Fades on the template are reset before copying, so with keepOriginalLength every
            // copy keeps the cut but carries no fades.
            info.resetFadeIn();
            info.resetFadeOut();
            for (int i = 0; i < loopCount; i++) {
                CopiedClip audioClip = new CopiedClip(info);
                audioClip.setSourceStart(i * (playDuration + 1L));
                if (!event.keepOriginalLength) {
                    // When one play of the audio is longer than the video, the cut end is pulled
                    // in by the excess, so 40 s of play for a 30 s video ends 10 s earlier.
                    long cutEnd = playDuration <= totalDuration ? audioClip.getCutEndTime()
                            : audioClip.getCutEndTime() - (playDuration - totalDuration);
                    if (i == loopCount - 1) {
                        if (lastDuration > 0L) {
                            cutEnd = audioClip.getCutStartTime() + lastDuration;
                        }
                        audioClip.setFadeOutDuration(fadeOut);
                    } else {
                        audioClip.setFadeOutDuration(0L);
                    }
                    audioClip.setCutEndTime(cutEnd);
                    if (i == 0 && playDuration > 10000000L && totalDuration > 10000000L) {
                        audioClip.setFadeInDuration(2000000L);
                    } else {
                        audioClip.setFadeInDuration(0L);
                    }
                }
                mAudioClipManager.addClip(audioClip);
                mAudioClipManager.sort();
                player.addAudioClip(audioClip);
            }
        }
        releaseAudio();
        if (event.autoPlay) {
            player.restartPlayback();
        }
        AppState.pendingRequests.set(false);
    }

    /**
     * Remembers the offset inside the clip where the timeline stood when a drag began, or -1 when
     * the view has none.
     */
    public void onClipDragStart(int index) {
        pausePlayback2();
        mDropOffsetUs = -1L;
        TimelinePosition position = view.getTimelineSeekPosition();
        if (position != null) {
            mDropOffsetUs = position.offsetUs;
        }
    }

    public void onDataChanged() {
        reloadMedia();
    }

    /**
     * Starts a replace for the clip under the playhead. The timeline position and index are stored
     * for replaceWithPickedClip; a placeholder clip opens the media picker, any other clip the
     * replacer with its media path. Any failure, such as no clip at the index, is only printed.
     */
    public void replaceCurrentClip() {
        try {
            ClipPosition location = locate(player.getCurrentPosition());
            mPendingImport = true;
            startTime = location.endTime;
            int index = location.index;
            AppPreferences.setReplaceVideoIndex(context, index);
            VideoClip2 clip = mClipManager.getClip(index);
            if (clip.isPlaceholderMedia()) {
                view.openMediaPicker(false);
                return;
            }
            String path = clip.getMediaPath();
            view.openClipReplacer(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of a save-client job: seek-only results just seek; down-sample results replace a
     * placeholder; smooth results replace the clip's speed track.
     */
    public void onClipResult(ClipResultEvent event) {
        if (event.seekOnly) {
            player.seekTo(event.info.getIndex(), event.info.getSeekPos(), true);
            return;
        }
        if (event.info.isDownSampleVideo()) {
            onPlaceholderReplaced(event.clip);
        } else if (event.info.isSmoothVideo()) {
            onTrackClipReplaced(event.clip);
        }
    }

    /**
     * Toggles playback; only when togglePlayback acted is the item selection cleared and the icon
     * resource passed to the view.
     */
    public void onPlayClicked() {
        if (togglePlayback()) {
            itemManager.clearSelection();
            int iconRes = getPlaybackIconRes();
            view.updatePlaybackState(iconRes);
            view.refreshUi();
        }
    }

    /**
     * Player updates are enabled again and the player refreshed only outside a trim and when not
     * seeking, so startTrim's disabling holds until the trim ends.
     */
    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        super.onStateChanged(state, arg1, arg2, arg3);
        if (!isFromEditor && !player.isSeeking()) {
            player.setUpdateEnabled(true);
            player.refresh();
        }
        view.notifyPlayerState(state);
    }

    /**
     * Only the watched key is handled; the assignment inside the condition refreshes isProUser,
     * and a user who is now pro gets the pro indicator cleared.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (TextUtils.equals(key, StringDecoder.decode("", "")) && (isProUser = PurchaseManager.isPro())) {
            view.setProFeatureUsed(false);
            player.refresh();
        }
    }

    /**
     * Pauses, releases resources and finishes the screen, telling the view whether to keep the
     * draft.
     */
    public void exitEditing(boolean keepDraft) {
        MediaPlayerWrapper player = this.player;
        if (player != null) {
            player.pause();
        }
        mSaveDraftOnExit = keepDraft;
        releaseResources();
        view.finishEditing(mSaveDraftOnExit);
    }

    /**
     * Only request 4096 (the audio picker) is handled; a null activity is logged and ignored.
     */
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data, Uri uri) {
        AppLog.info(TAG, StringDecoder.decode("", ""));
        if (activity == null) {
            AppLog.info(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (requestCode == 4096) {
            handleAudioPickResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Starts the purchase flow with request code 999.
     */
    public void launchPurchase(Activity activity) {
        PurchaseManager.getInstance().purchase(activity, 999, StringDecoder.decode("", ""));
    }

    /**
     * Removes the audio clip at the event's index from the player and the manager, under the
     * list's monitor.
     */
    public void removeAudioClip(RemoveAudioEvent event) {
        synchronized (mAudioClipManager.getClips()) {
            CopiedClip audioClip = mAudioClipManager.getClip(event.index);
            if (audioClip != null) {
                player.removeAudioTrack(audioClip);
            }
            mAudioClipManager.removeClipAt(event.index);
        }
    }

    /**
     * Copies the edited values into the stored audio clip, sets its duration to cutEnd - cutStart
     * (cut 2 s to 7 s gives 5 s), and passes it to the player again.
     */
    public void updateAudioClip(ClipUpdateEvent event) {
        synchronized (mAudioClipManager.getClips()) {
            CopiedClip audioClip = mAudioClipManager.getClip(event.index);
            if (audioClip != null) {
                audioClip.copyFrom(event.clip);
                audioClip.setDuration(audioClip.getCutEndTime() - audioClip.getCutStartTime());
                player.addAudioClip(audioClip);
            }
        }
    }

    /**
     * Opens the clip editor for an effect edit, passing the current clip, selected item index and
     * playhead position.
     */
    public void openEffectEditor() {
        pausePlayback2();
        Bundle bundle = BundleBuilder.create().putInt(StringDecoder.decode("", ""), getCurrentClipIndex())
                .putInt(StringDecoder.decode("", ""), itemManager.getSelectedIndex())
                .putLong(StringDecoder.decode("", ""), player.getCurrentPosition())
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true).build();
        view.openClipEditFragment(bundle);
    }

    /**
     * Dispatches a bottom-menu action. A reward flag only shows the ad. Types 6, 13, 5 and 38
     * always act on the current clip. Other types prefer the highlighted clip, and the
     * current-clip fallback also selects that clip later, except for actions 37, 40 and 49 on GIF
     * or image clips. Positions are clamped: the playhead to at most the total duration, the seek
     * position to total - 1, so 12 s of a 10 s project is stored as 10,000,000 and 9,999,999.
     */
    public void onMenuClicked(MenuClickEvent event) {
        if (event.getArgs().getBoolean(StringDecoder.decode("", ""), false)) {
            showRewardAd();
            return;
        }
        int index = getCurrentClipIndex();
        int highlightedIndex = view.getHighlightedClipIndex();
        VideoClipItem clip = mClipManager.getClip(index);
        VideoClipItem highlightedClip = mClipManager.getClip(highlightedIndex);
        int type = event.getType();
        int action;
        if (type != 6 && type != 13 && type != 5 && type != 38) {
            if (highlightedIndex >= 0 && highlightedClip != null) {
                action = resolveMenuAction(event, highlightedIndex, highlightedClip);
                index = highlightedIndex;
            } else {
                action = resolveMenuAction(event, index, clip);
                if (action != 37 && action != 40 && action != 49 || !clip.isGif() && !clip.isImageMedia()) {
                    selectClipDelayed(index, action);
                }
            }
        } else {
            action = resolveMenuAction(event, index, clip);
        }
        long position = Math.min(player.getCurrentPosition(), mClipManager.getTotalDuration());
        long seekPosition = Math.min(player.getSeekPosition(), mClipManager.getTotalDuration() - 1L);
        event.getArgs().putLong(StringDecoder.decode("", ""), position);
        event.getArgs().putLong(StringDecoder.decode("", ""), seekPosition);
        event.getArgs().putInt(StringDecoder.decode("", ""), index);
        switch (action) {
            case 10:
                openFilter(null);
                break;
            case 13:
                Bundle bundle = BundleBuilder.create().putBoolean(StringDecoder.decode("", ""), true)
                        .putBoolean(StringDecoder.decode("", ""), true)
                        .putBoolean(StringDecoder.decode("", ""), false).build();
                view.openClipMenu(bundle);
                break;
            case 16:
                openAdjust(null);
                break;
            case 52:
                view.openMusicFragment(null);
                break;
            case 80:
                openText(null);
                break;
            case 81:
                pausePlayback2();
                openSticker(BundleBuilder.create().build());
                break;
            case 82:
                openEffect(null);
                break;
            case 83:
                view.openPipFragment(null);
                break;
            default:
                break;
        }
    }

    /**
     * Percent of the duration: 2,500,000 of 10,000,000 gives 25.0. The division is in float, so a
     * zero duration yields Infinity or NaN instead of an exception.
     */
    public float getProgressPercent(long position) {
        return position * 1.0F / getDuration() * 100.0F;
    }

    /**
     * Rotation of the current clip, used as its position mode; with no current clip it is 1.
     */
    public int getCurrentPositionMode() {
        VideoClip2 clip = currentClip;
        return clip == null ? 1 : clip.getRotation();
    }

    /**
     * Loops the audio from an extra-audio event under the whole video using the event's own import
     * and cut times. The loop and fade rules match addAudioClips, with the fade-out capped at 2 s.
     * When the audio is longer than the video, each cut end is pulled in by the excess (40 s of
     * audio for 30 s of video ends 10 s earlier). ExtralAudioEvent is posted after playback
     * restarts.
     */
    public void addExtraAudio(AddExtralAudioEvent event) {
        clearAudioClips();
        long audioDuration = event.audioDuration;
        long totalDuration = getDuration();
        float totalDurationF = totalDuration;
        double loops = totalDurationF * 1.0F / audioDuration;
        int loopCount = (int) Math.ceil(loops);
        int fullLoops = (int) Math.floor(loops);
        if (loopCount == 0) {
            loopCount = 1;
        }
        if (fullLoops == 0) {
            fullLoops = 1;
        }
        long lastDuration;
        long fadeOut;
        if (audioDuration < totalDuration) {
            lastDuration = totalDuration - fullLoops * audioDuration;
            fadeOut = lastDuration > 2000000L ? lastDuration < 5000000L ? 1000000L : 2000000L : 0L;
        } else if (totalDuration >= 5000000L) {
            if (totalDuration < 10000000L) {
                fadeOut = 1000000L;
            } else {
                fadeOut = (long) (totalDurationF * 0.1F);
            }
            if (fadeOut > 2000000L) {
                fadeOut = 2000000L;
                lastDuration = 0L;
            } else {
                lastDuration = 0L;
            }
        } else {
            lastDuration = 0L;
            fadeOut = 0L;
        }
        String label = event.label;
        synchronized (mAudioClipManager.getClips()) {
            for (int i = 0; i < loopCount; i++) {
                CopiedClip audioClip = new CopiedClip(null);
                audioClip.setPath(event.path);
                audioClip.setSourceStart(i * (audioDuration + 1L));
                audioClip.setAudioStartTime(event.audioAudioStartTimeUs);
                audioClip.setAudioDuration(event.audioDuration);
                audioClip.setImportStartTime(event.audioImportStartTime);
                audioClip.setImportEndTime(event.audioImportEndTime);
                audioClip.setCutStartTime(event.audioCutStartTime);
                audioClip.setCutEndTime(event.audioCutEndTime);
                long cutEnd = audioDuration <= totalDuration ? event.audioCutEndTime
                        : audioClip.getCutEndTime() - (audioDuration - totalDuration);
                if (i == loopCount - 1) {
                    if (lastDuration > 0L) {
                        cutEnd = audioClip.getCutStartTime() + lastDuration;
                    }
                    if (fadeOut != 0L) {
                        audioClip.setFadeOutDuration(fadeOut);
                    }
                }
                if (i == 0 && (audioDuration > 10000000L && totalDuration > 10000000L)) {
                    audioClip.setFadeInDuration(2000000L);
                }
                audioClip.setCutEndTime(cutEnd);
                audioClip.setRecorded(false);
                audioClip.setColor(Color.parseColor(StringDecoder.decode("", "")));
                audioClip.setVolume(1.0F);
                audioClip.setSpeed(1.0F);
                audioClip.setName(label);
                mAudioClipManager.addClip(audioClip);
                mAudioClipManager.sort();
                player.addAudioClip(audioClip);
            }
        }
        releaseAudio();
        player.restartPlayback();
        EventBusHelper.getInstance().post(new ExtralAudioEvent(event));
    }

    /**
     * While the player is seeking, the timeline's drag position (clip index plus offset) gives the
     * answer instead of the player's own position.
     */
    public long getSeekPosition() {
        long currentPosition = player.getCurrentPosition();
        if (player.isSeeking()) {
            TimelinePosition position = view.getTimelineSeekPosition();
            if (position != null) {
                currentPosition = getGlobalTimestamp(position.clipIndex, position.offsetUs);
            }
        }
        return currentPosition;
    }

    /**
     * History callback: a canvas change restores the saved ratio; sticker-through-mosaic changes
     * re-index graphics and refresh. The duration is updated for every type.
     */
    public void onHistoryChanged(HistoryState event) {
        int action = event.type;
        if (action == ResourceIds.CLIP_CANVAS) {
            applyCanvasRatio(event.state.offsetX, event.clip);
        } else if (action >= ResourceIds.STICKER_EDIT && action <= ResourceIds.MOSAIC_ADJUST) {
            mClipManager.updateGraphicsIndex();
            player.refresh();
            view.refreshUi();
        }
        long duration = getDuration();
        view.setVideoDuration(duration);
    }

    /**
     * Removes the main item group, if any, and leaves item-editing mode.
     */
    public void clearSelection() {
        ItemGroup containerItem = itemManager.getMainItem();
        if (containerItem != null) {
            itemManager.removeItem(containerItem);
        }
        view.refreshProState();
        view.setItemEditing(false);
        view.refreshUi();
    }

    /**
     * Carries the colour, name and source type of a loadAudio request to addAudioClips; every
     * callback hides the audio loading indicator.
     */
    private class ExportCallback implements VideoInfoLoader.LoadCallback {
        public int color;
        public String label;
        public int sourceType;

        @Override
        public void onLoadBegin() {
            view.showAudioLoading(true);
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void onCancel() {
            view.showAudioLoading(false);
        }

        @Override
        public void onFailure() {
            view.showAudioLoading(false);
        }

        /**
         * Adds the clips before hiding the indicator; addAudioClips itself rejects info with no
         * duration or no file.
         */
        @Override
        public void onResult(AudioFileInfo info) {
            addAudioClips(info, label, color, sourceType);
            view.showAudioLoading(false);
        }
    }
}
