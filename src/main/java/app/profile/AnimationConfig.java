package app.profile;

import android.content.Context;
import android.graphics.Color;

import app.draft.ContextTypeAdapter;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Animation section; upgradeFrom rewrites the stored JSON array one step at a time according to
 * the old version.
 */
public class AnimationConfig extends ProfileConfig {
    AnimationConfig(Context context) {
        super(context);
    }

    private void fixAnimationKeys(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JsonElement pathElement = jsonObject.z("AI_4");
        JsonElement pathsElement = jsonObject.z("AI_3");
        if (pathElement != null) {
            String path = pathElement.o();
            jsonObject.G("AI_4");
            jsonObject.addProperty("AI_4", resolvePath(path));
        }
        if (pathsElement != null) {
            JsonArray paths = pathsElement.j();
            int size = paths.size();
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < size; i++) {
                // Always reads and removes index 0, so after the loop the array is empty and the
                // rewritten paths are appended back in their original order.
                arrayList.add(resolvePath(paths.x(0).o()));
                paths.y(0);
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                paths.add((String) it.next());
            }
        }
    }

    private void resetIndexes(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        jsonObject.G("BCI_7");
        jsonObject.G("BCI_8");
        jsonObject.addProperty("BCI_7", String.valueOf(-1));
        jsonObject.addProperty("BCI_8", String.valueOf(-1));
    }

    private void updateColor(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.z("BCI_6") != null) {
            jsonObject.G("BCI_6");
            jsonObject.addProperty("BCI_6", String.valueOf(Color.parseColor("#D1C85D")));
        }
    }

    private void migrateBoundaries(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JsonElement bci1 = jsonObject.z("BCI_1");
        JsonElement bci2 = jsonObject.z("BCI_2");
        JsonElement boi7 = jsonObject.z("BOI_7");
        JsonElement boi8 = jsonObject.z("BOI_8");
        if (bci1 == null || bci2 == null) {
            jsonObject.add("BCI_1", new JsonParser().a(this.gson.s(jsonObject.z("BI_1"))));
            jsonObject.add("BCI_2", new JsonParser().a(this.gson.t(0)));
            jsonObject.add("BCI_3", new JsonParser().a(this.gson.s(boi7)));
            jsonObject.add("BCI_4", new JsonParser().a(this.gson.t(0)));
            // Requires BOI_7 and BOI_8 to be present; if either is missing, m() is called on null
            // and throws.
            jsonObject.add("BCI_5", new JsonParser().a(this.gson.t(boi8.m() - boi7.m())));
        }
    }

    @Override
    protected Gson createGson(Context context) {
        // Called for the shared builder side effect; the Gson it returns is thrown away and
        // rebuilt below with the extra adapter.
        super.createGson(context);
        return this.gsonBuilder.d(ImageItem.class, new ContextTypeAdapter<ImageItem>(context) {
            @Override
            public ImageItem createInstance(Type type) {
                return new ImageItem(this.context);
            }
        }).b();
    }

    public List<ImageItem> getAnimations() {
        try {
            // Returns null when parsing fails, so callers must check for null.
            return (List) this.gson.k(this.configJson, new jd.a_2<List<ImageItem>>() {
            }.e());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The steps run in rising version order, and each one reparses the result of the one before,
     * so an old profile passes through all of them.
     */
    public void upgradeFrom(TemplateConfig templateConfig, int oldVersion, int newVersion) {
        JsonArray keyArray;
        if (oldVersion < 234) {
            Logger.error("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
            JsonArray boundsArray = this.gson.j(this.configJson, JsonArray.class);
            if (boundsArray != null) {
                for (int i = 0; i < boundsArray.size(); i++) {
                    migrateBoundaries(boundsArray.x(i).k());
                }
                this.configJson = boundsArray.toString();
            }
        }
        if (oldVersion <= 1279 && (keyArray = this.gson.j(this.configJson, JsonArray.class)) != null) {
            for (int i = 0; i < keyArray.size(); i++) {
                fixAnimationKeys(keyArray.x(i).k());
            }
            this.configJson = keyArray.toString();
        }
        if (oldVersion <= 1282) {
            JsonArray jsonArray = this.gson.j(this.configJson, JsonArray.class);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    updateColor(jsonArray.x(i).k());
                }
                this.configJson = jsonArray.toString();
            }
        }
        if (oldVersion <= 1283) {
            JsonArray jsonArray2 = this.gson.j(this.configJson, JsonArray.class);
            if (jsonArray2 != null) {
                for (int i = 0; i < jsonArray2.size(); i++) {
                    resetIndexes(jsonArray2.x(i).k());
                }
                this.configJson = jsonArray2.toString();
            }
        }
    }
}
