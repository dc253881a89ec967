/*
 * Turns a sound shipped in the app assets into a VideoClip that plays the whole file at volume 1
 * and speed 1. The asset is copied into the transition audio directory only when missing there,
 * checked against the given MD5, probed for audio info, and then built into a clip.
 * loadAudioAssetAsync runs this chain on the io scheduler and reports on the main thread. The
 * loading callback gets true on subscribe and false when the stream completes or fails, and a
 * built clip goes to the response callback.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.analytics2.ToastUtils2;

import com.jalralin.exception.TransitionAudioAssetException;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoEditor;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import app.util3.AppUtils;
import app.util3.FileUtils;

import java.io.File;

import app.rx.android.MainThreadSchedulers;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import app.util.FileExtUtils;
import app.util.Logger;
import app.util.FileDigestUtils;
import app.util.StorageUtils;
import app.util.StringUtils2;

/**
 * Copies bundled transition sounds into app storage, checks them by MD5 and builds VideoClip
 * objects from them.
 */
public class TransitionAudioLoader {

    private final String logTag = "TransitionAudioAsset";
    private final String audioDir;
    private final Context context;

    public TransitionAudioLoader(Context context) {
        this.context = context;
        audioDir = AppUtils.getTransitionAudioDir(context);
    }

    /**
     * Existence is checked again after copying because the copy may not produce the file. A file
     * that fails the digest check is deleted, so a later call copies a fresh one. Returns null
     * when the file is missing, the digest fails, or the probe or clip build fails.
     */
    private VideoClip loadAudioAssetSync(String fileName, String md5) {
        final String audioFilePath = audioDir + File.separator + FileExtUtils.getFileName(fileName);
        File audioFile = new File(audioFilePath);
        if (!FileUtils.exists(audioFilePath)) {
            StorageUtils.copyAsset(context.getAssets(), audioFile, fileName);
        }
        if (!FileUtils.exists(audioFilePath)) {
            Logger.error(logTag, "file does not exist");
        } else if (!FileDigestUtils.verifyDigest(md5, audioFile)) {
            FileUtils.delete(audioFilePath);
            Logger.error(logTag, "md5 verification failed, delete file");
        } else {
            AudioFileInfo info = probeAudioInfo(audioFilePath);
            return buildAudioClip(info);
        }
        return null;
    }

    /**
     * Returns the subscription so the caller can dispose it. In RxJava 2, a null returned from
     * fromCallable reaches the error consumer as a NullPointerException, so a failed synchronous
     * load ends in notifyFailure. After a successful clip, completion still calls the loading
     * callback with false.
     */
    public Disposable loadAudioAssetAsync(String fileName, String md5, Consumer<Boolean> loadingCallback, Consumer<VideoClip> responseCallback) {
        return Observable.fromCallable(() -> {
                    return loadAudioAssetSync(fileName, md5);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(it -> loadingCallback.accept(true))
                .subscribe(responseCallback, it -> notifyFailure(loadingCallback, it), () -> notifyEmpty(loadingCallback));
    }

    private static void notifyEmpty(Consumer<Boolean> loadingCallback) {
        loadingCallback.accept(false);
    }

    /**
     * Clears the loading state, then reports the wrapped exception and logs an event carrying the
     * throwable's class name.
     */
    private void notifyFailure(Consumer<Boolean> loadingCallback, Throwable it) {
        loadingCallback.accept(false);
        Logger.errorWithThrowable(logTag, "getInfoAsync exception", it);
        ToastUtils2.reportException(new TransitionAudioAssetException(it));
        ToastUtils2.logEvent(context, "TransitionAudioAssetException", it.getClass().getSimpleName());
    }

    /**
     * Rejects a null info, a non-positive getVolume() value, or a path whose file is gone. In the
     * last two cases the file is deleted so a later load copies it again. The getVolume() value
     * serves as the file duration, and both the cut range and the clip range span 0 to that
     * duration.
     */
    private VideoClip buildAudioClip(AudioFileInfo audioInfo) {
        if (audioInfo == null || (long) audioInfo.getVolume() <= 0 || !FileUtils.exists(audioInfo.getPath())) {
            if (audioInfo != null) {
                FileUtils.delete(audioInfo.getPath());
            }
            Logger.error(logTag, "getAudioClip failed," + audioInfo);
            return null;
        }
        VideoClip nu = new VideoClip(null);
        nu.setPath(audioInfo.getPath());

        nu.setStartTime(0);
        nu.setFileDuration((long) audioInfo.getVolume());

        nu.setCutStartTime(0);
        nu.setCutEndTime(nu.getFileDuration());

        nu.setClipStartTime(0);
        nu.setClipEndTime(nu.getFileDuration());

        nu.setVolume(1f);
        nu.setSpeed(1f);
        nu.setName(StringUtils2.substringBetween(File.separator, audioInfo.getPath(), "."));

        Logger.error(logTag, "getAudioClip：" + audioInfo.getPath());
        return nu;
    }

    /**
     * Any exception from VideoEditor.getAudioInfo is logged and becomes a null result, so callers
     * only need a null check.
     */
    private AudioFileInfo probeAudioInfo(String audioFilePath) {
        AudioFileInfo info = null;
        try {
            info = VideoEditor.getAudioInfo(context, audioFilePath);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.errorWithThrowable(logTag, "getAudioInfo failed, occur exception", t);
        }
        if (info == null) {
            Logger.error(logTag, "getAudioInfo failed, info == null");
            return null;
        }
        return info;
    }
}
