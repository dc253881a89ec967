package app.draft2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ShapeGalreRa;

import app.draft.ContextHolder;

import java.lang.reflect.Type;

public class ImageConfig extends BaseConfig {
    public ImageConfig(Context context) {
        super(context);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(ShapeGalreRa.class,
                new ContextHolder<ShapeGalreRa>(context) {
                    @Override
                    public ShapeGalreRa createInstance(Type t) {
                        return new ShapeGalreRa(context);
                    }
                });
        return gsonBuilder.create();
    }
}
