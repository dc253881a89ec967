/*
 * Reads and upgrades the stored JSON list of StickerItem objects that is kept as text in the
 * inherited configJson string. createGson extends the base builder so Gson can build each
 * StickerItem with the Context, and loadClipList turns configJson into that list.
 * upgradeFromVersion runs up to five version-gated passes in a fixed order. Each pass parses
 * configJson into a JsonArray, rewrites every element object with one private helper and writes
 * the array back as text, so every later pass reads the previous pass's output.
 */
package app.draft2;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextHolder;
import com.google.gson.reflect.TypeToken;
import app.util.AppLog;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

import strings.StringDecoder;

public class ClipMigrationV1 extends BaseConfig {

    ClipMigrationV1(Context context) {
        super(context);
    }

    /**
     * The Gson returned by the base call is discarded. The result is built from gsonBuilder after
     * an instance creator is added, so Gson constructs each StickerItem it deserializes with new
     * StickerItem(context).
     */
    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(StickerItem.class, new ContextHolder<StickerItem>(context) {
            @Override
            public StickerItem createInstance(Type type) {
                return new StickerItem(context);
            }
        });
        return gsonBuilder.create();
    }

    /**
     * 加载图片列表
     */
    public List<StickerItem> loadClipList() {
        // Returns null rather than throwing when parsing fails for any reason, so callers must
        // null-check. Gson also yields null when configJson itself is null.
        try {
            return gson.fromJson(configJson, new TypeToken<List<StickerItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 执行数据版本升级
     */
    public void upgradeFromVersion(ItemConfig owner, int oldVersion, int newVersion) {
        // The gates accumulate instead of being exclusive. A draft at version 200 goes through all
        // five passes, and one at 1283 runs only resetDefaults and setIsVideoClip. newVersion is
        // used only in the log message.
        if (oldVersion < 234) {
            AppLog.error(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + oldVersion + StringDecoder.decode("", "") + newVersion);

            // A null parse result skips the pass and leaves configJson unchanged. Every element is
            // expected to be a JSON object, because getAsJsonObject throws on anything else.
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    migrateKeyframes(array.get(i).getAsJsonObject());
                }
                configJson = array.toString();
            }
        }
        // The threshold uses <=, so version 1279 itself still runs this pass, while the first pass
        // above uses a strict < 234.
        if(oldVersion <= 1279) {
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    migrateStringField(array.get(i).getAsJsonObject());
                }
                configJson = array.toString();
            }
        }

        if(oldVersion <= 1282) {
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    applyDefaultColor(array.get(i).getAsJsonObject());
                }
                configJson = array.toString();
            }
        }

        // 执行默认配置更新
        if(oldVersion <= 1283) {
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    resetDefaults(array.get(i).getAsJsonObject());
                }
                configJson = array.toString();
            }
        }

        if(oldVersion <= 1288) {
            JsonArray array = gson.fromJson(configJson, JsonArray.class);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    setIsVideoClip(owner, array.get(i).getAsJsonObject());
                }
                configJson = array.toString();
            }
        }
    }

    /**
     * 写入owner是否为VideoClip
     */
    private void setIsVideoClip(ItemConfig owner, JsonObject jsonObject) {
        if (jsonObject != null) {
            // Writes true when the owning draft is a VideoClip and false otherwise, including a
            // null owner. addProperty replaces any value already present.
            jsonObject.addProperty(StringDecoder.decode("", ""), owner instanceof VideoClip);
        }
    }

    /**
     * 执行默认配置更新
     */
    private void resetDefaults(JsonObject jsonObject) {
        if (jsonObject == null) return;
        // Two keys are cleared, and then two keys are set to the string "-1". The value is text,
        // not a JSON number, so readers of those fields must accept a string.
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
    }

    private void applyDefaultColor(JsonObject jsonObject) {
        if (jsonObject == null) return;
        // The stored color is rewritten only when the key is already present. Color.parseColor
        // returns a packed ARGB int, and String.valueOf turns it into signed decimal text, for
        // example -16777216 for opaque black.
        if (jsonObject.get(StringDecoder.decode("", "")) != null) {
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""),
                    String.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
        }
    }

    private void migrateStringField(JsonObject jsonObject) {
        if (jsonObject == null) return;

        // The old string value is read before the key is removed, then converted through the
        // inherited resolveLocalPath and stored again. A value that is not a JSON primitive makes
        // getAsString throw.
        JsonElement nameElement = jsonObject.get(StringDecoder.decode("", ""));
        if (nameElement != null) {
            String oldName = nameElement.getAsString();
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), resolveLocalPath(oldName));
        }
    }

    /**
     * Migrate keyframes
     */
    private void migrateKeyframes(JsonObject jsonObject) {
        if (jsonObject == null) return;

        // All four elements are captured before any write, so later steps use the original values
        // even if a key is overwritten on the way.
        JsonElement offsetElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement rateElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement startElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement endElement = jsonObject.get(StringDecoder.decode("", ""));

        // Old versions
        if (offsetElement == null || rateElement == null) {
            // Serializing with toJson and reparsing gives the new key its own copy of the value
            // rather than a shared element. A missing source key serializes to "null" and becomes
            // JsonNull.
            jsonObject.add(StringDecoder.decode("", ""),
                    new JsonParser().parse(gson.toJson(jsonObject.get(StringDecoder.decode("", "")))));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));

            // The duration written below is end minus start as longs. For example, a start of
            // 1000000 and an end of 4000000 give 3000000.
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(startElement)));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));

            // Update duration
            jsonObject.add(StringDecoder.decode("", ""),
                    new JsonParser().parse(gson.toJson(endElement.getAsLong() - startElement.getAsLong())));
        }

    }

}
