/*
 * Loads media info for a path off the main thread, reports it through LoadCallback, and turns
 * strings into hex digest identifiers. load hands off to loadAsync, which runs loadVideoInfo on
 * the RxJava IO scheduler and delivers the result on the Android main thread. Anything thrown by
 * VideoEditor becomes a null result. This code invokes only onLoadBegin and onResult.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoEditor;

import java.security.MessageDigest;
import java.util.concurrent.Callable;

import strings.StringDecoder;
import app.util.AppLog;

public class VideoInfoLoader {
    private static final String TAG = StringDecoder.decode("", "");

    public interface LoadCallback {
        void onLoadBegin();

        void onResult(AudioFileInfo info);

        void onCancel();

        void onFailure();
    }

    public void release() {
    }

    public void load(final Context context, final String path, final LoadCallback callback) {
        loadAsync(context, path, callback);
    }

    private void loadAsync(final Context context, final String path, final LoadCallback callback) {
        if (callback != null) {
            // Runs synchronously on the caller's thread, before the work is scheduled.
            callback.onLoadBegin();
        }

        io.reactivex.Observable.fromCallable(new Callable<AudioFileInfo>() {
            @Override
            public AudioFileInfo call() {
                return loadVideoInfo(context, path);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<AudioFileInfo>() {
                    @Override
                    public void accept(AudioFileInfo info) {
                        if (info == null) {
                            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + path);
                        } else {
                            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + path);
                        }

                        if (callback != null) {
                            callback.onResult(info);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any error, including a null result from the callable (RxJava 2 rejects
                        // nulls), is reported as onResult(null).
                        AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", "") + path, throwable);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }, new io.reactivex.functions.Action() {
                    // Completion needs no action, because the value consumer has already reported
                    // the result.
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * Returns null, after logging, when VideoEditor throws anything or returns no info.
     */
    public static AudioFileInfo loadVideoInfo(Context context, String path) {
        AudioFileInfo info = null;
        try {
            info = VideoEditor.loadInfo(context, path);
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
        if (info == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return null;
        }
        return info;
    }

    /**
     * Hex digest of the string's bytes in the platform default charset. If the digest cannot be
     * computed, it falls back to the decimal String.hashCode, so the two forms differ in length
     * and alphabet.
     */
    public static String hashString(String string) {
        String infoId;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            messageDigest.update(string.getBytes());
            byte[] digest = messageDigest.digest();
            infoId = toHex(digest);

        } catch (Throwable e) {
            infoId = String.valueOf(string.hashCode());
        }
        return infoId;
    }

    /**
     * Writes two lowercase hex digits per byte, padded with a leading 0: byte 0x0A gives 0a, and
     * byte -1 is masked to 255, giving ff.
     */
    private static String toHex(byte[] data) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            final String s = Integer.toHexString(0xFF & data[i]);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
