/*
 * Copies an audio asset into the export directory on a background thread, checks it against an
 * expected MD5 digest and probes its media info. From that info it builds a clip that spans the
 * whole file, which is delivered on the main thread. A copy that fails the digest, or whose probe
 * reports no positive duration, is deleted, and because copying happens only when the file is
 * missing, the next call copies it again. onResult receives TRUE at subscription and FALSE on
 * error or completion. A null clip from createAudioClip reaches the error path, because RxJava's
 * fromCallable does not emit null.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import app.report.CrashReporter;
import app.util.AppLog;
import app.util.FileDigestUtils;
import app.util.PathUtils;
import app.util.StorageInfo;
import app.util.TextUtil;
import app.util2.AppUtils;
import app.util.FileUtils2;

import com.jalralin.exception.TransitionAudioAssetException;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEditor;

import java.io.File;



import io.reactivex.functions.Consumer;

import strings.StringDecoder;

public class AudioAssetLoader
{
    private final String logTag = StringDecoder.decode("", "");
    private final Context context;
    private final String cacheDir;

    public AudioAssetLoader(Context c)
    {
        context = c;
        cacheDir = AppUtils.getExportDir(c);
    }

    public Disposable loadAudioClipAsync(String assetPath, String expectedMd5,
                                  Consumer<Boolean> onResult,
                                  Consumer<VideoClip> onClip)
    {
        return Observable.fromCallable(() -> loadAudioClip(assetPath, expectedMd5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(result -> notifySuccess(onResult, result))
                .subscribe(onClip, error -> notifyError(onResult, error), () -> notifyFailure(onResult));
    }

    private VideoClip createAudioClip(String assetName, String expectedMd5)
    {
        VideoClip audioClip = null;
        String outputPath = cacheDir + File.separator + PathUtils.getName(assetName);
        File outputFile = new File(outputPath);
        // An existing file is reused, and only a missing one is copied from the assets.
        if(!FileUtils2.fileExists(outputPath))
            StorageInfo.copyAsset(context.getAssets(), outputFile, assetName);
        if(FileUtils2.fileExists(outputPath))
        {
            // The digest is checked on every call, including for a file cached by an earlier call,
            // so a corrupted cached copy is caught here.
            boolean pass = FileDigestUtils.verifyDigest(expectedMd5, outputFile);
            if(pass)
            {
                AudioFileInfo fileInfo = probeMediaInfo(outputPath);
                audioClip = buildAudioClip(fileInfo);
            }
            else
            {
                // Deleting the mismatched file makes the next load copy the asset again instead of
                // reusing the bad copy. This call then returns null.
                FileUtils2.deleteFilePath(outputPath);
                AppLog.info(logTag, StringDecoder.decode("", ""));
            }
        }
        else
            AppLog.info(logTag, StringDecoder.decode("", ""));
        return audioClip;
    }

    private VideoClip buildAudioClip(AudioFileInfo info)
    {
        // A clip is built only when the probe returned info, the duration is positive and the file
        // still exists.
        if(info != null && (long) info.getDuration() > 0 && FileUtils2.fileExists(info.getPath()))
        {
            CopiedClip clip = new CopiedClip(null);
            clip.setPath(info.getPath());
            // All timing and trim fields span the full source. For example, a duration of 5000
            // gives trimStart 0, trimEnd 5000, end time 5000 and duration 5000, at volume 1 and
            // speed 1.
            clip.setStartTime(0L);
            clip.setSourceDuration((long) info.getDuration());
            clip.setTrimStart(0L);
            clip.setTrimEnd(clip.getSourceDuration());
            clip.setSourceStart(0L);
            clip.setEndTime(clip.getSourceDuration());
            clip.setDuration(clip.getSourceDuration());
            clip.setVolume(1f);
            clip.setSpeed(1f);
            clip.setName((TextUtil.substringBetween(File.separator, info.getPath(), StringDecoder.decode("", ""))));
            AppLog.info(logTag, StringDecoder.decode("", "") + info.getPath());
            return clip;
        }
        else
        {
            // A probed file with no positive duration, or with a missing path, is deleted. When
            // info is null nothing is deleted, and the logged text ends with null.
            if(info != null)
                FileUtils2.deleteFilePath(info.getPath());
            AppLog.info(logTag, StringDecoder.decode("", "") + info);
            return null;
        }
    }

    private AudioFileInfo probeMediaInfo(String path)
    {
        AudioFileInfo info = null;
        try {
            // Any Throwable from the probe, errors included, is caught and logged, and the method
            // returns null instead of failing the stream.
            info = VideoEditor.getAudioInfo(context, path);
        } catch(Throwable throwable) {
            throwable.printStackTrace();
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
        }
        if(info == null)
            AppLog.info(logTag, StringDecoder.decode("", ""));
        return info;
    }

    private VideoClip loadAudioClip(String assetPath, String expectedMd5)
    {
        return createAudioClip(assetPath, expectedMd5);
    }

    private static void notifySuccess(Consumer<Boolean> onResult, Disposable disposable) throws Exception
    {
        onResult.accept(Boolean.TRUE);
    }

    private void notifyError(Consumer<Boolean> onResult, Throwable difference) throws Exception
    {
        onResult.accept(Boolean.FALSE);
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), difference);
        // Besides the log line and the event, the cause is wrapped in
        // TransitionAudioAssetException and recorded with the crash reporter.
        CrashReporter.recordException(new TransitionAudioAssetException(difference));
        CrashReporter.logEvent(context, StringDecoder.decode("", ""), difference.getClass().getSimpleName());
    }

    private static void notifyFailure(Consumer<Boolean> onResult) throws Exception
    {
        onResult.accept(Boolean.FALSE);
    }
}
