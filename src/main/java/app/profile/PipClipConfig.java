/*
 * Holds a profile's picture-in-picture clip list as JSON (configJson), parses it into a MediaTrack
 * of PipItem objects, and rewrites the JSON for older profiles. createGson adds a Context-aware
 * factory for PipItem on the inherited builder. onUpgrade calls up to five private passes in
 * ascending version order. Each pass parses configJson into a JsonArray, edits each element object
 * in place and stores the array back, so every pass reads the previous pass's output. Passes that
 * need typed values decode sub-objects with a plain new Gson() instead of the configured field.
 */
package app.profile;

import android.content.Context;

import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;
import app.settings.MediaTrack;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Pip items profile
 */

public class PipClipConfig extends ProfileConfig {

    public PipClipConfig(Context context) {
        super(context);
    }


    @Override
    protected Gson createGson(Context context) {
        // Only the inherited gsonBuilder is used afterwards; the PipItem adapter is registered
        // before create() so the returned Gson includes it.
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(PipItem.class, new ContextTypeAdapter<PipItem>(context) {
            @Override
            public PipItem createInstance(Type type) {
                return new PipItem(context);
            }
        });
        return gsonBuilder.create();
    }


    /**
     * Always returns a MediaTrack object. When parsing throws, items keeps whatever MediaTrack's
     * constructor set. A null or empty configJson parses to null, and items is then set to null.
     */
    public MediaTrack loadClipList() {
        MediaTrack track = new MediaTrack();
        try {
            List<PipItem> clipList = gson.fromJson(configJson, 
                    new TypeToken<List<PipItem>>() {}.getType());
            track.items = clipList;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return track;
    }


    /**
     * For example, oldVersion 1288 skips the first three passes and runs only markLongClips and
     * migrateAudioPlayback.
     */
    void onUpgrade(TemplateConfig profile, int oldVersion, int currentVersion) {
        if (oldVersion <= 1285) {
            removeLegacyField();
        }

        if (oldVersion <= 1286) {
            migrateClipAttributes();
        }

        if (oldVersion <= 1287) {
            resetPipMaskCorner();
        }

        if (oldVersion <= 1289) {
            markLongClips();
        }

        if (oldVersion <= 1292) {
            migrateAudioPlayback();
        }
    }

    private void removeLegacyField() {
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                if (object != null) {
                    // Removes PCI_2 from every element; elements without that key are unchanged.
                    object.remove("PCI_2");
                }
            }

            configJson = array.toString();
        }
    }


    /**
     * Each PCI_0 object is decoded as a VideoClip and normalized by ClipRangeHelper. The resulting
     * start and end progress are then written back into MCI_41 and MCI_42. An element is left
     * unchanged when parseClip returns null.
     */
    private void migrateClipAttributes() {
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                if (object != null) {
                    // getAsJsonObject returns null when PCI_0 is absent and throws when PCI_0
                    // holds something other than an object.
                    com.google.gson.JsonObject videoClip = object.getAsJsonObject("PCI_0");
                    if (videoClip != null) {
                        VideoClip clip = parseClip(videoClip);
                        if (clip != null) {
                            videoClip.remove("MCI_41");
                            videoClip.addProperty("MCI_41", clip.getStartProgress());
                            videoClip.remove("MCI_42");
                            videoClip.addProperty("MCI_42", clip.getEndProgress());
                        }
                    }
                
                }
            }

            configJson = array.toString();
        }
    }
    
    /**
     * For every object-valued member of BI_17 that contains a BKF_1 object, pip_mask_corner is set
     * to 0, overwriting any earlier value. Members that are not objects are skipped.
     */
    private void resetPipMaskCorner() {
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                if (object != null) {
                    com.google.gson.JsonObject borderInfo = object.getAsJsonObject("BI_17");
                    if (borderInfo != null) {
                        for (Map.Entry<String, com.google.gson.JsonElement> entry : borderInfo.entrySet()) {
                            com.google.gson.JsonElement element = entry.getValue();
                            if (element.isJsonObject()) {
                                com.google.gson.JsonObject textBg = ((com.google.gson.JsonObject) element).getAsJsonObject("BKF_1");
                                if (textBg != null) {
                                    textBg.addProperty("pip_mask_corner", 0);
                                }
                            }
                        }
                    }

                }
            }

            configJson = array.toString();
        }
    }

    // Flags clips faster than 10x that have no speed points
    private void markLongClips() {
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                if (object != null) {
                    com.google.gson.JsonObject videoClip = object.getAsJsonObject("PCI_0");
                    if (videoClip != null) {
                        // Any decoding error here is not caught and propagates out of onUpgrade.
                        VideoClip tmpClip = new Gson().fromJson(videoClip, VideoClip.class);
                        // The speed test is strict. A speed of 12 with no speed points sets
                        // MCI_47, while exactly 10 does not. MCI_47 is never cleared on clips that
                        // fail the test.
                        if (tmpClip != null && tmpClip.getPlaybackSpeed() > 10.0F && !tmpClip.hasSpeedPoints()) {
                            videoClip.addProperty("MCI_47", Boolean.TRUE);
                        }
                    }
                }
            }

            configJson = array.toString();
        }
    }
    
    /**
     * Only elements with a BOI_9 object are touched. The decoded params may be adjusted first.
     * Then, if PCI_0 exists, they are copied into PCI_0's MCI_49 and BOI_9 is reset to a default
     * AnimationParams. Without PCI_0, the adjustments stay in BOI_9 and nothing is moved.
     */
    private void migrateAudioPlayback() {
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                if (object != null) {
                    com.google.gson.JsonObject animInfo = object.getAsJsonObject("BOI_9");
                    com.google.gson.JsonObject videoClip = object.getAsJsonObject("PCI_0");
                    if (animInfo != null) {
                        AnimationParams animationParams = new Gson().fromJson(animInfo, AnimationParams.class);
                        if (animationParams != null) {
                            if (!animationParams.isEffectCategory()) {
                                if (animationParams.hasAnyOutEffect()) {
                                    // Both the object and the JSON are updated. The object is what
                                    // gets serialized into MCI_49 below, and animInfo is what
                                    // remains when there is no PCI_0.
                                    animationParams.duration = animationParams.startTime;
                                    animInfo.addProperty("AP_9", animationParams.duration);
                                }

                                if (!animationParams.hasAnyEffect()) {
                                    // reset intro to none
                                    animationParams.startTime = 0L;
                                    animInfo.remove("AP_3");
                                    animInfo.addProperty("AP_3", 0);
                                }
                            }
                        }

                        if (videoClip != null) {
                            if (animationParams == null) {
                                animationParams = new AnimationParams();
                            }
                            // Serialization uses the configured gson field, and a fresh
                            // AnimationParams stands in when decoding produced null.
                            videoClip.add("MCI_49", com.google.gson.JsonParser.parseString(gson.toJson(animationParams)));
                            // reset BOI_9 to defaults
                            object.remove("BOI_9");
                            object.add("BOI_9", com.google.gson.JsonParser.parseString(gson.toJson(new AnimationParams())));
                        }
                    }

                }
            }

            configJson = array.toString();
        }
    }

    /**
     * Returns the normalized clip, or null when decoding or normalization throws. The local Gson
     * shadows the field, so the adapters registered in createGson are not applied here.
     */
    private VideoClip parseClip(com.google.gson.JsonObject clipObject) {
        try {
            Gson gson = new Gson();
            VideoClip clip = gson.fromJson(clipObject, VideoClip.class);
            ClipRangeHelper.normalizeClipProgress(clip);
            return clip;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }
}
