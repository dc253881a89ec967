/*
 * Keeps a list of mosaic items as JSON in the inherited configJson and decodes it on request. The
 * Gson it uses has a MosaicItem adapter, so each item is built around the adapter's context
 * instead of being created bare.
 */
package app.profile;

import android.content.Context;

import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GraphicsProfile extends ProfileConfig {
    GraphicsProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(final Context appContext) {
        // The Gson this call returns is discarded; only the shared gsonBuilder it works on is
        // extended and built here.
        super.createGson(appContext);
        return gsonBuilder.registerTypeAdapter(MosaicItem.class, new ContextTypeAdapter<MosaicItem>(appContext) {
            @Override
            public MosaicItem createInstance(Type type) {
                return new MosaicItem(context);
            }
        }).create();
    }

    void upgradeVersion(TemplateConfig newConfig, int oldVersion, int newVersion) {
    }

    public List<MosaicItem> getItems() {
        try {
            // Any parse failure is printed and turned into null, so callers must expect null as
            // well as a list.
            return (List) gson.fromJson(configJson, new TypeToken<List<MosaicItem>>() {
            }.getType());
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
