/*
 * Holds a JSON array of ImageItem objects and migrates it between stored versions. getAnimations
 * parses the array with a Gson that creates each ImageItem through a context-bound adapter.
 * upgradeFrom runs its migration steps in ascending version order. Each step parses configJson
 * into a JsonArray, edits every element object in place with one private helper, and writes the
 * array back as text, so each later step reads what the earlier ones wrote.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextTypeAdapter;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimationConfig extends ProfileConfig {
    AnimationConfig(Context context) {
        super(context);
    }

    /**
     * Resolves the single path under AI_4 and every path in the AI_3 array. The loop reads and
     * removes index 0 size times, which empties the array while arrayList collects the resolved
     * paths in their first order. Appending them back keeps that order, e.g. [a, b] becomes
     * [resolved a, resolved b].
     */
    private void fixAnimationKeys(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JsonElement pathElement = jsonObject.get("AI_4");
        JsonElement pathsElement = jsonObject.get("AI_3");
        if (pathElement != null) {
            String path = pathElement.getAsString();
            jsonObject.remove("AI_4");
            jsonObject.addProperty("AI_4", resolvePath(path));
        }
        if (pathsElement != null) {
            JsonArray paths = pathsElement.getAsJsonArray();
            int size = paths.size();
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < size; i++) {
                arrayList.add(resolvePath(paths.get(0).getAsString()));
                paths.remove(0);
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                paths.add((String) it.next());
            }
        }
    }

    /**
     * Sets BCI_7 and BCI_8 on every element, whether or not they existed, to the JSON string "-1"
     * rather than a number.
     */
    private void resetIndexes(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        jsonObject.remove("BCI_7");
        jsonObject.remove("BCI_8");
        jsonObject.addProperty("BCI_7", String.valueOf(-1));
        jsonObject.addProperty("BCI_8", String.valueOf(-1));
    }

    /**
     * Only elements that already have BCI_6 change; its value becomes the decimal text of the int
     * Color.parseColor returns, stored as a JSON string.
     */
    private void updateColor(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.get("BCI_6") != null) {
            jsonObject.remove("BCI_6");
            jsonObject.addProperty("BCI_6", String.valueOf(Color.parseColor("#D1C85D")));
        }
    }

    /**
     * Fills BCI_1 to BCI_5 when BCI_1 or BCI_2 is missing: BCI_1 copies BI_1, BCI_2 and BCI_4 are
     * 0, BCI_3 copies BOI_7, and BCI_5 is BOI_8 minus BOI_7, e.g. 1000 and 4000 give 3000. Each
     * value passes through toJson and parseString, so a fresh element is stored rather than the
     * one that was read.
     */
    private void migrateBoundaries(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JsonElement bci1 = jsonObject.get("BCI_1");
        JsonElement bci2 = jsonObject.get("BCI_2");
        JsonElement boi7 = jsonObject.get("BOI_7");
        JsonElement boi8 = jsonObject.get("BOI_8");
        if (bci1 == null || bci2 == null) {
            jsonObject.add("BCI_1", JsonParser.parseString(this.gson.toJson(jsonObject.get("BI_1"))));
            jsonObject.add("BCI_2", JsonParser.parseString(this.gson.toJson(0)));
            jsonObject.add("BCI_3", JsonParser.parseString(this.gson.toJson(boi7)));
            jsonObject.add("BCI_4", JsonParser.parseString(this.gson.toJson(0)));
            jsonObject.add("BCI_5", JsonParser.parseString(this.gson.toJson(boi8.getAsLong() - boi7.getAsLong())));
        }
    }

    /**
     * super.createGson puts the shared adapters and exclusions on the common gsonBuilder and its
     * returned Gson is dropped; the Gson built here has those plus the ImageItem adapter.
     */
    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return this.gsonBuilder.registerTypeAdapter(ImageItem.class, new ContextTypeAdapter<ImageItem>(context) {
            @Override
            public ImageItem createInstance(Type type) {
                return new ImageItem(this.context);
            }
        }).create();
    }

    /**
     * Returns null when parsing throws, so callers must handle null as well as a list.
     */
    public List<ImageItem> getAnimations() {
        try {
            return (List) this.gson.fromJson(this.configJson, new TypeToken<List<ImageItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Thresholds are checked independently, so an old version runs every later step too: 1280 runs
     * the colour and index steps, 233 runs all four. A step does nothing when configJson parses to
     * null.
     */
    public void upgradeFrom(TemplateConfig templateConfig, int oldVersion, int newVersion) {
        JsonArray keyArray;
        if (oldVersion < 234) {
            Logger.error("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
            JsonArray boundsArray = this.gson.fromJson(this.configJson, JsonArray.class);
            if (boundsArray != null) {
                for (int i = 0; i < boundsArray.size(); i++) {
                    migrateBoundaries(boundsArray.get(i).getAsJsonObject());
                }
                this.configJson = boundsArray.toString();
            }
        }
        if (oldVersion <= 1279 && (keyArray = this.gson.fromJson(this.configJson, JsonArray.class)) != null) {
            for (int i = 0; i < keyArray.size(); i++) {
                fixAnimationKeys(keyArray.get(i).getAsJsonObject());
            }
            this.configJson = keyArray.toString();
        }
        if (oldVersion <= 1282) {
            JsonArray jsonArray = this.gson.fromJson(this.configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    updateColor(jsonArray.get(i).getAsJsonObject());
                }
                this.configJson = jsonArray.toString();
            }
        }
        if (oldVersion <= 1283) {
            JsonArray jsonArray2 = this.gson.fromJson(this.configJson, JsonArray.class);
            if (jsonArray2 != null) {
                for (int i = 0; i < jsonArray2.size(); i++) {
                    resetIndexes(jsonArray2.get(i).getAsJsonObject());
                }
                this.configJson = jsonArray2.toString();
            }
        }
    }
}
