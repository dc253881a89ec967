/*
 * Drives a file browser view that lets the user walk through folders and collect picked files into
 * a favorites list. It starts at a remembered folder or at the external storage root.
 * loadDirectory builds each listing with listEntries and pushes the favorites and then the listing
 * to the view. onCreate registers this presenter with the shared media loader and starts an audio
 * load, and onBucketsChanged handles the result. currentPath is saved in the instance state, while
 * favorites persist as JSON in the app preferences.
 */
package presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import app.util.FileUtils2;
import app.util.TypefaceLoader;

import app.presenter.BasePresenter;

import app.export.AppPrefs;

import app.util2.AppToast;

import model.FolderGroup;
import model.MediaItem2;

import media.loader.BucketListener;
import media.loader.MediaLoaderManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import strings.StringDecoder;

import views.MaterialView;

import slideshow.videomaker.music.photoslideshow.R;

public class FolderBrowserPresenter extends BasePresenter<MaterialView> implements BucketListener {

    private String logTag = StringDecoder.decode("", "");
    private String currentPath;
    /**
     * Holds the paths the user picked in selectPath, in the order they were picked. The whole list
     * is replaced when saved favorites are restored.
     */
    private List<String> favorites = new ArrayList<>();
    /**
     * Suffixes a file name must end with to appear in a listing; subfolders are listed regardless
     * of these.
     */
    private final String[] extensions =
        new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        };
    /**
     * Compares full absolute paths ignoring case, so entries within one folder end up ordered by
     * name.
     */
    private Comparator<String> nameComparator = String::compareToIgnoreCase;
    private MediaLoaderManager storageHelper;

    public FolderBrowserPresenter(MaterialView materialView) {
        super(materialView);
        this.storageHelper = MediaLoaderManager.getInstance(context);
    }

    /**
     * Converts files to absolute paths in array order. A null array, which File.listFiles returns
     * on an I/O error, gives an empty list.
     */
    private List<String> toPaths(File[] container) {
        List<String> list = new ArrayList<>();
        if (container == null) {
            return list;
        }
        for (File f : container) {
            list.add(f.getAbsolutePath());
        }
        return list;
    }

    /**
     * Falls back to the storage root when currentPath does not name an existing file. That root is
     * itself null when storage is unavailable.
     */
    private String resolveStartPath() {
        return FileUtils2.fileExists(currentPath) ? currentPath : getStoragePath();
    }

    private List<String> collectPaths(List<FolderGroup<MediaItem2>> list) {
        List<String> paths = new ArrayList<>();
        if (list == null) {
            return paths;
        }
        for (FolderGroup<MediaItem2> group : list) {
            for (MediaItem2 item : group.getItems()) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    /**
     * Lists the files directly inside rootDir whose names end with one of the given extensions,
     * or all of its files when no extensions are given.
     */
    private File[] listFilesWithExtensions(File rootDir, final String[] extensions) {
        if (rootDir == null) {
            return null;
        }
        if (extensions == null) {
            return rootDir.listFiles();
        }
        return rootDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String extension : extensions) {
                    if (extension == null) {
                        continue; // 跳过null后缀，防止NPE
                    }
                    if (name.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private String getStoragePath() {
        // Proceeds only when the storage state equals the expected constant; otherwise the user
        // sees a toast and the caller gets null.
        String state = Environment.getExternalStorageState();
        if (!state.equals(StringDecoder.decode("", ""))) {
            AppToast.showTextResOffset(context, R.string.s5, 0);
            return null;
        }
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private File[] listSubdirectories(File containerDir) {
        // Returns null for a null or non-directory argument; otherwise returns the subdirectories,
        // with hidden ones filtered out.
        return containerDir == null ? null :
            !containerDir.isDirectory() ? null :
                containerDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() && !pathname.isHidden();
                    }
                });
    }

    /**
     * Lists folders first, then files. For example, subfolders b and A plus matching files z.x and
     * c.x give A, b, c.x, z.x.
     */
    private List<String> listEntries(File rootDir, String[] extensions) {
        List<String> list = new ArrayList<>();
        if (rootDir == null) {
            return list;
        }

        File[] subdirs = listSubdirectories(rootDir);
        if (subdirs != null) {
            for (File dir : subdirs) {
                list.add(dir.getAbsolutePath());
            }
            Collections.sort(list, nameComparator);
        }

        File[] files = listFilesWithExtensions(rootDir, extensions);
        if (files != null) {
            List<String> fileList = toPaths(files);
            Collections.sort(fileList, nameComparator);
            list.addAll(fileList);
        }
        return list;
    }

    /**
     * Does nothing for a missing folder, so the view keeps what it showed before.
     */
    private void loadDirectory(String rootDir) {
        if (FileUtils2.fileExists(rootDir)) {
            List<String> entries = listEntries(new File(rootDir), extensions);
            view.showPendingFiles(favorites);
            view.showFiles(entries);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the shared loader stops calling back into
        // this presenter.
        storageHelper.removeBucketListener(this);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent data, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(data, savedInstanceState, persistentState);
        this.storageHelper.addBucketListener(this);
        this.storageHelper.loadAudioItems(context, null);
        currentPath = resolveStartPath();
        loadDirectory(currentPath);
        view.setProgressVisible(true);
    }

    /**
     * Restores the shown folder from the bundle and the favorites from preferences. If the JSON is
     * missing, empty or fails to parse, the current favorites list is kept.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.currentPath = state.getString(StringDecoder.decode("", ""));
        try {
            String favoritesJsonStr =
                AppPrefs.getPrefs(context).getString(StringDecoder.decode("", ""), null);
            if (!TextUtils.isEmpty(favoritesJsonStr)) {
                favorites = new Gson().fromJson(favoritesJsonStr, new TypeToken<List<String>>() {}.getType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the folder into the bundle and writes the favorites to preferences as a JSON array
     * using apply, which commits in the background.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(StringDecoder.decode("", ""), currentPath);
        try {
            AppPrefs.getPrefs(context).edit().putString(StringDecoder.decode("", ""), new Gson().toJson(favorites)).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset() {

    }

    /**
     * Hides the progress indicator for every update type but acts only on type 4. Non-empty groups
     * go to showMissingFiles as a flat path list; an empty result calls showLoading.
     */
    @Override
    public void onBucketsChanged(int type, List<FolderGroup<MediaItem2>> list) {
        view.setProgressVisible(false);
        if (type == 4) {
            List<String> paths = collectPaths(list);
            if (paths.size() > 0) {
                view.showMissingFiles(paths);
            } else {
                view.showLoading();
            }
        }
    }

    /**
     * Moves one level up unless the folder has no parent directory or is the storage root itself.
     * From a child of the root it moves to the root; at the root it only hides the empty view.
     */
    public void goToParent() {
        if (FileUtils2.fileExists(currentPath)) {
            File cur = new File(currentPath);
            if (cur.getParentFile() != null &&
                cur.getParentFile().isDirectory() &&
                !TextUtils.equals(cur.getAbsolutePath(), getStoragePath())) {
                currentPath = cur.getParent();
                loadDirectory(currentPath);
            } else {
                view.setEmptyVisible(false);
            }
        }
    }

    /**
     * Ignores missing paths and makes a folder the current one. A file that loads as a typeface is
     * toggled in or out of favorites, so picking it twice adds and then removes it.
     */
    public void selectPath(String path) {
        if (FileUtils2.fileExists(path)) {
            if (FileUtils2.isDirectoryPath(path)) {
                this.currentPath = path;
                loadDirectory(path);
            } else {
                if (TypefaceLoader.getTypeface(context, path) == null) {
                    AppToast.showTextResOffset(context, R.string.nt, 0);
                } else {
                    if (favorites.contains(path)) {
                        favorites.remove(path);
                    } else {
                        favorites.add(path);
                    }
                    view.showPendingFiles(favorites);
                }
            }
        }
    }
}
