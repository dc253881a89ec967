/*
 * Holds a JSON array of VideoClip objects. getVideoList parses it with a Gson whose adapter
 * creates each VideoClip with a null argument, and wraps the list in a ClipHolder. upgradeFrom
 * runs its steps in ascending version order. Each step parses configJson, edits every element
 * object and writes the text back: first audio paths through resolvePath, then start and end
 * times, then two flags.
 */
package app.profile;

import android.content.Context;

import app.draft.ContextTypeAdapter;
import app.settings.AppConfig;
import app.export.ClipHolder;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

public class VideoConfig extends ProfileConfig {
    public VideoConfig(Context context) {
        super(context);
    }

    /**
     * Uses a plain Gson rather than this.gson, so none of the registered adapters or exclusions
     * apply; ClipRangeHelper normalizes the clip before its times are read. Returns null on any
     * failure.
     */
    private VideoClip parseVideo(JsonObject jsonObject) {
        try {
            VideoClip audioClip = new Gson().fromJson(jsonObject, VideoClip.class);
            ClipRangeHelper.normalizeMediaProgress(audioClip);
            return audioClip;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rewrites ACI_1 with its migrated path; an element without ACI_1 is left unchanged.
     */
    private void updateAudioPath(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JsonElement pathElement = jsonObject.get("ACI_1");
        if (pathElement != null) {
            String resolvePath = resolvePath(pathElement.getAsString());
            jsonObject.remove("ACI_1");
            jsonObject.addProperty("ACI_1", resolvePath);
        }
    }

    /**
     * Copies the parsed clip's start and end times into ACI_11 and ACI_12; an element that fails
     * to parse keeps its old values.
     */
    private void updateVideoIds(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject != null) {
                VideoClip parseVideo = parseVideo(jsonObject);
                if (parseVideo != null) {
                    jsonObject.remove("ACI_11");
                    jsonObject.addProperty("ACI_11", parseVideo.getStartTime());
                    jsonObject.remove("ACI_12");
                    jsonObject.addProperty("ACI_12", parseVideo.getEndTime());
                }
            }
        }
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return this.gsonBuilder.registerTypeAdapter(VideoClip.class, new ContextTypeAdapter<VideoClip>(context) {
            @Override
            public VideoClip createInstance(Type type) {
                return new VideoClip(null);
            }
        }).create();
    }

    /**
     * On a parse failure the holder is returned without clips being assigned, so callers get a
     * holder, never null.
     */
    public ClipHolder getVideoList() {
        ClipHolder clipList = new ClipHolder();
        try {
            clipList.clips = (List) this.gson.fromJson(this.configJson, new TypeToken<List<VideoClip>>() {
            }.getType());
            return clipList;
        } catch (Throwable e) {
            e.printStackTrace();
            return clipList;
        }
    }

    /**
     * Thresholds are independent: oldVersion 1280 runs the times and flags steps, and 1287 runs
     * only the flags step.
     */
    public void upgradeFrom(TemplateConfig templateConfig, int oldVersion, int newVersion) {
        if (oldVersion <= 1279) {
            JsonArray pathArray = this.gson.fromJson(this.configJson, JsonArray.class);
            if (pathArray != null) {
                for (int i = 0; i < pathArray.size(); i++) {
                    updateAudioPath(pathArray.get(i).getAsJsonObject());
                }
                this.configJson = pathArray.toString();
            }
        }
        if (oldVersion <= 1286) {
            JsonArray jsonArray = this.gson.fromJson(this.configJson, JsonArray.class);
            if (jsonArray != null) {
                updateVideoIds(jsonArray);
                this.configJson = jsonArray.toString();
            }
        }
        if (oldVersion <= 1288) {
            JsonArray jsonArray2 = this.gson.fromJson(this.configJson, JsonArray.class);
            if (jsonArray2 != null) {
                markVideoFlags(jsonArray2);
                this.configJson = jsonArray2.toString();
            }
        }
    }

    /**
     * Every element gets ACI_16 set to true, while BCI_9 is true only when BCI_6 is present and
     * differs from AppConfig.PRIMARY_COLOR.
     */
    private void markVideoFlags(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject != null) {
                // A missing BCI_6 is the default color, so it counts as unchanged.
                JsonElement colorJson = jsonObject.get("BCI_6");
                boolean changed = colorJson != null && colorJson.getAsInt() != AppConfig.PRIMARY_COLOR;
                jsonObject.remove("BCI_9");
                jsonObject.addProperty("BCI_9", changed);
                jsonObject.remove("ACI_16");
                jsonObject.addProperty("ACI_16", Boolean.TRUE);
            }
        }
    }
}
