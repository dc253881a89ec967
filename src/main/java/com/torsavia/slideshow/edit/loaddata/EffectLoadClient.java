/*
 * Loads the effect catalogue as JSON and parses it with Gson into an EffectModel. It reads a file
 * under the loader's storage path, or a bundled raw resource when that file is absent. loadData
 * refills two static lists of effects and tabs, then computes each tab's start and end effect
 * index. It posts the model to the handler with what 1 and arg1 2, or null after an exception. A
 * null parse result returns before posting. When the lists are empty, the getters fill them lazily
 * from the stored model, and ids saved in UserSelectionStore are mapped back to effects.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;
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

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class EffectLoadClient extends BaseTemplateLoader<EffectLoadClient.EffectModel> {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * These lists are static, so every instance shares them. loadData clears them before
     * refilling.
     */
    private static final List<EffectData> effectList = new ArrayList<>();
    private static final List<TabData> tabList = new ArrayList<>();

    public EffectLoadClient(Context context, Handler handler, boolean needUpdate) {
        super(context, handler, needUpdate);
    }

    /**
     * Returns false when nothing is loaded or the effect list is missing, empty or holds a null
     * entry. A missing tab list does not affect the result.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        EffectModel model = (EffectModel) data;
        List<EffectData> effectDataList = model.effectDataList;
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
     * Keeps the order of the stored ids and drops ids with no matching effect. The result can be
     * shorter than the id list, and it is never null.
     */
    public List<EffectData> getSelectedEffects(Context context) {
        List<EffectData> selectedList = new ArrayList<>();
        List<Integer> ids = UserSelectionStore.getInstance(context).getIds();
        if (ids == null || ids.isEmpty()) {
            return selectedList;
        }
        for (Integer id : ids) {
            EffectData effectData = findEffect(id);
            if (effectData != null) {
                selectedList.add(effectData);
            }
        }
        return selectedList;
    }

    /**
     * Linear scan that returns the first effect with the given id. It goes through getEffectList,
     * so it can trigger the lazy fill.
     */
    private EffectData findEffect(int id) {
        List<EffectData> effectList = getEffectList();
        if (effectList.isEmpty()) {
            return null;
        }
        for (EffectData data : effectList) {
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * Fills from the stored model only when the shared list is empty. A model with an empty effect
     * list therefore leaves it empty, and the check repeats on each call.
     */
    public List<EffectData> getEffectList() {
        if (effectList.isEmpty() && data != null) {
            EffectModel model = (EffectModel) data;
            effectList.addAll(model.effectDataList);
        }
        return effectList;
    }

    /**
     * Tolerates a null tab list in the model. Every call re-resolves each tab's display label from
     * its tabName and overwrites tabNameRes.
     */
    public List<TabData> getTabList(Context context) {
        if (tabList.isEmpty() && data != null) {
            EffectModel model = (EffectModel) data;
            if (model.tabList != null) {
                tabList.addAll(model.tabList);
            }
        }
        for (TabData data : tabList) {
            data.tabNameRes = LabelResolver.getFilterLabel(context, data.tabName);
        }
        return tabList;
    }

    @Override
    String getDataPath() {
        return this.storagePath + File.separator + StringDecoder.decode("", "");
    }

    @Override
    void loadData() {
        EffectModel eModel = null;
        try {
            String filePath = getDataPath();
            String dataModel;
            // The bundled raw resource is used only when no file exists at the data path.
            if (FileUtils2.fileExists(filePath)) {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                dataModel = IoUtils.readFile(new File(filePath), StringDecoder.decode("", ""));
            } else {
                GlLog.logMessageWithTag(logTag, StringDecoder.decode("", ""));
                InputStream inputStream = context.getResources().openRawResource(R.raw.h);
                dataModel = IoUtils.readStream(inputStream, StringDecoder.decode("", ""));
            }
            if (!TextUtils.isEmpty(dataModel)) {
                Gson gson = new Gson();
                eModel = gson.fromJson(dataModel, EffectModel.class);
                // setData runs before the null check, so it also receives a null parse result. The
                // method then returns without notifying the handler.
                setData(eModel);
                if (eModel == null) {
                    return;
                }
                // The lists are replaced rather than appended, so repeated loads do not duplicate
                // entries.
                effectList.clear();
                effectList.addAll(eModel.effectDataList);
                tabList.clear();
                tabList.addAll(eModel.tabList);
                // Must run after both refills, because it reads indexes from the new effect list.
                linkTabIndices();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlLog.logError(StringDecoder.decode("", "") + e.getMessage());
        }
        // Also sent after an exception, carrying a null model, so the receiver learns that the
        // load ended. arg1 2 separates this loader from the music loader (1) and the pip effect
        // loader (4).
        handler.obtainMessage(1, 2, -1, eModel).sendToTarget();
    }

    // A tab without a matching effect keeps its previous start index.
    private void linkTabIndices() {
        // A tab's start is the position of the first effect whose groupName equals the tab's name.
        // Example: effects grouped A,A,B,B,B with tabs A,B give starts 0 and 2.
        for (TabData tab : tabList) {
            String name = tab.tabName;
            for (int i = 0; i < effectList.size(); i++) {
                EffectData effect = effectList.get(i);
                if (effect == null) {
                    continue;
                }
                if (name.equals(effect.groupName)) {
                    tab.effectStartIndex = i;
                    break;
                }
            }
        }
        // Each tab ends at the next tab's start, and the last tab ends at the final effect index.
        // With starts 0 and 2 and five effects, the ends are 2 and 4.
        for (int i = 0; i < tabList.size(); i++) {
            TabData tab = tabList.get(i);
            if (tab == null) {
               continue;
            }
            tab.effectEndIndex = i < tabList.size() - 1 ? tabList.get(i + 1).effectStartIndex : effectList.size() - 1;
        }
    }

    @Keep
    static class EffectModel extends BaseData {
        public int versionCode;
        public String lastUpdateTime;
        public List<EffectData> effectDataList;
        public List<TabData> tabList;
    }
}
