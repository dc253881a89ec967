/*
 * Turns a picked media URI into a VideoClipItem and reports each stage to an ImportListener.
 * importFromUri resolves the URI to a readable local path, reads its MediaInfo through
 * loadVideoInfo, lets the listener accept or drop it, then builds the clip with buildClip. Path
 * work runs on the io scheduler and the later listener steps run on the main thread. Failures are
 * thrown as ErrorCodeException and turned into integer codes by handleError, and the static
 * createClip helpers build a locked clip from a generated blank bitmap without any URI.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.jalralin.exception.VideoTooShortException;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.BlankClipGenerator;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;

import app.report.CrashReporter;

import app.export.EditorPrefs;
import app.export.ErrorCodeFormatter;

import geometry.IntSize;

import strings.StringDecoder;

import app.util2.AppUtils;

import app.util.AppLog;
import util.BitmapUtils;
import app.util.ImageUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.PathUtils;

import java.io.IOException;

public class VideoImportPresenter {
    private final String logTag = StringDecoder.decode("", "");
    private Context context;
    /**
     * Divisor for the length check in buildClip, where a clip whose duration is below 100000 gives
     * a quotient under 1 and is rejected.
     */
    private long minDuration = 100000L;
    private ImportListener listener;

    public interface ImportListener {
        void onStart();

        boolean shouldAcceptClip(MediaInfo clip);

        void onClipReady(VideoClipItem clip);

        void onClipImported(VideoClipItem clip);

        void onError(int code);
    }

    /**
     * Stays -1 unless the three-argument constructor sets it. Mode 1 stops a non-zero media type
     * from forcing a full probe in loadVideoInfo.
     */
    private int mode = -1;

    /**
     * With this constructor listener stays null, but buildClip, handleError and importFromUri all
     * call it, so those need an instance built with a listener.
     */
    public VideoImportPresenter(Context context) {
        this.context = context;
    }

    public VideoImportPresenter(Context context, ImportListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.context = context;
        this.listener = listener;
    }

    public VideoImportPresenter(Context context, ImportListener listener, int mode) {
        this(context, listener);
        this.mode = mode;
    }

    /**
     * Builds the clip as a still image through buildQuickInfo without the VideoEditor probe.
     * Returns null when the bitmap file is missing or when any step throws, including buildClip's
     * too-short check.
     */
    public static VideoClipItem createClip(Context context, float width) {
        String filePath = new BlankClipGenerator().createBlankBitmap(context, width);
        if (!FileUtils2.fileExists(filePath)) {
            return null;
        }
        VideoImportPresenter videoImportPresenter = new VideoImportPresenter(context, new NoOpCallback(), 1);
        try {
            VideoClipItem clipQuickly = videoImportPresenter.buildClip(videoImportPresenter.buildQuickInfo(filePath));
            clipQuickly.setLocked(true);
            return clipQuickly;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static VideoClipItem createClipWithFlag(Context context, float width) {
        VideoClipItem videoClipItem = createClip(context, width);
        if (null != videoClipItem) {
            videoClipItem.setHidden(true);
        }
        return videoClipItem;
    }

    /**
     * Describes the path as a still image without opening it through VideoEditor, using the same
     * fixed duration that probeVideo gives images, the EXIF rotation, and a size read with that
     * rotation applied. Any failure becomes error code 12288.
     */
    private MediaInfo buildQuickInfo(String path) {
        try {
            MediaInfo info = new MediaInfo();
            info.setPath(path);
            info.setImage(true);
            info.setDuration(9999.900390625);
            info.setTrimDuration(9999.900390625);
            info.setHasVideo(true);
            int rotation = ImageUtils.getFileExifRotation(context, info.getPath());
            info.setRotation(rotation);

            IntSize size = BitmapUtils.getImageSize(context, info.getPath(), rotation);
            info.setWidth(size.getWidth());
            info.setHeight(size.getHeight());

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorCodeException(12288, ErrorCodeFormatter.describe(12288));
        }
    }

    private MediaInfo probeVideo(String videoPath) {
        MediaInfo info = new MediaInfo();
        info.setPath(videoPath);
        // A result of 1 means success, and any other value is thrown as the error code itself.
        int result = VideoEditor.getMediaInfo(context, videoPath, info);

        if (result != 1) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            throw new ErrorCodeException(result, StringDecoder.decode("", ""));
        }

        // Rejects files with no video stream, a non-positive size, or a duration under 80 once
        // scaled by 1000. These get 4353, except a positive but too-short duration, which gets
        // 5639: a duration of 0.05 scales to 50 and gives 5639, while a duration of 0 gives 4353.
        if (!info.hasVideo() || info.getWidth() <= 0 || info.getHeight() <= 0
                || info.getDuration() * 1000 < 80.0) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            result = 4353;
            if (info.getDuration() > 0 && info.getDuration() * 1000 < 80.0) {
                result = 5639;
            }
            throw new ErrorCodeException(result, StringDecoder.decode("", ""));
        }

        // 图片时长默认设置为9999.9s
        if (info.isImage()) {
            info.setDuration(9999.900390625);
            info.setTrimDuration(9999.900390625);
        }

        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), PathUtils.getExtension(info.getPath()));
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), info.getCodec());
        CrashReporter.setCustomKey(context, StringDecoder.decode("", ""), info.getMimeType());
        return info;
    }

    private String resolveVideoPath(Uri uri) {
        if (uri == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        // The URI has already passed the null check, so these preferences are reset even when the
        // path lookup below fails.
        EditorPrefs.clearProject(context);
        EditorPrefs.setPaused(context, false);

        String videoPath = app.util3.AppUtils.getPathFromUriV2(context, uri);
        if (videoPath == null) {
            videoPath = app.util3.AppUtils.getRealPathFromUri(context, uri);
            AppLog.error(logTag, StringDecoder.decode("", "") + videoPath);
        }

        // If the resolved path is missing or unreadable, the content is copied to a temp file. An
        // IOException there is only logged and videoPath keeps its earlier value, so the check
        // below decides whether to throw 4096.
        if (!FileUtils2.fileExists(videoPath) || !FileUtils2.canReadFile(videoPath)) {
            try {
                videoPath = AppUtils.copyToTempFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), e);
            }
            AppLog.error(logTag, StringDecoder.decode("", "") + videoPath);
        }

        if (videoPath == null || !FileUtils2.fileExists(videoPath)) {
            throw new ErrorCodeException(4096);
        }
        return videoPath;
    }

    /**
     * Any Throwable from these checks counts as unsupported, which leaves the choice in
     * loadVideoInfo to the media type and path rules.
     */
    private boolean isSupportedVideoPath(String videoPath) {
        try {
            return FileUtils2.isFileType(videoPath) || FileUtils2.hasSignatureFile(videoPath);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private void handleError(Throwable throwable) {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        AppLog.error(logTag, StringDecoder.decode("", "") + throwable);
        // Exceptions without a code, such as the IllegalArgumentException for a null URI, are
        // reported as 4101.
        if (!(throwable instanceof ErrorCodeException)) {
            listener.onError(4101);
            return;
        }

        ErrorCodeException exception = (ErrorCodeException) throwable;
        if (exception.getErrorCode() == 4353) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
        listener.onError(exception.getErrorCode());
    }

    public MediaInfo loadVideoInfo(String videoPath) {
        long now = System.currentTimeMillis();
        boolean isVideoType = isSupportedVideoPath(videoPath);
        // typeUsed times only the file-type check, while the logged total covers the whole lookup
        // including any probe.
        long typeUsed = System.currentTimeMillis() - now;

        int mediaType = AppUtils.getMediaType(context, FileUtils.pathToUri(videoPath));
        String externalDirPath = AppUtils.getExternalRootDir(context);
        // For example, with mode 1, a non-zero media type, a path outside the external root and a
        // failed type check, the file skips probeVideo and buildQuickInfo describes it as an
        // image.
        boolean isPrivateMedia = (mediaType != 0 && mode != 1)
                || videoPath.startsWith(externalDirPath);

        MediaInfo info;
        if (isPrivateMedia || isVideoType) {
            info = probeVideo(videoPath);
        } else {
            info = buildQuickInfo(videoPath);
        }

        AppLog.error(logTag, StringDecoder.decode("", "") + (System.currentTimeMillis() - now) + StringDecoder.decode("", "") + typeUsed);

        return info;
    }

    public VideoClipItem buildClip(MediaInfo info) {
        VideoClipItem clip = VideoClipItem.createFromMediaInfo(info);

        // This is integer division, so a duration of 99999 gives 0 and is rejected with 4110,
        // while 100000 gives 1 and passes.
        long duration = clip.getDuration() / this.minDuration;
        if (duration < 1) {
            AppLog.error(logTag,
                    StringDecoder.decode("", "") + clip.getDuration());
            CrashReporter.recordException(new VideoTooShortException(StringDecoder.decode("", "")));
            throw new ErrorCodeException(4110, StringDecoder.decode("", ""));
        }

        // onClipReady fires on the thread that calls buildClip, before the clip is returned; in
        // importFromUri that thread is the main thread.
        listener.onClipReady(clip);
        AppLog.error(logTag, StringDecoder.decode("", "") + PathUtils.getExtension(info.getPath()) + StringDecoder.decode("", "") + info);
        return clip;
    }

    @SuppressLint({"CheckResult"})
    public void importFromUri(Uri uri) {
        AppLog.error(logTag, StringDecoder.decode("", "") + uri);
        // subscribeOn moves path resolution and loadVideoInfo to the io scheduler, and observeOn
        // moves the acceptance check, buildClip and onClipImported to the main thread. A clip that
        // shouldAcceptClip refuses ends the chain with no further listener call. Any exception,
        // including one thrown by buildClip, reaches handleError.
        io.reactivex.Observable.fromCallable(() -> resolveVideoPath(uri))
                .map((String path) -> loadVideoInfo(path))
                .filter((MediaInfo media) -> true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((io.reactivex.disposables.Disposable disposable) -> listener.onStart())
                .filter((MediaInfo media) -> listener.shouldAcceptClip(media))
                .map((MediaInfo media) -> buildClip(media))
                .subscribe((VideoClipItem clip) -> {
                    if (null != clip) {
                        listener.onClipImported(clip);
                    } else {
                        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                }, (Throwable throwable) -> handleError(throwable));
    }
}
