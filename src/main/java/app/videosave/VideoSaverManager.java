/*
 * Process-wide singleton, created lazily by the holder class, that owns one VideoServiceClient and
 * registers itself as its callback. It forwards connect, disconnect, progress and finish events to
 * whichever callback was set last, and drops events while none is set. startSave clears earlier
 * results and writes the job into preferences before binding. release clears the job and detaches
 * the callback.
 */
package app.videosave;

import android.content.Context;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util.Logger;
import app.util3.AppUtils;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoProject;

public class VideoSaverManager implements VideoServiceClient.Callback {

    /**
     * -100 marks an unknown mode, both in this cache and in the stored preferences.
     */
    private int cachedMode = -100;
    private VideoServiceClient client;
    private VideoServiceClient.Callback callback;
    private Context context;
    private boolean saving;

    private static class Holder {
        private static final VideoSaverManager instance = new VideoSaverManager();
    }

    public static VideoSaverManager getInstance() {
        return Holder.instance;
    }

    private VideoSaverManager() {
        context = InstashotApplication.getAppContext();
        client = new VideoServiceClient(context);
        client.setCallback(this);
    }

    @Override
    public void onConnected(int result) {
        if (callback != null) {
            callback.onConnected(result);
        }
    }

    @Override
    public void onDisconnected() {
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onSaveFinished(int state) {
        if (callback != null) {
            callback.onSaveFinished(state);
            Logger.error("VideoSaver", "onSaveFinished = " + state);
        }
    }

    @Override
    public void onProgress(int result, int progress) {
        if (callback != null) {
            callback.onProgress(result, progress);
        }
    }

    /**
     * Reads the cache, then the app preference, then the service result. For example, if the app
     * preference holds -100, the service value is cached whatever it is; if that is also -100, the
     * next call reads both again.
     */
    public int getSavedMode() {
        if (cachedMode != -100) {
            return cachedMode;
        }
        cachedMode = AppPreferences.getSaveVideoResult(context);
        if (cachedMode != -100) {
            return cachedMode;
        }
        cachedMode = ServicePreferences.getConvertResult(context);
        return cachedMode;
    }

    public void bindService() {
        client.bind();
    }

    public void unbindService() {
        client.unbind();
    }

    public void setCallback(VideoServiceClient.Callback callback) {
        this.callback = callback;
    }

    public void startSave(VideoProject videoInfo, VideoServiceClient.Callback callback) {
        // Results are reset before binding so a finished job's mode is not reported for the new
        // one.
        cachedMode = -100;
        AppPreferences.setSaveVideoResult(context, -100);
        ServicePreferences.removeConvertResult(context);
        ServicePreferences.setSaveParamInfo(context, videoInfo);
        ServicePreferences.setNativeGlesRenderSupported(context, AppUtils.isSupportedGpu(context));
        this.callback = callback;
        bindService();

    }

    public void release() {
        ServicePreferences.removeSaveParamInfo(context);
        ServicePreferences.setSaveStarted(context, false);
        client.release();
        client.unbind();

        saving = true;
        callback = null;
    }
}
