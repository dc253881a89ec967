/*
 * Turns a content Uri into an EditableClip for the editor and reports each stage to a
 * LoadListener. loadMediaClip resolves the Uri to a local file, probes it on the image path or the
 * video path and pre-caches animated entries on the io scheduler. Then, on the main thread, it
 * asks the listener whether to accept the file, builds the clip and hands it over. Listener calls
 * follow the order onLoadStart, shouldAccept, onPrepared, onLoaded, and onError receives an
 * integer code for any failure. The static helpers reuse the image path to build a placeholder
 * clip from a generated blank image.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import app.analytics2.ToastUtils2;
import app.geometry.Size2;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import app.settings.ErrorCodes;
import app.settings.ServicePreferences;
import app.util.FileExtUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.AppUtils;

import com.jalralin.exception.VideoTooShortException;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.ClipPathFetcher;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.ClipState;

import java.io.IOException;
import java.util.concurrent.Callable;

public class PlayerHelper {
    private final String TAG = "PlayerHelper";
    /**
     * Required: the constructor rejects null, and every load stage calls into it.
     */
    private LoadListener listener;
    private Context context;
    /**
     * Requested media type. It stays -1 unless the three-argument constructor sets it, and a value
     * of 1 lets createFileInfo take the image path in the same way a detected type of 0 does.
     */
    private int mediaType = -1;

    /**
     * Minimum clip duration.
     */
    private long minDurationUs = 100_000L;

    public PlayerHelper(Context context, LoadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        this.context = context;
        this.listener = listener;
    }

    public PlayerHelper(Context context, LoadListener listener, int mediaType) {
        this(context, listener);
        this.mediaType = mediaType;
    }

    /**
     * Chooses between createImageFileInfo and createVideoInfo. precode is true when this helper's
     * media type is 1 or the detected type is 0, and the path is outside the precode directory;
     * the image builder runs only then and only when isImageFile returned false. Example: media
     * type -1, detected type 0, a path outside the precode dir and isImageFile false lead to
     * createImageFileInfo, while the same file under the precode dir goes to createVideoInfo. The
     * two timings are only logged.
     */
    private ClipState createFileInfo(String filePath) {
        long start = System.currentTimeMillis();
        boolean image = isImageFile(filePath);
        long gifTime = System.currentTimeMillis() - start;
        int mediaType = AppUtils.getMediaType(context, PathUtils.toUri(filePath));
        ClipState fileInfo;
        boolean precode;
        String precode_dir = AppUtils.getPrecodeDir(context);
        if (this.mediaType == 1 || mediaType == 0) {
            precode = !filePath.startsWith(precode_dir);
        } else {
            precode = false;
        }
        boolean animated = (precode) && !image;
        if (animated) {
            fileInfo = createImageFileInfo(filePath);
        } else {
            fileInfo = createVideoInfo(filePath);
        }
        long spendTime = System.currentTimeMillis() - start;
        Logger.error(TAG, "createFileInfo, elapsedMs: " + spendTime + ", "
                + "gif elapsedMs: " + gifTime);
        return fileInfo;
    }

    /**
     * Builds a ClipState for a still file without probing it as video: it is marked animated with
     * placeholder duration and scale values, and its rotation and size come from ImageUtils. Any
     * failure is rethrown as ErrorCodeException 12288.
     */
    private ClipState createImageFileInfo(String filePath) {
        try {
            ClipState mediaClip = new ClipState();
            mediaClip.setFilePath(filePath);
            mediaClip.setAnimated(true);
            mediaClip.setDuration(9999.9f);
            mediaClip.setScaleX(9999.9f);
            mediaClip.setHasVideo(true);

            int exifRotation = ImageUtils.getFileExifRotation(context, mediaClip.getFilePath());
            mediaClip.setRotation(exifRotation);

            Size2 size = ImageUtils.getFileImageSize(context, mediaClip.getFilePath());
            mediaClip.setWidth(size.getWidth());
            mediaClip.setHeight(size.getHeight());
            return mediaClip;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorCodeException(12288,
                    ErrorCodes.toErrorString(12288));
        }
    }

    /**
     * Wraps the ClipState and rejects clips shorter than minDurationUs. With the limit of 100000,
     * a duration of 99999 gives a quotient below 1 and throws ErrorCodeException 4110. On success
     * the listener's onPrepared runs before the clip is returned, so within loadMediaClip it fires
     * before onLoaded.
     */
    private EditableClip createClipFromInfo(ClipState fileInfo) {
        EditableClip mediaClip = EditableClip.fromMediaClip(fileInfo);
        if ((mediaClip.getDuration() / minDurationUs) < 1) {
            Logger.error(TAG, "createMediaClip, Video is too short, " +
                    "duration=" + mediaClip.getDuration());
            ToastUtils2.logException(new VideoTooShortException("Video is too short"));
            throw new ErrorCodeException(4110, "Video is too short");
        }
        listener.onPrepared(mediaClip);

        Logger.error(TAG, "视频相关信息：\n"
                + "文件扩展名：" + FileExtUtils.getFileExtension(fileInfo.getFilePath()) + ", \n" + fileInfo);
        return mediaClip;
    }

    /**
     * Fills a ClipState through VideoEditor.getVideoInfo, which must return 1; any other return
     * value is thrown as the error code.
     */
    private ClipState createVideoInfo(String filePath) {
        ClipState videoInfo = new ClipState();
        videoInfo.setFilePath(filePath);
        int ret = VideoEditor.getVideoInfo(context, filePath, videoInfo);
        if (ret != 1) {
            Logger.error(TAG, "onCreateVideoInfo failed: get video info failed");
            throw new ErrorCodeException(ret, "GetVideoInfo Failed");
        }

        int errorCode = 4353;
        // Rejects a file with no video, a non-positive width or height, or a duration that is
        // below 80 after multiplying by 1000. Example: a duration of 0.05 gives 50 and fails with
        // 5639, while a duration of 0 fails with 4353.
        if (!videoInfo.hasVideo() || videoInfo.getWidth() <= 0 || videoInfo.getHeight() <= 0
                || videoInfo.getDuration() * 1000 < 80) {
            Logger.error(TAG, "onCreateVideoInfo failed: Wrong video file");
            // The error code is 5639 only for a positive but too-short duration; other failures
            // are reported as 4353, the video info failure code.
            if (videoInfo.getDuration() > 0 && videoInfo.getDuration() * 1000 < 80) {
                errorCode = 5639;
            }

            throw new ErrorCodeException(errorCode, "Wrong video file");
        }

        // Animated files get the same placeholder duration and scale as createImageFileInfo.
        if (videoInfo.isAnimated()) {
            videoInfo.setDuration(9999.9f);
            videoInfo.setScaleX(9999.9f);
        }

        ToastUtils2.showNotification(context, "video_format", FileExtUtils.getFileExtension(videoInfo.getFilePath()));
        ToastUtils2.showNotification(context, "video_format", videoInfo.getProxyPath());
        ToastUtils2.showNotification(context, "video_format", videoInfo.getThumbnailPath());
        return videoInfo;
    }

    @SuppressLint("CheckResult")
    public void loadMediaClip(final Uri uri) {
        Logger.error(TAG, "load media clip task, uri=" + uri);
        // The first three stages run on the io scheduler because of subscribeOn, and observeOn
        // moves shouldAccept, createClipFromInfo and the final consumer to the main thread. An
        // exception thrown in any stage ends the stream and reaches handleThrowable. The returned
        // Disposable is not kept, so the load cannot be cancelled from here.
        Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        return initFileInfo(uri);
                    }
                }).map(new Function<String, ClipState>() {
                    @Override
                    public ClipState apply(String filePath) {
                        return createFileInfo(filePath);
                    }
                }).filter(new Predicate<ClipState>() {
                    @Override
                    public boolean test(ClipState fileInfo) {
                        // A pre-cache failure is thrown as code 4101 instead of being filtered
                        // out, so the listener gets onError rather than no callback at all.
                        if (fileInfo.isAnimated() && !ImagePreCache.instance.precacheImage(context, fileInfo)) {
                            throw new ErrorCodeException(4101, "Pre cache image failed, " + fileInfo.getFilePath());
                        }
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        listener.onLoadStart();
                    }
                }).filter(new Predicate<ClipState>() {
                    @Override
                    public boolean test(ClipState fileInfo) {
                        // Returning false drops the file, and then neither onError nor onLoaded is
                        // called.
                        return listener.shouldAccept(fileInfo);
                    }
                }).map(new Function<ClipState, EditableClip>() {
                    @Override
                    public EditableClip apply(ClipState fileInfo) {
                        return createClipFromInfo(fileInfo);
                    }
                })
                .subscribe(new Consumer<EditableClip>() {
                    @Override
                    public void accept(EditableClip clip) {
                        if (clip != null) {
                            listener.onLoaded(clip);
                        } else {
                            Logger.error(TAG, "Initializing mediaClipInfo failed.");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                });
    }

    /**
     * Resolves the Uri to a file path, trying getPathFromUriV2 and then getRealPathFromUri. If
     * that path is missing or unreadable, the content is copied to a temp file. Saved parameters
     * are cleared and the save flag is reset before resolving. Throws IllegalArgumentException for
     * a null Uri and ErrorCodeException 4096 when no existing file results.
     */
    private String initFileInfo(Uri uri) {
        if (uri == null) {
            Logger.error(TAG, "initFileInfo failed: uri == null");
            throw new IllegalArgumentException("initFileInfo failed: uri == null");
        }

        ServicePreferences.removeSaveParamInfo(context);

        ServicePreferences.setSaveStarted(context, false);
        String filePath = AppUtils.getPathFromUriV2(context, uri);
        if (filePath == null) {
            filePath = AppUtils.getRealPathFromUri(context, uri);
            Logger.error(TAG, "fetcherImagePath, path=" + filePath);
        }

        if (!FileUtils2.fileExists(filePath) || !FileUtils2.canReadFile(filePath)) {
            try {
                filePath = AppUtils.downloadToTempFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.errorWithThrowable(TAG, "copy file from uri failed, occur exception", e);
            }

            Logger.error(TAG, "copyFileFromUri, path=" + filePath);
        }

        if (filePath == null || !FileUtils2.fileExists(filePath)) {
            throw new ErrorCodeException(4096);
        }
        return filePath;
    }

    /**
     * Any throwable from the type checks counts as not an image.
     */
    private boolean isImageFile(String filePath) {
        try {
            return FileUtils2.isFileType(filePath) || FileUtils2.isAnimatedFile(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private void handleThrowable(Throwable throwable) {
        Logger.error(TAG, "初始化视频失败！");
        Logger.error(TAG, "consumerThrowable: throwable exception:" + throwable);
        // Exceptions without an error code, such as the IllegalArgumentException for a null Uri,
        // are reported as 4101.
        if (!(throwable instanceof ErrorCodeException)) {
            listener.onError(4101);
            return;
        }

        ErrorCodeException codeException = (ErrorCodeException) throwable;
        if (codeException.getErrorCode() == 4353) {
            Logger.error(TAG, "初始化视频失败：获取视频相关信息失败");
        }

        listener.onError(codeException.getErrorCode());
    }

    /**
     * Builds a frozen clip from a generated blank image for the given ratio, going straight to
     * createImageFileInfo and createClipFromInfo without the Uri pipeline. The helper uses media
     * type 1 and an EmptyPlaybackListener, which receives the onPrepared call. Returns null when
     * the image file is missing or when any step throws, including the too-short check.
     */
    public static EditableClip createMediaClip(Context context, float ratio) {
        String filePath = new ClipPathFetcher().createBlankImage(context, ratio);
        if (!FileUtils2.fileExists(filePath)) {
            return null;
        }
        PlayerHelper helper = new PlayerHelper(context, new EmptyPlaybackListener(), 1);
        try {
            ClipState fileInfo = helper.createImageFileInfo(filePath);
            EditableClip mediaClip = helper.createClipFromInfo(fileInfo);
            mediaClip.setFrozen(true);
            return mediaClip;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as createMediaClip, except that the clip is also locked; a null result is passed
     * through unchanged.
     */
    public static EditableClip createClipForPip(Context context, float ratio) {
        EditableClip mediaClip = createMediaClip(context, ratio);
        if (mediaClip != null) {
            mediaClip.setLocked(true);
        }
        return mediaClip;
    }

    /**
     * Callbacks for loadMediaClip. onLoadStart fires when the subscription starts; shouldAccept,
     * onPrepared, onLoaded and onError arrive on the main-thread scheduler.
     */
    public interface LoadListener {

        void onPrepared(EditableClip info);

        boolean shouldAccept(ClipState fileInfo);

        void onLoadStart();

        void onLoaded(EditableClip info);

        void onError(int code);
    }
}
