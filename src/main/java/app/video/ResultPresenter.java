/*
 * Runs the checks around saving a video project: free storage, whether the source video and audio
 * files still exist, and whether the saved output file exists. Video files are checked before
 * audio, and each outcome is turned into an integer code, which reportMissingFiles maps to a
 * "save_check" notification. It also writes the clip manager's volume and display mode to
 * AppPreferences, and clears the stored transcode info and redo flag.
 */
package app.video;

import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.mvp.view.EmptyView;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util.StorageUtils;
import app.util3.FileUtils;
import app.util3.StoragePaths;
import resultpresenter.BaseResultPresenter;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenter.EstimatedStorageSpace;

import java.util.Iterator;
import java.util.List;

public class ResultPresenter extends BaseResultPresenter<EmptyView> {

    private MediaClipManager settings;
    private final String tag = "VideoResultPresenter";

    public ResultPresenter(EmptyView videoResultFragment) {
        super(videoResultFragment);
        this.settings = MediaClipManager.getInstance(this.context);
    }

    @Override
    public String getPresenterTag() {
        return "VideoResultPresenter";
    }

    public boolean isExportable(VideoProject exportConfig) {
        // Delegates the whole space check to EstimatedStorageSpace for this project.
        return EstimatedStorageSpace.hasEnoughSpace(this.context, exportConfig);
    }

    public int getMissingFilesCode(VideoProject config) {
        Logger.error("VideoResultPresenter", "isMissingOriginalFiles");
        // A null project or a null clip list gives 4362, the same code as all videos missing.
        // Audio is checked only when every video file exists. For example, 3 videos with 1 missing
        // gives 4361 before audio is looked at.
        if (config != null && config.videoClips != null && config.audioClips != null) {
            int missingCode = this.checkVideoMissing(config.videoClips);
            if (missingCode != 0) {
                return missingCode;
            } else {
                missingCode = this.checkAudioMissing(config.audioClips);
                return missingCode;
            }
        } else {
            return 4362;
        }
    }

    public boolean isMissingSavedFile(VideoProject exportConfig) {
        // A null project counts as not missing.
        return exportConfig != null ? !FileUtils.fileExists(exportConfig.outputPath) : false;
    }

    public void reportMissingFiles(int code) {
        // Only the four missing-file codes produce a notification. 0 and any other code report
        // nothing.
        if (code == 4362) {
            ToastUtils2.showNotification(this.context, "save_check", "all_video_missing");
        } else if (code == 4361) {
            ToastUtils2.showNotification(this.context, "save_check", "partial_video_missing");
        } else if (code == 6148) {
            ToastUtils2.showNotification(this.context, "save_check", "all_audio_missing");
        } else if (code == 6147) {
            ToastUtils2.showNotification(this.context, "save_check", "partial_audio_missing");
        }

    }

    public void reportNoSpace() {
        ToastUtils2.showNotification(this.context, "save_check", "no_space_available");
    }

    public void reportFailure() {
        ToastUtils2.showNotification(this.context, "save_check", "failure");
    }

    public void reportMissingSavedFile() {
        ToastUtils2.showNotification(this.context, "save_check", "missing_saved_file");
    }

    public long getRequiredSpace(VideoProject exportConfig) {
        // The estimate for this project is passed along with the movies directory to get the
        // remaining-space figure.
        long parameters = EstimatedStorageSpace.estimateNeededSpace(exportConfig);
        return StorageUtils.getRemainingSpace(StoragePaths.getMoviesDirectory(this.context), parameters);
    }

    public void restoreSettings() {
        int modeByte = this.settings.getDisplayMode();
        // In display mode 7 the volume is not saved as the video ratio. The display mode itself is
        // always stored.
        if (modeByte != 7) {
            double videoColor = this.settings.getVolume();
            AppPreferences.setVideoRatio(this.context, (float) videoColor);
        }

        AppPreferences.setVideoPositionMode(this.context, modeByte);
    }

    public void clearSettings() {
        AppPreferences.setVideoTransCodeInfo(this.context, null);
        AppPreferences.setSendSaveRedoEvent(this.context, false);
    }

    private boolean isAllAudioMissing(List<VideoClip> audioClips) {
        // An empty audio list is never treated as all missing. Otherwise the loop returns false at
        // the first clip whose path is non-empty and exists.
        if (audioClips.size() <= 0) {
            return false;
        } else {
            Iterator iterator = audioClips.iterator();

            VideoClip clip;
            do {
                if (!iterator.hasNext()) {
                    Logger.error("VideoResultPresenter", "Missing all original audio");
                    return true;
                }

                clip = (VideoClip) iterator.next();
            } while (TextUtils.isEmpty(clip.getPath()) || !FileUtils.fileExists(clip.getPath()));

            return false;
        }
    }

    private boolean isAllVideoMissing(List<VideoClip> videoClips) {
        // There is no empty-list guard, so an empty video list counts as all missing. A clip
        // without media info counts as missing.
        Iterator iterator = videoClips.iterator();

        VideoClip clip;
        do {
            if (!iterator.hasNext()) {
                Logger.error("VideoResultPresenter", "Missing all original video");
                return true;
            }

            clip = (VideoClip) iterator.next();
        } while (clip.getMediaInfo() == null || !FileUtils.fileExists(clip.getMediaInfo().getFilePath()));

        return false;
    }

    private int checkAudioMissing(List<VideoClip> audioClips) {
        int missingCode;
        // Clips with an empty path are skipped here, even though isAllAudioMissing treats them as
        // missing. For example, with clips [empty path, missing file, existing file] the result is
        // 6147.
        if (this.isAllAudioMissing(audioClips)) {
            missingCode = 6148;
        } else {
            missingCode = 0;
            Iterator iterator = audioClips.iterator();

            while (iterator.hasNext()) {
                VideoClip clip = (VideoClip) iterator.next();
                if (!TextUtils.isEmpty(clip.getPath()) && !FileUtils.fileExists(clip.getPath())) {
                    missingCode = 6147;
                    Logger.error("VideoResultPresenter", "Missing original audio");
                }
            }
        }

        return missingCode;
    }

    private int checkVideoMissing(List<VideoClip> videoClips) {
        int missingCode;
        // Any clip with missing media info or a missing file sets 4361, and the loop goes on so
        // that every missing clip is logged.
        if (this.isAllVideoMissing(videoClips)) {
            missingCode = 4362;
        } else {
            missingCode = 0;
            Iterator iterator = videoClips.iterator();

            while (iterator.hasNext()) {
                VideoClip clip = (VideoClip) iterator.next();
                if (clip.getMediaInfo() == null || !FileUtils.fileExists(clip.getMediaInfo().getFilePath())) {
                    missingCode = 4361;
                    Logger.error("VideoResultPresenter", "Missing original video");
                }
            }
        }

        return missingCode;
    }
}
