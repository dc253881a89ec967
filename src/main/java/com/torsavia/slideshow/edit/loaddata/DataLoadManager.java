/*
 * Coordinates loading of music, effect, template and pip effect data and downloading of single
 * server items, turning every result into a message on a main-looper Handler that forwards it to
 * registered listeners through a DownloadNotifier. Loader clients are created lazily by the load
 * methods or all at once by initClients, and each is given the same Handler, whose code 1 messages
 * carry a loaded model. Downloads post code 3 when queued, 4 for progress, 5 on success and 6 on
 * failure. A serverID-keyed map records each item's state (0 idle or failed, 1 done, 2 in
 * progress), so getDownloadState and refreshDownloadState answer without a network call.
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

import app.gl.DebugLog;
import app.ui3.ServerPathUtils;

import concurrent.TaskExecutors;

import strings.StringDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

public class DataLoadManager {
    private static DataLoadManager instance;
    /**
     * These stay null until a load method or initClients creates them, so code reading them checks
     * for null before use.
     */
    public MusicLoadClient musicClient;
    public EffectLoadClient effectClient;
    public TemplateLoadClient templateClient;
    public PipEffectLoadClient pipEffectClient;

    /**
     * Holds both listener kinds and fans each notification out to them; it is used only by the
     * Handler and the add and remove methods.
     */
    private final DownloadNotifier listenerDispatcher;
    private Context context;
    // serverID -> download state: 0 not downloaded or failed, 1 downloaded, 2 downloading
    private Map<String, Byte> downloadStates;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread posted
     * the message.
     */
    private Handler handler;

    /**
     * Creates the singleton lazily, taking the class lock only while no instance exists, with a
     * second check inside so two racing callers still end up with one instance.
     */
    public static DataLoadManager getInstance() {
        if (instance == null) {
            synchronized (DataLoadManager.class) {
                if (instance == null) {
                    instance = new DataLoadManager();
                }
            }
        }
        return instance;
    }

    private DataLoadManager() {
        this.listenerDispatcher = new DownloadNotifier();
        // The application context lives as long as the process, matching the lifetime of the
        // singleton that holds it.
        this.context = InstashotApplication.getAppContext();
        this.downloadStates = new HashMap<>();
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes: 1 loaded data (arg1 = client type), 3 queued, 4 progress (arg1 =
                // percent), 5 finished, 6 failed (arg1 = error code); any other code is ignored.
                switch (msg.what) {
                    case 1:
                        // A null payload still notifies data listeners, with key -1 and null data.
                        if (msg.obj != null) {
                            BaseData baseData = (BaseData) msg.obj;
                            int type = msg.arg1;
                            // arg1 values 1 to 4 select the music, effect, template or pip effect
                            // client, and the payload is cast to that client's model type.
                            if (1 == type && musicClient != null) {
                                musicClient.setData(null);
                                musicClient.setData((MusicLoadClient.MusicModel) baseData);
                            } else if (2 == type && effectClient != null) {
                                effectClient.setData(null);
                                effectClient.setData((EffectLoadClient.EffectModel) baseData);
                            } else if (3 == type && templateClient != null) {
                                templateClient.setData(null);
                                templateClient.setData((TemplateLoadClient.TemplateModel) baseData);
                            } else if (4 == type && pipEffectClient != null) {
                                pipEffectClient.setData(null);
                                pipEffectClient.setData((PipEffectLoadClient.PipEffectModel) baseData);
                            } else {
                                // An unknown type, or a client not created yet, returns without
                                // notifying anyone, unlike the null-payload case.
                                return;
                            }
                            listenerDispatcher.notifyDataChanged(msg.arg1, baseData);
                        } else {
                            listenerDispatcher.notifyDataChanged(-1, null);
                        }
                        break;
                    case 3:
                        if (msg.obj != null) {
                            listenerDispatcher.notifyQueued((ServerData) msg.obj);
                        }
                        break;
                    case 4:
                        if (msg.obj != null) {
                            listenerDispatcher.notifyProgress((ServerData) msg.obj, msg.arg1);
                        }
                        break;
                    case 5:
                        if (msg.obj != null) {
                            listenerDispatcher.notifyFinished((ServerData) msg.obj);
                        }
                        break;
                    case 6:
                        if (msg.obj != null) {
                            listenerDispatcher.notifyFailed((ServerData) msg.obj, msg.arg1);
                        }
                        break;
                }
            }
        };
    }

    public void addServerListener(ServerDataListener listener) {
        this.listenerDispatcher.addListener(listener);
    }

    public void addDataListener(LoadDataListener listener) {
        listenerDispatcher.addDataListener(listener);
    }

    /**
     * Reconciles the in-memory state with the disk. A recorded 1 whose file has gone is dropped,
     * so getDownloadState falls back to 0, and an unrecorded item whose file exists is marked 1.
     * States 0 and 2 are left alone, so a download in progress is not overridden. A type with no
     * folder gives a null path, which isEmpty skips like an empty one.
     */
    public void refreshDownloadState(ServerData data) {
        String downloadUrl = ServerUrls.buildPath(data);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        File dstFile = new File(downloadUrl);
        Byte stateObj = this.downloadStates.get(data.serverID);
        if (stateObj != null) {
            byte state = stateObj.byteValue();
            if (state == 1) {
                if (!dstFile.exists()) {
                    this.downloadStates.remove(data.serverID);
                }
            }
        } else if (dstFile.exists()) {
            this.downloadStates.put(data.serverID, (byte) 1);
        }
    }

    /**
     * Starts an asynchronous download of one item and ignores null data. The remote path comes
     * from ServerPathUtils and the local target from ServerUrls.buildPath. The callbacks post
     * progress, then settle the state to 1 or 0.
     */
    public void downloadServerData(final ServerData data) {
        if (data == null) {
            return;
        }
        final String path = ServerPathUtils.getDownloadUrl(data.type, data.serverID);
        String downloadUrl = ServerUrls.buildPath(data);
        DebugLog.logDebug(StringDecoder.decode("", "") + path);
        // Posted before the request is enqueued, so in the Handler's queue the queued message
        // precedes any progress message for this item.
        handler.obtainMessage(3, -1, -1, data).sendToTarget();
        setDownloadState(data, (byte) 2);
        ServiceProvider.getService(context).downloadFile(path).enqueue(new FileDownloadCallback(context, path, downloadUrl) {
            @Override
            public void onProgress(Call<File> source, long loadedSize, long totalSize, boolean isEnd) {
                DebugLog.logDebug(StringDecoder.decode("", "") + loadedSize);
                // The percent goes in arg1; for example, 512 of 2048 bytes gives 512 * 100.0f /
                // 2048 = 25.
                handler.obtainMessage(4, (int) (loadedSize * 100.0f / totalSize), -1, data).sendToTarget();
            }

            @Override
            public void onFailure(Call<File> source, Throwable error) {
                super.onFailure(source, error);
                DebugLog.logDebug(StringDecoder.decode("", "") + error.getMessage());
                // State 0 makes getDownloadState report the item as not downloaded again.
                setDownloadState(data, (byte) 0);
                handler.obtainMessage(6, -1, -1, data).sendToTarget();
            }

            @Override
            public void onSuccess(Call<File> source, File outFile) {
                super.onSuccess(source, outFile);
                DebugLog.logDebug(StringDecoder.decode("", "") + outFile.getAbsolutePath());
                // The state is set to 1 before the finished message is posted, so a listener that
                // calls getDownloadState from its callback already sees it done.
                setDownloadState(data, (byte) 1);
                // arg1 100 is not read by the code 5 branch, which passes only the data.
                handler.obtainMessage(5, 100, -1, data).sendToTarget();
            }
        });
    }

    /**
     * Follows the same flow as downloadServerData, but the callback also receives writeableFolder.
     * For type 2 items it also receives the template client's validator; other types pass null.
     */
    public void downloadWithPath(final ServerData data, String writeableFolder) {
        if (data == null) {
            return;
        }
        final String path = ServerPathUtils.getDownloadUrl(data.type, data.serverID);
        String downloadUrl = ServerUrls.buildPath(data);
        DebugLog.logDebug(StringDecoder.decode("", "") + path);
        handler.obtainMessage(3, -1, -1, data).sendToTarget();
        setDownloadState(data, (byte) 2);
        VerifyingDownloadCallback.FileValidator validator = null;
        if (data.type == 2) {
            validator = this.templateClient.getValidator();
        }
        ServiceProvider.getService(context)
                .downloadFile(path)
                .enqueue(new VerifyingDownloadCallback(context, path, downloadUrl, writeableFolder, validator) {
                    @Override
                    public void onProgress(Call<File> source, long loadedSize, long totalSize, boolean isEnd) {
                        DebugLog.logDebug(StringDecoder.decode("", "") + loadedSize);
                        handler.obtainMessage(4, (int) (loadedSize * 100.0f / totalSize), -1, data).sendToTarget();
                    }

                    @Override
                    public void onFailure(Call<File> source, Throwable error) {
                        super.onFailure(source, error);
                        DebugLog.logDebug(StringDecoder.decode("", "") + error.getMessage());
                        setDownloadState(data, (byte) 0);
                        handler.obtainMessage(6, -1, -1, data).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Call<File> source, File outFile) {
                        super.onSuccess(source, outFile);
                        DebugLog.logDebug(StringDecoder.decode("", "") + outFile.getAbsolutePath());
                        setDownloadState(data, (byte) 1);
                        handler.obtainMessage(5, 100, -1, data).sendToTarget();
                    }
                });
    }

    /**
     * Returns 0 for any serverID without an entry, so unknown items and items dropped by
     * refreshDownloadState both read as not downloaded.
     */
    public byte getDownloadState(ServerData data) {
        Byte stateObj = this.downloadStates.get(data.serverID);
        if (stateObj != null) {
            return stateObj.byteValue();
        }
        return (byte) 0;
    }

    /**
     * Scans the effect client's list linearly for the first entry whose id equals gpuId. Returns
     * null when there is no client, no list, an empty list or no match.
     */
    public EffectData findEffectById(int gpuId) {
        EffectLoadClient effectLoadClient = this.effectClient;
        if (effectLoadClient != null) {
            List<EffectData> effectDataList = effectLoadClient.getEffectDataList();
            if (effectDataList != null && effectDataList.size() > 0) {
                for (EffectData data : effectDataList) {
                    if (data.id == gpuId) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first call only constructs the client. Later calls, if it has no data yet, run
     * loadTemplates on the background executor, off the calling thread.
     */
    public void loadEffects() {
        if (effectClient == null) {
            effectClient = new EffectLoadClient(context, handler, false);
        } else if (!effectClient.hasData()) {
            TaskExecutors.background.execute(() -> reloadEffects());
        }
    }

    /**
     * Follows the same pattern as loadEffects, for music.
     */
    public void loadMusic() {
        if (musicClient == null) {
            musicClient = new MusicLoadClient(context, handler, false);
        } else if (!musicClient.hasData()) {
            TaskExecutors.background.execute(() -> reloadMusic());
        }
    }

    /**
     * Follows the same pattern, judging readiness by hasTemplates instead of hasData.
     */
    public void loadTemplates() {
        if (this.templateClient == null) {
            this.templateClient = new TemplateLoadClient(context, handler, false);
        } else if (!templateClient.hasTemplates()) {
            TaskExecutors.background.execute(() -> reloadTemplates());
        }
    }

    /**
     * Scheduled only from the branch where effectClient is non-null, and no shown code resets it
     * to null.
     */
    private void reloadEffects() {
        effectClient.loadTemplates();
    }

    private void reloadMusic() {
        musicClient.loadTemplates();
    }

    private void reloadTemplates() {
        templateClient.loadTemplates();
    }

    /**
     * Ready means the client exists and reports data; no load is started here.
     */
    public boolean isEffectReady() {
        return effectClient != null && effectClient.hasData();
    }

    public boolean isMusicReady() {
        return musicClient != null && musicClient.hasData();
    }

    public boolean isTemplateReady() {
        return templateClient != null && templateClient.hasTemplates();
    }

    public void removeServerListener(ServerDataListener listener) {
        listenerDispatcher.removeListener(listener);
    }

    public void removeDataListener(LoadDataListener listener) {
        this.listenerDispatcher.removeDataListener(listener);
    }

    /**
     * Overwrites any earlier state. The map is keyed only by serverID, so items of different types
     * that share an ID share one state.
     */
    public void setDownloadState(ServerData data, byte state) {
        this.downloadStates.put(data.serverID, state);
    }

    /**
     * Creates whichever clients are missing, including the pip effect client, which no load method
     * creates; existing clients are kept.
     */
    public void initClients() {
        if (musicClient == null) {
            musicClient = new MusicLoadClient(this.context, handler, false);
        }
        if (effectClient == null) {
            effectClient = new EffectLoadClient(context, handler, false);
        }
        if (templateClient == null) {
            templateClient = new TemplateLoadClient(context, handler, false);
        }
        if (pipEffectClient == null) {
            pipEffectClient = new PipEffectLoadClient(context, handler, false);
        }
    }
}
