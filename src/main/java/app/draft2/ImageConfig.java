/*
 * Config whose Gson, besides the base settings, builds ShapeGraphicItem values through a creator
 * that passes the context, so shapes read from its JSON are constructed with it.
 */
package app.draft2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

import app.draft.ContextHolder;

import java.lang.reflect.Type;

public class ImageConfig extends BaseConfig {
    public ImageConfig(Context context) {
        super(context);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(ShapeGraphicItem.class,
                new ContextHolder<ShapeGraphicItem>(context) {
                    @Override
                    public ShapeGraphicItem createInstance(Type t) {
                        return new ShapeGraphicItem(context);
                    }
                });
        return gsonBuilder.create();
    }
}
