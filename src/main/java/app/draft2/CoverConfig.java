/*
 * Holds a JSON list of cover image paths and picks the first one that exists on disk.
 */
package app.draft2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import app.util2.FileUtils;

import java.util.List;

public class CoverConfig extends BaseConfig {
    public CoverConfig(Context context) {
        super(context);
    }

    /**
     * Returns null when no listed path exists or no list can be parsed; a null list makes the loop
     * throw, and the catch turns that into the null return.
     */
    public String firstValidPath() {
        try {
            for(String path : getPathList()) {
                if(FileUtils.fileExists(path)) {
                    return path;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    public List<String> getPathList() {
        List<String> pathList = null;
        try {
            String json = configJson;
            // A plain Gson is enough for a list of strings, so the configured one is not used.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            pathList = gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return pathList;
    }
}
