/*
 * Rebuilds effect settings that older projects stored inside each media clip into a separate list
 * of EffectClip objects, and patches older effect JSON held in configJson. The first upgrade step
 * reads the project's media clip JSON and turns each clip's MCI_12 parameters into an EffectClip
 * with a sequential column. It records column-to-clip positions in indexById and replaces
 * configJson; later steps then rewrite BCI keys on each entry. Legacy intensity levels are
 * remapped through intensityTable while parsing, and getClips decodes the result.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextTypeAdapter;
import app.effect.EffectInfoLoader;
import app.crop2.EffectProperty;
import app.model.resource.ResourceItem;
import com.google.gson.reflect.TypeToken;
import app.settings.EffectList;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoClipProfile extends ProfileConfig {
    /**
     * Maps the column assigned during upgrade to the clip's position in the media clip array. It
     * is transient, so it is never serialized, and it is empty unless the first upgrade step ran
     * on this instance.
     */
    private final transient Map<Integer, Integer> indexById = new HashMap<>();
    // Filter id -> (legacy intensity level -> intensity value)
    private final transient Map<Integer, Map<Integer, Float>> intensityTable = new HashMap<>();

    /**
     * Set lazily to EffectInfoLoader.INSTANCE on first parse.
     */
    private transient EffectInfoLoader resources;

    public VideoClipProfile(Context context) {
        super(context);
        // Runs in the constructor so the table is filled before any upgrade parses parameters.
        initIntensityTable();
    }

    /**
     * Each entry maps a filter id to the values for legacy levels 0, 1 and 2; for example, id
     * 10004 at level 1 yields 0.737. Levels outside 0 to 2, and ids missing from the table, keep
     * their stored value.
     */
    private void initIntensityTable() {
        Map<Integer, Float> map = new HashMap<Integer, Float>();
        map.put(0, 0.1f);
        map.put(1, 0.25f);
        map.put(2, 1.0f);
        intensityTable.put(10001, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.0f);
        map.put(1, 1.0f);
        map.put(2, 2.0f);
        intensityTable.put(10002, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.0f);
        map.put(1, 1.0f);
        map.put(2, 2.0f);
        intensityTable.put(10003, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.842f);
        map.put(1, 0.737f);
        map.put(2, 0.612f);
        intensityTable.put(10004, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.0f);
        map.put(1, 0.5f);
        map.put(2, 1.0f);
        intensityTable.put(10005, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.75f);
        map.put(2, 1.0f);
        intensityTable.put(10011, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.4f);
        map.put(1, 0.2f);
        map.put(2, 0.8f);
        intensityTable.put(10012, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.6f);
        map.put(2, 0.7f);
        intensityTable.put(10019, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.45f);
        map.put(1, 0.75f);
        map.put(2, 1.0f);
        intensityTable.put(10009, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.2f);
        map.put(1, 0.5f);
        map.put(2, 1.0f);
        intensityTable.put(10015, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.0f);
        map.put(1, 0.5f);
        map.put(2, 1.0f);
        intensityTable.put(10010, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.36f);
        map.put(2, 0.64f);
        intensityTable.put(10025, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.64f);
        map.put(2, 0.36f);
        intensityTable.put(10026, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.1f);
        map.put(1, 0.25f);
        map.put(2, 0.5f);
        intensityTable.put(10027, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.75f);
        map.put(2, 0.25f);
        intensityTable.put(10028, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.3f);
        map.put(1, 0.6f);
        map.put(2, 0.9f);
        intensityTable.put(10029, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.05f);
        map.put(1, 0.25f);
        map.put(2, 0.5f);
        intensityTable.put(10030, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.6f);
        map.put(2, 0.7f);
        intensityTable.put(10031, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 1.0f);
        map.put(1, 0.65f);
        map.put(2, 0.0f);
        intensityTable.put(10014, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.75f);
        map.put(2, 1.0f);
        intensityTable.put(10016, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.5f);
        map.put(1, 0.75f);
        map.put(2, 1.0f);
        intensityTable.put(10017, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.7f);
        map.put(1, 0.5f);
        map.put(2, 0.0f);
        intensityTable.put(10008, map);

        map = new HashMap<Integer, Float>();
        map.put(0, 0.75f);
        map.put(1, 0.5f);
        map.put(2, 0.0f);
        intensityTable.put(10013, map);
    }

    /**
     * Returns null when the clip has no MCI_12 object or its parameters parse as empty, so only
     * clips with an effect produce an entry. The entry sits on row 0 and takes its text from the
     * matching resource item's name when the loader finds one.
     */
    private EffectClip parseClip(JsonObject clipJson) {
        JsonObject mci12Json = clipJson.getAsJsonObject("MCI_12");
        if (mci12Json == null) {
            return null;
        }

        EffectProperty effectClip = parseParams(mci12Json);
        if (effectClip.isEmpty()) {
            return null;
        }

        EffectClip effectClip2 = new EffectClip(null);
        effectClip2.getTextStyle().copyFrom(effectClip);
        effectClip2.setRow(0);
        if (resources == null) {
            resources = EffectInfoLoader.INSTANCE;
        }
        ResourceItem res = resources.getEffectItem(appContext, effectClip2.getTextStyle().getId());
        if (res != null) {
            effectClip2.setText(res.name);
        }
        return effectClip2;
    }

    /**
     * Maps FP_2 to id, FP_21 to frame time, FP_22 to class name, FP_23 to value, FP_26 to revised
     * and FP_32 to interval; absent keys leave EffectProperty's defaults.
     */
    private EffectProperty parseParams(JsonObject mci12Json) {
        EffectProperty dst = new EffectProperty();
        JsonElement mi2Json = mci12Json.get("FP_2");
        JsonElement mi21Json = mci12Json.get("FP_21");
        JsonElement mi22Json = mci12Json.get("FP_22");
        JsonElement mi23Json = mci12Json.get("FP_23");
        JsonElement mi26Json = mci12Json.get("FP_26");
        mci12Json.get("FP_30");
        JsonElement mi32Json = mci12Json.get("FP_32");
        // The id is applied first because both the value lookup and the interval override below
        // depend on it.
        if (mi2Json != null) {
            dst.setId(mi2Json.getAsInt());
        }
        if (mi21Json != null) {
            dst.setFrameTime(mi21Json.getAsFloat());
        }
        if (mi22Json != null) {
            dst.setClassName(mi22Json.getAsString());
        }
        if (mi23Json != null) {
            float value = mi23Json.getAsFloat();
            int id = dst.getId();
            Map<Integer, Float> map = intensityTable.get(Integer.valueOf(id));
            if (map != null) {
                // Stored levels are floored before lookup: 1.7 with id 10012 becomes level 1 and
                // value 0.2, while 3.0 finds no level and stays 3.0.
                int newIndex = (int) Math.floor(value);
                if (map.containsKey(newIndex)) {
                    value = map.get(Integer.valueOf(newIndex)).floatValue();
                }
            }
            dst.setValue(value);
        }
        if (mi26Json != null) {
            dst.setRevised(mi26Json.getAsBoolean());
        }
        if (mi32Json != null) {
            float value2 = mi32Json.getAsFloat();
            // Ids 10028 and 10031 always get 0.14 and 0.2, whatever was stored, but only when
            // FP_32 is present at all.
            if (dst.getId() == 10028) {
                value2 = 0.14f;
            } else if (dst.getId() == 10031) {
                value2 = 0.2f;
            }
            dst.setInterval(value2);
        }
        return dst;
    }

    /**
     * Sets BCI_7 and BCI_8 to the string -1, overwriting any prior values; a null entry is
     * skipped.
     */
    private void resetLegacyIndexes(JsonObject mObject) {
        if (mObject == null) {
            return;
        }
        mObject.remove("BCI_7");
        mObject.remove("BCI_8");
        mObject.addProperty("BCI_7", String.valueOf(-1));
        mObject.addProperty("BCI_8", String.valueOf(-1));
    }

    /**
     * Only entries that already have BCI_6 are changed; the new value is the decimal string of the
     * int that Color.parseColor returns, not a hex string.
     */
    private void replaceLegacyColor(JsonObject videoObject) {
        if (videoObject == null) {
            return;
        }
        if (videoObject.get("BCI_6") != null) {
            videoObject.remove("BCI_6");
            videoObject.addProperty("BCI_6", String.valueOf(Color.parseColor("#6575cd")));
        }
    }

    @Override
    protected Gson createGson(final Context context) {
        super.createGson(context);
        // EffectClip instances are created with a null argument, not with the context passed in.
        return gsonBuilder.registerTypeAdapter(EffectClip.class, new ContextTypeAdapter<EffectClip>(context) {
            @Override
            public EffectClip createInstance(Type type) {
                return new EffectClip(null);
            }
        }).create();
    }

    /**
     * Returns -1 for any column not recorded during the first upgrade step.
     */
    public int getIndexById(int id) {
        if (!indexById.containsKey(Integer.valueOf(id))) {
            return -1;
        }
        return ((Integer) indexById.get(Integer.valueOf(id))).intValue();
    }

    /**
     * A decode failure is printed and leaves effects at EffectList's default; a null or empty
     * configJson decodes to null.
     */
    public EffectList getClips() {
        EffectList effectList = new EffectList();
        try {
            effectList.effects = (List) gson.fromJson(configJson, new TypeToken<List<EffectClip>>() {
            }.getType());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return effectList;
    }

    public void upgradeVersion(TemplateConfig newConfig, int oldVersion, int newVersion) {
        if (oldVersion <= 1281) {
            // For this step newConfig must be a VideoProjectProfile, as the cast fails otherwise;
            // the source is its mediaClipConfig JSON, not this profile's configJson.
            VideoProjectProfile category = (VideoProjectProfile) newConfig;
            JsonArray jsonArray = (JsonArray) gson.fromJson(category.mediaClipConfig.configJson, JsonArray.class);
            if (jsonArray != null) {
                List arrayList = new ArrayList();
                int column = 0;
                for (int i = 0; i < jsonArray.size(); i++) {
                    TimelineItem clip = parseClip(jsonArray.get(i).getAsJsonObject());
                    if (clip != null) {
                        // Columns count only clips that produced an effect: if array positions 0
                        // and 2 have effects, they get columns 0 and 1, and indexById maps 0 to 0
                        // and 1 to 2.
                        clip.setColumn(column);
                        indexById.put(Integer.valueOf(clip.getColumn()), Integer.valueOf(i));
                        arrayList.add(clip);
                        column++;
                    }
                }
                // Replaces any existing configJson with the new list; if the media array is null,
                // configJson is left as it was.
                configJson = gson.toJson(arrayList);
            }
        }
        if (oldVersion <= 1282) {
            // Runs on this profile's configJson, so for versions up to 1281 it also patches the
            // list just built.
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    replaceLegacyColor(jsonArray.get(i).getAsJsonObject());
                }
                configJson = jsonArray.toString();
            }
        }
        if (oldVersion <= 1283) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    resetLegacyIndexes(jsonArray.get(i).getAsJsonObject());
                }
                configJson = jsonArray.toString();
            }
        }
    }
}
