/*
 * Supplies the music picker. It shows the music list held by the shared load manager, loading the
 * list first when needed, and remembers the chosen music as JSON in preferences. Model load
 * results arrive through onModelLoaded, and Uris from the media loader are sent to the view's
 * audio cut screen. Both listeners are attached early, in the constructor and processCreate, and
 * detached in processDestroy. Helper methods match music by its server path, build an entry for
 * the first copied clip and post add events on the session bus.
 */
package app.editor.presenter;

import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import app.gl.DebugLog;
import app.util.TimeUtils;
import app.util2.PreferenceHelper;
import app.util3.FileUtils;

import androidx.core.util.Consumer;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import events.MusicAddEvent;
import media.loader.MediaLoaderManager;
import views.PhotoMusicView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import presenter.BasePresenter;

public class MusicPresenter extends BasePresenter<PhotoMusicView> implements ModelListener {

    private final MediaLoaderManager musicStore;

    /**
     * Forwards every Uri reported by the media loader to the view. It is added in the constructor
     * and removed in processDestroy.
     */
    private final Consumer<Uri> uriListener = new Consumer<Uri>() {
        @Override
        public void accept(Uri uri) {
            view.openAudioCut(uri);
        }
    };

    public MusicPresenter(PhotoMusicView view) {
        super(view);
        musicStore = MediaLoaderManager.getInstance(context);
        musicStore.addUriListener(uriListener);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.processCreate(intent, bundle, bundle1);
        // The listener is added before any load is started, so a load that completes later still
        // reaches onModelLoaded.
        LoadManager.getInstance().addModelListener(this);

        // Restores the previously chosen music from preferences. The result is null when nothing
        // is stored or the stored value cannot be parsed.
        currentMusic = loadEditMusic();
        // Music already in memory is shown at once; otherwise the list waits for onModelLoaded.
        if (LoadManager.getInstance().hasMusicData()) {
            view.setLoadingVisible(false);
            // The list is copied before it is passed on, so the view holds its own list object.
            ArrayList<MusicData> musicList = new ArrayList<>(LoadManager.getInstance().musicClient.getMusicList());
            this.view.showMusicList(musicList);
        } else {
            LoadManager.getInstance().loadMusic();
        }
    }

    private MusicData currentMusic;

    /**
     * A null choice clears the stored value. Otherwise the music is saved as JSON; an empty JSON
     * string is not written, which leaves the old value in place.
     */
    public void saveEditMusic(MusicData now) {
        this.currentMusic = now;
        if (now == null) {
            PreferenceHelper.setUseEditMusic(null);
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(now);
            if (!TextUtils.isEmpty(json)) {
                PreferenceHelper.setUseEditMusic(json);
            }
        }
    }

    /**
     * Returns the index of the first entry whose server path equals path, skipping null entries
     * and entries without server data. It returns -1 for a null or empty list, an empty path, or
     * no match.
     */
    public int indexOfMusic(List<MusicData> list, String path) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(path)) return -1;
        for (int i = 0; i < list.size(); i++) {
            MusicData music = list.get(i);
            if (music == null) continue;
            ServerData value = music.serverData;
            if (value == null) continue;
            if (ServerPathBuilder.getPathForData(value).equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same match as indexOfMusic, but over the load manager's current list, and returns
     * the entry or null.
     */
    public MusicData findMusicByPath(String path) {
        if (LoadManager.getInstance().musicClient == null || TextUtils.isEmpty(path)) {
            return null;
        }
        List<MusicData> musicList = LoadManager.getInstance().musicClient.getMusicList();
        if (musicList == null || musicList.isEmpty()) return null;
        for (MusicData data : musicList) {
            if (data == null || data.serverData == null) continue;
            if (ServerPathBuilder.getPathForData(data.serverData).equals(path)) {
                return data;
            }
        }
        return null;
    }

    public MusicData getEditMusic() {
        return currentMusic;
    }

    public MusicData loadEditMusic() {
        // Any failure while reading or parsing is printed and turned into null.
        try {
            String useEditMusic = PreferenceHelper.getUseEditMusic();
            DebugLog.logDebug("useEditMusic:" + useEditMusic);
            if (!TextUtils.isEmpty(useEditMusic)) {
                Gson gson = new Gson();
                return gson.fromJson(useEditMusic, MusicData.class);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public MusicData createMusicForClip() {
        // Uses the first clip of the clip manager. A missing file gives null, and a path that
        // matches loaded server music returns that entry. Any other path gets a new local entry
        // with the clip's path, name and padded duration text. Any exception also gives null.
        try {
            CopiedClip clip = ClipManager.getInstance(context).getClip(0);
            if (clip != null) {
                String path = clip.getPath();
                DebugLog.logDebug("clip path:" + path);
                if (!FileUtils.exists(path)) {
                    return null;
                }
                MusicData byPath = findMusicByPath(path);
                if (byPath == null) {
                    byPath = new MusicData();
                    byPath.localPath = path;
                    byPath.duration = TimeUtils.formatMicrosPadded(clip.getDuration());
                    byPath.musicName = clip.getName();
                    return byPath;
                } else {
                    return byPath;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public void pausePlayer() {
        MediaPlayerWrapper.getInstance().pause();
    }

    public void resumePlayer() {
        MediaPlayerWrapper.getInstance().resume();
    }

    public long getCurrentPosition() {
        return MediaPlayerWrapper.getInstance().getCurrentPosition();
    }

    public void postMusicEvent(String path, String name, int tag) {
        // Posts an add event with the given path, name and type, and a fixed colour parsed from a
        // hex string.
        MusicAddEvent event = new MusicAddEvent();
        event.path = path;
        event.color = Color.parseColor("#9c72b9");
        event.name = name;
        event.type = tag;
        sessionManager.post(event);
    }

    @Override
    public void onModelLoaded(int i, BaseData baseData) {
        // Only type 1 with non-null data updates the list; other results are ignored. The list is
        // shown only when the music client exists.
        if (i == 1 && baseData != null) {
            view.setLoadingVisible(false);
            if (LoadManager.getInstance().musicClient != null) {
                ArrayList<MusicData> musicList = new ArrayList<>(LoadManager.getInstance().musicClient.getMusicList());
                this.view.showMusicList(musicList);
            }
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        LoadManager.getInstance().removeModelListener(this);
        musicStore.removeUriListener(uriListener);
    }
}
