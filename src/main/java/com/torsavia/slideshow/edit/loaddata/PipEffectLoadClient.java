/*
 * Loads the picture-in-picture effect catalogue as JSON and parses it with Gson into a
 * PipEffectModel. It reads a file under the storage path, or a bundled raw resource when that file
 * is absent. loadData refills two static lists of effects and tabs, then links each tab to its
 * effect index range. It posts the model to the handler with what 1 and arg1 4, or null after an
 * exception. A null parse result returns before posting. Favourite ids from UserSelectionStore are
 * matched against effectId. Tab labels come from the aspect label resolver.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.TabData;

import app.util.FileUtils2;
import app.util.IoUtils;

import app.image.GlLog;

import app.util2.AppUtils;

import app.ui3.LabelResolver;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class PipEffectLoadClient extends BaseTemplateLoader<PipEffectLoadClient.PipEffectModel> {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Static, so all instances share these lists. loadData clears them before refilling.
     */
    private static final List<PipEffectData> effectList = new ArrayList<>();
    private static final List<TabData> tabList = new ArrayList<>();

    public PipEffectLoadClient(Context context, Handler handler, boolean needUpdate) {
        super(context, handler, needUpdate);
    }

    /**
     * Returns false when nothing is loaded or the effect list is missing, empty or holds a null
     * entry.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        PipEffectModel model = (PipEffectModel) data;
        List<PipEffectData> effectDataList = model.effectDataList;
        if (effectDataList == null || effectDataList.isEmpty() || AppUtils.listHasNull(effectDataList)) {
            return false;
        }
        return true;
    }

    @Override
    String getRequestUrl(boolean needPro) {
        if (needPro) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Reads the favourite id list from UserSelectionStore. The result keeps that order, drops
     * unknown ids and is never null.
     */
    public List<PipEffectData> getSelectedEffects(Context context) {
        List<PipEffectData> selectedList = new ArrayList<>();
        List<Integer> ids = UserSelectionStore.getInstance(context).getFavoriteIds();
        if (ids == null || ids.isEmpty()) {
            return selectedList;
        }
        for (Integer id : ids) {
            PipEffectData effectData = findEffect(id);
            if (effectData != null) {
                selectedList.add(effectData);
            }
        }
        return selectedList;
    }

    /**
     * Linear scan on effectId that returns the first match. It can trigger the lazy fill through
     * getEffectList.
     */
    private PipEffectData findEffect(int id) {
        List<PipEffectData> effectList = getEffectList();
        if (effectList.isEmpty()) {
            return null;
        }
        for (PipEffectData data : effectList) {
            if (data.effectId== id) {
                return data;
            }
        }
        return null;
    }

    /**
     * Fills from the stored model only when the shared list is empty and a model is present.
     */
    public List<PipEffectData> getEffectList() {
        if (effectList.isEmpty() && data != null) {
            PipEffectModel model = (PipEffectModel) data;
            effectList.addAll(model.effectDataList);
        }
        return effectList;
    }

    /**
     * Copies the model's tab list without a null check, so that list must be present whenever the
     * shared list is empty and a model is stored. Each call overwrites every tab's tabNameRes.
     */
    public List<TabData> getTabList(Context context) {
        if (tabList.isEmpty() && data != null) {
            PipEffectModel model = (PipEffectModel) data;
            tabList.addAll(model.tabList);
        }
        for (TabData data : tabList) {
            data.tabNameRes = LabelResolver.getAspectLabel(context, data.tabName);
        }
        return tabList;
    }

    @Override
    String getDataPath() {
        return this.storagePath + File.separator + StringDecoder.decode("", "");
    }

    /**
     * Public, and it runs the read, parse and notify steps on the calling thread.
     */
    @Override
    public void loadData() {
        PipEffectModel eModel = null;
        try {
            String filePath = getDataPath();
            String dataModel;
            // The bundled raw resource is used only when no file exists at the data path.
            if (FileUtils2.fileExists(filePath)) {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                dataModel = IoUtils.readFile(new File(filePath), StringDecoder.decode("", ""));
            } else {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                InputStream inputStream = context.getResources().openRawResource(R.raw.l);
                dataModel = IoUtils.readStream(inputStream, StringDecoder.decode("", ""));
            }
            if (!TextUtils.isEmpty(dataModel)) {
                eModel = parseModel(dataModel);
                // setData also receives a null parse result, and the method then returns without
                // posting.
                setData(eModel);
                if (eModel == null) {
                    return;
                }
                // The lists are replaced rather than appended, and the index linking must come
                // after both refills.
                effectList.clear();
                effectList.addAll(eModel.effectDataList);
                tabList.clear();
                tabList.addAll(eModel.tabList);
                linkTabIndices();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlLog.logError(StringDecoder.decode("", "") + e.getMessage());
        }
        // Also sent after an exception, carrying null. arg1 4 marks this loader.
        handler.obtainMessage(1, 4, -1, eModel).sendToTarget();
    }

    private PipEffectModel parseModel(String dataModel) {
        Gson gson = new Gson();
        return gson.fromJson(dataModel, PipEffectModel.class);
    }

    // A tab without a matching effect keeps its previous start index.
    private void linkTabIndices() {
        // A tab's start is the first effect whose groupName equals the tab name. Effects grouped
        // X,Y,Y with tabs X,Y give starts 0 and 1.
        for (TabData tab : tabList) {
            String name = tab.tabName;
            for (int i = 0; i < effectList.size(); i++) {
                PipEffectData effect = effectList.get(i);
                if (effect == null) {
                    continue;
                }
                if (name.equals(effect.groupName)) {
                    tab.effectStartIndex = i;
                    break;
                }
            }
        }
        // A tab's end is the next tab's start, and the last tab ends at the final effect index.
        // With starts 0 and 1 and three effects, the ends are 1 and 2.
        for (int i = 0; i < tabList.size(); i++) {
            TabData tab = tabList.get(i);
            if (tab == null) {
               continue;
            }
            tab.effectEndIndex = i < tabList.size() - 1 ? tabList.get(i + 1).effectStartIndex : effectList.size() - 1;
        }
    }

    @Keep
    public static class PipEffectModel extends BaseData {
        public int versionCode;
        public String lastUpdateTime;
        public List<PipEffectData> effectDataList;
        public List<TabData> tabList;
    }
}
