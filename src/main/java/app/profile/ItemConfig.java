/*
 * Configuration whose Gson, besides the shared adapters, creates GridContainerItem instances with
 * the context given to the constructor.
 */
package app.profile;

import android.content.Context;

import app.draft.ContextTypeAdapter;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ItemConfig extends ProfileConfig {
    public ItemConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // The shared builder keeps the base registrations, so the Gson created here has both sets;
        // the one returned by super is dropped.
        super.createGson(context);
        return this.gsonBuilder.registerTypeAdapter(GridContainerItem.class, new ContextTypeAdapter<GridContainerItem>(context) {
            @Override
            public GridContainerItem createInstance(Type type) {
                return new GridContainerItem(this.context);
            }
        }).create();
    }
}
