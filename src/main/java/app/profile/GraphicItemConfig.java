/*
 * Holds a profile's sticker list as a JSON string (configJson), turns it into StickerItem objects,
 * and rewrites that JSON when an older profile is upgraded. createGson extends the inherited
 * builder so each StickerItem is built with the Context, and loadGraphicItems parses with that
 * Gson. onUpgrade runs version-gated passes in ascending threshold order. Each pass parses
 * configJson into a JsonArray, edits every element in place and stores the array back, so a
 * profile older than several thresholds goes through each pass and every pass reads the previous
 * one's output.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Sticker items profile
 */

public class GraphicItemConfig extends ProfileConfig {

    GraphicItemConfig(Context context) {
        super(context);
    }


    @Override
    protected Gson createGson(Context context) {
        // The Gson returned by super.createGson is ignored; only gsonBuilder, which this method
        // extends, is used afterwards. The adapter must be registered before create() for the
        // returned Gson to contain it.
        super.createGson(context);
        // StickerItem is constructed with a Context, so the adapter's createInstance supplies new
        // StickerItem(context) objects for the stickers in the JSON.
        gsonBuilder.registerTypeAdapter(StickerItem.class, new ContextTypeAdapter<StickerItem>(context) {
            @Override
            public StickerItem createInstance(Type type) {
                return new StickerItem(context);
            }
        });
        return gsonBuilder.create();
    }


    /**
     * Returns null when parsing throws, because any Throwable is caught and only printed. Gson
     * also returns null for a null or empty configJson, so callers must handle null.
     */
    public List<StickerItem> loadGraphicItems() {
        List<StickerItem> graphicItems = null;
        try {
            // The anonymous TypeToken subclass captures the generic List<StickerItem> type, which
            // a class literal cannot express, so the elements are decoded as StickerItem.
            graphicItems = gson.fromJson(configJson, new TypeToken<List<StickerItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return graphicItems;
    }


    /**
     * The first block uses a strict "<" and the later ones use "<=". For example, oldVersion 1280
     * skips the first two blocks and then runs recolorBorder, resetColors and markVideoProject.
     * Each element must be a JSON object, because getAsJsonObject throws for any other element and
     * nothing here catches it.
     */
    public void onUpgrade(TemplateConfig profile, int oldVersion, int currentVersion) {
        if (oldVersion < 234) {
            Logger.error("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + currentVersion);
            // A null or empty configJson parses to null and the block is skipped.
            com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                    migrateCropInfo(object);
                }

                // Writing the array back is what lets the next block and loadGraphicItems see this
                // pass's edits.
                configJson = array.toString();
            }
        }

        if (oldVersion <= 1279) {
            com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                    migrateSourceInfo(object);
                }

                configJson = array.toString();
            }
        }

        if (oldVersion <= 1282) {
            com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                    recolorBorder(object);
                }

                configJson = array.toString();
            }
        }

        if (oldVersion <= 1283) {
            com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                    resetColors(object);
                }

                configJson = array.toString();
            }
        }

        if (oldVersion <= 1288) {
            com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    com.google.gson.JsonObject object = array.get(i).getAsJsonObject();
                    markVideoProject(profile, object);
                }

                configJson = array.toString();
            }
        }
    }

    /**
     * Sets BCI_7 and BCI_8 to the JSON string "-1", not the number, whether or not the keys
     * existed before.
     */
    private void resetColors(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        contentObj.remove("BCI_7");
        contentObj.remove("BCI_8");
        contentObj.addProperty("BCI_7", String.valueOf(-1));
        contentObj.addProperty("BCI_8", String.valueOf(-1));
    }

    private void markVideoProject(TemplateConfig profile, com.google.gson.JsonObject contentObj) {
        if (contentObj != null) {
            // instanceof is false for a null profile, so SI_7 is then written as false.
            boolean isVideoProject = profile instanceof VideoProjectProfile;
            contentObj.addProperty("SI_7", isVideoProject);
        }
    }

    /**
     * BCI_6 is replaced only when the key is present, and the new value is the decimal string of
     * the int that Color.parseColor returns.
     */
    private void recolorBorder(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        if (contentObj.get("BCI_6") != null) {
            contentObj.remove("BCI_6");
            contentObj.addProperty("BCI_6", String.valueOf(Color.parseColor("#D1C85D")));
        }
    }

    /**
     * SI_1 must be a JSON primitive. getAsString throws for an object, an array or an explicit
     * JSON null.
     */
    private void migrateSourceInfo(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement sourceJson = contentObj.get("SI_1");
        if (sourceJson != null) {
            String source = sourceJson.getAsString();
            contentObj.remove("SI_1");
            contentObj.addProperty("SI_1", resolvePath(source));
        }
    }

    /**
     * A missing BI_1 serializes to "null", so BCI_1 becomes a JSON null. The toJson/parse round
     * trip gives BCI_1 and BCI_3 their own copies instead of sharing the element stored under BI_1
     * or BOI_7.
     */
    private void migrateCropInfo(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement bci1 = contentObj.get("BCI_1");
        com.google.gson.JsonElement bci2 = contentObj.get("BCI_2");
        com.google.gson.JsonElement boi7 = contentObj.get("BOI_7");
        com.google.gson.JsonElement boi8 = contentObj.get("BOI_8");

        // Runs only when BCI_1 or BCI_2 is missing. BCI_3 copies BOI_7, and BCI_5 is built from
        // BOI_8 and BOI_7 via getAsLong(), so both keys are expected to exist here.
        if (bci1 == null || bci2 == null) {
            contentObj.add("BCI_1", new com.google.gson.JsonParser().parse(gson.toJson(contentObj.get("BI_1"))));
            // When only one of BCI_1 and BCI_2 is missing, both are rewritten, along with BCI_3 to
            // BCI_5.
            contentObj.add("BCI_2", new com.google.gson.JsonParser().parse(gson.toJson(0)));
            contentObj.add("BCI_3", new com.google.gson.JsonParser().parse(gson.toJson(boi7)));
            contentObj.add("BCI_4", new com.google.gson.JsonParser().parse(gson.toJson(0)));
            // For example, BOI_7 = 1000 and BOI_8 = 3500 give BCI_3 = 1000 and BCI_5 = 2500.
            contentObj.add("BCI_5", new com.google.gson.JsonParser().parse(gson.toJson(boi8.getAsLong() - boi7.getAsLong())));
        }
    }

}
