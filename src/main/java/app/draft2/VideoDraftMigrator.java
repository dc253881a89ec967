/*
 * Holds a video draft: three serialized numbers (scale, rate, duration) plus the clip list kept in
 * the inherited configJson string. upgradeDraft runs version-gated steps in order. Most steps
 * parse configJson into a JsonArray, edit each clip object under decoded keys and store the array
 * back, while scaleSpeedKeys and upgradeClipList read and rewrite configJson themselves.
 * toProjectData builds a TimelineState from the fields and the clips deserialized with the
 * createGson instance.
 */
package app.draft2;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.draft.ContextHolder;
import app.export.TimelineState;
import app.util.AppLog;
import app.util.DecimalValue;
import app.util.FileUtils2;
import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.List;

public class VideoDraftMigrator extends BaseConfig {

    /**
     * Gson writes each field under its MCC_ name and also accepts the single-letter alternate when
     * reading, so drafts using either name fill the same field.
     */
    @SerializedName(value = "MCC_0", alternate = "e")
    public float scale;
    @SerializedName(value = "MCC_1", alternate = "f")
    public float rate;
    @SerializedName(value = "MCC_2", alternate = "g")
    public long duration;

    public VideoDraftMigrator(Context context) {
        super(context);
    }

    /**
     * Parses with a plain Gson, clamps via ClipTimeHelper, and returns null on any Throwable so
     * callers can skip the clip.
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

    @Override
    public BaseConfig copyFrom(BaseConfig other) {
        super.copyFrom(other);
        VideoDraftMigrator config = (VideoDraftMigrator) other;
        scale = config.scale;
        rate = config.rate;
        duration = config.duration;
        configJson = config.configJson;
        return this;
    }

    @Override
    protected Gson createGson(Context context) {
        // The base result is discarded and a new Gson is built from the inherited builder; this
        // adapter's createInstance returns a plain VideoClip2 without the context.
        super.createGson(context);
        final Gson gson = gsonBuilder.registerTypeAdapter(
                VideoClip2.class, new ContextHolder<VideoClip2>(context) {
                    @Override
                    public VideoClip2 createInstance(Type type) {
                        return new VideoClip2();
                    }
                }
        ).create();
        return gson;
    }

    /**
     * Maps scale to speed, rate to offset and duration to duration; if clip parsing throws, the
     * error is printed and the state is still returned with clips as TimelineState set them.
     */
    public TimelineState toProjectData() {
        final TimelineState state = new TimelineState();
        try {
            state.speed = scale;
            state.offset = rate;
            state.duration = duration;
            state.clips = gson.fromJson(configJson, new TypeToken<List<VideoClip2>>() {
            }.getType());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return state;
    }

    /**
     * Steps run in ascending order of their thresholds, so an old draft passes through every later
     * step. The first step uses a split range: oldVersion 273 or 1100 runs it, while 274 through
     * 1000 and 1264 upward skip it.
     */
    public void upgradeDraft(ItemConfig itemConfig, int oldVersion, int newVersion) {
        AppLog.error(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + oldVersion + StringDecoder.decode("", "") + newVersion);
        if (oldVersion < 274 || (oldVersion > 1000 && oldVersion < 1264)) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                initCropRanges(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (oldVersion <= 1279) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                remapMediaPaths(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        // scaleSpeedKeys parses and writes configJson itself, so it gets no array.
        if (oldVersion <= 1280) {
            scaleSpeedKeys();
        }

        if (oldVersion <= 1284) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                clampMaxValues(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (oldVersion <= 1286) {
            final JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                refreshClipDurations(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (oldVersion <= 1289) {
            final JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                markLongClips(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (oldVersion <= 1290) {
            final JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                fillMissingKeys(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (oldVersion <= 1292) {
            upgradeClipList();
        }
    }

    /**
     * For clips carrying a decoded marker key, it compares two paths from sub-objects and rewrites
     * the clip only when they match (TextUtils.equals, so two nulls also match). A nested object
     * replaces one member, speed becomes rawSpeed times scale, and start, end and their span are
     * multiplied by scale; then the file at exoPath is deleted. Example: rawSpeed 2, scale 0.5,
     * start 1000 and end 5000 give 1.0, 500.0, 2500.0 and a span of 2000.0.
     */
    private void scaleSpeedKeys() {
        final JsonArray jsonArray = this.gson.fromJson(configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                final JsonObject element = jsonArray.get(i).getAsJsonObject();
                // An element with the marker key must also hold every sub-object and field read
                // below, since a missing one makes get return null and the chained call throw.
                if (!element.has(StringDecoder.decode("", ""))) {
                    continue;
                }

                final JsonObject exoSpeedInfo = element.getAsJsonObject(StringDecoder.decode("", ""));
                final JsonObject videoSpeedInfo = element.getAsJsonObject(StringDecoder.decode("", ""));
                final JsonObject videoClipInfo = element.getAsJsonObject(StringDecoder.decode("", ""));
                String exoPath = exoSpeedInfo.getAsJsonObject(StringDecoder.decode("", "")).get(StringDecoder.decode("", "")).getAsString();
                String videoPath = videoSpeedInfo.get(StringDecoder.decode("", "")).getAsString();
                float rawSpeed = element.get(StringDecoder.decode("", "")).getAsFloat();
                long startTime = element.get(StringDecoder.decode("", "")).getAsLong();
                long endTime = element.get(StringDecoder.decode("", "")).getAsLong();
                if (TextUtils.equals(videoPath, exoPath)) {
                    float scale = exoSpeedInfo.get(StringDecoder.decode("", "")).getAsFloat();
                    element.remove(StringDecoder.decode("", ""));
                    element.remove(StringDecoder.decode("", ""));
                    element.add(StringDecoder.decode("", ""), JsonParser.parseString(videoClipInfo.getAsJsonObject(StringDecoder.decode("", "")).toString()));
                    element.remove(StringDecoder.decode("", ""));

                    element.addProperty(StringDecoder.decode("", ""), rawSpeed * scale);
                    element.remove(StringDecoder.decode("", ""));
                    element.remove(StringDecoder.decode("", ""));
                    element.remove(StringDecoder.decode("", ""));

                    // A long multiplied by a float is a float, so these times are stored as
                    // floating-point numbers.
                    element.addProperty(StringDecoder.decode("", ""), startTime * scale);
                    element.addProperty(StringDecoder.decode("", ""), endTime * scale);
                    element.addProperty(StringDecoder.decode("", ""), endTime * scale - startTime * scale);

                    FileUtils2.deleteFilePath(exoPath);
                }
            }
            configJson = jsonArray.toString();
        }
    }

    /**
     * Adds a boolean under a decoded key only where the media-info object lacks it, taken from
     * FileUtils2.isFileType on the main path; an absent path is checked as the empty string, and
     * existing values are kept.
     */
    private void fillMissingKeys(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject == null) {
                continue;
            }
            JsonObject mediaInfo = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
            if (mediaInfo == null) {
                continue;
            }

            String mainFilePath;
            JsonElement filePathJson = mediaInfo.get(StringDecoder.decode("", ""));
            if (filePathJson == null) {
                mainFilePath = "";
            } else {
                mainFilePath = filePathJson.getAsString();
            }

            JsonElement videoJson = mediaInfo.get(StringDecoder.decode("", ""));
            if (videoJson == null) { // 添加缺失的 key
                final boolean ret = FileUtils2.isFileType(mainFilePath);
                mediaInfo.addProperty(StringDecoder.decode("", ""), ret);
            }
        }
    }

    /**
     * Unlike the audio step, this deserializes the clip object itself; it writes true under a
     * decoded key when getSpeed() is strictly above 10.0 and there are no speed points (10.5
     * qualifies, 10.0 does not).
     */
    private void markLongClips(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject == null) {
                continue;
            }
            VideoClip2 clip = new Gson().fromJson(
                    jsonObject, VideoClip2.class
            );
            if (clip != null
                    && clip.getSpeed() > 10.0F
                    && !clip.hasSpeedPoints()) {
                jsonObject.addProperty(StringDecoder.decode("", ""), Boolean.TRUE);
            }
        }
    }

    /**
     * Replaces two members of each clip object with the transition progress and speed scale
     * computed by the clamped clip from parseClip; a clip that fails to parse is skipped.
     */
    private void refreshClipDurations(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject == null) {
                continue;
            }
            VideoClip2 clip = parseClip(jsonObject);
            if (clip == null) {
                continue;
            }

            // 更新数据
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), clip.getTransitionProgress());
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), clip.getSpeedScale());
        }
    }

    /**
     * Acts only on clips whose sub-object holds a decoded boolean set to true. Two float members
     * become 9999.9, and three top-level members get maxDuration, 9999.9 times 1E6, about
     * 9.9999e9, which is beyond the int range and so is held as a long.
     */
    private void clampMaxValues(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject == null) {
                continue;
            }
            JsonObject writerFilters = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
            if (writerFilters == null) {
                continue;
            }
            JsonElement chromaRate = writerFilters.get(StringDecoder.decode("", ""));
            if (chromaRate == null || !chromaRate.getAsBoolean()) {
                continue;
            }
            writerFilters.remove(StringDecoder.decode("", ""));
            writerFilters.remove(StringDecoder.decode("", ""));
            writerFilters.addProperty(StringDecoder.decode("", ""), 9999.9f);
            writerFilters.addProperty(StringDecoder.decode("", ""), 9999.9f);
            long maxDuration = new DecimalValue(9999.9f).multiply(1E6).toLong();

            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), maxDuration);
            jsonObject.addProperty(StringDecoder.decode("", ""), maxDuration);
            jsonObject.addProperty(StringDecoder.decode("", ""), maxDuration);
        }
    }

    /**
     * Passes stored paths through the inherited resolveLocalPath. The media-info path is rewritten
     * when it contains either of two decoded substrings, and the nested speed-info path when it
     * contains one; a missing object or path leaves that part as it is.
     */
    private void remapMediaPaths(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject == null) {
                continue;
            }
            JsonObject mediaInfo = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
            if (mediaInfo != null) {
                JsonElement filePathJson = mediaInfo.get(StringDecoder.decode("", ""));
                if (filePathJson != null) {
                    final String filePath = filePathJson.getAsString();
                    if (filePath.contains(StringDecoder.decode("", "")) || filePath.contains(StringDecoder.decode("", ""))) {
                        final String newPath = resolveLocalPath(filePath);
                        mediaInfo.remove(StringDecoder.decode("", ""));
                        mediaInfo.addProperty(StringDecoder.decode("", ""), newPath);
                    }
                }
            }

            final JsonObject speedInfo = jsonObject.getAsJsonObject(StringDecoder.decode("", ""));
            if (speedInfo != null) {
                final JsonObject videoClipInfo = speedInfo.getAsJsonObject(StringDecoder.decode("", ""));
                if (videoClipInfo != null) {
                    final JsonElement pathJellyJson = videoClipInfo.get(StringDecoder.decode("", ""));
                    if (pathJellyJson != null) {
                        final String filePath1 = pathJellyJson.getAsString();
                        if (filePath1.contains(StringDecoder.decode("", ""))) {
                            final String newPath1 = resolveLocalPath(filePath1);
                            videoClipInfo.remove(StringDecoder.decode("", ""));
                            videoClipInfo.addProperty(StringDecoder.decode("", ""), newPath1);
                        }
                    }
                }
            }
        }
    }

    /**
     * This step round-trips through the configured gson and typed VideoClip2 objects. Each clip is
     * wrapped in a VideoClipItem, scaled by 1.0, and the item's transition info is copied back
     * into the clip before the list is serialized again. A null list, from a null or empty
     * configJson, returns early and leaves configJson unchanged.
     */
    private void upgradeClipList() {
        final List<VideoClip2> list = gson.fromJson(
                configJson, new TypeToken<List<VideoClip2>>() {
                }.getType());
        if (list == null) {
            return;
        }
        for (VideoClip2 clip : list) {
            VideoClipItem clipItem = new VideoClipItem(clip);
            clipItem.scaleBy(1.0f);
            clip.getTransitionInfo().copyFrom(clipItem.getTransitionInfo());
        }
        configJson = gson.toJson(list, new TypeToken<List<VideoClip2>>() {
        }.getType());
    }

    /**
     * For clips that have the startTimeJson member but lack the endTimeJson one, it stores {-1,
     * -1} under a decoded key. Then, if the member under another decoded key is an array, every
     * slot is set to the same startTimeJson element, not to copies. Clips with both members, or
     * with neither, are left alone.
     */
    private void initCropRanges(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject != null) {
                JsonElement startTimeJson = jsonObject.get(StringDecoder.decode("", ""));
                JsonElement endTimeJson = jsonObject.get(StringDecoder.decode("", ""));
                if (startTimeJson != null && endTimeJson == null) {
                    final int[] displaySize = {-1, -1};
                    // gson.toJson turns the int array into the text [-1,-1], which is parsed back
                    // into a JsonArray that can be added to the tree.
                    jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(displaySize)));
                    JsonElement s = jsonObject.get(StringDecoder.decode("", ""));
                    if (s != null && s.isJsonArray()) {
                        JsonArray sortJson = s.getAsJsonArray();
                        for (int j = 0; j < sortJson.size(); j++) {
                            sortJson.set(j, startTimeJson);
                        }
                    }
                }
            }
        }
    }
}
