/*
 * Singleton that owns four catalogue loaders (music, effect, template, pip effect), tracks each
 * item's download state and downloads item files. Loaders get a Handler bound to the main looper,
 * and download callbacks post to it too; its handleMessage turns each message into a
 * ServerDataDispatcher call, so DataListener and ModelListener callbacks run on the main thread.
 * downloadData and downloadDataTo set an item's state to 2 before enqueueing and to 1 or 0 when
 * the request ends. refreshDownloadState reconciles a state with the file at the path
 * ServerPathBuilder gives.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.image.GlLog;
import concurrent.TaskExecutors;
import app.ui3.ServerPathUtils;
import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;
import strings.StringDecoder;

public class LoadManager {
    /**
     * Built lazily by getInstance; every other member belongs to the instance, so all callers
     * share one set of clients, states and listeners.
     */
    private static LoadManager instance;
    public MusicLoadClient musicClient;
    public EffectLoadClient effectClient;
    public TemplateLoadClient templateClient;
    public PipEffectLoadClient pipEffectClient;

    /**
     * Holds the listener lists; in this class only the handler calls its notify methods, so
     * notifications run on the main looper.
     */
    private final ServerDataDispatcher dispatcher = new ServerDataDispatcher();
    /**
     * Passed to every client constructor and to the download service lookup.
     */
    private Context context = InstashotApplication.getAppContext();
    // serverID -> 0 not downloaded, 1 downloaded, 2 downloading
    private Map<String, Byte> downloadStates = new HashMap<>();
    // what: 1 model loaded, 3 download started, 4 progress, 5 finished, 6 failed
    private Handler handler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 picks the client: 1 music, 2 effect, 3 template, 4 pip effect. Each
                    // client is cleared with null before the new model is set. An unknown arg1 or
                    // a null client returns without telling listeners; for example, arg1 4 while
                    // pipEffectClient is null.
                    if (msg.obj != null) {
                        BaseData model = (BaseData) msg.obj;
                        int type = msg.arg1;
                        if (1 == type && LoadManager.this.musicClient != null) {
                            LoadManager.this.musicClient.setData(null);
                            LoadManager.this.musicClient.setData((MusicLoadClient.MusicModel) model);
                        } else if (2 == type && LoadManager.this.effectClient != null) {
                            LoadManager.this.effectClient.setData(null);
                            LoadManager.this.effectClient.setData((EffectLoadClient.EffectModel) model);
                        } else if (3 == type && LoadManager.this.templateClient != null) {
                            LoadManager.this.templateClient.setData(null);
                            LoadManager.this.templateClient.setData((TemplateLoadClient.TemplateModel) model);
                        } else if (4 == type && LoadManager.this.pipEffectClient != null) {
                            LoadManager.this.pipEffectClient.setData(null);
                            LoadManager.this.pipEffectClient.setData((PipEffectLoadClient.PipEffectModel) model);
                        } else {
                            return;
                        }
                        LoadManager.this.dispatcher.notifyModelLoaded(msg.arg1, model);
                        return;
                    }
                    // A null model is still announced, as type -1 with null data, so model
                    // listeners learn of the empty result.
                    LoadManager.this.dispatcher.notifyModelLoaded(-1, null);
                    return;
                case 3:
                    if (msg.obj != null) {
                        LoadManager.this.dispatcher.notifyStarted((ServerData) msg.obj);
                        return;
                    }
                    return;
                case 4:
                    if (msg.obj != null) {
                        // arg1 is the percent computed in the download onProgress callbacks.
                        LoadManager.this.dispatcher.notifyProgress((ServerData) msg.obj, msg.arg1);
                        return;
                    }
                    return;
                case 5:
                    if (msg.obj != null) {
                        LoadManager.this.dispatcher.notifyFinished((ServerData) msg.obj);
                        return;
                    }
                    return;
                case 6:
                    if (msg.obj != null) {
                        // arg1 becomes errorType; both download methods here send -1.
                        LoadManager.this.dispatcher.notifyCancelled((ServerData) msg.obj, msg.arg1);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private LoadManager() {
    }

    /**
     * Called only from the background runnable in loadPipEffects, which has already checked that
     * the client is non-null; the other private reload methods follow the same rule with their own
     * load method.
     */
    private void reloadPipEffects() {
        this.pipEffectClient.loadData();
    }

    private void reloadTemplates() {
        this.templateClient.loadData();
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * check inside the lock stops two threads that both saw null from each building one.
     */
    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    private void reloadEffects() {
        this.effectClient.loadData();
    }

    private void reloadMusic() {
        this.musicClient.loadData();
    }

    public void removeListener(DataListener listener) {
        this.dispatcher.removeListener(listener);
    }

    public void removeModelListener(ModelListener listener) {
        this.dispatcher.removeModelListener(listener);
    }

    /**
     * Overwrites any earlier state for the same serverID; serverData must be non-null because its
     * field is read.
     */
    public void setDownloadState(ServerData serverData, byte state) {
        this.downloadStates.put(serverData.serverID, state);
    }

    /**
     * Creates only the clients that are null, so repeated calls keep existing clients and their
     * data; each new client gets the shared handler and the flag false.
     */
    public void initClients() {
        if (this.musicClient == null) {
            this.musicClient = new MusicLoadClient(this.context, this.handler, false);
        }
        if (this.effectClient == null) {
            this.effectClient = new EffectLoadClient(this.context, this.handler, false);
        }
        if (this.templateClient == null) {
            this.templateClient = new TemplateLoadClient(this.context, this.handler, false);
        }
        if (this.pipEffectClient == null) {
            this.pipEffectClient = new PipEffectLoadClient(this.context, this.handler, false);
        }
    }

    /** Whether initClients has created the loaders. */
    public boolean isInitialized() {
        return musicClient != null && effectClient != null && templateClient != null && pipEffectClient != null;
    }

    public void addListener(DataListener listener) {
        this.dispatcher.addListener(listener);
    }

    public void addModelListener(ModelListener listener) {
        this.dispatcher.addModelListener(listener);
    }

    /**
     * Reconciles the recorded state with disk. If the state is 1 but the file is gone, the entry
     * is removed, so getDownloadState reports 0. If nothing is recorded but the file exists, the
     * state becomes 1. A recorded 2 or 0 is left alone, so an in-progress download keeps its
     * state. A null or empty path skips everything, such as the null that buildPath returns for an
     * unknown type.
     */
    public void refreshDownloadState(ServerData serverData) {
        String path = ServerPathBuilder.getPathForData(serverData);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Byte prevState = this.downloadStates.get(serverData.serverID);
            if (prevState != null) {
                if (prevState.byteValue() == 1 && !file.exists()) {
                    this.downloadStates.remove(serverData.serverID);
                }
            } else if (file.exists()) {
                this.downloadStates.put(serverData.serverID, (byte) 1);
            }
        }
    }

    /**
     * Posts a start notification, marks state 2, then enqueues the request; the callbacks end with
     * state 1 plus a what 5 message, or with state 0 plus what 6. A null serverData does nothing.
     */
    public void downloadData(final ServerData serverData) {
        if (serverData != null) {
            String url = ServerPathUtils.getDownloadUrl(serverData.type, serverData.serverID);
            final String savePath = ServerPathBuilder.getPathForData(serverData);
            GlLog.logMessage(StringDecoder.decode("", "") + url);
            this.handler.obtainMessage(3, -1, -1, serverData).sendToTarget();
            setDownloadState(serverData, (byte) 2);
            ApiServiceProvider.getService(this.context).downloadFile(url).enqueue(new FileDownloadCallback(this.context, url, savePath) {
                @Override
                public void onProgress(Call<File> call, long currentLength, long totalLength, boolean finished) {
                    GlLog.logMessage(StringDecoder.decode("", "") + currentLength);
                    // Percent as a float, then truncated: 1536 of 2048 bytes gives 75, and 1000 of
                    // 3000 gives 33.33, stored as 33.
                    int progress = (int) ((((float) currentLength) * 100.0f) / ((float) totalLength));
                    LoadManager.this.handler.obtainMessage(4, progress, -1, serverData).sendToTarget();
                }

                @Override
                public void onFailure(Call<File> call, Throwable e) {
                    // super runs first, then the state is reset to 0 so the item can be downloaded
                    // again, and listeners get onDownloadCancelled with errorType -1.
                    super.onFailure(call, e);
                    GlLog.logMessage(StringDecoder.decode("", "") + e.getMessage());
                    LoadManager.this.setDownloadState(serverData, (byte) 0);
                    LoadManager.this.handler.obtainMessage(6, -1, -1, serverData).sendToTarget();
                }

                @Override
                public void onSuccess(Call<File> call, File file) {
                    super.onSuccess(call, file);
                    GlLog.logMessage(StringDecoder.decode("", "") + file.getAbsolutePath());
                    // The state is set before the message is posted, so a listener that calls
                    // getDownloadState inside onDownloaded already sees 1.
                    LoadManager.this.setDownloadState(serverData, (byte) 1);
                    LoadManager.this.handler.obtainMessage(5, 100, -1, serverData).sendToTarget();
                }
            });
        }
    }

    /**
     * Same flow as downloadData, but the callback also receives copyTo and a verifier: the
     * template client's verifier for type 2, null for any other type.
     */
    public void downloadDataTo(final ServerData serverData, final String copyTo) {
        if (serverData != null) {
            String url = ServerPathUtils.getDownloadUrl(serverData.type, serverData.serverID);
            final String savePath = ServerPathBuilder.getPathForData(serverData);
            GlLog.logMessage(StringDecoder.decode("", "") + url);
            this.handler.obtainMessage(3, -1, -1, serverData).sendToTarget();
            setDownloadState(serverData, (byte) 2);
            VerifiedFileDownloadCallback.FileVerifier verifier = null;
            // Type 2 is ServerData.type, the code that ServerPathBuilder maps to templateDir;
            // templateClient must already exist here, or getVerifier throws a
            // NullPointerException.
            if (serverData.type == 2) {
                verifier = this.templateClient.getVerifier();
            }
            ApiServiceProvider.getService(this.context).downloadFile(url).enqueue(new VerifiedFileDownloadCallback(this.context, url, savePath, copyTo, verifier) {
                @Override
                public void onProgress(Call<File> call, long currentLength, long totalLength, boolean finished) {
                    GlLog.logMessage(StringDecoder.decode("", "") + currentLength);
                    int progress = (int) ((((float) currentLength) * 100.0f) / ((float) totalLength));
                    LoadManager.this.handler.obtainMessage(4, progress, -1, serverData).sendToTarget();
                }

                @Override
                public void onFailure(Call<File> call, Throwable e) {
                    super.onFailure(call, e);
                    GlLog.logMessage(StringDecoder.decode("", "") + e.getMessage());
                    LoadManager.this.setDownloadState(serverData, (byte) 0);
                    LoadManager.this.handler.obtainMessage(6, -1, -1, serverData).sendToTarget();
                }

                @Override
                public void onSuccess(Call<File> call, File file) {
                    super.onSuccess(call, file);
                    GlLog.logMessage(StringDecoder.decode("", "") + file.getAbsolutePath());
                    LoadManager.this.setDownloadState(serverData, (byte) 1);
                    LoadManager.this.handler.obtainMessage(5, 100, -1, serverData).sendToTarget();
                }
            });
        }
    }

    /**
     * Unlike loadPipEffects, this builds a missing client with the flag true, and an existing
     * client without data loads on the calling thread instead of on TaskExecutors.background.
     */
    public void refreshPipEffects() {
        PipEffectLoadClient pipEffectLoadClient = this.pipEffectClient;
        if (pipEffectLoadClient == null) {
            this.pipEffectClient = new PipEffectLoadClient(this.context, this.handler, true);
        } else if (!pipEffectLoadClient.hasData()) {
            this.pipEffectClient.loadData();
        }
    }

    /**
     * Unknown serverIDs return 0, so an item that was never recorded reads the same as one whose
     * download failed.
     */
    public byte getDownloadState(ServerData serverData) {
        Byte state = this.downloadStates.get(serverData.serverID);
        if (state != null) {
            return state.byteValue();
        }
        return 0;
    }

    /**
     * Linear scan that returns the first entry whose id matches; returns null when the client is
     * missing, the list is null or empty, or nothing matches.
     */
    public EffectData findEffectById(int effectId) {
        EffectLoadClient effectLoadClient = this.effectClient;
        if (effectLoadClient != null) {
            List<EffectData> effectList = effectLoadClient.getEffectList();
            if (effectList != null && effectList.size() > 0) {
                for (EffectData data : effectList) {
                    if (data.id == effectId) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same as findEffectById, but matches on PipEffectData.effectId.
     */
    public PipEffectData findPipEffectById(int effectId) {
        PipEffectLoadClient pipEffectLoadClient = this.pipEffectClient;
        if (pipEffectLoadClient != null) {
            List<PipEffectData> effectList = pipEffectLoadClient.getEffectList();
            if (effectList != null && !effectList.isEmpty()) {
                for (PipEffectData data : effectList) {
                    if (data.effectId == effectId) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A missing client is only constructed in this branch. loadData runs in the background only
     * when a client exists without data, so calling this after data has arrived does nothing.
     */
    public void loadEffects() {
        EffectLoadClient effectLoadClient = this.effectClient;
        if (effectLoadClient == null) {
            this.effectClient = new EffectLoadClient(this.context, this.handler, false);
        } else if (!effectLoadClient.hasData()) {
            TaskExecutors.background.execute(new Runnable() {
                public final void run() {
                    LoadManager.this.reloadEffects();
                }
            });
        }
    }

    /**
     * Same check as isMusicLoaded.
     */
    public boolean hasMusicData() {
        return this.musicClient != null && this.musicClient.hasData();
    }

    /**
     * Same pattern as loadEffects, applied to the music client.
     */
    public void loadMusic() {
        MusicLoadClient musicLoadClient = this.musicClient;
        if (musicLoadClient == null) {
            this.musicClient = new MusicLoadClient(this.context, this.handler, false);
        } else if (!musicLoadClient.hasData()) {
            TaskExecutors.background.execute(new Runnable() {
                public final void run() {
                    LoadManager.this.reloadMusic();
                }
            });
        }
    }

    /**
     * Same pattern as loadEffects; compare refreshPipEffects, which loads on the calling thread.
     */
    public void loadPipEffects() {
        PipEffectLoadClient pipEffectLoadClient = this.pipEffectClient;
        if (pipEffectLoadClient == null) {
            this.pipEffectClient = new PipEffectLoadClient(this.context, this.handler, false);
        } else if (!pipEffectLoadClient.hasData()) {
            TaskExecutors.background.execute(new Runnable() {
                public final void run() {
                    LoadManager.this.reloadPipEffects();
                }
            });
        }
    }

    /**
     * Same pattern as loadEffects, applied to the template client.
     */
    public void loadTemplates() {
        TemplateLoadClient templateLoadClient = this.templateClient;
        if (templateLoadClient == null) {
            this.templateClient = new TemplateLoadClient(this.context, this.handler, false);
        } else if (!templateLoadClient.hasData()) {
            TaskExecutors.background.execute(new Runnable() {
                public final void run() {
                    LoadManager.this.reloadTemplates();
                }
            });
        }
    }

    public boolean isEffectLoaded() {
        EffectLoadClient effectLoadClient = this.effectClient;
        if (effectLoadClient == null || !effectLoadClient.hasData()) {
            return false;
        }
        return true;
    }

    public boolean isMusicLoaded() {
        MusicLoadClient musicLoadClient = this.musicClient;
        return musicLoadClient != null && musicLoadClient.hasData();
    }

    public boolean isPipEffectLoaded() {
        PipEffectLoadClient pipEffectLoadClient = this.pipEffectClient;
        return pipEffectLoadClient != null && pipEffectLoadClient.hasData();
    }

    public boolean isTemplateLoaded() {
        TemplateLoadClient templateLoadClient = this.templateClient;
        return templateLoadClient != null && templateLoadClient.hasData();
    }
}
