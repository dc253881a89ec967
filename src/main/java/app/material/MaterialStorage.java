/*
 * Keeps a most-recent-first list of image paths that were copied from URIs into the temp cache
 * directory, stored as a JSON array in material.json. Both addMaterial and moveToFront read the
 * whole list, put the path at index 0, write the list back, and then post a notification to the
 * main thread for the listeners list. Each single file read or write holds the class lock.
 */
package app.material;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.StringUtils2;
import app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util3.AppUtils;

import org.json.JSONArray;

public class MaterialStorage {

    private static MaterialStorage instance;

    private final String tag = "StorageMaterial";
    private String materialDir;
    private List<String> materials = new ArrayList<>();
    private List<MaterialListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MaterialStorage(Context context) {
        this.materialDir = AppUtils.getTempCacheDir(context);
    }

    /**
     * Uses a lazy singleton with double-checked creation. The cache directory comes from the first
     * context passed in, and contexts passed later are ignored.
     */
    public static MaterialStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (MaterialStorage.class) {
                if (instance == null) {
                    instance = new MaterialStorage(context);
                }
            }
        }
        return instance;
    }

    private String getJsonFilePath() {
        return materialDir + File.separator + "material.json";
    }

    /**
     * If substringBetween returns the whole URI string, a timestamp name is used. Otherwise the
     * result is InstaShot_<part>.Material, and a name longer than 255 characters is rebuilt from
     * md5Key of the URI.
     */
    private String getMaterialPath(Uri uri) {
        String stringBetween = StringUtils2.substringBetween(File.separator, uri.toString(), ".");
        String fileName;
        if (TextUtils.equals(stringBetween, uri.toString())) {
            fileName = AppUtils.buildTimestampName("InstaShot_", ".Material");
        } else {
            fileName = "InstaShot_" + stringBetween + ".Material";
            // fall back to a hashed name when the file name would be too long
            if (fileName.length() > 255) {
                fileName = "InstaShot_" + AppUtils.md5(uri.toString()) + ".Material";
            }
        }
        return materialDir + File.separator + fileName;
    }

    private void notifyListeners(List<String> materials, String current) {
        // Walking backwards means that removing the current entry during its callback leaves the
        // entries still to visit at the same indices. Null entries are skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onMaterialChanged(materials, current);
            }
        }
    }

    private void postToMain(Runnable runnable) {
        // Thread.interrupted also clears the flag. An interrupted caller drops the notification
        // even though the list was already saved.
        if (Thread.interrupted()) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * Always returns the target path. The list changes only when the copy succeeds and the copy is
     * an image file, and exceptions are only printed.
     */
    public String addMaterial(Context context, Uri uri) {
        String materialPath = getMaterialPath(uri);
        try {
            if (AppUtils.copyUriToFile(context, uri, materialPath)) {
                if (ImageUtils.isImageFile(context, materialPath)) {
                    List<String> list = readMaterialList();
                    // Each path is kept at most once. For example, adding b to [a, b, c] gives [b,
                    // a, c].
                    if (list.contains(materialPath)) {
                        list.remove(materialPath);
                    }
                    list.add(0, materialPath);
                    saveMaterialList(list);
                    // The posted task notifies with this in-memory list and does not read the list
                    // again from disk.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyListeners(list, materialPath);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return materialPath;
    }

    public void moveToFront(Context context, String path) {
        // A path that is not an image file leaves the list untouched. A path not yet in the list
        // is simply inserted at the front.
        if (ImageUtils.isImageFile(context, path)) {
            List<String> list = readMaterialList();
            list.remove(path);
            list.add(0, path);
            saveMaterialList(list);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(list, path);
                }
            });
        }
    }

    /**
     * An empty read or unparsable JSON gives an empty, modifiable list.
     */
    public List<String> readMaterialList() {
        String jsonFilePath = getJsonFilePath();
        String readFile;
        synchronized (MaterialStorage.class) {
            readFile = FileUtils2.readFileText(jsonFilePath);
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(readFile)) {
            try {
                JSONArray jsonArray = new JSONArray(readFile);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The whole file is overwritten in list order, and the lock orders this write against the read
     * in readMaterialList.
     */
    public void saveMaterialList(List<String> list) {
        String jsonFilePath = getJsonFilePath();
        JSONArray jSONArray = new JSONArray();
        for (String str : list) {
            jSONArray.put(str);
        }
        synchronized (MaterialStorage.class) {
            FileUtils2.writeText(jsonFilePath, jSONArray.toString());
        }
    }
}
