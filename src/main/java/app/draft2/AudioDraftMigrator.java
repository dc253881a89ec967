/*
 * Migrates an audio draft stored as the inherited configJson string, then loads it as
 * AudioClipInfo objects. upgrade chooses steps by the draft's old version. Each step parses
 * configJson into a JsonArray, edits the element objects in place under decoded keys, and writes
 * the array back, so the steps work in turn on one shared string. loadAudioClips deserializes the
 * result with the Gson from createGson, which builds each AudioClipInfo with the Android context.
 */
package app.draft2;

import android.content.Context;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.draft.ContextHolder;
import app.export.EffectHolder;
import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AudioDraftMigrator extends BaseConfig {

    public AudioDraftMigrator(Context context) {
        super(context);
    }

    /**
     * Uses a plain Gson rather than the configured one, then lets ClipTimeHelper.clampProgress
     * adjust the clip before returning it; any Throwable is printed and gives null, which callers
     * treat as "skip this element".
     */
    private VideoClip2 parseClip(JsonObject jsonObject) {
        try {
            VideoClip2 clip = new Gson().fromJson(jsonObject, VideoClip2.class);
            ClipTimeHelper.clampProgress(clip);
            return clip;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * For each element's nested clip object, writes true under a decoded key when getSpeed() is
     * strictly above 10.0 and hasSpeedPoints() is false (12.0 qualifies, 10.0 does not); elements
     * without the nested object are skipped.
     */
    private void markLongClips() {
        // A null or empty configJson makes fromJson return null, so the whole step is skipped and
        // configJson stays as it was.
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject == null) {
                    continue;
                }
                JsonObject object = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
                if (object == null) {
                    continue;
                }
                VideoClip2 clip = new Gson().fromJson(object, VideoClip2.class);
                if (clip != null
                        && clip.getSpeed() > 10.0F
                        && !clip.hasSpeedPoints()) {
                    object.addProperty(StringDecoder.decode("", ""), Boolean.TRUE);
                }
            }
            // The edits live only in this parsed array, and the next step reparses configJson, so
            // this write-back is required.
            configJson = jsonArray.toString();
        }
    }

    /**
     * Replaces two members of each nested clip object with the transition progress and speed scale
     * computed by the clamped clip from parseClip; a clip that fails to parse is left untouched.
     */
    private void refreshDurations() {
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject == null) {
                    continue;
                }
                JsonObject object = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
                if (object == null) {
                    continue;
                }
                VideoClip2 clip = parseClip(object);
                if (clip != null) {
                    // 更新数据
                    object.remove(StringDecoder.decode("", ""));
                    object.addProperty(StringDecoder.decode("", ""), clip.getTransitionProgress());
                    object.remove(StringDecoder.decode("", ""));
                    object.addProperty(StringDecoder.decode("", ""), clip.getSpeedScale());
                }
            }
            configJson = jsonArray.toString();
        }
    }

    /**
     * Goes one level deeper than the other steps: for every member of the nested object whose
     * value is itself an object, it finds a sub-object under a decoded key and sets a property in
     * it to 0; other members, and objects without that sub-object, are left alone.
     */
    private void resetNestedValues() {
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject == null) {
                    continue;
                }
                JsonObject object = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
                if (object == null) {
                    continue;
                }

                // Only values inside the member objects change, so the entry set is not modified
                // while it is being iterated.
                final Set<Map.Entry<String, JsonElement>> objectEntrySet = object.entrySet();
                for (Map.Entry<String, JsonElement> entry : objectEntrySet) {
                    final JsonElement obj = entry.getValue();
                    if (obj.isJsonObject()) {
                        JsonObject itemJsonObj = (JsonObject) obj;
                        itemJsonObj = itemJsonObj.getAsJsonObject(StringDecoder.decode("", ""));
                        if (itemJsonObj == null) {
                            continue;
                        }
                        // 更新数据
                        itemJsonObj.addProperty(StringDecoder.decode("", ""), 0);
                    }
                }
            }
            configJson = jsonArray.toString();
        }
    }

    /**
     * Deletes one decoded top-level key from each element; an element without it is unchanged.
     */
    private void removeLegacyKey() {
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject == null) {
                    continue;
                }
                jsonObject.remove(StringDecoder.decode("", ""));
            }
            configJson = jsonArray.toString();
        }
    }

    /**
     * When the first decoded object parses to AnimationParams outside the special category, an out
     * effect collapses endTime onto startTime (start 300 gives end 300) and writes startTime under
     * a decoded key, and having no effect at all resets startTime to 0. If the second object
     * exists, the adjusted params, or defaults when parsing gave null, are stored into it, and one
     * top-level member is replaced by a default AnimationParams.
     */
    private void fixFadeDurations() {
        JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject == null) {
                    continue;
                }
                JsonObject inAnimationJson = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
                JsonObject currentAnimationJson = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
                if (inAnimationJson != null) {
                    AnimationParams animation = new Gson().fromJson(inAnimationJson, AnimationParams.class);
                    if (animation != null && !animation.isSpecialCategory()) {
                        if (animation.hasAnyOutEffect()) {
                            animation.endTime = animation.startTime;
                            inAnimationJson.addProperty(StringDecoder.decode("", ""), animation.startTime);
                        }
                        if (!animation.hasAnyEffect()) {
                            animation.startTime = 0L;
                            inAnimationJson.remove(StringDecoder.decode("", ""));
                            inAnimationJson.addProperty(StringDecoder.decode("", ""), 0);
                        }
                    }
                    // This check is nested inside the one above, so the second object is only
                    // updated when the first one was present.
                    if (currentAnimationJson != null) {
                        if (animation == null) {
                            animation = new AnimationParams();
                        }
                        // Serializing with gson and reparsing turns the Java object into a
                        // JsonElement that can be placed in the tree.
                        currentAnimationJson.add(StringDecoder.decode("", ""), JsonParser.parseString(gson.toJson(animation)));
                        jsonObject.remove(StringDecoder.decode("", ""));
                        jsonObject.add(StringDecoder.decode("", ""), JsonParser.parseString(gson.toJson(new AnimationParams())));
                    }
                }
            }
            configJson = jsonArray.toString();
        }
    }

    @Override
    protected Gson createGson(Context context) {
        // The result of super.createGson is discarded; what matters is its work on the inherited
        // gsonBuilder, to which an adapter is added whose createInstance builds each AudioClipInfo
        // with this context.
        super.createGson(context);
        final Gson gson = gsonBuilder.registerTypeAdapter(
                AudioClipInfo.class, new ContextHolder<AudioClipInfo>(context) {
                    @Override
                    public AudioClipInfo createInstance(Type type) {
                        return new AudioClipInfo(context);
                    }
                }
        ).create();
        return gson;
    }

    /**
     * Always returns a holder: a parse failure is printed and leaves effects unset, and a null
     * configJson sets effects to the null that fromJson returns.
     */
    public EffectHolder loadAudioClips() {
        EffectHolder holder = new EffectHolder();
        try {
            final List<AudioClipInfo> list = gson.fromJson(
                    configJson, new TypeToken<List<AudioClipInfo>>() {
                    }.getType());
            holder.effects = list;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    /**
     * Each step runs when oldVersion is at or below its threshold, in ascending order, so older
     * drafts also get every later step; for example 1287 runs resetNestedValues, markLongClips and
     * fixFadeDurations only. draft and newVersion are not read.
     */
    void upgrade(ItemConfig draft, int oldVersion, int newVersion) {
        if (oldVersion <= 1285) {
            removeLegacyKey();
        }
        if (oldVersion <= 1286) {
            refreshDurations();
        }
        if (oldVersion <= 1287) {
            resetNestedValues();
        }
        if (oldVersion <= 1289) {
            markLongClips();
        }
        if (oldVersion <= 1292) {
            fixFadeDurations();
        }
    }
}
