/*
 * Loads a graphics draft, stored as the inherited configJson string, into a list of ImageItem4.
 * createGson discards the base result and adds, to the inherited gsonBuilder, an adapter whose
 * createInstance builds each ImageItem4 with the Android context. loadGraphicItems returns null
 * when parsing throws or configJson is null, and upgrade performs no migration.
 */
package app.draft2;

import android.content.Context;

import app.draft.ContextHolder;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GraphicDraftStore extends BaseConfig {

    GraphicDraftStore(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        final Gson gson = gsonBuilder.registerTypeAdapter(
                ImageItem4.class, new ContextHolder<ImageItem4>(context) {
                    @Override
                    public ImageItem4 createInstance(Type type) {
                        return new ImageItem4(context);
                    }
                }
        ).create();
        return gson;
    }

    public List<ImageItem4> loadGraphicItems() {
        try {
            final List<ImageItem4> imageItems = gson.fromJson(
                    configJson,
                    new TypeToken<List<ImageItem4>>() {
                    }.getType()
            );
            return imageItems;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    void upgrade(ItemConfig draft, int oldVersion, int newVersion) {
    }
}
