/*
 * Config whose Gson adds, to the base builder setup, a creator that builds ItemGroup values with
 * the context; its JSON is held and copied like any BaseConfig.
 */
package app.draft2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemGroup;

import app.draft.ContextHolder;

import java.lang.reflect.Type;

public class ContainerConfig extends BaseConfig {
    public ContainerConfig(Context context) {
        super(context);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(ItemGroup.class, new ContextHolder<ItemGroup>(context){

                    @Override
                    public ItemGroup createInstance(Type t) {
                        return new ItemGroup(context);
                    }
                })
                .create();
    }
}
