/*
 * Keeps the chosen effect as an EffectData, mirrors it to SharedPreferences as Gson JSON, and
 * pushes its path, mixed types and volume into the ConfigManager singleton. One process-wide
 * instance is created on the first getInstance call and registers itself as a ConfigManager
 * listener, so a stopped effect also stops the shared media player. Once set, the in-memory
 * effectData is what everything uses: loadEffectData reads preferences only while it is null,
 * applyEffectData replaces it, and saveEffectData writes it back.
 */
package app.ui3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.ConfigManager;
import app.image.GlLog;
import app.imageloader.AppExecutors;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;
import strings.StringDecoder;

public class EffectCache implements ConfigManager.EffectListener {

    private static EffectCache instance;
    private static final String PREF_NAME = StringDecoder.decode("", "");
    private static final String KEY_EFFECT_DATA = StringDecoder.decode("", "");

    private SharedPreferences prefs;

    private Gson gson;

    private final ConfigManager effectManager;

    /**
     * Null when no effect is applied or none has been loaded yet.
     */
    private EffectData effectData;

    public static EffectCache getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectCache.class) {
                if (instance == null) {
                    instance = new EffectCache(context);
                }
            }
        }
        return instance;
    }

    private EffectCache(Context context) {
        this.prefs = context.getSharedPreferences(StringDecoder.decode("", ""), 0);
        this.gson = new Gson();
        this.effectManager = ConfigManager.getInstance(context);
        this.effectManager.addListener(this);
    }

    @Override
    public void onEffectStopped() {
        MediaPlayerWrapper.getInstance().stop();
    }

    /**
     * Applies the effect saved in the preferences again, e.g. after a project is loaded.
     */
    public static void refresh(Context context) {
        EffectCache cache = getInstance(context);
        // loadEffectData returns the in-memory value when one is set, so this reapplies that value
        // and reads preferences only when nothing is cached.
        cache.applyEffectData(cache.loadEffectData());
    }

    public EffectData getEffectData() {
        return this.effectData;
    }

    public EffectData loadEffectData() {
        if (this.effectData == null) {
            try {
                // A missing key yields the empty default and leaves effectData null; malformed
                // JSON throws from Gson, is caught below, and also leaves it null.
                String string = this.prefs.getString(KEY_EFFECT_DATA, "");
                if (!TextUtils.isEmpty(string)) {
                    this.effectData = this.gson.fromJson(string, EffectData.class);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        GlLog.logMessage(StringDecoder.decode("", "") + this.effectData);
        return this.effectData;
    }

    public String buildEffectPath(int effectId) {
        // Ids of zero or below give null, which applyEffectData passes on as no effect path; for
        // example, id 12 gives musicDir, a separator constant, then 12.
        if (effectId > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(ServerPathBuilder.musicDir);
            sb.append(StringDecoder.decode("", ""));
            sb.append(effectId);
            return sb.toString();
        }
        return null;
    }

    public float getVolumeLevel() {
        return this.effectManager.getVolume();
    }

    public void releaseEffect() {
        this.effectManager.release();
        // The save runs synchronously after the release, and this method does not clear
        // effectData, so the current choice is still persisted.
        saveEffectData(false);
    }

    public void resetEffect() {
        applyEffectData(null);
        // Volume 1.0 is restored along with clearing the effect; nothing is written to preferences
        // until saveEffectData is called.
        setVolumeLevel(1.0f);
    }

    public void saveEffectData(boolean async) {
        if (async) {
            // The async path writes on the AppExecutors pool with commit and reads effectData when
            // the task runs, not when it was queued.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor edit;
                    String key;
                    String json;
                    if (EffectCache.this.effectData == null) {
                        edit = EffectCache.this.prefs.edit();
                        key = StringDecoder.decode("", "");
                        json = null;
                    } else {
                        edit = EffectCache.this.prefs.edit();
                        key = StringDecoder.decode("", "");
                        json = EffectCache.this.gson.toJson(EffectCache.this.effectData);
                    }
                    edit.putString(key, json).commit();
                }
            });
        } else if (this.effectData == null) {
            // Putting a null string removes the key, so a later loadEffectData finds no saved
            // effect; apply updates the in-memory preferences at once and writes to disk in the
            // background.
            this.prefs.edit().putString(KEY_EFFECT_DATA, null).apply();
        } else {
            this.prefs.edit().putString(KEY_EFFECT_DATA, this.gson.toJson(this.effectData)).apply();
        }
    }

    public void applyEffectData(EffectData effectData) {
        if (effectData != null) {
            this.effectManager.setEffectPath(buildEffectPath(effectData.id));
            this.effectManager.setVideoMixedType(effectData.videoMixedType);
            this.effectManager.setImageMixedType(effectData.imageMixedType);
        } else {
            // Null clears the path and resets both mixed types to 0, so no earlier effect settings
            // stay in the manager.
            this.effectManager.setEffectPath(null);
            this.effectManager.setVideoMixedType(0);
            this.effectManager.setImageMixedType(0);
        }
        this.effectData = effectData;
    }

    public void applyEffectById(int effectId) {
        applyEffectData(LoadManager.getInstance().findEffectById(effectId));
    }

    public void setVolumeLevel(float volume) {
        this.effectManager.setVolume(volume);
    }
}
