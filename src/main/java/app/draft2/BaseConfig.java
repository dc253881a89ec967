/*
 * Base for draft configuration objects that each carry one JSON string and a Gson built for that
 * object. The constructor stores the context and calls the overridable createGson, which fills the
 * shared gsonBuilder. Subclasses call super.createGson first, then register more adapters on the
 * same builder and create their own Gson, so the Gson the base call returns is discarded.
 * resolveLocalPath rewrites stored file paths into the app's base directory and copies the file
 * when it still exists.
 */
package app.draft2;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.graphicproc.graphicsitems.ActionRunner;
import com.jalralin.graphicproc.graphicsitems.CanvasDrawable;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemMatrixState;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.google.gson.Gson;

import app.export.AppPrefs;
import app.util2.AppUtils;
import app.util2.CacheMigrator;
import com.google.common.io.Files;
import app.util.AppLog;
import app.util.FileUtils;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;

public abstract class BaseConfig {
    /**
     * These three fields are transient, and createGson also excludes transient fields by modifier,
     * so none of them is written into the JSON.
     */
    transient Context context;
    transient Gson gson;
    transient com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
    /**
     * Serialized content of this config; what shape the JSON has is up to each subclass.
     */
    @com.google.gson.annotations.SerializedName("ConfigJson")
    public String configJson;

    /**
     * createGson runs here, inside the base constructor and before any subclass field
     * initializers, so overrides may use only gsonBuilder and the passed context, not their own
     * fields.
     */
    public BaseConfig(Context context) {
        this.context = context;
        gson = createGson(context);
    }

    /**
     * Copies configJson and nothing else, and returns this for chaining; this object's context and
     * Gson are kept.
     */
    public BaseConfig copyFrom(BaseConfig other) {
        configJson = other.configJson;
        return this;
    }

    /**
     * Returns the path unchanged when a stored directory is already set or the path has the
     * rejected prefix. Otherwise, when the path begins with the preferred storage path or the
     * locale value and its migration has not failed, it is moved under AppUtils.getBaseDir.
     */
    String resolveLocalPath(String path){
        String storedDir = FileUtils.getStoredDir(context);
        if (!TextUtils.isEmpty(storedDir)) {
            return path;
        }
        String preferredStoragePath = AppUtils.getPreferredStoragePath(context);
        String languageTag = AppPrefs.getLocale(context);
        // Paths with this prefix are logged and returned untouched.
        if (path.startsWith(StringDecoder.decode("", ""))) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + path);
            return path;
        }
        String scheme = "";
        // The stripped scheme is remembered so the result can be turned back into a URI string at
        // the end.
        if (path.startsWith(StringDecoder.decode("", ""))) {
            scheme = StringDecoder.decode("", "");
            path = FileUtils.parsePath(path);
        }
        boolean containsLanguage = false;
        if (!TextUtils.isEmpty(preferredStoragePath) && path.startsWith(preferredStoragePath)) {
            containsLanguage = true;
        }
        if (!TextUtils.isEmpty(languageTag) && path.startsWith(languageTag)) {
            containsLanguage = true;
        }
        // 如果已经将该文件配置转移到公共目录失败，则还是用老文件
        boolean isFailedMove = CacheMigrator.getInstance(context).isFailed(path);
        if (containsLanguage && !isFailedMove) {
            // Whichever matching prefix leaves the shorter remainder is stripped. Example: path
            // /s/x/a.png with storage path /s and locale value /s/x gives /x/a.png and /a.png, so
            // /a.png is kept and the target becomes the base dir plus /a.png.
            String newStoragePath = path.replace(preferredStoragePath, "");
            String newLanguagePath = TextUtils.isEmpty(languageTag)? "" : path.replace(languageTag, "");
            if(!TextUtils.isEmpty(newLanguagePath) && newStoragePath.length() > newLanguagePath.length()){
                newStoragePath = newLanguagePath;
            }
            String target = AppUtils.getBaseDir(context) + newStoragePath;
            File srcFile = new File(path);
            // The copy leaves the source in place. On IOException the path keeps its old value,
            // while a missing source is redirected to the target without any copy.
            if(srcFile.exists()){
                try {
                    Files.copy(srcFile, new File(target));
                    path = target;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                path = target;
            }
            // Only paths that arrived with the scheme are converted back into a URI string.
            if (!TextUtils.isEmpty(scheme)) {
                path = FileUtils.pathToUri(path).toString();
            }
        }
        return path;
    }

    /**
     * Configures the shared builder so that Uri and Matrix go through their converters and final,
     * transient and static fields are left out. Any value whose class is one of the four listed
     * graphic types, or a subtype of one, is skipped entirely.
     */
    protected Gson createGson(Context context) {
        gsonBuilder.registerTypeAdapter(Uri.class, new UriTypeConverter())
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .setExclusionStrategies(new com.google.gson.ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return GraphicItem.ItemMarker.class.isAssignableFrom(clazz)
                                || ItemMatrixState.class.isAssignableFrom(clazz)
                                || CanvasDrawable.class.isAssignableFrom(clazz)
                                || com.jalralin.graphicproc.graphicsitems.ActionRunner.class.isAssignableFrom(clazz);
                    }

                    @Override
                    public boolean shouldSkipField(com.google.gson.FieldAttributes field) {
                        return false;
                    }
                });
        return gsonBuilder.create();
    }
}
