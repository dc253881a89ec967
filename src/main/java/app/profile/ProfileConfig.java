/*
 * Base for stored configurations whose content is a single JSON string, configJson, written under
 * the key ConfigJson. The constructor builds this.gson through the overridable createGson.
 * Subclasses call super.createGson first so the Uri and Matrix adapters and the exclusions land on
 * the common gsonBuilder, then add their own adapters and create the final Gson. Subclass
 * migrations call resolvePath to move stored file paths under the current app root.
 */
package app.profile;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import app.settings.AppPreferences;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.AppUtils;
import app.util3.MigrateFileUtil;

import com.jalralin.graphicproc.graphicsitems.CanvasDrawer;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ReleaseCallback;
import com.jalralin.graphicproc.graphicsitems.TransformHolder;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

public abstract class ProfileConfig {
    @com.google.gson.annotations.SerializedName("ConfigJson")
    public String configJson;
    /**
     * These fields are transient, so they never reach the JSON; only configJson is written.
     */
    transient Context appContext;
    transient Gson gson;
    transient GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * createGson runs here, before any subclass field is assigned, so overrides may use only the
     * context argument and base fields.
     */
    public ProfileConfig(Context context) {
        this.appContext = context;
        this.gson = createGson(context);
    }

    /**
     * Copies only configJson and returns this for chaining; the context and Gson stay this
     * object's own.
     */
    public ProfileConfig copyFrom(ProfileConfig profileConfig) {
        this.configJson = profileConfig.configJson;
        return this;
    }

    protected Gson createGson(Context context) {
        // Modifier values 16, 128 and 8 are final, transient and static, so such fields are
        // skipped. shouldSkipField never skips, and the class rule drops every value whose type is
        // assignable to ItemMarker, TransformHolder, CanvasDrawer or ReleaseCallback.
        return this.gsonBuilder.registerTypeAdapter(Uri.class, new UriTypeConverter()).registerTypeAdapter(Matrix.class, new MatrixTypeConverter()).excludeFieldsWithModifiers(16, 128, 8).setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> cls) {
                return GraphicItem.ItemMarker.class.isAssignableFrom(cls) || TransformHolder.class.isAssignableFrom(cls) || CanvasDrawer.class.isAssignableFrom(cls) || ReleaseCallback.class.isAssignableFrom(cls);
            }
        }).create();
    }

    // Copies a file that still lies under an old storage root into the current root and returns the new path
    String resolvePath(String path) {
        if (!TextUtils.isEmpty(app.util.FileUtils.getStoredDir(this.appContext))) {
            return path;
        }
        String legacyRoot = AppUtils.getInslideDir(this.appContext);
        String savePath = AppPreferences.getSavePath(this.appContext);
        if (path.startsWith("content")) {
            Logger.error("BaseProfileConfig", "error old path " + path);
            return path;
        }
        // file URIs become plain paths for the prefix checks and are turned back into URIs at the
        // end; plain paths keep an empty scheme and come back as paths.
        String scheme = "file";
        if (path.startsWith("file")) {
            path = PathUtils.uriToPath(path);
        } else {
            scheme = "";
        }
        boolean inLegacyRoot = !TextUtils.isEmpty(legacyRoot) && path.startsWith(legacyRoot);
        boolean needsMigration = (!TextUtils.isEmpty(savePath) && path.startsWith(savePath)) || inLegacyRoot;
        boolean copyFailed = MigrateFileUtil.getInstance(this.appContext).isCopyFailed(path);
        // Files that the migration failed to copy are left at their old path.
        if (needsMigration && !copyFailed) {
            String relativeToLegacy = path.replace(legacyRoot, "");
            String relativeToSave = "";
            if (!TextUtils.isEmpty(savePath)) {
                relativeToSave = path.replace(savePath, "");
            }
            // Keeps the shorter remainder, i.e. strips the deeper root: with legacyRoot /a,
            // savePath /a/b and path /a/b/c.png the remainders are /b/c.png and /c.png, so the new
            // path is the app root plus /c.png.
            String relative = !TextUtils.isEmpty(relativeToSave) && relativeToLegacy.length() > relativeToSave.length() ? relativeToSave : relativeToLegacy;
            String newPath = AppUtils.getAppRootDir(this.appContext) + relative;
            File file = new File(path);
            // A missing source is only redirected to the new path; an existing one is copied, and
            // if the copy throws the old path is kept.
            if (file.exists()) {
                try {
                    com.google.common.io.Files.createParentDirs(new File(newPath));
                    com.google.common.io.Files.copy(file, new File(newPath));
                    path = newPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                path = newPath;
            }
        }
        if (!TextUtils.isEmpty(scheme)) {
            path = PathUtils.toUri(path).toString();
        }
        return path;
    }
}
