/*
 * Configuration whose JSON decoding builds each GridImageItem through a context-aware adapter, so
 * items receive the adapter's context rather than being created without one.
 */
package app.profile;

import android.content.Context;

import app.draft.ContextTypeAdapter;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ImageConfig extends ProfileConfig {
    public ImageConfig(Context appContext) {
        super(appContext);
    }

    @Override
    protected Gson createGson(Context appContext) {
        // Only the parent's builder setup is kept; a fresh Gson is built from gsonBuilder below.
        super.createGson(appContext);
        gsonBuilder.registerTypeAdapter(GridImageItem.class, new ContextTypeAdapter<GridImageItem>(appContext) {
            @Override
            public GridImageItem createInstance(Type type) {
                return new GridImageItem(context);
            }
        });
        return gsonBuilder.create();
    }
}
