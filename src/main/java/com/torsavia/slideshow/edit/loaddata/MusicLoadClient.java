/*
 * Loads the music catalogue as JSON and parses it with Gson into a MusicModel. It reads a file
 * under the storage path, or a bundled raw resource when that file is absent. loadData refills two
 * static lists shared by all instances: every track, and the tracks flagged isRecommend sorted by
 * recommendIndex. It posts the model to the handler with what 1 and arg1 1, or null after an
 * exception. A null parse result returns before posting. When the lists are empty, the getters
 * fill them lazily from the stored model.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import app.util.FileUtils2;
import app.util.IoUtils;

import app.image.GlLog;

import app.util2.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class MusicLoadClient extends BaseTemplateLoader<MusicLoadClient.MusicModel> {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Static, so every instance reads and refills the same lists.
     */
    private static final List<MusicData> musicList = new ArrayList<>();
    private static final List<MusicData> recommendList = new ArrayList<>();

    public MusicLoadClient(Context context, Handler handler, boolean needUpdate) {
        super(context, handler, needUpdate);
    }

    @Override
    String getRequestUrl(boolean needPro) {
        if (needPro){
            return StringDecoder.decode("", "");
        }else {
            return StringDecoder.decode("", "");
        }
    }

    @Override
    String getDataPath() {
        return this.storagePath + File.separator + StringDecoder.decode("", "");
    }

    /**
     * Ready only when a music list exists, is non-empty and holds no null entry.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        MusicModel model = (MusicModel) data;
        List<MusicData> musicDataList = model.musicDataList;
        if (musicDataList == null || musicDataList.isEmpty() || AppUtils.listHasNull(musicDataList)) {
            return false;
        }
        return true;
    }

    /**
     * A null list leaves the previous recommendations untouched. Otherwise the list is rebuilt
     * from scratch and null entries are skipped.
     */
    private void updateRecommendList(List<MusicData> audioList) {
        if (audioList == null) {
            return;
        }
        recommendList.clear();
        for (MusicData data : audioList) {
            if (data == null) {
                continue;
            }
            if (data.isRecommend) {
                recommendList.add(data);
            }
        }
        // Sorts ascending by recommendIndex, so indexes 3, 1, 2 come out as 1, 2, 3.
        // Collections.sort is stable, so tracks with equal indexes keep their catalogue order.
        Collections.sort(recommendList, new Comparator<MusicData>() {
            @Override
            public int compare(MusicData o1, MusicData o2) {
                return o1.recommendIndex - o2.recommendIndex;
            }
        });
    }

    @Override
    void loadData() {
        MusicModel musicModel = null;
        try {
            String filePath = getDataPath();
            String dataModel;
            if (FileUtils2.fileExists(filePath)) {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                dataModel = IoUtils.readFile(new File(filePath), StringDecoder.decode("", ""));
            } else {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                InputStream inputStream = context.getResources().openRawResource(R.raw.i);
                dataModel = IoUtils.readStream(inputStream, StringDecoder.decode("", ""));
            }
            // An empty file or resource skips parsing and leaves the lists as they were. The
            // handler is still notified with null.
            if (!TextUtils.isEmpty(dataModel)) {
                musicModel = parseModel(dataModel);
                // setData also receives a null parse result, and the method then returns without
                // posting.
                setData(musicModel);
                if (musicModel == null) {
                    return;
                }
                // The list is replaced rather than appended, so reloading does not duplicate
                // tracks. Recommendations are rebuilt from the same data.
                musicList.clear();
                musicList.addAll(musicModel.musicDataList);
                updateRecommendList(musicModel.musicDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlLog.logError(StringDecoder.decode("", "") + e.getMessage());
        }
        // Also sent after an exception, carrying null. arg1 1 marks the music loader.
        handler.obtainMessage(1, 1, -1, musicModel).sendToTarget();
    }

    private MusicModel parseModel(String dataModel) {
        Gson gson = new Gson();
        return gson.fromJson(dataModel, MusicModel.class);
    }

    /**
     * Copies from the stored model only when the shared list is empty and a model is present.
     */
    public List<MusicData> getMusicList() {
        if (musicList.isEmpty() && data != null) {
            MusicModel model = (MusicModel) data;
            musicList.addAll(model.musicDataList);
        }
        return musicList;
    }

    /**
     * If no track is flagged as recommended, the list stays empty and is rebuilt on every call.
     */
    public List<MusicData> getRecommendList() {
        if (recommendList.isEmpty() && data != null) {
            MusicModel model = (MusicModel) data;
            updateRecommendList(model.musicDataList);
        }
        return recommendList;
    }

    @Keep
    static class MusicModel extends BaseData {
        public int versionCode;
        public String lastUpdateTime;
        public List<MusicData> musicDataList;
    }
}
