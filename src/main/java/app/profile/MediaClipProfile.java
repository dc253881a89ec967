/*
 * Stores a project's media clips as a JSON array in configJson, plus three values that toClipData
 * hands to ClipInfo. upgradeVersion migrates older saved data in a fixed chain: each step parses
 * configJson into a JsonArray, edits clip objects by their short keys, and writes the array back
 * to configJson, so every later step sees the earlier rewrites. A stored version passes every step
 * whose threshold it is under. The final step decodes the list as VideoClip objects through the
 * adapter-configured Gson.
 */
package app.profile;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;
import app.settings.ClipInfo;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.DecimalValue;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

public class MediaClipProfile extends ProfileConfig {
    /**
     * Read from MCC_0 or from the alternate key e; toClipData copies it into ClipInfo.speed.
     */
    @SerializedName(alternate = "e", value = "MCC_0")
    public float offsetX;

    /**
     * Also accepted as f; becomes ClipInfo.startOffset.
     */
    @SerializedName(alternate = "f", value = "MCC_1")
    public float offsetY;

    /**
     * Also accepted as g; becomes ClipInfo.duration.
     */
    @SerializedName(alternate = "g", value = "MCC_2")
    public long timeStamp;

    public MediaClipProfile(Context context) {
        super(context);
    }

    /**
     * Decodes with a plain Gson, without this profile's registered adapters, then normalizes the
     * clip's progress; any failure yields null so callers skip that clip.
     */
    private VideoClip parseClip(JsonObject dependency) {
        try {
            VideoClip videoClip = (VideoClip) new Gson().fromJson(dependency, VideoClip.class);
            ClipRangeHelper.normalizeClipProgress(videoClip);
            return videoClip;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * For each clip with an MCI_37 entry whose RFI_1 path equals the clip's own MCI_1 path, this
     * swaps MCI_1 for the MCI_36 RFI_1 object. It also scales MCI_25, MCI_2 and MCI_3 by the RFI_4
     * factor, then sets MCI_8 to the new end minus start. Example: factor 2, start 1000, end 5000
     * gives 2000, 10000 and 8000. Clips whose paths differ keep MCI_37 and are left alone.
     */
    private void applySpeedFactor() {
        JsonArray jsonArray = (JsonArray) gson.fromJson(this.configJson, JsonArray.class);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject mediaClip = jsonArray.get(i).getAsJsonObject();
                // A clip holding MCI_37 is expected to also carry MCI_1, MCI_36, MCI_25, MCI_2 and
                // MCI_3, since they are read unconditionally below.
                if (mediaClip.has("MCI_37")) {
                    JsonObject speedDependency = mediaClip.getAsJsonObject("MCI_37");
                    JsonObject oMediaInfo = mediaClip.getAsJsonObject("MCI_1");
                    JsonObject sourceDependency = mediaClip.getAsJsonObject("MCI_36");
                    String strPath0 = speedDependency.getAsJsonObject("RFI_1").get("VFI_1").getAsString();
                    String strPath1 = oMediaInfo.get("VFI_1").getAsString();
                    float fOldIDu = mediaClip.get("MCI_25").getAsFloat();
                    long lOldStartTime = mediaClip.get("MCI_2").getAsLong();
                    long lOldEndTime = mediaClip.get("MCI_3").getAsLong();
                    if (TextUtils.equals(strPath1, strPath0)) {
                        float fSpeedFactor = speedDependency.get("RFI_4").getAsFloat();
                        mediaClip.remove("MCI_37");
                        mediaClip.remove("MCI_1");
                        // Re-parsing the string gives MCI_1 its own copy of the tree rather than
                        // sharing the object inside MCI_36.
                        mediaClip.add("MCI_1", JsonParser.parseString(sourceDependency.getAsJsonObject("RFI_1").toString()));
                        mediaClip.remove("MCI_25");

                        fOldIDu *= fSpeedFactor;
                        mediaClip.addProperty("MCI_25", fOldIDu);

                        mediaClip.remove("MCI_2");
                        mediaClip.remove("MCI_3");
                        mediaClip.remove("MCI_8");

                        // The scaled times are stored as floats, e.g. 1000 at factor 1.5 becomes
                        // 1500.0.
                        float fNewStartTime = lOldStartTime * fSpeedFactor;
                        mediaClip.addProperty("MCI_2", fNewStartTime);

                        float fNewEndTime = lOldEndTime * fSpeedFactor;
                        mediaClip.addProperty("MCI_3", fNewEndTime);

                        mediaClip.addProperty("MCI_8", fNewEndTime - fNewStartTime);

                        // The file at the matched path is deleted right away, while the rewritten
                        // JSON only reaches configJson after the loop.
                        FileUtils2.deleteFilePath(strPath0);
                    }
                }
            }
            this.configJson = jsonArray.toString();
        }
    }

    /**
     * Adds VFI_24 as whether the file at MCI_1's VFI_1 path exists, only for clips that lack
     * VFI_24; existing values are kept, and a missing path is checked as an empty string.
     */
    private void fillMissingPathInfo(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                JsonObject mMediaDependency = mClip.getAsJsonObject("MCI_1");
                if (mMediaDependency != null) {
                    JsonElement mFilePathJson = mMediaDependency.get("VFI_1");
                    String curVideoFilePath = mFilePathJson != null ? mFilePathJson.getAsString() : "";
                    if (mMediaDependency.get("VFI_24") == null) {
                        mMediaDependency.addProperty("VFI_24", FileUtils2.fileExists(curVideoFilePath));
                    }
                }
            }
        }
    }

    /**
     * Flags non-image clips with a speed above 10 by setting MCI_47 to true, decoding each clip
     * with a plain Gson to read its speed. A speed of 12 is flagged, exactly 10 is not. Existing
     * flags are never cleared.
     */
    private void markLongClips(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                VideoClip videoClip = (VideoClip) new Gson().fromJson(mClip, VideoClip.class);
                if (videoClip != null && videoClip.getSpeed() > 10.0f && !videoClip.isImage()) {
                    mClip.addProperty("MCI_47", Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Writes each clip's normalized start and end progress, as computed by parseClip, into MCI_41
     * and MCI_42; clips that fail to decode keep their old values.
     */
    private void updateTimeInfo(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                VideoClip c = parseClip(mClip);
                if (c != null) {
                    mClip.remove("MCI_41");
                    mClip.addProperty("MCI_41", c.getStartProgress());
                    mClip.remove("MCI_42");
                    mClip.addProperty("MCI_42", c.getEndProgress());
                }
            }
        }
    }

    /**
     * Resets every clip's speed to 1 through EditableClip so dependent timing is recomputed, then
     * copies the result back. A null or empty configJson is left as it is.
     */
    private void normalizeSpeed() {
        List<VideoClip> list = (List) gson.fromJson(configJson, new TypeToken<List<VideoClip>>() {
        }.getType());
        if (list == null) {
            return;
        }
        for (VideoClip videoClip : list) {
            EditableClip editableClip = new EditableClip(videoClip);
            editableClip.setSpeed(1.0f);
            // Copies the recomputed state back into the same list element, so the list serialized
            // below carries it.
            videoClip.copyFrom(editableClip);
        }
        configJson = gson.toJson(list, new TypeToken<List<VideoClip>>() {
        }.getType());
    }

    /**
     * For clips that have MCI_19 but no MCI_31, creates MCI_31 as a two-slot array and fills both
     * slots with MCI_19's value; MCI_19 = 3 gives MCI_31 = [3, 3]. The -1 values only set the
     * length, and both slots end up holding the same JsonElement.
     */
    private void fillDefaultIndexes(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                JsonElement mi19Json = mClip.get("MCI_19");
                JsonElement mi31Json = mClip.get("MCI_31");
                if (mi19Json != null && mi31Json == null) {
                    mClip.add("MCI_31", new JsonParser().parse(gson.toJson(new int[]{-1, -1})));
                    if (mClip.get("MCI_31") != null && mClip.get("MCI_31").isJsonArray()) {
                        JsonArray jsonArray2 = mClip.get("MCI_31").getAsJsonArray();
                        for (int j = 0; j < jsonArray2.size(); j++) {
                            jsonArray2.set(j, mi19Json);
                        }
                    }
                }
            }
        }
    }

    /**
     * For clips whose MCI_1 has VFI_20 set to true, replaces VFI_4 and VFI_8 with 9999.9. It also
     * replaces MCI_5, MCI_7 and MCI_9 with that value scaled by 1.0E6 through DecimalValue and
     * taken as a long. Clips without VFI_20, or with it false, are left unchanged.
     */
    private void clampInfiniteDurations(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                JsonObject mMediaInfoJson = mClip.getAsJsonObject("MCI_1");
                if (mMediaInfoJson != null) {
                    JsonElement mi20Json = mMediaInfoJson.get("VFI_20");
                    if (mi20Json != null && mi20Json.getAsBoolean()) {
                        mMediaInfoJson.remove("VFI_4");
                        mMediaInfoJson.remove("VFI_8");

                        float fFixedMaxDurationInS = 9999.9f;
                        mMediaInfoJson.addProperty("VFI_4", fFixedMaxDurationInS);
                        mMediaInfoJson.addProperty("VFI_8", fFixedMaxDurationInS);

                        long lFixedMaxDurationInUs = new DecimalValue(fFixedMaxDurationInS).multiply(1.0E6).longValue();
                        mClip.remove("MCI_5");
                        mClip.remove("MCI_7");
                        mClip.addProperty("MCI_5", lFixedMaxDurationInUs);
                        mClip.addProperty("MCI_7", lFixedMaxDurationInUs);
                        long j = lFixedMaxDurationInUs;
                        mClip.addProperty("MCI_9", j);
                    }
                }
            }
        }
    }

    /**
     * Passes media paths through resolvePath: MCI_1's VFI_1 when it contains .precode or .image,
     * and MCI_37's RFI_1 VFI_1 only when it contains .precode. Other paths, and clips without
     * these objects, are unchanged.
     */
    private void rewriteResourcePaths(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject mClip = jsonArray.get(i).getAsJsonObject();
            if (mClip != null) {
                JsonObject mMediaInfoJson = mClip.getAsJsonObject("MCI_1");
                if (mMediaInfoJson != null) {
                    JsonElement mi1Json = mMediaInfoJson.get("VFI_1");
                    if (mi1Json != null) {
                        String path = mi1Json.getAsString();
                        if (path.contains(".precode") || path.contains(".image")) {
                            String newPath = resolvePath(path);
                            mMediaInfoJson.remove("VFI_1");
                            mMediaInfoJson.addProperty("VFI_1", newPath);
                        }
                    }
                }
                JsonObject mi37Json = mClip.getAsJsonObject("MCI_37");
                if (mi37Json != null) {
                    JsonObject mi35Json = mi37Json.getAsJsonObject("RFI_1");
                    if (mi35Json != null) {
                        JsonElement mi1Json = mi35Json.get("VFI_1");
                        if (mi1Json != null) {
                            String path = mi1Json.getAsString();
                            if (path.contains(".precode")) {
                                String newPath = resolvePath(path);
                                mi35Json.remove("VFI_1");
                                mi35Json.addProperty("VFI_1", newPath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast requires a MediaClipProfile and throws ClassCastException for any other
     * ProfileConfig; besides the parent's copy, the clip JSON itself is taken over, and this is
     * returned for chaining.
     */
    @Override
    public ProfileConfig copyFrom(ProfileConfig template) {
        super.copyFrom(template);
        MediaClipProfile tMediaClip = (MediaClipProfile) template;
        this.offsetX = tMediaClip.offsetX;
        this.offsetY = tMediaClip.offsetY;
        this.timeStamp = tMediaClip.timeStamp;
        this.configJson = tMediaClip.configJson;
        return this;
    }

    /**
     * Registers a VideoClip adapter that creates clips with the no-argument constructor, ignoring
     * the context.
     */
    @Override
    protected Gson createGson(final Context appContext) {
        super.createGson(appContext);
        return gsonBuilder.registerTypeAdapter(VideoClip.class, new ContextTypeAdapter<VideoClip>(appContext) {
            @Override
            public VideoClip createInstance(Type type) {
                return new VideoClip();
            }
        }).create();
    }

    /**
     * The three scalar values are assigned before decoding, so a parse failure still returns them,
     * with clips left at ClipInfo's default.
     */
    public ClipInfo toClipData() {
        ClipInfo clipData = new ClipInfo();
        try {
            clipData.speed = this.offsetX;
            clipData.startOffset = this.offsetY;
            clipData.duration = this.timeStamp;
            clipData.clips = (List) gson.fromJson(configJson, new TypeToken<List<VideoClip>>() {
            }.getType());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return clipData;
    }

    /**
     * Steps run from lowest threshold to highest. Stored version 1100 runs every step. Version
     * 1285 skips the first four and runs updateTimeInfo, markLongClips, fillMissingPathInfo and
     * normalizeSpeed. Version 500 skips only fillDefaultIndexes, and 1293 runs nothing.
     */
    public void upgradeVersion(TemplateConfig t, int mediaClipVersion, int projectProfileVersion) {
        Logger.error("MediaClipConfig", "oldVersion:" + mediaClipVersion + " newVersion:" + projectProfileVersion);

        // Matches versions below 274 and from 1001 to 1263.
        if (mediaClipVersion < 274 || (mediaClipVersion > 1000 && mediaClipVersion < 1264)) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                fillDefaultIndexes(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1279) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                rewriteResourcePaths(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1280) {
            // applySpeedFactor parses and rewrites configJson itself.
            applySpeedFactor();
        }

        if (mediaClipVersion <= 1284) {
            // Set the durations of flagged media to a fixed maximum.
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                clampInfiniteDurations(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1286) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                updateTimeInfo(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1289) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                markLongClips(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1290) {
            JsonArray jsonArray = (JsonArray) gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                fillMissingPathInfo(jsonArray);
                configJson = jsonArray.toString();
            }
        }

        if (mediaClipVersion <= 1292) {
            // Runs last so the typed decode sees every earlier JSON rewrite.
            normalizeSpeed();
        }
    }
}
