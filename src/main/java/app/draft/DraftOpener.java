/*
 * Restores a saved editing project from its stored data into the editor's singleton managers, and
 * writes the current edit state back to disk. loadFromFile reads the base data and then restores,
 * in order, the main timeline, the two clip managers, the effect tracks and the graphic items.
 * Along the way it checks media and resources and sends problem codes to the log and the crash
 * reporter. writeVersion and tryPrepareDraft both pass a TimelineSnapshot to data.applyEditData,
 * but only writeVersion serializes the result with gson and writes it to path. Throwables raised
 * inside the load body or in tryPrepareDraft are caught, wrapped and recorded instead of being
 * thrown on.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.exception.CreateVideoDraftException;
import com.jalralin.graphicproc.exception.ItemIllegalStateException;
import com.jalralin.exception.OpenVideoDraftException;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.ClipOperationHelper;
import com.jalralin.instashot.common.ImageTrackProvider;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoTrackProvider;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.track.TrackSizes;

import app.pip.PipEffectStore;
import app.ui3.EffectCache;
import app.ui3.EffectDataManager;
import app.util2.PreferenceHelper;
import app.util.AppLog;
import app.util.FloatArrayUtils;
import app.graphic.edit.ItemSnapshot;
import app.graphic.edit.ItemSnapshotUtils;
import app.draft2.EffectConfig;
import app.draft2.VideoClip;
import app.export.AppPrefs;
import app.export.ClipHolder;
import app.export.EffectHolder;
import app.export.TimelineState;
import app.export.TrackHolder;
import app.report.CrashReporter;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import strings.StringDecoder;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DraftOpener extends ProjectStore<VideoClip> {
    /**
     * Tag used for every AppLog call in this class.
     */
    private final String logTag = StringDecoder.decode("", "");
    /**
     * These field initializers run after the ProjectStore constructor returns, so the inherited
     * context is already set when each getInstance call is made. Loading writes into the instances
     * these calls return.
     */
    private final TimelineManager timelineManager = TimelineManager.getInstance(context);
    private final ClipManager clipManager = ClipManager.getInstance(context);
    private final ClipManager3 effectManager = ClipManager3.getInstance(context);
    private final AudioClipManager audioManager = AudioClipManager.getInstance(context);

    public DraftOpener(Context context, String path) {
        super(context, path);
    }

    /**
     * A null set, an empty set, or a set holding only 1 produces no output. Otherwise every code
     * except 1 is logged, and -10 or -11 also sends its own crash-report event. For example, {1,
     * -10} logs -10 and sends one event.
     */
    private void showAudioErrors(HashSet<Integer> audioWarn) {
        if (audioWarn == null || audioWarn.isEmpty()) {
            return;
        }
        if (audioWarn.size() == 1 && audioWarn.contains(1)) {
            return;
        }
        for (Integer error : audioWarn) {
            if (error != 1) {
                AppLog.error(logTag, StringDecoder.decode("", "") + error);
            }
            if (error == -10) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (error == -11) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    private void showImageErrors(ItemSnapshot cropInfo) {
        // The codes come from checkEffectResources run on the text items, so cropInfo.textItems
        // must already be filled. The returned set is assumed non-null, because isEmpty is called
        // on it directly.
        HashSet<Integer> imageWarn = EditorMediaUtils.checkEffectResources(cropInfo.textItems, context);
        if (imageWarn.isEmpty()) {
            return;
        }
        if (imageWarn.size() == 1 && imageWarn.contains(1)) {
            return;
        }
        for (Integer error : imageWarn) {
            if (error != 1) {
                AppLog.error(logTag, StringDecoder.decode("", "") + error);
            }
            // Only -16 adds a crash-report event here; other codes except 1 are only logged.
            if (error == -16) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    private void showVideoErrors(ItemSnapshot cropInfo) {
        // The two check results are merged into one set, so a code reported by both checks is
        // handled once. No empty check is needed, because an empty set simply skips the loop.
        HashSet<Integer> videoWarn = EditorMediaUtils.checkTextResources(cropInfo.images, context);
        videoWarn.addAll(EditorMediaUtils.checkGraphicItemsResources(cropInfo.videos, context));
        if (videoWarn.size() == 1 && videoWarn.contains(1)) {
            return;
        }
        for (Integer error : videoWarn) {
            if (error != 1) {
                AppLog.error(logTag, StringDecoder.decode("", "") + error);
            }
            if (error == -13) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (error == -14) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Only -8 and -9 from removeInvalidClips are reported; every other result is ignored.
     */
    private void showSaveErrors(int saveError) {
        if (saveError == -8 || saveError == -9) {
            AppLog.error(logTag, StringDecoder.decode("", "") + saveError);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Reports the result of filterUsableMedia, with a separate event for -2 and for -7.
     * loadFromFile stops after -2 but continues loading after -7.
     */
    private void showCodeErrors(int errorCode) {
        if (errorCode == -2) {
            AppLog.error(logTag, StringDecoder.decode("", "") + errorCode);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (errorCode == -7) {
            AppLog.error(logTag, StringDecoder.decode("", "") + errorCode);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Returns true only when the snapshot, its cropInfo and its text item list are all non-null
     * and the list has at least one element. This guards the loop in reportCreateError against
     * nulls.
     */
    private boolean hasTrackItems(TimelineSnapshot timelineSnapshot) {
        if (timelineSnapshot != null && timelineSnapshot.cropInfo != null) {
            List<TextItem> itemList = timelineSnapshot.cropInfo.textItems;
            return itemList != null && itemList.size() > 0;
        }
        return false;
    }

    /**
     * For each text item flagged by either ItemSnapshotUtils check, records an
     * ItemIllegalStateException whose message holds the layout size, scale, matrix values and both
     * point arrays. It then always records the original failure wrapped in
     * CreateVideoDraftException.
     */
    private void reportCreateError(TimelineSnapshot timelineSnapshot, Throwable throwable) {
        if (hasTrackItems(timelineSnapshot)) {
            for (TextItem item : timelineSnapshot.cropInfo.textItems) {
                if (ItemSnapshotUtils.hasEmptySize(item) || ItemSnapshotUtils.isUriValid(item)) {
                    Throwable facedException = new ItemIllegalStateException(StringDecoder.decode("", "") + item.getLayoutWidth() + StringDecoder.decode("", "") + item.getLayoutHeight() + StringDecoder.decode("", "") + item.getScale() + StringDecoder.decode("", "") + Arrays.toString(FloatArrayUtils.getValues(item.getMatrix())) + StringDecoder.decode("", "") + Arrays.toString(item.getOriginalPoints()) + StringDecoder.decode("", "") + Arrays.toString(item.getCurrentPoints()));
                    AppLog.error(logTag, facedException.getMessage());
                    CrashReporter.recordException(facedException);
                }
            }
        }
        Throwable facedException = new CreateVideoDraftException(StringDecoder.decode("", ""), throwable);
        CrashReporter.recordException(facedException);
        AppLog.errorWithStack(logTag, facedException.getMessage(), throwable);
    }

    private void reportOpenError(Throwable throwable) {
        Throwable facedException = new OpenVideoDraftException(StringDecoder.decode("", ""), throwable);
        AppLog.errorWithStack(logTag, facedException.getMessage(), throwable);
        CrashReporter.recordException(facedException);
    }

    /**
     * Items whose duration equals Long.MAX_VALUE get a real end time: the time left after their
     * source start, but no less than the minimum item duration. Example: with a total of 10000 and
     * a source start of 3000, the end is set to the start plus 7000, unless the minimum is larger.
     */
    private void updateItemDurations() {
        List<GraphicItem> itemList = itemManager.getItems();
        long videoDuration = timelineManager.getTotalDuration();
        for (int i = 0; i < itemList.size(); i++) {
            GraphicItem graphicItem = itemList.get(i);
            if (graphicItem.getDuration() >= Long.MAX_VALUE) {
                graphicItem.setEndTime(graphicItem.getStartTime() + Math.max(TrackSizes.getMinItemDuration(), videoDuration - graphicItem.getSourceStart()));
            }
        }
    }

    private TrackHolder applyAdjustments(EffectConfig effect, int projectVersion, int currentVersion) {
        TrackHolder trackHolder = effect.loadEffects();

        // Drafts of version 1281 or older take the clip times from the timeline
        if (projectVersion <= 1281) {
            for (int index = 0, size = trackHolder.tracks.size(); index < size; ++index) {
                EffectClip clip = trackHolder.tracks.get(index);
                // getIndex turns the clip's stored track index into a timeline clip index. Clips
                // whose mapped index has no timeline clip keep their stored times.
                int trackId = effect.getIndex(clip.getTrackIndex());
                if (timelineManager.getClip(trackId) != null) {
                    clip.setTimelineStart(timelineManager.getStartTime(trackId));
                    clip.setTrimEnd(timelineManager.getClipLength(trackId));
                }
            }
        }

        return trackHolder;
    }

    private void resumeBase() {
        // Calls the ProjectStore deletion directly, skipping the override, so the callback in
        // deleteFile does not start another CacheItemBinder load.
        super.deleteFile();
    }

    @Override
    public boolean writeVersion(TimelineSnapshot timelineSnapshot) throws IOException {
        // The file is written only when applyEditData returns true; on false the existing file is
        // left as it is.
        super.writeVersion(timelineSnapshot);
        boolean success = data.applyEditData(context, timelineSnapshot);
        if (success) {
            String json = gson.toJson(data);
            writeToFile(path, json);
        }
        return success;
    }

    @Override
    public void deleteFile() {
        // Base deletion is deferred to the load callback. The preference reset below runs as soon
        // as startLoad returns, so it may happen before the deletion.
        new CacheItemBinder(context).startLoad(context, path, () -> {
            resumeBase();
        });
        AppPrefs.setItemCountForVideoGc(context, -1);
    }

    @Override
    int getItemTotal() {
        // Adds the base count to the current contents of the four managers, so the total only
        // reflects the draft after loadFromFile has filled them.
        return super.getItemTotal() + timelineManager.countSpecialClips() +
               clipManager.getClipCount() + effectManager.size() +
               audioManager.getItemCount();
    }

    @Override
    public int loadFromFile() {
        // Stays -1 when the media config is missing or empty; otherwise it is replaced by the
        // result of filterUsableMedia.
        int newProjectId = -1;
        super.loadFromFile();
        try {
            if (data.mediaClipConfig == null || TextUtils.isEmpty(data.mediaClipConfig.configJson)) {
                AppLog.error(logTag, StringDecoder.decode("", ""));
                return newProjectId;
            }
            TimelineState timelineState = data.mediaClipConfig.toProjectData();
            // This result also becomes the method's return value when loading completes normally.
            newProjectId = EditorMediaUtils.filterUsableMedia(context, timelineState.clips);
            showCodeErrors(newProjectId);
            // The timeline is restored even for -2, before the early return.
            timelineManager.restoreState(timelineState);
            if (newProjectId == -2) {
                AppLog.error(logTag, StringDecoder.decode("", ""));
                return newProjectId;
            }

            ClipHolder clipHolder = data.audioClipConfig.loadClips();
            AudioTrackProvider audioProvider = new AudioTrackProvider(context);
            showAudioErrors(EditorMediaUtils.checkVideoClipsResources(clipHolder.clips, context));
            // The listener is attached before setData, so it is already in place when the clips
            // arrive.
            clipManager.setTouchListener(audioProvider);
            clipManager.setData(clipHolder);

            if (!TextUtils.isEmpty(data.label)) {
                timelineManager.projectPath = data.label;
            }

            EffectHolder effectHolder = data.pipClipConfig.loadAudioClips();
            ImageTrackProvider imageProvider = new ImageTrackProvider(context);
            showSaveErrors(EditorMediaUtils.removeInvalidClips(context, effectHolder.effects));
            audioManager.setSnapshotListener(imageProvider);
            audioManager.restoreItems(effectHolder, true);

            // data.version is the version stored in the draft, and applyAdjustments compares it
            // with its fixed threshold.
            TrackHolder trackHolder = applyAdjustments(data.effectClipConfig, data.version, version);
            ClipOperationHelper operationHelper = new ClipOperationHelper(context);
            effectManager.setCallback(operationHelper);
            effectManager.setItems(trackHolder, false);

            ItemSnapshot cropInfo = new ItemSnapshot();
            cropInfo.textItems = data.textConfig.loadClipList();
            cropInfo.images = data.stickerConfig.loadClipList();
            cropInfo.videos = data.animationConfig.loadItems();
            cropInfo.effects = data.mosaicConfig.loadGraphicItems();
            showVideoErrors(cropInfo);
            showImageErrors(cropInfo);
            // The cleanup and deselection work on the snapshot before it is handed to itemManager.
            cleanupItems(cropInfo, data.version, version);
            deselectItems(cropInfo);
            VideoTrackProvider videoProvider = new VideoTrackProvider(context);
            itemManager.setItemListener(videoProvider);
            itemManager.loadFromProject(context, cropInfo);
            itemManager.setRestored(true);
            itemManager.refreshItems();
            // Must follow the timeline restore and refreshItems, because it reads the timeline's
            // total duration and the item list.
            updateItemDurations();

            AppPrefs.setSearchQuery(context, data.label);
            AppPrefs.setHdEnabled(context, data.hasWatermark);
            EffectDataManager.getInstance(context).setEffectId(data.transitionId);
            EffectDataManager.getInstance(context).setEffectMode(data.transitionType);
            PreferenceHelper.setImageClipDuration(data.clipDuration);
            EffectCache.getInstance(context).applyEffectById(data.frameId);
            EffectCache.getInstance(context).setVolumeLevel(data.frameOpacity);
            // PIP effects are loaded on demand, so the id lookup below has data to search.
            if (!LoadManager.getInstance().isPipEffectLoaded()) {
                LoadManager.getInstance().loadPipEffects();
            }
            PipEffectStore.getInstance(context).setPipEffectData(LoadManager.getInstance().findPipEffectById(data.videoEffectId));
        } catch (Throwable e) {
            e.printStackTrace();
            reportOpenError(e);
            // Any failure returns -1007 when isVersionValid is true and -6 otherwise.
            newProjectId = isVersionValid() ? -1007 : -6;
        }

        return newProjectId;
    }

    @Override
    public VideoClip createInstance() {
        return new VideoClip(context);
    }

    /**
     * Returns true whenever applyEditData finishes without throwing, whatever boolean it returns.
     * Nothing is written to the file.
     */
    public boolean tryPrepareDraft(TimelineSnapshot timelineSnapshot) {
        try {
            data.applyEditData(context, timelineSnapshot);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            reportCreateError(timelineSnapshot, e);
        }

        return false;
    }
}
