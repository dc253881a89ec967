/*
 * Draft config for collage items. Besides the ItemConfig fields, it keeps a collage flag, an image
 * ratio and nested ImageConfig and ContainerConfig objects. loadJson parses the whole JSON into a
 * temporary CollageConfig with this object's Gson and then copies it in through copyItemFrom. As a
 * result, the nested objects of this instance are kept and only their JSON is replaced.
 */
package app.draft2;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;

import app.draft.ContextHolder;
import com.google.gson.reflect.TypeToken;
import app.util.AppLog;
import strings.StringDecoder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class CollageConfig extends ItemConfig {
    @com.google.gson.annotations.SerializedName("IsCollageMode")
    public boolean isCollageMode;
    @com.google.gson.annotations.SerializedName("ImageRatio")
    public float imageRatio = 1.0f;
    @com.google.gson.annotations.SerializedName("ImageConfig")
    public ImageConfig imageConfig = new ImageConfig(context);
    @com.google.gson.annotations.SerializedName("ContainerConfig")
    public ContainerConfig containerConfig = new ContainerConfig(context);

    public CollageConfig(Context context) {
        super(context);
    }

    @Override
    protected com.google.gson.Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter(ImageConfig.class, new ContextHolder<ImageConfig>(context) {
                    @Override
                    public ImageConfig createInstance(Type t) {
                        return new ImageConfig(context);
                    }
                })
                .registerTypeAdapter(ContainerConfig.class, new ContextHolder<ContainerConfig>(context) {
                    @Override
                    public ContainerConfig createInstance(Type t) {
                        return new ContainerConfig(context);
                    }
                })
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return gsonBuilder.create();
    }

    @Override
    public void copyItemFrom(ItemConfig from) {
        super.copyItemFrom(from);
        CollageConfig config = (CollageConfig)from;
        this.isCollageMode = config.isCollageMode;
        this.imageRatio = config.imageRatio;
        this.imageConfig.copyFrom(config.imageConfig);
        this.containerConfig.copyFrom(config.containerConfig);
    }

    @Override
    public void applyToItems(ItemConfig toItemConfig, int oldVersion, int currVersion) {
        super.applyToItems(toItemConfig, oldVersion, currVersion);
    }

    @Override
    public boolean loadJson(Context context, String json) {
        CollageConfig config = null;
        try {
            config = gson.fromJson(json, new TypeToken<CollageConfig>() {}.getType());
        } catch (Throwable th) {
            th.printStackTrace();
            AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), th);
        }
        if(null == config) {
            return false;
        }
        copyItemFrom(config);
        return true;
    }

}
