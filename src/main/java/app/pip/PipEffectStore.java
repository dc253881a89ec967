/*
 * Process-wide holder of one PipEffectData, stored in SharedPreferences as Gson JSON. The single
 * instance is built from the first context passed to getInstance. setPipEffectData changes only
 * memory, so save must follow to persist; loading reads storage only while the cached value is
 * null.
 */
package app.pip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import app.image.GlLog;
import app.imageloader.AppExecutors;

import strings.StringDecoder;

/**
 * PIP效果存储管理器
 */
public class PipEffectStore {

    private static PipEffectStore instance;

    private static final String prefsName = StringDecoder.decode("", "");
    private static final String dataKey = StringDecoder.decode("", "");
    public PipEffectData pipEffectData;

    private final SharedPreferences preferences;
    private final Gson gson;

    private PipEffectStore(Context context) {

        preferences = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public static PipEffectStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PipEffectStore.class) {
                if (instance == null) {
                    instance = new PipEffectStore(context);
                }
            }
        }
        return instance;
    }

    public void clear() {
        pipEffectData = null;
        // Passing null to putString removes the entry, so a later load returns null.
        save(false);
    }

    /**
     * 获取PIP效果数据
     */
    public PipEffectData getPipEffectData() {
        return pipEffectData;
    }

    public PipEffectData loadPipEffectData() {
        // The cached value wins, so stored data is reread only after the field becomes null.
        if (pipEffectData == null) {
            try {
                String value = preferences.getString(dataKey, "");
                if (!TextUtils.isEmpty(value)) {
                    pipEffectData = gson.fromJson(value, PipEffectData.class);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        GlLog.logMessage(StringDecoder.decode("", "") + pipEffectData);
        return pipEffectData;
    }

    /**
     * true writes on AppExecutors with a blocking commit on that thread; false writes on the
     * caller with apply.
     */
    public void save(boolean sync) {
        if (sync) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, not when save was called.
                    PipEffectData d = pipEffectData;
                    preferences.edit().putString(d == null ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), d == null ? null : gson.toJson(pipEffectData)).commit();
                }
            });
        } else {
            if (pipEffectData == null) {
                preferences.edit().putString(dataKey, null).apply();
            } else {
                preferences.edit().putString(dataKey, gson.toJson(pipEffectData)).apply();
            }
        }
    }

    public void setPipEffectData(PipEffectData pipEffectData) {
        this.pipEffectData = pipEffectData;
    }
}
