/*
 * Stores cover image paths as a JSON array of strings and picks the first usable one.
 */
package app.profile;

import android.content.Context;

import app.util3.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CoverConfig extends ProfileConfig {
    public CoverConfig(Context context) {
        super(context);
    }

    /**
     * Returns the first path FileUtils.isValidPath accepts, or null when none passes or parsing
     * fails, because iterating a null list throws inside the try and is caught.
     */
    public String findValidCover() {
        try {
            for (String str : getCoverPaths()) {
                if (FileUtils.isValidPath(str)) {
                    return str;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getCoverPaths() {
        try {
            return (List) new Gson().fromJson(this.configJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
