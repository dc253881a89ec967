/*
 * Template settings for an image project: a collage flag, an image ratio, and nested image and
 * container configurations, each stored under a fixed JSON key. Its Gson builds the nested configs
 * through the context-aware adapters, converts Matrix values, and skips final, transient and
 * static fields. checkResource decodes a JSON string into a temporary profile and, on success,
 * copies it into this one through copyTemplate.
 */
package app.profile;

import android.content.Context;
import android.graphics.Matrix;

import com.google.gson.annotations.SerializedName;
import app.draft.ContextTypeAdapter;
import com.google.gson.reflect.TypeToken;
import app.util.Logger;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ImageProjectProfile extends TemplateConfig {
    @SerializedName("IsCollageMode")
    public boolean collageMode;

    @SerializedName("ImageRatio")
    public float imageRatio = 1.0f;

    /**
     * Created when field initializers run, after the TemplateConfig constructor, using the
     * inherited appContext.
     */
    @SerializedName("ImageConfig")
    public ImageConfig imageConfig = new ImageConfig(appContext);

    @SerializedName("ContainerConfig")
    public ItemConfig containerConfig = new ItemConfig(appContext);

    public ImageProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context appContext) {
        super.createGson(appContext);
        gsonBuilder.registerTypeAdapter(ImageConfig.class, new ContextTypeAdapter<ImageConfig>(appContext) {
            @Override
            public ImageConfig createInstance(Type type) {
                return new ImageConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(ItemConfig.class, new ContextTypeAdapter<ItemConfig>(appContext) {
            @Override
            public ItemConfig createInstance(Type type) {
                return new ItemConfig(context);
            }
        });
        gsonBuilder.registerTypeAdapter(Matrix.class, new MatrixTypeConverter());
        // 16, 128 and 8 are Modifier.FINAL, TRANSIENT and STATIC, so fields with any of these are
        // neither written nor read.
        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
        return gsonBuilder.create();
    }

    @Override
    public void copyTemplate(TemplateConfig newConfig) {
        super.copyTemplate(newConfig);
        ImageProjectProfile imageProjectProfile = (ImageProjectProfile) newConfig;
        this.collageMode = imageProjectProfile.collageMode;
        this.imageRatio = imageProjectProfile.imageRatio;
        // Nested configs are filled in place through copyFrom, so existing references to
        // imageConfig and containerConfig keep pointing at the updated objects.
        this.imageConfig.copyFrom(imageProjectProfile.imageConfig);
        this.containerConfig.copyFrom(imageProjectProfile.containerConfig);
    }

    @Override
    public void upgradeConfigs(TemplateConfig newConfig, int oldVersion, int newVersion) {
        super.upgradeConfigs(newConfig, oldVersion, newVersion);
    }

    @Override
    public boolean checkResource(Context context, String json) {
        ImageProjectProfile category = null;
        try {
            category = (ImageProjectProfile) gson.fromJson(json, new TypeToken<ImageProjectProfile>() {
            }.getType());
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.errorWithThrowable("ImageProjectProfile", "Open image profile occur exception", th);
        }
        // A failed parse, or an empty string that decodes to null, leaves this profile untouched
        // and reports false.
        if (category == null) {
            return false;
        }
        copyTemplate(category);
        return true;
    }
}
