/*
 * Holds a profile's text item list as JSON, parses it into TextItem objects, and migrates that
 * JSON for older profiles. Unlike the sibling configs, onUpgrade parses configJson once, runs
 * every applicable migration on each element in turn, and writes the array back once. The
 * migrations adjust bounds, spacing, colors, font paths and a per-item flag, and the dp-based
 * sizes come from the inherited appContext. Whenever VersionUtils.isProVersion() is false,
 * migrateTextMediaPath runs on every upgrade, whatever oldVersion is, and copies external font
 * files into the app's font directory through copyToAppDir and buildCachePath.
 */
package app.profile;

import app.model2.BorderStyle;
import android.content.Context;
import android.graphics.Color;

import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;
import app.util.DimensionUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.PathUtils;
import app.util.StringUtils2;
import app.util.VersionUtils;
import app.util3.AppUtils;

import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Text items profile
 */

public class TextConfig extends ProfileConfig {

    private final String configName = "TextConfig";

    TextConfig(Context context) {
        super(context);
    }


    @Override
    protected Gson createGson(Context context) {
        // Only the inherited gsonBuilder is used afterwards; the TextItem adapter must be
        // registered before create().
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(TextItem.class,
                new ContextTypeAdapter<TextItem>(context) {
            @Override
            public TextItem createInstance(Type type) {
                return new TextItem(context);
            }
        });
        return gsonBuilder.create();
    }


    /**
     * Returns null when parsing throws or when configJson is null or empty.
     */
    public List<TextItem> getTextItems() {
        List<TextItem> textItemList = null;
        try {
            textItemList = gson.fromJson(configJson, new TypeToken<List<TextItem>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return textItemList;
    }


    /**
     * Order within each element matters: migrateBoundsInfo creates TI_9 before migrateTextSpacing
     * and migrateTextColor read it. For example, oldVersion 200 runs every gated step on each
     * element, while 1285 runs only setTextFlag, plus the font copy on non-pro builds.
     */
    public void onUpgrade(TemplateConfig profile, int oldVersion, int currentVersion) {
        Logger.error("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + currentVersion);
        com.google.gson.JsonArray array = gson.fromJson(configJson, com.google.gson.JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // getAsJsonObject never yields null here. It throws for an element that is not an
                // object, so each element must be a JSON object.
                com.google.gson.JsonObject object = array.get(i).getAsJsonObject();

                if (oldVersion < 218) {
                    migrateBoundsInfo(object);
                }

                if (oldVersion < 234) {
                    migrateTextBounds(object);
                    migrateTextSpacing(object);
                }

                if (oldVersion < 239) {
                    migrateTextColor(object);
                }

                if (oldVersion <= 1279) {
                    migrateFontPath(object);
                }

                // This step is not gated by oldVersion; it depends only on the build type.
                if(!VersionUtils.isProVersion())
                {
                    migrateTextMediaPath(object);
                }

                if (oldVersion <= 1282){
                    migrateOutlineColor(object);
                }

                if (oldVersion <= 1283){
                    resetOutlineColors(object);
                }

                if (oldVersion <= 1288){
                    setTextFlag(profile, object);
                }
            }

            configJson = array.toString();
        }
    }

    /**
     * BCI_7 and BCI_8 are always overwritten with the JSON string "-1", present or not.
     */
    private void resetOutlineColors(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        contentObj.remove("BCI_7");
        contentObj.remove("BCI_8");
        contentObj.addProperty("BCI_7", String.valueOf(-1));
        contentObj.addProperty("BCI_8", String.valueOf(-1));
    }

    private void setTextFlag(TemplateConfig profile, com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        // SI_11 is true only when the owning profile is a VideoProjectProfile; a null profile
        // gives false.
        contentObj.addProperty("SI_11",  profile instanceof VideoProjectProfile);
    }

    private void migrateOutlineColor(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        // Only an existing BCI_6 is replaced. The new value is the decimal string of the int that
        // Color.parseColor returns.
        if (contentObj.get("BCI_6") != null) {
            contentObj.remove("BCI_6");
            contentObj.addProperty("BCI_6", String.valueOf(Color.parseColor("#81B475")));
        }
    }

    /**
     * TI_6 must be a JSON primitive, because getAsString throws otherwise; it is replaced by the
     * result of the inherited resolvePath.
     */
    private void migrateFontPath(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement textSet = contentObj.get("TI_6");
        if (textSet != null) {
            String fontPath = textSet.getAsString();
            contentObj.remove("TI_6");
            contentObj.addProperty("TI_6", resolvePath(fontPath));
        }
    }

    /**
     * Copies a font file that lies outside the font directory into it and points TI_6 at the copy.
     * @param contentObj
     */
    private void migrateTextMediaPath(com.google.gson.JsonObject contentObj) {
        com.google.gson.JsonElement textSet = contentObj.get("TI_6");
        if (textSet!=null){
            String font = textSet.getAsString();
            // Content-scheme values are left exactly as they are.
            if (font.startsWith("content")) {
                return;
            }

            // File-scheme URIs are turned into a plain path before the directory check, so both
            // forms are handled the same way.
            if (font.startsWith("file")) {
                font = PathUtils.uriToPath(font);
            }

            // Fonts already under the font directory are skipped, so repeated upgrades do not copy
            // them again. Missing source files are also skipped.
            if(!font.startsWith(AppUtils.getFontDir(appContext)))
            {
                if(FileUtils2.fileExists(font)){
                    String dest = copyToAppDir(font);
                    // TI_6 changes only when the copy exists afterwards, so a failed copy keeps
                    // the original path.
                    if (FileUtils2.fileExists(dest)) {
                        contentObj.remove("TI_6");
                        contentObj.addProperty("TI_6", dest);
                    }
                }

            }
        }
    }

    /**
     * Integer.toHexString prints a negative hashCode in its unsigned form, so the prefix never
     * carries a minus sign.
     */
    private String buildCachePath(Context context, String input)
    {
        // The destination keeps the source's last path segment, prefixed with a hash of the full
        // source path, so fonts with the same file name in different folders stay apart.
        return AppUtils.getFontDir(context) + File.separator
                + Integer.toHexString(input.hashCode()) + "_" + StringUtils2.lastPathSegment(input);
    }

    /**
     * When the destination already exists, no copy is made. A later change to the source file at
     * the same path is therefore not copied again.
     */
    private String copyToAppDir(String input)
    {
        String dest = buildCachePath(appContext, input);
        if (!FileUtils2.fileExists(dest)) {
            FileUtils2.copyFileAuto(new File(input), new File(dest));
        }
        return dest;
    }
    /**
     * A BorderStyle is reset to its defaults and serialized into a JsonElement; migrateBoundsInfo
     * uses it as the default TI_9.
     */
    private com.google.gson.JsonElement createDefaultTextItem()
    {
        BorderStyle borderInfo = new BorderStyle();
        borderInfo.reset();
        return new com.google.gson.JsonParser().parse(gson.toJson(borderInfo));
    }

    /**
     * Only a TP_2 of exactly 0 becomes Color.BLACK; every other value is kept. TP_2 must be
     * numeric for getAsInt.
     */
    private void migrateTextColor(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement textItemJson = contentObj.get("TI_9");
        if (textItemJson != null) {
            com.google.gson.JsonObject textItemInfoJson = textItemJson.getAsJsonObject();
            com.google.gson.JsonElement colorJson = textItemInfoJson.get("TP_2");
            if (colorJson != null && colorJson.getAsInt() == 0) {
                textItemInfoJson.add("TP_2", new com.google.gson.JsonParser().parse(gson.toJson(Color.BLACK)));
            }
        }
    }

    /**
     * BOI_4, when present, becomes 23 dp in pixels, and every entry of the TP_13 array becomes 6
     * dp in pixels, both measured at the device's current density.
     */
    private void migrateTextSpacing(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement textItemJson = contentObj.get("TI_9");
        if (contentObj.get("BOI_4") != null) {
            contentObj.remove("BOI_4");
            contentObj.addProperty("BOI_4", DimensionUtils.dpToPixels(appContext, 23.0F));
        }

        if (textItemJson != null) {
            if (textItemJson.getAsJsonObject().get("TP_13") != null) {
                com.google.gson.JsonArray lineSet = textItemJson.getAsJsonObject().get("TP_13").getAsJsonArray();
                for (int i = 0; i < lineSet.size(); i++) {
                    lineSet.set(i, new com.google.gson.JsonParser().parse(gson.toJson(DimensionUtils.dpToPixels(appContext, 6.0F))));
                }
            }
        }
    }

    /**
     * This does the same as the sticker crop migration, applied to text items.
     */
    private void migrateTextBounds(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement bci1 = contentObj.get("BCI_1");
        com.google.gson.JsonElement bci2 = contentObj.get("BCI_2");
        com.google.gson.JsonElement boi7 = contentObj.get("BOI_7");
        com.google.gson.JsonElement boi8 = contentObj.get("BOI_8");

        // Runs only when BCI_1 or BCI_2 is missing. BOI_7 and BOI_8 must both be present, because
        // BCI_5 is derived from them via getAsLong().
        if (bci1 == null || bci2 == null) {
            contentObj.add("BCI_1", new com.google.gson.JsonParser().parse(gson.toJson(contentObj.get("BI_1"))));
            contentObj.add("BCI_2", new com.google.gson.JsonParser().parse(gson.toJson(0)));
            contentObj.add("BCI_3", new com.google.gson.JsonParser().parse(gson.toJson(boi7)));
            contentObj.add("BCI_4", new com.google.gson.JsonParser().parse(gson.toJson(0)));
            // For example, BOI_7 = 200 and BOI_8 = 1200 give BCI_3 = 200 and BCI_5 = 1000.
            contentObj.add("BCI_5", new com.google.gson.JsonParser().parse(gson.toJson(boi8.getAsLong() - boi7.getAsLong())));
        }
    }

    /**
     * BOI_4, when present, becomes 25 dp in pixels. When TI_9 is absent, a default is created and
     * every slot of its TP_8 array receives the item's TI_2 element. A missing TI_2 makes those
     * slots JSON null.
     */
    private void migrateBoundsInfo(com.google.gson.JsonObject contentObj) {
        if (contentObj == null) {
            return;
        }

        com.google.gson.JsonElement textItemJson = contentObj.get("TI_2");
        com.google.gson.JsonElement borderInfoJson = contentObj.get("TI_9");
        if (contentObj.get("BOI_4") != null) {
            contentObj.remove("BOI_4");
            contentObj.addProperty("BOI_4", DimensionUtils.dpToPixels(appContext, 25.0F));
        }

        if (borderInfoJson == null) {
            contentObj.add("TI_9", createDefaultTextItem());
            if (contentObj.get("TI_9") != null) {
                if (contentObj.get("TI_9").isJsonObject() == true) {
                    // The serialized default must contain TP_8 as an array; otherwise this line
                    // throws.
                    com.google.gson.JsonArray borderSet = contentObj.get("TI_9").getAsJsonObject().get("TP_8").getAsJsonArray();
                    for (int i = 0; i < borderSet.size(); i++) {
                        borderSet.set(i, textItemJson);
                    }
                }
            }
        }
    }
}
