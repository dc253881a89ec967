/*
 * Loads a list of image items from stored JSON through a Gson that creates each ImageItem with the
 * app context, and upgrades older JSON before loading. migrateJson runs every step whose version
 * threshold the saved version meets, in ascending order. Each step parses configJson as an array,
 * rewrites each object and stores the array back as text, so every later step sees the earlier
 * steps' output.
 */
package app.draft2;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.util.AppLog;

import app.draft.ContextHolder;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GraphicItemMigration extends BaseConfig {
    GraphicItemMigration(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // The base Gson is discarded; only the shared gsonBuilder is used, with the ImageItem
        // instance creator registered on it.
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(ImageItem.class, new ContextHolder<ImageItem>(context) {
            @Override
            public ImageItem createInstance(Type type) {
                return new ImageItem(context);
            }
        }).create();
    }

    public List<ImageItem> loadItems() {
        try {
            Type type = new TypeToken<List<ImageItem>>() {
            }.getType();
            // Any parse failure returns null rather than an empty list, so callers must check for
            // null.
            return gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    // Upgrades the stored JSON step by step, depending on the version it was saved with.
    public void migrateJson(ItemConfig config, int version, int otherVersion) {
        // Example: JSON saved at version 100 goes through all four steps, one saved at 1280 goes
        // through only the last two, and one saved at 1284 or later is left unchanged.
        if (version < 234) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + version + StringDecoder.decode("", "") + otherVersion);
            // A JSON null parses to null and skips the step; an element that is not an object
            // makes getAsJsonObject throw, and this method does not catch it.
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement o = jsonArray.get(i);
                    JsonObject jsonObject = o.getAsJsonObject();
                    fillMissingFields(jsonObject);
                }
                // Storing the text back carries this step's changes into the next step and into
                // loadItems.
                configJson = jsonArray.toString();
            }
        }

        if (version <= 1279) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement o = jsonArray.get(i);
                    JsonObject jsonObject = o.getAsJsonObject();
                    resolvePaths(jsonObject);
                }
                configJson = jsonArray.toString();
            }
        }

        if (version <= 1282) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement o = jsonArray.get(i);
                    JsonObject jsonObject = o.getAsJsonObject();
                    migrateColor(jsonObject);
                }
                configJson = jsonArray.toString();
            }
        }

        if (version <= 1283) {
            JsonArray jsonArray = gson.fromJson(configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement o = jsonArray.get(i);
                    JsonObject jsonObject = o.getAsJsonObject();
                    resetDefaults(jsonObject);
                }
                configJson = jsonArray.toString();
            }
        }
    }

    private void fillMissingFields(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JsonElement first = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement second = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement rangeStart = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement rangeEnd = jsonObject.get(StringDecoder.decode("", ""));
        // Runs only when either of the first two fields is missing; objects that already have both
        // are left as they are.
        if (first == null || second == null) {
            // Each value is serialized with gson and parsed again so that it can be added as a
            // JsonElement.
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(jsonObject.get(StringDecoder.decode("", "")))));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(rangeStart)));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));

            // The last field is the span between the two range values: 5000000 and 2000000 give
            // 3000000.
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(rangeEnd.getAsLong() - rangeStart.getAsLong())));

        }
    }

    private void migrateColor(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JsonElement t = jsonObject.get(StringDecoder.decode("", ""));

        // Only objects that have the checked property are changed; the color int is signed, so a
        // color whose alpha is above 127 is written as a negative decimal string.
        if (t != null) {
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
        }
    }

    private void resetDefaults(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Runs for every object whatever its content, and the added properties are written as the
        // string "-1", not as numbers.
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
    }

    private void resolvePaths(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JsonElement t = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement v = jsonObject.get(StringDecoder.decode("", ""));

        if (t != null) {
            String url = t.getAsString();
            jsonObject.remove(StringDecoder.decode("", ""));
            String fixedUrl = resolveLocalPath(url);
            jsonObject.addProperty(StringDecoder.decode("", ""), fixedUrl);
        }

        if (v != null) {
            JsonArray urlArray = v.getAsJsonArray();

            // Take every entry off the front, then append the resolved ones in the same order.
            int arraySize = urlArray.size();
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < arraySize; i++) {
                // Always reads index 0, because each entry is removed after it is read and the
                // next one moves to the front.
                String url = urlArray.get(0).getAsString();
                String fixedUrl = resolveLocalPath(url);
                urls.add(fixedUrl);
                urlArray.remove(0);
            }

            // Appending after the loop keeps the order: [a, b] becomes [resolved a, resolved b].
            for (String url : urls) {
                urlArray.add(url);
            }
        }
    }
}
