/*
 * Restores and saves a video editing draft held in a VideoProjectProfile. openWorkspace reads the
 * profile part by part in a fixed order: main clips, then audio, pip, effects, and finally text,
 * sticker, animation and mosaic items. For each part it checks the required files through
 * WorkspaceHelper, reports missing ones by log and notification, and hands the restored data to
 * the clip managers and the item counter. Item end times are fixed last because they depend on the
 * total main clip duration. saveEditInfo and createDraft work the other way, filling the profile
 * from a Project.
 */
package app.draft;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import alrevia.ItemRestoreHelper;
import alrevia.ItemRestoreInfo;

import app.analytics2.ToastUtils2;
import app.cache.VideoFileCache;
import app.profile.VideoClipProfile;
import app.profile.VideoProjectProfile;
import app.settings.AppPreferences;
import app.settings.ClipInfo;
import app.settings.EffectList;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.StringUtils;

import com.jalralin.exception.CreateVideoDraftException;
import com.jalralin.graphicproc.exception.ItemIllegalStateException;
import com.jalralin.exception.OpenVideoDraftException;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioTrackProvider;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.VideoTrackProvider;
import com.jalralin.instashot.common.ItemTrackDataSource;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.PipTrackProvider;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.common.TrackDataProvider;
import com.jalralin.mvp.presenter.ImagePreCache;
import com.jalralin.track.TrackDimens;

import imaging.ImagerManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class VideoWorkspace extends BaseWorkspace<VideoProjectProfile> {
    private final String tag;
    private final MediaClipManager clipManager;
    private final ClipManager itemManager;
    private final EffectClipManager audioManager;
    private final PipClipManager pipManager;

    public VideoWorkspace(Context context, String path) {
        super(context, path);
        tag = "VideoWorkspace";
        // The four managers come from getInstance, using the context set by the base constructor.
        clipManager = MediaClipManager.getInstance(this.context);
        itemManager = ClipManager.getInstance(this.context);
        audioManager = EffectClipManager.getInstance(this.context);
        pipManager = PipClipManager.getInstance(this.context);
    }

    private void removeMissingNics(ClipInfo spec) {
        // Does nothing on the main thread, so there no image clip is precached or removed.
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        var clips = spec.clips;
        if (clips == null) {
            return;
        }
        var it = clips.iterator();
        while (it.hasNext()) {
            var clip = it.next();
            if (clip == null) continue;
            if (clip.isImage()) {
                // NIC items
                if (clip.getMediaInfo() == null) continue;
                var path = clip.getMediaInfo().getFilePath();
                // An image clip is dropped only when its file exists but precaching fails. Clips
                // whose file is missing, or that have no media info, stay in the list.
                if (FileUtils2.fileExists(path)) {
                    if (!ImagePreCache.instance.precacheImage(context, clip.getMediaInfo())) {
                        it.remove();
                        Logger.error(tag, "Missing required nic, cache failed");
                    }
                }
            }
        }
    }

    private void cacheMissingNics(ClipInfo spec) {
        // Also does nothing on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        var clips = spec.clips;
        if (clips == null) {
            return;
        }
        for (var clip : clips) {
            if (clip == null) continue;
            if (!clip.isImage()) {
                // video items
                if (clip.getMediaInfo() == null) continue;
                var path = clip.getMediaInfo().getFilePath();
                if (FileUtils2.fileExists(path)) {
                    // Only existing video files are added to the cache; image clips and missing
                    // paths are skipped.
                    VideoFileCache.getInstance().add(path);
                }
            }
        }
    }

    private void reportAudioErrors(HashSet<Integer> errors) {
        if (errors == null || errors.isEmpty()) {
            return;
        }
        // A set holding only code 1 means there is nothing to report. Otherwise every code other
        // than 1 is logged, and codes -10 and -11 also raise a notification tagged music_import or
        // music_inapp.
        if (errors.size() == 1 && errors.contains(1)) {
            return;
        }
        for (var error : errors) {
            if (error != 1) {
                Logger.error(tag, "Missing required audio file, error " + error);
            }
            if (error == -10) {
                ToastUtils2.showNotification(context, "draft_asset_missing", "music_import");
            } else if (error == -11) {
                ToastUtils2.showNotification(context, "draft_asset_missing", "music_inapp");
            }
        }
    }

    private void reportFontErrors(ItemRestoreInfo info) {
        var errors = WorkspaceHelper.prepareRequiredTextFonts(info.textItems, context);
        if (errors.isEmpty()) {
            return;
        }
        // As with audio, a lone code 1 is ignored, and only code -16 also raises the font
        // notification.
        if (errors.size() == 1 && errors.contains(1)) {
            return;
        }
        for (var error : errors) {
            if (error != 1) {
                Logger.error(tag, "Missing required font file, error " + error);
            }
            if (error == -16) {
                // report to the analytics system
                ToastUtils2.showNotification(context, "draft_asset_missing", "font");
            }
        }
    }

    private void reportStickerErrors(ItemRestoreInfo info) {
        var errors = WorkspaceHelper.prepareRequiredStickers(info.stickerItems, context);
        var animErrors = WorkspaceHelper.prepareRequiredAnimation(info.animationItems, context);
        // Animation codes are added to the sticker codes so both are checked in one pass. Codes
        // -13 and -14 pick the import or in-app sticker notification.
        errors.addAll(animErrors);
        if (errors.size() == 1 && errors.contains(1)) {
            return;
        }
        for (var error : errors) {
            if (error != 1) {
                Logger.error(tag, "Missing required stick file, error " + error);
            }
            if (error == -13) {
                ToastUtils2.showNotification(context, "draft_asset_missing", "stickers_import");
            } else if (error == -14) {
                ToastUtils2.showNotification(context, "draft_asset_missing", "stickers_inapp");
            }
        }
    }

    private void reportPipErrors(int error) {
        // Only codes -8 and -9 are reported; any other code is ignored.
        if (error == -8 || error == -9) {
            Logger.error(tag, "Missing required pip file, error " + error);
            ToastUtils2.showNotification(context, "draft_asset_missing", "pip");
        }
    }

    private void reportVideoErrors(int error) {
        // Code -2 is reported as all clips missing and -7 as some missing, each with its own
        // notification. Other codes report nothing.
        if (error == -2) {
            Logger.error(tag, "Missing all required video file, error " + error);
            ToastUtils2.showNotification(context, "draft_asset_missing", "all_clips");
        } else if (error == -7) {
            Logger.error(tag, "Missing part required video file, error " + error);
            ToastUtils2.showNotification(context, "draft_asset_missing", "partial_clips");
        }
    }

    private boolean hasClips(Project project) {
        // Returns true only when the project, its filter and the filter's text item list are all
        // non-null and the list has at least one entry.
        if (project == null
                || project.filter == null
                || project.filter.textItems == null) {
            return false;
        }
        return project.filter.textItems.size() > 0;
    }

    private void reportCreateFailure(Project project, Throwable err) {
        // report illegal text items if the draft contains any
        if (hasClips(project)) {
            for (var item : project.filter.textItems) {
                // Each text item with an empty size or empty text gets its own report, carrying
                // its layout size, layer order, matrix and points, before the general failure
                // below.
                if (ItemRestoreHelper.hasEmptySize(item) || ItemRestoreHelper.hasValidEmptyText(item)) {
                    var cause = new ItemIllegalStateException("Illegal state, width=" + item.getLayoutWidth() +
                            ", height=" + item.getLayoutHeight() + ", squareSize=" + item.getLayerOrder() +
                            ", matrix=" + Arrays.toString(StringUtils.getMatrixValues(item.getMatrix())) +
                            ", originalPosition=" + Arrays.toString(item.getOriginalPoints()) +
                            ", currentPosition=" + Arrays.toString(item.getCurrentPoints()));
                    Logger.error(tag, cause.getMessage());
                    // report to the analytics system
                    ToastUtils2.logException(cause);
                }
            }
        }

        // The creation failure is always logged and sent, whether or not any text item was
        // reported.
        var cause = new CreateVideoDraftException("create Video workspace failed, occur exception", err);
        ToastUtils2.logException(cause);
        Logger.errorWithThrowable(tag, cause.getMessage(), err);
    }

    private void reportOpenFailure(Throwable err) {
        var cause = new OpenVideoDraftException("Open video workspace occur exception", err);
        Logger.errorWithThrowable(tag, cause.getMessage(), err);
        ToastUtils2.logException(cause);
    }

    private void adjustItemDurations() {
        var items = itemCounter.getItems();
        var last = clipManager.getTotalDuration();
        for (var it : items) {
            var end = it.getSourceEnd();
            // Only items whose source end is Long.MAX_VALUE are changed. They get an end time
            // reaching the end of the main clips, never less than one frame. For example, a total
            // of 10,000,000 and a start of 4,000,000 give 6,000,000; a start past the total gives
            // a single frame duration.
            if (end >= Long.MAX_VALUE) {
                var span = Math.max(TrackDimens.getFrameDurationUs(), last - it.getSourceStart());
                it.setEndTime(span);
            }
        }
    }

    private EffectList restoreClipParams(VideoClipProfile clipProfile, int projectVersion, int currentVersion) {
        var audioClips = clipProfile.getClips();
        // Only profiles of version 1281 or lower get their effect clips re-timed; newer ones
        // return the stored clips unchanged. Each effect takes the start time and duration of the
        // main clip whose index matches its column id. Effects with no clip at that index keep
        // their values.
        if (projectVersion <= 1281) {
            for (int i = 0, count = audioClips.effects.size(); i < count; i++) {
                var clip = audioClips.effects.get(i);
                var index = clipProfile.getIndexById(clip.getColumn());
                var videoClip = clipManager.getClipAt(index);
                if (videoClip != null) {
                    clip.setSourceStart(clipManager.getStartTime(index));
                    clip.setEndTime(clipManager.getClipDuration(index));
                }
            }
        }
        return audioClips;
    }

    private void runBaseInit() {
        // Calls the base deleteDraft directly, so passing this method as the callback below does
        // not re-enter the override.
        super.deleteDraft();
    }

    @Override
    public boolean saveEditInfo(Project project) throws IOException {
        super.saveEditInfo(project);
        // The profile is written to draftPath only when applyProjectData returns true, and that
        // same result goes back to the caller.
        var state = profile.applyProjectData(context, project);
        if (state) {
            var content = gson.toJson(profile);
            saveProfile(draftPath, content);
        }
        return state;
    }

    @Override
    public void deleteDraft() {
        // The base deletion runs as the callback of DisplayByteSizeTask. The cleanup item count is
        // then set to -1.
        new DisplayByteSizeTask(context).deleteDraft(context, draftPath, this::runBaseInit);
        AppPreferences.setItemCountForVideoGc(context, -1);
    }

    @Override
    int countItems() {
        // base count plus the clips of every manager
        return super.countItems() + clipManager.getClipCount()
                + itemManager.getClipCount() + audioManager.getClipCount() + pipManager.getClipCount();
    }

    @Override
    public int openWorkspace() {
        super.openWorkspace();
        try {
            // With no stored media clip JSON there is nothing to restore, so -1 is returned before
            // any manager is touched.
            if (profile.mediaClipConfig == null || TextUtils.isEmpty(profile.mediaClipConfig.configJson)) {
                Logger.error(tag, "Open video workspace failed: mMediaClipConfig == null || mConfigJson == null");
                return -1;
            }
            var mediaClips = profile.mediaClipConfig.toClipData();
            var error = WorkspaceHelper.prepareRequiredVideos(context, mediaClips.clips);
            // Errors are reported first. Image clips that can't be cached are then removed before
            // the list reaches the manager.
            reportVideoErrors(error);
            // drop image clips whose cache could not be built
            removeMissingNics(mediaClips);
            // register existing video clip files
            cacheMissingNics(mediaClips);
            // restore the media clips
            clipManager.restoreClips(mediaClips);
            // When -2 is returned the main clips are already restored, but audio, pip, effects and
            // items are left as they were.
            if (error == -2) {
                Logger.error(tag, "Open video workspace failed, There is no need to restore the video scene: check media clips path failed");
                return error;
            }

            var audioClipConfig = profile.audioClipConfig;
            var audioClips = audioClipConfig.getVideoList();
            // initialize itemManager
            var audioProvider = new AudioTrackProvider(context);
            reportAudioErrors(WorkspaceHelper.prepareRequiredAudios(audioClips.clips, context));
            itemManager.setTouchListener(audioProvider);
            itemManager.setData(audioClips);
            // also restore workspace label if available
            if (!TextUtils.isEmpty(profile.label)) {
                clipManager.tag = profile.label;
            }

            var mediaTrack = profile.pipClipConfig.loadClipList();
            // initialize pipManager
            var pipProvider = new PipTrackProvider(context);
            reportPipErrors(WorkspaceHelper.prepareRequiredPips(context, mediaTrack.items));
            pipManager.setRenderDataProvider(pipProvider);
            pipManager.restoreFromSavedState(mediaTrack, true);

            // Effect clips are restored after the main clips because old profiles take their
            // timing from clipManager.
            var audioEffects = restoreClipParams(profile.effectClipConfig, profile.version, currentVersion);
            // initialize audioManager
            var audioDataProvider = new TrackDataProvider(context);
            audioManager.setDataChangeListener(audioDataProvider);
            audioManager.restoreClips(audioEffects, false);

            var filter = new ItemRestoreInfo();
            filter.textItems = profile.textConfig.getTextItems();
            filter.stickerItems = profile.stickerConfig.loadGraphicItems();
            filter.animationItems = profile.animationConfig.getAnimations();
            filter.mosaicItems = profile.mosaicConfig.getItems();
            // check sticker and animation resources
            reportStickerErrors(filter);
            // check font resources
            reportFontErrors(filter);
            // Repairs and deselection act on the restore info before itemCounter reads it.
            repairLegacyItems(filter, profile.version, currentVersion);
            deselectItems(filter);

            var timelineHelper = new ItemTrackDataSource(context);
            itemCounter.setAdsorptionListener(timelineHelper);
            itemCounter.restoreItemsFromState(context, filter);
            itemCounter.setRestored(true);
            itemCounter.refreshTextItems();
            // adjust item duration to MediaClipManager.getTotalDuration
            adjustItemDurations();
            AppPreferences.setDraftLabel(context, profile.label);
            AppPreferences.setHasWatermark(context, profile.hasWatermark);
            var path = ImagerManager.getInstance(context).getUrl();
            if (!TextUtils.isEmpty(path)) {
                // The value read here picks the video file. Up to 0.78 picks 9_16; above that and
                // below 1.39 picks 1_1; 1.39 or more picks 16_9. For example, 1.0 picks 1_1. The
                // last branch is reached only by NaN, for which every comparison is false.
                float volume = MediaClipManager.getInstance(context).getVolume();
                String basePath;
                //竖屏
                if (volume <= 0.78f) {
                    basePath = path + "/" + "9_16" + ".mp4";
                } else if (volume > 0.78f && volume < 1.39f) {
                    //正方形
                    basePath = path + "/" + "1_1" + ".mp4";
                } else if (volume >= 1.39f) {
                    //横屏
                    basePath = path + "/" + "16_9" + ".mp4";
                } else {
                    //如果没有合适的 默认正方形
                    basePath = path + "/" + "1-1" + ".mp4";
                }
                ImagerManager.getInstance(context).openImager(basePath);
            }
            // Returns the main clip check code, so a partial loss such as -7 still reaches the
            // caller after a full restore.
            return error;
        } catch (Throwable error) {
            error.printStackTrace();
            reportOpenFailure(error);
            // Any throw while restoring gives -1007 when isVersionAboveCurrent is true, and -6
            // otherwise.
            return isVersionAboveCurrent() ? -1007 : -6;
        }
    }

    @Override
    public VideoProjectProfile createProfile() {
        return new VideoProjectProfile(context);
    }

    public boolean createDraft(Project project) {
        try {
            // Success means only that applyProjectData didn't throw. Its boolean result is not
            // checked, and nothing is written to disk here.
            profile.applyProjectData(context, project);
            return true;
        } catch (Throwable error) {
            error.printStackTrace();
            reportCreateFailure(project, error);
            return false;
        }
    }
}
