/*
 * Reads a stored JSON array of video clips into a ClipHolder, and first upgrades that JSON in
 * place when it was saved with an older version. The inherited configJson string is the shared
 * state. migrateJson rewrites it through up to three steps chosen by the saved version, and
 * loadClips then parses whatever it holds with the Gson built in createGson. Each step parses
 * configJson into a JsonArray, edits every element object, and writes the array back as a string,
 * so each later step sees the earlier step's output.
 */
package app.draft2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.export.ClipHolder;

import app.draft.ContextHolder;

import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoClip;

import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.List;

public class VideoClipMigration extends BaseConfig {
    public VideoClipMigration(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // The Gson returned by the superclass is discarded; the result is built from gsonBuilder
        // after the VideoClip registration below is added.
        super.createGson(context);
        // The anonymous ContextHolder's createInstance supplies each VideoClip this Gson
        // deserializes, constructed with a null argument.
        return gsonBuilder.registerTypeAdapter(VideoClip.class, new ContextHolder<VideoClip>(context) {
            @Override
            public VideoClip createInstance(Type type) {
                return new VideoClip(null);
            }
        }).create();
    }

    public ClipHolder loadClips() {
        ClipHolder holder = new ClipHolder();
        try {
            Type type = new TypeToken<List<VideoClip>>() {
            }.getType();
            // Gson fills holder.clips directly from the current configJson, so migrateJson has to
            // run first for data saved with an older version.
            holder.clips = gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return holder;
    }

    // Upgrades the stored JSON step by step, depending on the version it was saved with.
    public void migrateJson(ItemConfig config, int version, int otherVersion) {
        // The three checks are independent and cumulative. A version of 1279 or lower runs all
        // three steps, 1280 to 1286 runs the last two, 1287 or 1288 runs only the last, and
        // anything higher leaves configJson unchanged.
        if (version <= 1279) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            // When the parse yields null, the step is skipped and configJson keeps its text.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement o = jsonArray.get(i);
                    // getAsJsonObject throws for an element that is not a JSON object, and nothing
                    // in migrateJson catches it.
                    JsonObject jsonObject = o.getAsJsonObject();
                    resolvePathField(jsonObject);
                }
                // Writing the array back is what hands this step's result to the next version
                // check.
                configJson = jsonArray.toString();
            }
        }

        if (version <= 1286) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                rewriteClipFields(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (version <= 1288) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                setFlagsToTrue(jsonArray);
                configJson = jsonArray.toString();
            }
        }
    }

    /**
     * Every element object ends up with two decoded keys set to true, whatever they held before;
     * each key is removed before it is added again.
     */
    private void setFlagsToTrue(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement o = jsonArray.get(i);
            JsonObject jsonObject = o.getAsJsonObject();
            if (jsonObject != null) {
                JsonElement flag = jsonObject.get(StringDecoder.decode("", ""));
                if (flag != null) {
                    flag.getAsBoolean();
                }
                jsonObject.remove(StringDecoder.decode("", ""));
                jsonObject.addProperty(StringDecoder.decode("", ""), Boolean.TRUE);
                jsonObject.remove(StringDecoder.decode("", ""));
                jsonObject.addProperty(StringDecoder.decode("", ""), Boolean.TRUE);
            }
        }
    }

    private void rewriteClipFields(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement o = jsonArray.get(i);
            JsonObject jsonObject = o.getAsJsonObject();
            if (jsonObject != null) {
                // An element that fails to parse comes back null and is left untouched.
                VideoClip clip = parseClip(jsonObject);
                if (clip != null) {
                    jsonObject.remove(StringDecoder.decode("", ""));
                    // The start and end progress values are read from the clip after clampKeyframe
                    // has been applied to it.
                    jsonObject.addProperty(StringDecoder.decode("", ""), clip.getStartProgress());
                    jsonObject.remove(StringDecoder.decode("", ""));
                    jsonObject.addProperty(StringDecoder.decode("", ""), clip.getEndProgress());
                }
            }
        }
    }

    private VideoClip parseClip(JsonObject json) {
        try {
            // This plain local Gson shadows the field, so the VideoClip creator registered in
            // createGson is not used for this parse.
            Gson gson = new Gson();
            VideoClip clip = gson.fromJson(json, VideoClip.class);
            ClipTimeHelper.clampKeyframe(clip);
            return clip;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void resolvePathField(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Elements without this decoded key are left as they are.
        JsonElement t = jsonObject.get(StringDecoder.decode("", ""));
        if (t != null) {
            String url = t.getAsString();
            // The stored string is replaced by whatever resolveLocalPath returns for it.
            String fixedUrl = resolveLocalPath(url);
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), fixedUrl);
        }
    }
}
