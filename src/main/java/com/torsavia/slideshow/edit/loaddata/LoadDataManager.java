/*
 * Singleton that owns the music and effect catalog clients and downloads single resource files.
 * The clients are built with one main-looper Handler, and download callbacks post to it too; every
 * listener notification goes out from its handleMessage through LoadStateDispatcher, so listeners
 * run on the main thread. A map keyed by server id tracks each file as absent, downloaded or
 * downloading. The download methods set it, and refreshFileState checks it against the disk path
 * from ResourcePaths.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;
import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import app.gl.DebugLog;
import app.ui3.ServerPathUtils;
import strings.StringDecoder;
import concurrent.TaskExecutors;

public class LoadDataManager {
    private static LoadDataManager instance;

    /**
     * Null until initClients or the matching init method creates them, so the handler and the
     * lookups check for null first.
     */
    public EffectLoadClient effectClient;
    public MusicLoadClient musicClient;

    /**
     * Download and model notifications reach listeners only through this dispatcher, and only from
     * handleMessage below.
     */
    private final LoadStateDispatcher dispatcher = new LoadStateDispatcher();
    /**
     * Application context that supplies the main looper, the clients' context and the download
     * service.
     */
    private Context context = InstashotApplication.getAppContext();
    // file state per server id: 0 not started, 1 downloaded, 2 downloading
    private Map<String, Byte> fileStates = new HashMap<>();
    // message codes: 1 client data loaded, 3 download started, 4 progress, 5 finished, 6 failed
    private Handler handler = new Handler(context.getMainLooper()) {
        // Runs on the main thread because the handler is bound to the main looper, whatever thread
        // sent the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (msg.obj != null) {
                        BaseData data = (BaseData) msg.obj;
                        // arg1 selects the client: 1 is music and 2 is effect. Any other value
                        // breaks out without updating a client or notifying model listeners.
                        int clientType = msg.arg1;
                        if (1 == clientType && musicClient != null) {
                            musicClient.setData(null);
                            musicClient.setData((MusicLoadClient.MusicModel) data);
                        } else if (2 == clientType && effectClient != null) {
                            effectClient.setData(null);
                            effectClient.setData((EffectLoadClient.EffectModel) data);
                        } else {
                            break;
                        }
                        dispatcher.notifyModelLoaded(msg.arg1, data);
                    } else {
                        // A message with no model is reported as type -1 with null data.
                        dispatcher.notifyModelLoaded(-1, null);
                    }
                    break;
                }
                // Download started: the dispatcher records progress 0 and calls onDownloadStart.
                case 3: {
                    if (msg.obj != null) {
                        dispatcher.resetState((ServerData) msg.obj);
                    }
                    break;
                }
                // arg1 carries the whole-number percentage computed in onProgress.
                case 4: {
                    if (msg.obj != null) {
                        dispatcher.updateState((ServerData) msg.obj, msg.arg1);
                    }
                    break;
                }
                case 5: {
                    if (msg.obj != null) {
                        dispatcher.notifyFinished((ServerData) msg.obj);
                    }
                    break;
                }
                // Both failure paths send arg1 as -1, which listeners receive as the error code.
                case 6: {
                    if (msg.obj != null) {
                        dispatcher.removeState((ServerData) msg.obj, msg.arg1);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Private, so the single instance comes only from getInstance.
     */
    private LoadDataManager() {
    }

    /**
     * Creates the instance lazily, checking again under the class lock. The handler attaches to
     * the main looper even when the first call comes from a background thread.
     */
    public static LoadDataManager getInstance() {
        if (instance == null) {
            synchronized (LoadDataManager.class) {
                if (instance == null) {
                    instance = new LoadDataManager();
                }
            }
        }
        return instance;
    }

    private void loadEffects() {
        effectClient.loadData();
    }

    private void loadMusic() {
        musicClient.loadData();
    }

    public void addLoadListener(DownloadListener listener) {
        dispatcher.addListener(listener);
    }

    public void addModelListener(ModelLoadListener listener) {
        dispatcher.addModelListener(listener);
    }

    /**
     * Checks the cached state against the disk. An entry of 1 whose file is gone is removed, so it
     * then reads as 0, and a missing entry whose file exists becomes 1. Entries of 0 or 2 are left
     * alone, so an in-flight download is kept. A type such as 5 gives a null path and returns
     * early.
     */
    public void refreshFileState(ServerData serverData) {
        String path = ResourcePaths.buildServerPath(serverData);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        Byte state = fileStates.get(serverData.serverID);
        if (state != null) {
            if (state == 1 && !file.exists()) {
                fileStates.remove(serverData.serverID);
            }
        } else {
            if (file.exists()) {
                fileStates.put(serverData.serverID, (byte) 1);
            }
        }
    }

    /**
     * Posts the start message and marks the file as downloading before enqueuing the request. Each
     * callback stores the new state before posting its message, so a listener calling getFileState
     * from onDownloadFinished or onDownloadError already sees 1 or 0.
     */
    public void download(ServerData serverData) {
        if (serverData == null) {
            return;
        }
        String serverPath = ServerPathUtils.getDownloadUrl(serverData.type, serverData.serverID);
        String filePath = ResourcePaths.buildServerPath(serverData);
        DebugLog.logDebug(StringDecoder.decode("", "") + serverPath);
        handler.obtainMessage(3, -1, -1, serverData).sendToTarget();
        setFileState(serverData, (byte) 2);
        ApiServiceProvider.getService(context).downloadFile(serverPath)
                .enqueue(new FileDownloadCallback(context, serverPath, filePath) {
                    @Override
                    public void onProgress(Call<File> call, long progress, long total, boolean done) {
                        DebugLog.logDebug(StringDecoder.decode("", "") + progress);
                        // Float math keeps the fraction before truncation: 512 of 2048 bytes gives
                        // 25, and 1023 of 2048 gives 49.95, cast down to 49.
                        handler.obtainMessage(4, (int) (progress * 100.0F / total), -1, serverData).sendToTarget();
                    }

                    @Override
                    public void onFailure(Call<File> call, Throwable t) {
                        super.onFailure(call, t);
                        DebugLog.logDebug(StringDecoder.decode("", "") + t.getMessage());
                        // Storing 0 makes getFileState report the file as not downloaded again, so
                        // the download can be started anew.
                        setFileState(serverData, (byte) 0);
                        handler.obtainMessage(6, -1, -1, serverData).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Call<File> call, File response) {
                        super.onSuccess(call, response);
                        DebugLog.logDebug(StringDecoder.decode("", "") + response.getAbsolutePath());

                        setFileState(serverData, (byte) 1);
                        handler.obtainMessage(5, 100, -1, serverData).sendToTarget();
                    }
                });
    }

    /**
     * Same message and state sequence as download. Only the callback type differs, and it is also
     * given toPath besides the default local path.
     */
    public void downloadToPath(ServerData serverData, String toPath) {
        if (serverData == null) {
            return;
        }
        String serverPath = ServerPathUtils.getDownloadUrl(serverData.type, serverData.serverID);
        String filePath = ResourcePaths.buildServerPath(serverData);
        handler.obtainMessage(3, -1, -1, serverData).sendToTarget();
        setFileState(serverData, (byte) 2);
        ApiServiceProvider.getService(context).downloadFile(serverPath)
                .enqueue(new VerifiedFileDownloadCallback(context, serverPath, filePath, toPath, null) {
                    @Override
                    public void onProgress(Call<File> call, long progress, long total, boolean done) {
                        DebugLog.logDebug(StringDecoder.decode("", "") + progress);
                        handler.obtainMessage(4, (int) (progress * 100.0F / total), -1, serverData).sendToTarget();
                    }

                    @Override
                    public void onFailure(Call<File> call, Throwable t) {
                        super.onFailure(call, t);
                        DebugLog.logDebug(StringDecoder.decode("", "") + t.getMessage());
                        setFileState(serverData, (byte) 0);
                        handler.obtainMessage(6, -1, -1, serverData).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Call<File> call, File response) {
                        super.onSuccess(call, response);
                        DebugLog.logDebug(StringDecoder.decode("", "") + response.getAbsolutePath());
                        setFileState(serverData, (byte) 1);
                        handler.obtainMessage(5, 100, -1, serverData).sendToTarget();
                    }
                });
    }

    /**
     * A server id with no entry reads as 0, and serverData must not be null.
     */
    public byte getFileState(ServerData serverData) {
        Byte fileState = fileStates.get(serverData.serverID);
        if (fileState != null) {
            return fileState;
        } else {
            return (byte) 0;
        }
    }

    /**
     * Linear scan returning the first effect with a matching id. It returns null when the client
     * is not created, its list is null or empty, or no id matches.
     */
    public EffectData findEffectById(int id) {
        if (effectClient != null) {
            List<EffectData> effectDataList = effectClient.getEffectList();
            if (effectDataList != null && effectDataList.size() > 0) {
                for (EffectData effectData : effectDataList) {
                    if (effectData.id == id) {
                        return effectData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first call only constructs the client. Later calls start loadData on a background
     * executor, and only while the client still has no data.
     */
    public void initEffectClient() {
        if (effectClient == null) {
            effectClient = new EffectLoadClient(context, handler, false);
        } else {
            if (!effectClient.hasData()) {
                TaskExecutors.background.execute(() -> {
                    loadEffects();
                });
            }
        }
    }

    public void initMusicClient() {
        if (musicClient == null) {
            musicClient = new MusicLoadClient(context, handler, false);
        } else {
            if (!musicClient.hasData()) {
                TaskExecutors.background.execute(() -> {
                    loadMusic();
                });
            }
        }
    }

    /**
     * Also false before the client exists.
     */
    public boolean isEffectLoaded() {
        return effectClient != null && effectClient.hasData();
    }

    public boolean isMusicLoaded() {
        return musicClient != null && musicClient.hasData();
    }

    public void removeLoadListener(DownloadListener listener) {
        dispatcher.removeListener(listener);
    }

    public void removeModelListener(ModelLoadListener listener) {
        dispatcher.removeModelListener(listener);
    }

    /**
     * Overwrites any earlier state for this server id. It is called from the download callbacks as
     * well as from outside.
     */
    public void setFileState(ServerData serverData, byte state) {
        fileStates.put(serverData.serverID, state);
    }

    /**
     * Creates whichever client is still null, and never starts a load for a client that already
     * exists.
     */
    public void initClients() {
        if (musicClient == null) {
            musicClient = new MusicLoadClient(context, handler, false);
        }
        if (effectClient == null) {
            effectClient = new EffectLoadClient(context, handler, false);
        }
    }
}
