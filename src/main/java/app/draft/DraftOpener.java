package app.draft;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.exception.CreateVideoDraftException;
import com.jalralin.graphicproc.exception.ItemIllegalStateException;
import com.jalralin.exception.OpenVideoDraftException;
import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.ClipManager2;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.ClipOperationHelper;
import com.jalralin.instashot.common.ImageTrackProvider;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoTrackProvider;
import com.jalralin.instashot.videoengine.TextClip;
import com.jalralin.track.TrackSizes;

import app.pip.PipEffectStore;
import app.ui3.EffectCache;
import app.ui3.EffectDataManager;
import app.ui3.PrefsHelper;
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
    private final String logTag = StringDecoder.decode("", "");
    private final TimelineManager timelineManager = TimelineManager.getInstance(context);
    private final ClipManager clipManager = ClipManager.getInstance(context);
    private final ClipManager3 effectManager = ClipManager3.getInstance(context);
    private final ClipManager2 audioManager = ClipManager2.getInstance(context);

    public DraftOpener(Context context, String path) {
        super(context, path);
    }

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
        HashSet<Integer> imageWarn = EditorMediaUtils.checkVideoFiles(cropInfo.videos, context);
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
            if (error == -16) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    private void showVideoErrors(ItemSnapshot cropInfo) {
        HashSet<Integer> videoWarn = EditorMediaUtils.checkImageFiles(cropInfo.images, context);
        videoWarn.addAll(EditorMediaUtils.checkTextFiles(cropInfo.textItems, context));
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

    private void showSaveErrors(int saveError) {
        if (saveError == -8 || saveError == -9) {
            AppLog.error(logTag, StringDecoder.decode("", "") + saveError);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    private void showCodeErrors(int errorCode) {
        if (errorCode == -2) {
            AppLog.error(logTag, StringDecoder.decode("", "") + errorCode);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (errorCode == -7) {
            AppLog.error(logTag, StringDecoder.decode("", "") + errorCode);
            CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    private boolean hasTrackItems(TimelineSnapshot timelineSnapshot) {
        if (timelineSnapshot != null && timelineSnapshot.cropInfo != null) {
            List<TextItem> itemList = timelineSnapshot.cropInfo.videos;
            return itemList != null && itemList.size() > 0;
        }
        return false;
    }

    private void reportCreateError(TimelineSnapshot timelineSnapshot, Throwable throwable) {
        if (hasTrackItems(timelineSnapshot)) {
            for (TextItem item : timelineSnapshot.cropInfo.videos) {
                if (ItemSnapshotUtils.hasIllegalSize(item) || ItemSnapshotUtils.hasIllegalMatrix(item)) {
                    Throwable facedException = new ItemIllegalStateException(StringDecoder.decode("", "") + item.getLayoutWidth() + StringDecoder.decode("", "") + item.getLayoutHeight() + StringDecoder.decode("", "") + item.getScale() + StringDecoder.decode("", "") + Arrays.toString(FloatArrayUtils.getValues(item.getMatrix())) + StringDecoder.decode("", "") + Arrays.toString(item.getPosition()) + StringDecoder.decode("", "") + Arrays.toString(item.getCornerPoints()));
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

    private void updateItemDurations() {
        List<GalreRa2> itemList = itemManager.getItemList();
        long videoDuration = timelineManager.getTotalDuration();
        for (int i = 0; i < itemList.size(); i++) {
            GalreRa2 galreRa = itemList.get(i);
            if (galreRa.getDuration() >= Long.MAX_VALUE) {
                galreRa.setDuration(Math.max(TrackSizes.getMinDuration(), videoDuration - galreRa.getStartTime()));
            }
        }
    }

    private TrackHolder applyAdjustments(EffectConfig effect, int projectVersion, int currentVersion) {
        TrackHolder trackHolder = effect.getTrackHolder();

        // Drafts of version 1281 or older take the clip times from the timeline
        if (projectVersion <= 1281) {
            for (int index = 0, size = trackHolder.tracks.size(); index < size; ++index) {
                TextClip clip = trackHolder.tracks.get(index);
                int trackId = effect.getClipIndex(clip.getStartTime());
                if (timelineManager.getClip(trackId) != null) {
                    clip.setClipStartTime(timelineManager.getClipStartTime(trackId));
                    clip.setClipEndTime(timelineManager.getClipEndTime(trackId));
                }
            }
        }

        return trackHolder;
    }

    private void resumeBase() {
        super.deleteFile();
    }

    @Override
    public boolean writeVersion(TimelineSnapshot timelineSnapshot) throws IOException {
        super.writeVersion(timelineSnapshot);
        boolean success = data.prepareDraft(context, timelineSnapshot);
        if (success) {
            String json = gson.toJson(data);
            writeToFile(path, json);
        }
        return success;
    }

    @Override
    public void deleteFile() {
        new CacheItemBinder(context).startLoad(context, path, () -> {
            resumeBase();
        });
        AppPrefs.setExportIndex(context, -1);
    }

    @Override
    int getItemTotal() {
        return super.getItemTotal() + timelineManager.countSpecialClips() +
               clipManager.getClipCount() + effectManager.size() +
               audioManager.getItemCount();
    }

    @Override
    public int loadFromFile() {
        int newProjectId = -1;
        super.loadFromFile();
        try {
            if (data.clipConfig == null || TextUtils.isEmpty(data.clipConfig.content)) {
                AppLog.error(logTag, StringDecoder.decode("", ""));
                return newProjectId;
            }
            TimelineState timelineState = data.clipConfig.getState();
            newProjectId = EditorMediaUtils.checkClipFiles(context, timelineState.clipInfoList);
            showCodeErrors(newProjectId);
            timelineManager.restoreState(timelineState);
            if (newProjectId == -2) {
                AppLog.error(logTag, StringDecoder.decode("", ""));
                return newProjectId;
            }

            ClipHolder clipHolder = data.audioConfig.getData();
            AudioTrackProvider audioProvider = new AudioTrackProvider(context);
            showAudioErrors(EditorMediaUtils.checkAudioFiles(clipHolder.audioClips, context));
            clipManager.setTrackProvider(audioProvider);
            clipManager.restoreClips(clipHolder);

            if (!TextUtils.isEmpty(data.projectPath)) {
                timelineManager.projectPath = data.projectPath;
            }

            EffectHolder effectHolder = data.imageConfig.getData();
            ImageTrackProvider imageProvider = new ImageTrackProvider(context);
            showSaveErrors(EditorMediaUtils.checkEffectFiles(context, effectHolder.effectItems));
            audioManager.setTrackProvider(imageProvider);
            audioManager.restoreItems(effectHolder, true);

            TrackHolder trackHolder = applyAdjustments(data.effectConfig, data.draftVersion, version);
            ClipOperationHelper operationHelper = new ClipOperationHelper(context);
            effectManager.setOperationHelper(operationHelper);
            effectManager.restoreTracks(trackHolder, false);

            ItemSnapshot cropInfo = new ItemSnapshot();
            cropInfo.videos = data.videoItemConfig.getData();
            cropInfo.images = data.imageItemConfig.getItems();
            cropInfo.textItems = data.textItemConfig.getItems();
            cropInfo.effects = data.effectItemConfig.getItems();
            showVideoErrors(cropInfo);
            showImageErrors(cropInfo);
            migrateItems(cropInfo, data.draftVersion, version);
            validateItems(cropInfo);
            VideoTrackProvider videoProvider = new VideoTrackProvider(context);
            itemManager.setTrackProvider(videoProvider);
            itemManager.restoreItems(context, cropInfo);
            itemManager.setRestored(true);
            itemManager.refreshItems();
            updateItemDurations();

            AppPrefs.setSearchQuery(context, data.projectPath);
            AppPrefs.setHdEnabled(context, data.hdEnabled);
            EffectDataManager.getInstance(context).setEffectId(data.effectId);
            EffectDataManager.getInstance(context).setEffectMode(data.effectMode);
            PrefsHelper.setLongSettingOne(data.longSetting);
            EffectCache.getInstance(context).applyEffectById(data.cachedEffectId);
            EffectCache.getInstance(context).setVolumeLevel(data.volumeLevel);
            if (!LoadManager.getInstance().isLoaded()) {
                LoadManager.getInstance().load();
            }
            PipEffectStore.getInstance(context).setPipEffectData(LoadManager.getInstance().findPipEffectById(data.pipEffectId));
        } catch (Throwable e) {
            e.printStackTrace();
            reportOpenError(e);
            newProjectId = isNewerVersion() ? -1007 : -6;
        }

        return newProjectId;
    }

    @Override
    public VideoClip createInstance() {
        return new VideoClip(context);
    }

    public boolean tryPrepareDraft(TimelineSnapshot timelineSnapshot) {
        try {
            data.prepareDraft(context, timelineSnapshot);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            reportCreateError(timelineSnapshot, e);
        }

        return false;
    }
}
