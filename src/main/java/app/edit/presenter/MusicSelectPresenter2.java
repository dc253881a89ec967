/*
 * Presents the music picker. It registers with the shared LoadManager, pushes the loaded music
 * list to the view, and persists the chosen MusicData as Gson JSON through PrefsHelper. A URI
 * listener on the media loader forwards each URI to the view's audio cut screen. It can also build
 * a MusicData from the first copied clip when that clip's file exists, and it posts music add
 * events on the session bus. The listeners added in the constructor and onCreate are removed in
 * onDestroy, which also releases the shared player.
 */
package app.edit.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import app.image.GlLog;
import presenter.BasePresenter;
import app.ui3.MediaFileUtils;
import app.ui3.PrefsHelper;
import app.util.TimeUtils;
import app.util2.FileUtils;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.google.gson.Gson;
import com.torsavia.slideshow.edit.event.AddExtralAudioEvent;
import com.torsavia.slideshow.edit.event.ExtralAudioEvent;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;
import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;
import views.PhotoMusicView;
import events.MusicAddEvent;
import media.loader.MediaLoaderManager;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectPresenter2 extends BasePresenter<PhotoMusicView> implements ModelListener {

    /**
     * Restored from preferences in onCreate. setSelectedMusic keeps this field and the stored JSON
     * in step.
     */
    private MusicData selectedMusic;
    private MediaLoaderManager musicStore;

    /**
     * Kept in a field so the same instance can be removed in onDestroy.
     */
    private Consumer<Uri> uriListener = new Consumer<Uri>() {
        @Override
        public void accept(Uri uri) {
            view.openAudioCut(uri);
        }
    };

    public MusicSelectPresenter2(PhotoMusicView view) {
        super(view);
        musicStore = MediaLoaderManager.getInstance(context);
        musicStore.addUriListener(uriListener);
    }

    /**
     * Linear search of the loaded music list for the first item whose ServerPathBuilder path
     * equals the given string. Returns null if the client does not exist yet, the id is empty, the
     * list is null or empty, or nothing matches. buildMusicFromClip also calls it with a local
     * file path.
     */
    public static MusicData findMusicByServerId(String serverId) {
        if (LoadManager.getInstance().musicClient == null) {
            return null;
        }
        if (TextUtils.isEmpty(serverId)) {
            return null;
        }
        List<MusicData> musicItems = LoadManager.getInstance().musicClient.getMusicList();
        if (musicItems == null || musicItems.isEmpty()) {
            return null;
        }
        for (MusicData itemData : musicItems) {
            if (itemData != null) {
                ServerData data = itemData.serverData;
                if (data != null) {
                    String path = ServerPathBuilder.getPathForData(data);
                    if (path.equals(serverId)) {
                        return itemData;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadManager.getInstance().removeModelListener(this);
        musicStore.removeUriListener(uriListener);
        MediaPlayerWrapper.getInstance().release();
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent args, Bundle savedInstanceState, Bundle localIntent) {
        super.onCreate(args, savedInstanceState, localIntent);
        LoadManager.getInstance().addModelListener(this);
        // The saved selection is read before the list is shown or requested.
        selectedMusic = loadSavedMusic();
        // If the list is already loaded, a copy is shown at once. Otherwise loading starts and
        // onModelLoaded shows it, which is why the listener is registered first.
        if (LoadManager.getInstance().isMusicLoaded()) {
            view.setLoadingVisible(false);
            ArrayList<MusicData> items = new ArrayList<>(LoadManager.getInstance().musicClient.getMusicList());
            view.showMusicList(items);
        } else {
            LoadManager.getInstance().loadMusic();
        }
    }

    /**
     * Null clears the stored setting. Otherwise the item's JSON is stored; if the JSON comes out
     * empty, the old stored value stays while the field still changes.
     */
    public void setSelectedMusic(MusicData data) {
        selectedMusic = data;
        if (selectedMusic == null) {
            PrefsHelper.setStringSetting(null);
        } else {
            String json = new Gson().toJson(selectedMusic);
            if (!TextUtils.isEmpty(json)) {
                PrefsHelper.setStringSetting(json);
            }
        }
    }

    /**
     * Uses the same matching rule as findMusicByServerId but returns the index. Returns -1 for a
     * null or empty list, an empty path, or no match.
     */
    public int indexOfMusic(List<MusicData> data, String path) {
        if (data == null || data.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            MusicData itemData = data.get(i);
            if (itemData != null) {
                ServerData sdata = itemData.serverData;
                if (sdata != null) {
                    String itemPath = ServerPathBuilder.getPathForData(sdata);
                    if (itemPath.equals(path)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public long getCurrentPosition() {
        return MediaPlayerWrapper.getInstance().getCurrentPosition();
    }

    public MusicData getSelectedMusic() {
        return selectedMusic;
    }

    /**
     * Parses the JSON that setSelectedMusic stored. An empty setting yields null. Any exception,
     * including malformed JSON, is printed and also yields null.
     */
    public MusicData loadSavedMusic() {
        try {
            String json = PrefsHelper.getStringSetting();
            GlLog.logMessage(StringDecoder.decode("", "")+json);
            if (!TextUtils.isEmpty(json)) {
                Gson g = new Gson();
                return g.fromJson(json, MusicData.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there is no first copied clip, its file does not exist, or anything
     * throws. A path that matches an online item returns that item unchanged. Otherwise a new
     * MusicData gets the path, the clip duration converted by TimeUtils.toSeconds, and the music
     * name.
     */
    public MusicData buildMusicFromClip() {
        try {
            CopiedClip clip = ClipManager.getInstance(context).getClip(0);
            if (clip != null) {
                String path = clip.getPath();
                GlLog.logMessage(StringDecoder.decode("", "") + path);
                if (!FileUtils.fileExists(path))
                    return null;
                MusicData data = findMusicByServerId(path);
                if (data == null) {
                    data = new MusicData();
                    // Only video files get an ExtralAudioEvent; other files carry just path,
                    // duration and name.
                    if (MediaFileUtils.isVideoFile(path)) {
                        AddExtralAudioEvent audioEvent = null;
                        ExtralAudioEvent param;
                        // reuse the saved audio event when it belongs to the same file
                        if (selectedMusic != null && selectedMusic.localPath.equals(path) && (param = selectedMusic.extralAudioEvent) != null && param.event != null) {
                            audioEvent = param.event;
                        } else {
                            long dur = clip.getDuration();
                            long startTime = clip.getStartTime();
                            long endTime = clip.getEndTime();
                            long offset = clip.getStartOffset();
                            // When the start and end times do not span the duration, the range is
                            // rebuilt from the start offset. For example, duration 5000 and offset
                            // 2000 give start 2000 and end 7000. The clip's own end and start
                            // times are still passed unchanged as separate arguments.
                            if (endTime - startTime != dur) {
                                startTime = offset;
                                endTime = offset + dur;
                            }
                            audioEvent = new AddExtralAudioEvent(clip.getMusicName(), clip.getPath(), dur, endTime, startTime, clip.getEndTime(), clip.getStartTime(), offset, false);
                        }
                        ExtralAudioEvent event = new ExtralAudioEvent(audioEvent);
                        data.extralAudioEvent = event;
                        GlLog.logMessage(StringDecoder.decode("", "") + audioEvent.toString());
                    }
                    data.localPath = path;
                    data.duration = TimeUtils.toSeconds(clip.getDuration());
                    data.musicName = clip.getMusicName();
                }
                return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to the shared player; resumePlayer below restarts playback rather than resuming
     * from a stored point.
     */
    public void pausePlayer() {
        MediaPlayerWrapper.getInstance().pause();
    }

    public void resumePlayer() {
        MediaPlayerWrapper.getInstance().restartPlayback();
    }

    @Override
    public void onModelLoaded(int modelType, BaseData data) {
        if (modelType == 1 && data != null) {
            view.setLoadingVisible(false);
            if (LoadManager.getInstance().musicClient != null) {
                ArrayList<MusicData> items = new ArrayList<>(LoadManager.getInstance().musicClient.getMusicList());
                view.showMusicList(items);
            }
        }
    }

    /**
     * Fills a MusicAddEvent with the name, path, type and a parsed color, then posts it on the
     * session bus.
     */
    public void postAddMusicEvent(String name, String localPath, int type) {
        MusicAddEvent event = new MusicAddEvent();
        event.name = name;
        event.color = Color.parseColor(StringDecoder.decode("", ""));
        event.path = localPath;
        event.type = type;
        sessionManager.post(event);
    }
}
