/*
 * Holds a draft's effect track as a JSON list of EffectClip and upgrades that JSON from older
 * draft versions. upgradeVersion runs cascading steps keyed on the old version. Drafts at or below
 * 1281 rebuild the list from the VideoClip's media clip JSON through parseEffect and
 * parseGpuEffect, and effectIndexes records which source entry each kept clip came from. Drafts at
 * or below 1282 rewrite a color field, and those at or below 1283 reset two fields. loadEffects
 * then deserializes the result into a TrackHolder, and effectParams supplies the per-effect value
 * tables used while parsing.
 */
package app.draft2;

import app.media.model.MediaEntry;
import android.content.Context;
import android.graphics.Color;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.videoengine.EffectClip;

import app.draft.ContextHolder;
import app.export.TrackHolder;
import app.material.CategoryManager;
import com.google.gson.reflect.TypeToken;
import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectConfig extends BaseConfig {
    /**
     * Resolved lazily from CategoryManager.INSTANCE the first time parseEffect needs it.
     */
    private transient CategoryManager categoryManager;
    /**
     * Maps a clip's track index to the position of its source entry in the old JSON array; only
     * the first upgrade step fills it, and getIndex reads it.
     */
    private transient final Map<Integer, Integer> effectIndexes = new HashMap<Integer, Integer>();

    public EffectConfig(Context context) {
        super(context);

        // Fills effectParams; this runs after the field initializers, so the map already exists
        // here.
        initParams();
    }

    /**
     * Maps an effect id to a table from raw level 0, 1 or 2 to the value stored on the effect; ids
     * missing from this map keep their raw value.
     */
    private final transient Map<Integer, Map<Integer, Float>> effectParams = new HashMap<Integer, Map<Integer, Float>>();

    /**
     * Each table gets exactly the keys 0, 1 and 2. Example: effect 10004 with a raw value of 2 is
     * stored as 0.612.
     */
    private void initParams() {
        Map<Integer, Float> params = null;

        params = new HashMap<Integer, Float>();
        params.put(0, 0.1f);
        params.put(1, 0.25f);
        params.put(2, 1.0f);
        this.effectParams.put(10001, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.0f);
        params.put(1, 1.0f);
        params.put(2, 2.0f);
        this.effectParams.put(10002, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.0f);
        params.put(1, 1.0f);
        params.put(2, 2.0f);
        this.effectParams.put(10003, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.842f);
        params.put(1, 0.737f);
        params.put(2, 0.612f);
        this.effectParams.put(10004, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.0f);
        params.put(1, 0.5f);
        params.put(2, 1.0f);
        this.effectParams.put(10005, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.75f);
        params.put(2, 1.0f);
        this.effectParams.put(10011, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.4f);
        params.put(1, 0.2f);
        params.put(2, 0.8f);
        this.effectParams.put(10012, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.6f);
        params.put(2, 0.7f);
        this.effectParams.put(10019, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.45f);
        params.put(1, 0.75f);
        params.put(2, 1.0f);
        this.effectParams.put(10009, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.2f);
        params.put(1, 0.5f);
        params.put(2, 1.0f);
        this.effectParams.put(10015, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.0f);
        params.put(1, 0.5f);
        params.put(2, 1.0f);
        this.effectParams.put(10010, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.36f);
        params.put(2, 0.64f);
        this.effectParams.put(10025, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.64f);
        params.put(2, 0.36f);
        this.effectParams.put(10026, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.1f);
        params.put(1, 0.25f);
        params.put(2, 0.5f);
        this.effectParams.put(10027, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.75f);
        params.put(2, 0.25f);
        this.effectParams.put(10028, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.3f);
        params.put(1, 0.6f);
        params.put(2, 0.9f);
        this.effectParams.put(10029, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.05f);
        params.put(1, 0.25f);
        params.put(2, 0.5f);
        this.effectParams.put(10030, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.6f);
        params.put(2, 0.7f);
        this.effectParams.put(10031, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 1f);
        params.put(1, 0.65f);
        params.put(2, 0.0f);
        this.effectParams.put(10014, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.75f);
        params.put(2, 1f);
        this.effectParams.put(10016, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.5f);
        params.put(1, 0.75f);
        params.put(2, 1f);
        this.effectParams.put(10017, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.7f);
        params.put(1, 0.5f);
        params.put(2, 0.0f);
        this.effectParams.put(10008, params);

        params = new HashMap<Integer, Float>();
        params.put(0, 0.75f);
        params.put(1, 0.5f);
        params.put(2, 0.0f);
        this.effectParams.put(10013, params);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        // EffectClip instances are created with a null argument; the context passed in is not used
        // for them.
        return gsonBuilder.registerTypeAdapter(EffectClip.class, new ContextHolder<EffectClip>(context) {
            @Override
            public EffectClip createInstance(Type typeOfT) {
                return new EffectClip(null);
            }
        }).create();
    }

    /**
     * Returns null when the nested effect object is missing or parses to an empty property.
     * Otherwise it builds a clip on layer 0 and, when the catalog knows the id, uses the catalog
     * item's title as the clip text.
     */
    private EffectClip parseEffect(com.google.gson.JsonObject clipObj) {
        com.google.gson.JsonObject effectObj = clipObj.getAsJsonObject(StringDecoder.decode("", ""));
        if(effectObj == null) {
            return null;
        }

        // 解析参数
        app.crop2.EffectProperty textConfig = parseGpuEffect(effectObj);
        if(textConfig.isEmpty()) {
            return null;
        }

        EffectClip effectClip = new EffectClip(null);
        effectClip.getTextStyle().copyFrom(textConfig);
        effectClip.setLayerIndex(0);

        if(categoryManager == null) {
            categoryManager = CategoryManager.INSTANCE;
        }
        MediaEntry item = categoryManager.ensureAndFindItem(context, effectClip.getTextStyle().getId());
        if (item != null) {
            effectClip.setText(item.title);
        }

        return effectClip;
    }

    /**解析特效参数*/
    private app.crop2.EffectProperty parseGpuEffect(com.google.gson.JsonObject jsonObject) {
        // Each field is set only when its key is present, so a missing key leaves the
        // EffectProperty default in place.
        app.crop2.EffectProperty config = new app.crop2.EffectProperty();

        com.google.gson.JsonElement typeElement = jsonObject.get(StringDecoder.decode("", ""));
        com.google.gson.JsonElement offsetElement = jsonObject.get(StringDecoder.decode("", ""));
        com.google.gson.JsonElement textElement = jsonObject.get(StringDecoder.decode("", ""));
        com.google.gson.JsonElement centerXElement = jsonObject.get(StringDecoder.decode("", ""));
        com.google.gson.JsonElement visibleElement = jsonObject.get(StringDecoder.decode("", ""));
        jsonObject.get(StringDecoder.decode("", ""));
        com.google.gson.JsonElement centerYElement = jsonObject.get(StringDecoder.decode("", ""));

        // The id is read first because the value remapping and the interval overrides below both
        // depend on it.
        if(typeElement != null) {
            config.setId(typeElement.getAsInt());
        }
        if(offsetElement != null) {
            config.setFrameTime(offsetElement.getAsFloat());
        }
        if(textElement != null) {
            config.setClassName(textElement.getAsString());
        }
        // 将原始数值按特效重新做映射
        if(centerXElement != null) {
            float value = centerXElement.getAsFloat();
            Map<Integer, Float> params = this.effectParams.get(config.getId());
            if(params != null) {
                // The raw value is floored to pick a table entry. Example: id 10004 with 1.9
                // floors to 1 and becomes 0.737; a value of 3, or an id with no table, keeps the
                // raw number.
                int idx = (int)Math.floor(value);
                if(params.containsKey(idx)) {
                    value = params.get(idx);
                }
            }
            config.setValue(value);
        }
        if(visibleElement != null) {
            config.setPhoto(visibleElement.getAsBoolean());
        }
        if(centerYElement != null) {
            float value = centerYElement.getAsFloat();
            // 某些特效的该值是固定的
            if(config.getId() == 10028) {
                value = 0.14f;
            } else if(config.getId() == 10031) {
                value = 0.2f;
            }
            config.setInterval(value);
        }

        return config;
    }

    /**
     * Removes two keys and writes two others as the string "-1" rather than a number; a null
     * object is ignored.
     */
    private void resetEffectFields(com.google.gson.JsonObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
    }

    /**
     * When the source key is present, it is removed and a property is added holding the ARGB int
     * from Color.parseColor of a fixed string, written as a decimal string. Objects without that
     * key are left as they are.
     */
    private void convertColor(com.google.gson.JsonObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        com.google.gson.JsonElement strokeElem = jsonObject.get(StringDecoder.decode("", ""));
        if(null != strokeElem) {
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
        }
    }

    /**
     * Returns the original array position for a track index, or -1 when the first upgrade step
     * recorded none.
     */
    public int getIndex(int id) {
        if(!effectIndexes.containsKey(id)) {
            return -1;
        }
        return effectIndexes.get(id);
    }

    /**
     * Returns a new holder every time. When parsing throws, its tracks stay as the holder created
     * them, and a null configJson gives null tracks because Gson returns null for null input.
     */
    public TrackHolder loadEffects() {
        TrackHolder container = new TrackHolder();
        try {
            container.tracks = gson.fromJson(configJson, new TypeToken<List<EffectClip>>() {}.getType());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return container;
    }

    /**
     * The version checks are not exclusive, so an old draft passes through every later step in
     * order. For example, version 1281 gets all three steps, 1283 gets only the last, and anything
     * above 1283 gets none. itemConfig must be a VideoClip when oldVersion is at most 1281.
     */
    public void upgradeVersion(ItemConfig itemConfig, int oldVersion, int newVersion) {
        if(oldVersion <= 1281) {
            VideoClip videoGroup = (VideoClip)itemConfig;
            // The source is the VideoClip's media clip JSON, while the result goes into this
            // config's own configJson.
            com.google.gson.JsonArray testArray = gson.fromJson(videoGroup.mediaClipConfig.configJson, com.google.gson.JsonArray.class);
            if(null != testArray) {
                // trackIndex counts kept clips only. Example: entries valid, rejected, valid
                // become tracks 0 and 1, with effectIndexes mapping 0 to 0 and 1 to 2.
                int trackIndex = 0;
                List<ClipItem> temps = new ArrayList<ClipItem>();
                for(int index = 0; index < testArray.size(); index += 1) {
                    ClipItem clip = parseEffect(testArray.get(index).getAsJsonObject());
                    if(clip == null) {
                        continue;
                    }

                    clip.setTrackIndex(trackIndex);
                    effectIndexes.put(clip.getTrackIndex(), index);
                    temps.add(clip);
                    trackIndex = trackIndex + 1;
                }
                // 重新生成草稿数据
                configJson = gson.toJson(temps);
            }
        }

        if(oldVersion <= 1282) {
            // Reparses configJson, so when both steps run this one sees the list written by the
            // step above; a null parse result leaves the JSON unchanged.
            com.google.gson.JsonArray testArray = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if(null != testArray) {
                for (int index = 0; index < testArray.size(); index += 1) {
                    // Every element must be a JSON object, or getAsJsonObject throws.
                    convertColor(testArray.get(index).getAsJsonObject());

                }
                // Writes the edited tree back as compact JSON.
                configJson = testArray.toString();
            }
        }

        if(oldVersion <= 1283) {
            // Follows the same pattern as the step above, but resets fields on each element
            // instead.
            com.google.gson.JsonArray testArray = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if(null != testArray) {
                for(int index = 0; index < testArray.size(); index += 1) {
                    resetEffectFields(testArray.get(index).getAsJsonObject());
                }
                configJson = testArray.toString();
            }
        }
    }

}
