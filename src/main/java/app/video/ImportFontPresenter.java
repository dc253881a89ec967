/*
 * Drives a font picker that browses storage directories and keeps a list of chosen font file
 * paths. A listing shows non-hidden subdirectories first, then files ending in otf or ttf, each
 * group sorted ignoring case, and is pushed to a PanelView together with the current selection.
 * Clicking a directory descends into it, navigateUp climbs toward the external storage root, and
 * clicking a file that loads as a Typeface toggles it in the selection. processCreate also starts
 * a MediaLoaderManager load whose type 4 results arrive in onBucketsChanged as plain paths. The
 * browsed directory is saved in the bundle and the selection in shared preferences as JSON.
 */
package app.video;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import app.mvp.view.PanelView;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.FontCache;
import app.util3.ToastHelper;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import media.loader.BucketListener;
import media.loader.MediaLoaderManager;

import model.FolderGroup;
import model.MediaItem2;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImportFontPresenter extends BasePresenter<PanelView> implements BucketListener {

    private String tag = "ImportFontPresenter";
    private String currentPath;
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Both cases are listed because the filter uses case-sensitive endsWith; a name ending in
     * "Ttf" matches neither, and since no dot is required, "xttf" matches.
     */
    private final String[] fontExtensions = new String[]{"otf", "ttf", "OTF", "TTF"};
    /**
     * Sorts so that "a.ttf", "B.ttf" and "c.ttf" keep that order instead of uppercase names coming
     * first.
     */
    private Comparator<String> nameComparator = String::compareToIgnoreCase;
    /**
     * Shared loader; this presenter is added as a bucket listener in processCreate and removed in
     * processDestroy.
     */
    private MediaLoaderManager fontManager = MediaLoaderManager.getInstance(context);

    public ImportFontPresenter(PanelView view) {
        super(view);
    }

    private List<String> toPathList(File[] fileList) {
        List<String> paths = new ArrayList<>();
        // listFiles returns null for unreadable or non-directory paths; that case becomes an empty
        // list.
        if (fileList == null) {
            return paths;
        }
        for (File file : fileList) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private String resolveStartDirectory() {
        // Falls back to the storage root when no valid path was restored; the root itself is null
        // when storage is not mounted.
        if (FileUtils2.isStoragePath(currentPath)) {
            return currentPath;
        }
        return getExternalStorageRoot();
    }

    private List<String> extractPaths(List<FolderGroup<MediaItem2>> items) {
        List<String> paths = new ArrayList<>();
        // Flattens every group's items in order; null input gives an empty list.
        if (items == null) {
            return paths;
        }
        for (FolderGroup<MediaItem2> album : items) {
            for (MediaItem2 mediaItem : album.getItems()) {
                paths.add(mediaItem.getPath());
            }
        }
        return paths;
    }

    private File[] listFontFiles(File dir, final String[] fontExtensions) {
        if (dir == null) {
            return null;
        }
        // With no extensions, every entry is returned, directories included.
        if (fontExtensions == null) {
            return dir.listFiles();
        }
        return dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                for (String ext : fontExtensions) {
                    // Null extensions are skipped rather than failing the whole match.
                    if (ext != null && name.endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private String getExternalStorageRoot() {
        // When storage is not mounted a toast is shown and null is returned, which callers then
        // pass to isStoragePath.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.showStringResWithGravity(context, R.string.sd_card_not_mounted_hint, 0);
            return null;
        }
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    private File[] listSubDirectories(File dirSrc) {
        if (dirSrc == null) {
            return null;
        }
        if (!dirSrc.isDirectory()) {
            return null;
        }
        return dirSrc.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // Plain files and hidden directories are left out.
                return file.isDirectory() && !file.isHidden();
            }
        });
    }

    /**
     * 指定路径下的子目录和匹配扩展名的文件
     */
    private List<String> listEntries(File dirDir, String[] fontExtensions) {
        List<String> result = new ArrayList<>();
        if (dirDir == null) {
            return result;
        }
        // Example: a folder holding subfolders "b" and "A" plus files "z.ttf" and "a.OTF" yields
        // A, b, a.OTF, z.ttf, with directories always before files.
        File[] dirList = listSubDirectories(dirDir);
        if (dirList != null) {
            for (File file : dirList) {
                result.add(file.getAbsolutePath());
            }
            Collections.sort(result, nameComparator);

        }
        File[] fileList = listFontFiles(dirDir, fontExtensions);
        if (fileList != null) {
            List<String> paths = toPathList(fileList);
            Collections.sort(paths, nameComparator);
            result.addAll(paths);
        }
        return result;
    }

    private void loadDirectory(String path) {
        // Paths that are not storage paths leave the view unchanged.
        if (FileUtils2.isStoragePath(path)) {
            // The selection is sent with every listing so marks survive navigation between
            // directories.
            List<String> names = listEntries(new File(path), fontExtensions);
            ((PanelView) view).showMissingPaths(selectedPaths);
            ((PanelView) view).showNames(names);
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        fontManager.removeBucketListener(this);
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
        fontManager.addBucketListener(this);
        // The document load reports back through onBucketsChanged, which clears the busy state set
        // below.
        fontManager.loadAudioItems(context, null);

        // Starts from the restored directory if it is still a storage path, otherwise from the
        // storage root.
        currentPath = resolveStartDirectory();
        loadDirectory(currentPath);
        view.setBusy(true);
    }

    public void onViewReady() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Key must match onSaveInstanceState; the selection is read from preferences instead of
        // the bundle.
        currentPath = savedInstanceState.getString("mSelectedDirectory");
        try {
            String value = AppPreferences.getPreferences(context).getString("mCurrentSelectedPaths", null);
            // A missing or empty value keeps the current list; a parse failure is printed and also
            // leaves it unchanged.
            if (!TextUtils.isEmpty(value)) {
                selectedPaths = new Gson().fromJson(value, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("mSelectedDirectory", currentPath);
        try {
            // Stored in shared preferences, so the selection outlives this presenter instance and
            // is overwritten on each save.
            AppPreferences.getPreferences(context)
                    .edit()
                    .putString("mCurrentSelectedPaths", new Gson().toJson(selectedPaths))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBucketsChanged(int type, List<FolderGroup<MediaItem2>> itemList) {
        // Busy is cleared for every load type, but only type 4 results are shown.
        view.setBusy(false);
        if (type == 4) {
            List<String> paths = extractPaths(itemList);
            // An empty result hides the progress indicator instead of showing an empty path list.
            if (paths.size() > 0) {
                ((PanelView) view).showPaths(paths);
            } else {
                view.hideProgress();
            }
        }
    }

    public void navigateUp() {
        if (FileUtils2.isStoragePath(currentPath)) {
            File path = new File(currentPath);
            // Climbing stops when there is no parent, the parent is not a directory, or the
            // current path is the storage root; the view is disabled instead of moving.
            if (path.getParentFile() == null || !path.getParentFile().isDirectory() ||
                    TextUtils.equals(path.getAbsolutePath(), getExternalStorageRoot())) {
                view.setEnabled(false);
            } else {
                currentPath = path.getParent();
                loadDirectory(currentPath);
            }
        }
    }

    public void onFileClicked(String path) {
        if (!FileUtils2.isStoragePath(path)) {
            return;
        }

        // Directories change the browsed path and relist without touching the selection.
        if (FileUtils2.isDirectoryPath(path)) {
            currentPath = path;
            loadDirectory(currentPath);
            return;
        }

        // A file is selectable only if it loads as a Typeface; otherwise a toast is shown and the
        // selection is kept.
        Typeface typeface = FontCache.getTypeface(context, path);
        if (typeface == null) {
            ToastHelper.showStringResWithGravity(context,
                    R.string.open_font_failed, 0);
            return;
        }
        // Toggles membership: a selected path is removed, any other is appended, so the list never
        // holds duplicates.
        int position = selectedPaths.indexOf(path);
        if (position >= 0) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        ((PanelView) view).showMissingPaths(selectedPaths);
    }
}
