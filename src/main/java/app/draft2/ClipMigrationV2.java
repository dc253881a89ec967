/*
 * Reads and upgrades the stored JSON list of TextItem objects that is kept as text in the
 * inherited configJson string. createGson lets Gson build each TextItem with the Context, and
 * loadClipList parses configJson into that list. upgradeFromVersion parses configJson once, runs
 * each applicable helper on every element object in a fixed order and writes the array back once.
 * Most helpers rename, reset or rescale JSON fields. migrateResourcePath, together with
 * copyToCache and buildCachePath, instead copies a referenced file into the work directory and
 * points the element at the copy.
 */
package app.draft2;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextHolder;
import app.model2.BorderStyle;
import com.google.gson.reflect.TypeToken;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.DeviceCompat;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.TextUtil;
import app.util2.AppUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import strings.StringDecoder;

public class ClipMigrationV2 extends BaseConfig {

    private final String logTag = StringDecoder.decode("", "");

    ClipMigrationV2(Context context) {
        super(context);
    }

    /**
     * The base Gson is discarded. The returned one is built after an instance creator is
     * registered, so every TextItem is created with new TextItem(context) during deserialization.
     */
    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(TextItem.class, new ContextHolder<TextItem>(context) {
            @Override
            public TextItem createInstance(Type type) {
                return new TextItem(context);
            }
        });
        return gsonBuilder.create();
    }

    /**
     * 加载文本列表
     */
    public List<TextItem> loadClipList() {
        // Any parse failure is printed and turned into a null return, and a null configJson also
        // yields null, so callers must handle null.
        try {
            return gson.fromJson(configJson, new TypeToken<List<TextItem>>() {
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
        // Unlike the version gates below, this log line runs on every upgrade.
        AppLog.error(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + oldVersion + StringDecoder.decode("", "") + newVersion);

        // The array is parsed once, so all steps for one element share the same tree, and each
        // step sees the edits of the steps before it.
        JsonArray array = gson.fromJson(configJson, JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                // The gates accumulate. With an oldVersion of 236, migrateLayout and the range
                // steps are skipped, but setDefaultBlackColor and every later gate still run.
                if (oldVersion < 218) {
                    migrateLayout(jsonObject);
                }

                if (oldVersion < 234) {
                    migrateRange(jsonObject);
                    applySizeDefaults(jsonObject);
                }
                if (oldVersion < 239) {
                    setDefaultBlackColor(jsonObject);
                }

                if (oldVersion <= 1279) {
                    migrateStringField(jsonObject);
                }

                // This step depends on the storage mode of the running device, not on oldVersion,
                // so it runs on every upgrade whenever legacy storage is off.
                if (!DeviceCompat.isLegacyStorage()) {
                    migrateResourcePath(jsonObject);
                }

                if (oldVersion <= 1282) {
                    applyDefaultColor(jsonObject);
                }

                // 执行默认配置更新
                if(oldVersion <= 1283) {
                    resetDefaults(jsonObject);
                }

                if(oldVersion <= 1288) {
                    setIsVideoClip(owner, jsonObject);
                }
            }
            // Written back only when parsing produced an array. A null array leaves configJson
            // untouched.
            configJson = array.toString();
        }
    }

    /**
     * 写入owner是否为VideoClip
     */
    private void setIsVideoClip(ItemConfig owner, JsonObject jsonObject) {
        if (jsonObject != null) {
            // Stores true only when the owner is a VideoClip, so a null owner gets false. Any
            // existing value is replaced.
            jsonObject.addProperty(StringDecoder.decode("", ""), owner instanceof VideoClip);
        }
    }

    /**
     * 执行默认配置更新
     */
    private void resetDefaults(JsonObject jsonObject) {
        if (jsonObject == null) return;
        jsonObject.remove(StringDecoder.decode("", ""));
        // After two keys are cleared, two keys are set to the text "-1", a string rather than a
        // JSON number.
        jsonObject.remove(StringDecoder.decode("", ""));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
        jsonObject.addProperty(StringDecoder.decode("", ""), String.valueOf(-1));
    }

    private void applyDefaultColor(JsonObject jsonObject) {
        if (jsonObject == null) return;
        // Only a color that is already present is replaced. The new value is the signed decimal
        // text of the packed ARGB int from Color.parseColor.
        if (jsonObject.get(StringDecoder.decode("", "")) != null) {
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""),
                    String.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
        }
    }

    private void migrateStringField(JsonObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        JsonElement nameElement = jsonObject.get(StringDecoder.decode("", ""));
        if(nameElement != null) {
            // The value is read before its key is removed, then passed through the inherited
            // resolveLocalPath and stored again.
            String oldName = nameElement.getAsString();
            jsonObject.remove(StringDecoder.decode("", ""));
            jsonObject.addProperty(StringDecoder.decode("", ""), resolveLocalPath(oldName));
        }
    }

    /**
     * 资源路径迁移到工作目录
     */
    private void migrateResourcePath(JsonObject jsonObject) {
        // jsonObject is not null-checked here. The caller passes the result of getAsJsonObject,
        // which is never null.
        JsonElement resourceElement = jsonObject.get(StringDecoder.decode("", ""));
        if (resourceElement != null) {
            String oldResourcePath = resourceElement.getAsString();

            // Paths with this prefix are left exactly as stored.
            if (oldResourcePath.startsWith(StringDecoder.decode("", ""))) {
                return;
            }

            // Paths with this prefix are converted with FileUtils.parsePath before the
            // work-directory and existence checks, so those checks see the converted form.
            if (oldResourcePath.startsWith(StringDecoder.decode("", ""))) {
                oldResourcePath = FileUtils.parsePath(oldResourcePath);
            }

            // 任务目录先判断
            if(oldResourcePath.startsWith(AppUtils.getWorkDir(context))) {
                return;
            }

            // 旧路径文件是否存在
            if (FileUtils2.fileExists(oldResourcePath)) {
                // The stored path is replaced only if the copy target exists afterwards. A failed
                // copy keeps the old path, and the next upgrade retries it.
                String newResourcePath = copyToCache(oldResourcePath);
                if (FileUtils2.fileExists(newResourcePath)) {
                    jsonObject.remove(StringDecoder.decode("", ""));
                    jsonObject.addProperty(StringDecoder.decode("", ""), newResourcePath);
                }
            }
        }
    }

    /**
     * The name is the hex hashCode of the old path, then "_" and the file name taken from that
     * path. A hashCode of -1 gives "ffffffff", for example. The same old path always maps to the
     * same target, and two different paths with the same file name usually get different prefixes.
     */
    private String buildCachePath(Context context, String oldPath) {
        return AppUtils.getWorkDir(context) + File.separator
                + Integer.toHexString(oldPath.hashCode()) + "_" + TextUtil.getUrlFileName(oldPath);
    }
    /**
     * 资源迁移动作
     */
    private String copyToCache(String oldPath) {
        // An existing target is reused without comparing contents, so repeated migrations of one
        // path copy the file at most once.
        String newPath = buildCachePath(context, oldPath);
        // 不存在直接拷贝
        if (!FileUtils2.fileExists(newPath)) {
            FileUtils2.copyFileAuto(new File(oldPath), new File(newPath));
        }
        return newPath;
    }

    /**
     * Produces the JSON form of a BorderStyle right after reset(), so the defaults come from that
     * class rather than from literals here.
     */
    private JsonElement createDefaultJson() {
        BorderStyle defaultTextProperty = new BorderStyle();
        defaultTextProperty.reset();
        return new JsonParser().parse(gson.toJson(defaultTextProperty));
    }

    private void applySizeDefaults(JsonObject jsonObject) {
        if (jsonObject == null) return;
        // The nested element is fetched before the top-level edit, and its array entries are
        // overwritten in place.
        JsonElement nestedElement = jsonObject.get(StringDecoder.decode("", ""));
        if (jsonObject.get(StringDecoder.decode("", "")) != null) {
            jsonObject.remove(StringDecoder.decode("", ""));
            // dpToPx scales 23 dp by the density of the device doing the migration, so the stored
            // number differs between devices.
            jsonObject.addProperty(StringDecoder.decode("", ""), DensityUtils.dpToPx(context, 23.0f));
        }

        if (nestedElement != null && nestedElement.getAsJsonObject().get(StringDecoder.decode("", "")) != null) {
            JsonArray jsonArray = nestedElement.getAsJsonObject().get(StringDecoder.decode("", "")).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Every entry in the nested array is set to the same 6 dp value converted to
                // pixels, whatever the old entries held.
                jsonArray.set(i, new JsonParser().parse(gson.toJson(DensityUtils.dpToPx(context, 6.0f))));
            }
        }
    }

    private void setDefaultBlackColor(JsonObject jsonObject) {
        if (jsonObject == null) return;
        JsonElement nestedElement = jsonObject.get(StringDecoder.decode("", ""));
        if (nestedElement == null) return;
        JsonObject nestedObject = nestedElement.getAsJsonObject();
        JsonElement colorElement = nestedObject.get(StringDecoder.decode("", ""));
        // Only an int value of 0 is replaced, with Color.BLACK, which is -16777216. A missing
        // color or any other value stays as it is.
        if (colorElement != null && colorElement.getAsInt() == 0) {
            nestedObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(Color.BLACK)));
        }
    }

    private void migrateRange(JsonObject jsonObject) {
        if (jsonObject == null) return;

        // The four elements are read before any write. The reshaping runs only when one of the
        // first two is missing, so objects that already have both are left alone.
        JsonElement offsetElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement rateElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement startElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement endElement = jsonObject.get(StringDecoder.decode("", ""));
        // Old versions
        if (offsetElement == null || rateElement == null) {
            // The toJson and parse round trip gives the new key its own copy. A missing source
            // value becomes JsonNull.
            jsonObject.add(StringDecoder.decode("", ""),
                    new JsonParser().parse(gson.toJson(jsonObject.get(StringDecoder.decode("", "")))));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));

            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(startElement)));
            jsonObject.add(StringDecoder.decode("", ""), new JsonParser().parse(gson.toJson(0)));

            // Writes end minus start as longs. For example, 2000000 and 5000000 store 3000000.
            jsonObject.add(StringDecoder.decode("", ""),
                    new JsonParser().parse(gson.toJson(endElement.getAsLong() - startElement.getAsLong())));
        }

    }

    private void migrateLayout(JsonObject jsonObject) {
        if (jsonObject == null) return;

        // Both elements are captured from the untouched object before the key below is rewritten.
        JsonElement sourceElement = jsonObject.get(StringDecoder.decode("", ""));
        JsonElement targetElement = jsonObject.get(StringDecoder.decode("", ""));
        if (jsonObject.get(StringDecoder.decode("", "")) != null) {
            jsonObject.remove(StringDecoder.decode("", ""));
            // This key is reset to 25 dp converted with the current device density, but only when
            // it already exists.
            jsonObject.addProperty(StringDecoder.decode("", ""), DensityUtils.dpToPx(context, 25.0f));
        }
        // An object that already has this element keeps it, and the default style below is not
        // added.
        if (targetElement != null) {
            return;
        }

        jsonObject.add(StringDecoder.decode("", ""), createDefaultJson());
        if (jsonObject.get(StringDecoder.decode("", "")) != null
                && jsonObject.get(StringDecoder.decode("", "")).isJsonArray()) {
            JsonArray jsonArray = jsonObject.get(StringDecoder.decode("", "")).getAsJsonObject()
                    .get(StringDecoder.decode("", "")).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                jsonArray.set(i, sourceElement);
            }
        }
    }

}
