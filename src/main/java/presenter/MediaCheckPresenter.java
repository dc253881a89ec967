/*
 * Checks a video project's media files for missing paths and turns the outcome into numeric error
 * codes. checkDraftError applies the audio-style checks to project.clips first. Only when those
 * return 0 does it apply the video-style checks to project.audioClips. showErrorToast logs
 * crash-reporter events for those codes. Other methods estimate storage space and save or clear
 * preferences through AppPrefs.
 */
package presenter;

import android.text.TextUtils;

import app.report.CrashReporter;
import app.export.AppPrefs;
import app.util.AppLog;
import app.util.StorageInfo;
import app.util2.FileUtils;
import app.util3.StoragePaths;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenter.ExportSpaceChecker;
import strings.StringDecoder;
import views.ItemView2;

import java.util.List;

public class MediaCheckPresenter extends app.presenter.BasePresenter<ItemView2> {

    private final String LOG_TAG = StringDecoder.decode("", "");
    private TimelineManager settings;

    public MediaCheckPresenter(ItemView2 view) {
        super(view);
        settings = TimelineManager.getInstance(context);
    }

    /**
     * An empty list counts as not broken. Otherwise the result is true only when no clip has a
     * non-empty path that exists.
     */
    private boolean isAllVideoPathsBroken(List<VideoClip> clips) {
        if (clips.size() <= 0) {
            return false;
        }

        for (VideoClip clip : clips) {
            String path = clip.getPath();
            if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
                return false;
            }
        }

        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        return true;
    }

    /**
     * Unlike the video check, an empty list returns true, because the loop finds no clip to return
     * false for.
     */
    private boolean isAllAudioPathsBroken(List<VideoClip2> clips) {
        for (VideoClip2 clip : clips) {
            if (clip.getMediaInfo() != null && FileUtils.fileExists(clip.getMediaInfo().getPath())) {
                return false;
            }
        }

        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        return true;
    }

    /**
     * Returns 6148 when every path is broken and 6147 when at least one non-empty path is missing;
     * otherwise 0. Example: one existing path and one missing path give 6147.
     */
    private int getVideoErrorCode(List<VideoClip> clips) {
        int errorCode = 0;
        if (isAllVideoPathsBroken(clips)) {
            errorCode = 6148;
        } else {
            for (VideoClip clip : clips) {
                String path = clip.getPath();
                if (!TextUtils.isEmpty(path) && !FileUtils.fileExists(path)) {
                    AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
                    errorCode = 6147;
                }
            }
        }
        return errorCode;
    }

    /**
     * Returns 4362 when no clip resolves, including for an empty list. Returns 4361 when some clip
     * has null media info or a missing file; otherwise 0.
     */
    private int getAudioErrorCode(List<VideoClip2> clips) {
        int errorCode = 0;
        if (isAllAudioPathsBroken(clips)) {
            errorCode = 4362;
        } else {
            for (VideoClip2 clip : clips) {
                if (clip.getMediaInfo() != null && FileUtils.fileExists(clip.getMediaInfo().getPath())) {
                    continue;
                } else {
                    AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
                    errorCode = 4361;
                }
            }
        }
        return errorCode;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    public boolean isTemplateUsable(VideoProject project) {
        return ExportSpaceChecker.hasEnoughSpace(this.context, project);
    }

    public int checkDraftError(VideoProject project) {
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        // A null project or a null clip list counts as the 4362 case.
        if (project == null || project.clips == null || project.audioClips == null) {
            return 4362;
        }
        int audioError = getAudioErrorCode(project.clips);
        if (audioError != 0) {
            return audioError;
        } else {
            return getVideoErrorCode(project.audioClips);
        }
    }

    /**
     * True only when the project is non-null and no file exists at its sourcePath.
     */
    public boolean hasValidCover(VideoProject project) {
        return project != null && !FileUtils.fileExists(project.sourcePath);
    }

    /**
     * Logs a crash-reporter event for each of the four codes above; any other code does nothing,
     * and no toast is shown.
     */
    public void showErrorToast(int errorCode) {
        if (errorCode == 4362) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (errorCode == 4361) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (errorCode == 6148) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (errorCode == 6147) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    public void showImportError() {
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void showExportError() {
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void showLoadError() {
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Estimates the space the project needs, then returns StorageInfo.getSpareMb for the movies
     * directory against that estimate.
     */
    public long getDraftDuration(VideoProject project) {
        long estimated = ExportSpaceChecker.calculateRequiredSpace(project);
        return StorageInfo.getSpareMb(StoragePaths.getMoviesDirectory(this.context), estimated);
    }

    public void saveSettings() {
        // In canvas mode 7 the global ratio is not saved as the volume level; the mode itself is
        // always stored through setOpacity.
        int opacity = settings.getCanvasMode();
        if (opacity != 7) {
            float volume = settings.getGlobalRatio();
            AppPrefs.setVolumeLevel(this.context, volume);
        }

        AppPrefs.setOpacity(this.context, opacity);
    }

    public void resetSettings() {
        // Clears the saved media info and turns off the overlay flag.
        AppPrefs.setMediaInfo(this.context, null);
        AppPrefs.setOverlayEnabled(this.context, false);
    }
}
