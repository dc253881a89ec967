/*
 * Keeps one template MediaItem2 per media type and one folder (bucket) list per type, runs
 * androidx loaders that fill those lists, and pushes each result to BucketListeners. The
 * constructor creates templates for types 0, 1 and 3 and empty lists for types 0 to 4; init starts
 * a sorting loader with id 100, and loadImages, loadVideos and loadAudioItems start loaders whose
 * ids equal their types 0, 1 and 4. Each loader result passes through dispatchData, which refills
 * the stored list in place, reapplies selection and notifies listeners. Selection lives in the
 * MediaSelector and is mirrored onto the items' selected flags.
 */
package media.loader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.loader.app.LoaderManager;

import app.loadtask.FontLoadTask;
import app.loadtask.ImageLoadTask;
import app.loadtask.LoaderTask;
import app.loadtask.SortLoadTask;
import app.loadtask.VideoLoadTask;
import app.util.AppLog;
import app.util.FileUtils2;

import common.ActivityLifecycleAdapter;
import common.ContextHelper;

import model.FolderGroup;
import model.ImageItem;
import model.MediaBase;
import model.MediaItem2;
import model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.collection.SparseArrayCompat;

public class MediaLoaderManager {
    private final String tag = "LoaderManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile MediaLoaderManager instance;

    /**
     * Filled by addUriListener; nulls are never added, duplicates are, and each copy is called.
     */
    private final List<Consumer<Uri>> uriListeners = new ArrayList<>();
    /**
     * Notified from the last added to the first; a listener added twice is called twice per
     * dispatch.
     */
    private final List<BucketListener> bucketListeners = new ArrayList<>();

    /**
     * Bound to a LifecycleOwnerHolder that is already RESUMED, so loaders start immediately and no
     * activity lifecycle stops them.
     */
    private final LoaderManager loaderManager;
    private final MediaSelector selector;

    /**
     * Template item per type: keys 1, 0 and 3, filled once by initDefaultTypes; types 2 and 4 have
     * none.
     */
    private final SparseArrayCompat<MediaItem2> mediaByType = new SparseArrayCompat<>();
    /**
     * Lists for keys 0 to 4, created once by initBuckets; dispatchData refills these same list
     * objects, so a list handed to a listener keeps reflecting later dispatches.
     */
    private final SparseArrayCompat<List<FolderGroup<MediaItem2>>> bucketsByType = new SparseArrayCompat<>();

    /**
     * Set by registerLifecycle, which init calls only when storage permissions are missing.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Re-sends the already stored list for a type to every bucket listener without loading
     * anything; while that list is still empty, for example before the first dispatch, it only
     * logs and returns.
     */
    private void retryDispatch(int type) {
        List<FolderGroup<MediaItem2>> buckets = bucketsByType.get(type);
        if ((buckets == null) || buckets.isEmpty()) {
            AppLog.error(tag, "retry dispatch failed");
            return;
        }

        // Walking backwards lets a listener remove itself during its callback without shifting the
        // indices still to be visited.
        for (int i = bucketListeners.size() - 1; i >= 0; i--) {
            BucketListener listener = bucketListeners.get(i);
            if (listener != null) {
                listener.onBucketsChanged(type, buckets);
            }
            AppLog.error(tag, "retry dispatch, type: " + type + ", count: " + buckets.size() + ", listener: " + listener);
        }
    }

    /**
     * Applies one flag to the templates of types 1, 0 and 3 in typeOrder order; a type without a
     * template is skipped.
     */
    private void setAllSelected(boolean isSelected) {
        for (int type : LoaderConstants.typeOrder) {
            MediaItem2 mediaItem2 = mediaByType.get(type);
            if (mediaItem2 != null) {
                mediaItem2.setSelected(isSelected);
            }
        }
    }

    private void unregisterLifecycle(Context context) {
        if (lifecycleCallbacks != null) {
            Context application = ContextHelper.getAppContext(context);
            if (application instanceof Application)
                ((Application) application).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void deselectAll() {
        for (int i = 0; i < mediaByType.size(); i++) {
            int type = mediaByType.keyAt(i);
            MediaItem2 mediaItem2 = mediaByType.get(type);
            if (mediaItem2 != null) {
                mediaItem2.setSelected(false);
            }
        }
    }

    /**
     * Stores a loader's list for a type and notifies listeners; the call is dropped and logged
     * when the type has no list from initBuckets or the incoming list is null.
     */
    private void dispatchData(int type, List<FolderGroup<MediaItem2>> buckets) {
        List<FolderGroup<MediaItem2>> mBuckets = bucketsByType.get(type);
        if ((mBuckets == null) || (buckets == null)) {
            AppLog.error(tag, "dispatch failed");
            return;
        }

        // For types 0 and 1 an empty result becomes a single item-less bucket whose name and path
        // are both getRecentBucketName, so listeners still get one folder; an empty type 4 result
        // reaches them as an empty list.
        if (((type == 0) || (type == 1)) && buckets.isEmpty()) {
            buckets = new ArrayList<>();
            FolderGroup<MediaItem2> bucket = new FolderGroup<>();
            bucket.setName(getRecentBucketName());
            bucket.setPath(getRecentBucketName());
            bucket.setItems(new ArrayList<>());
            buckets.add(bucket);
        }
        // Clearing and refilling the existing list, instead of storing the new one, keeps the
        // object that retryDispatch, collectSelected, toggleSelection and earlier listeners hold.
        mBuckets.clear();
        mBuckets.addAll(buckets);

        // Runs after the refill so the newly loaded items get their selected flag from the
        // selector before listeners see them.
        restoreSelection(type);

        for (int i = bucketListeners.size() - 1; i >= 0; i--) {
            BucketListener listener = bucketListeners.get(i);
            if (listener != null) {
                listener.onBucketsChanged(type, mBuckets);
            }
            AppLog.error(tag, "dispatch, type: " + type + ", count: " + mBuckets.size() + ", listener: " + listener);
        }
    }

    /**
     * The context is used only by the call that creates the instance; the logged time starts
     * before the lock, so it includes any wait for it.
     */
    public static MediaLoaderManager getInstance(Context context) {
        if (instance == null) {
            long start = System.currentTimeMillis();
            synchronized (MediaLoaderManager.class) {
                if (instance == null) {
                    instance = new MediaLoaderManager().init(context);
                    AppLog.error("LoaderManager", "getInstance: " + (System.currentTimeMillis() - start));
                }
            }
        }
        return instance;
    }

    /**
     * Returns the items of the given types that sit in a bucket whose path the selector lists as
     * selected and whose own path the selector reports as selected, or null, not an empty list,
     * when there are no selected bucket paths or no types. Example: types [0], selected bucket
     * path /a holding items x and y, only x selected, gives [x].
     */
    private List<MediaItem2> collectSelected(List<Integer> types) {
        List<String> paths = selector.getSelectedBucketPaths();
        if ((paths == null) || paths.isEmpty() || (types == null) || types.isEmpty()) {
            return null;
        }

        List<MediaItem2> items = new ArrayList<>();
        for (int i = bucketsByType.size() - 1; i >= 0; i--) {
            int type = bucketsByType.keyAt(i);
            if (!types.contains(type)) {
                continue;
            }

            List<FolderGroup<MediaItem2>> buckets = bucketsByType.get(type);
            if (buckets == null) {
                continue;
            }

            for (FolderGroup<MediaItem2> bucket : buckets) {
                if (!paths.contains(bucket.getPath())) {
                    continue;
                }

                for (MediaItem2 item : bucket.getItems()) {
                    if (selector.isSelected(item.getPath())) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Starts the sorting loader once storage permissions are granted; a call made off the main
     * thread logs and returns without starting it.
     */
    private MediaLoaderManager init(Context context) {
        long start = System.currentTimeMillis();

        // Without permissions it registers a hook that calls init again on each activity resume,
        // and returns with no loader started.
        if (!ContextHelper.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            registerLifecycle(context);
            AppLog.error(tag, "No read and write storage permissions");
            return this;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            AppLog.error(tag, "initialize must be called on the main thread");
            return this;
        }

        // Once loading can start the resume hook is no longer needed, so it is removed before the
        // loader is set up.
        unregisterLifecycle(context);

        LoaderTask<MergeCursor> mCallbacks = new SortLoadTask(context)
                .setCallback(new Consumer<BucketResult>() {
                    @Override
                    public void accept(BucketResult result) {
                        // Only the per-type map of the result is used; each entry is dispatched
                        // under its key, in ascending key order.
                        if ((result.sortedBuckets == null)) {
                            return;
                        }
                        for (int i = 0; i < result.sortedBuckets.size(); i++) {
                            int type = result.sortedBuckets.keyAt(i);
                            dispatchData(type, result.sortedBuckets.get(type));
                        }
                    }
                });

        // Id 100 keeps this loader apart from the per-type ids 0 to 4; initLoader reuses an
        // existing loader with the same id instead of creating a second one.
        loaderManager.initLoader(100, null, mCallbacks);

        AppLog.debug(tag, "initialize: " + (System.currentTimeMillis() - start));

        return this;
    }

    /**
     * Registers at most one resume hook on the application context; the hook keeps the context
     * given here and passes it to init each time any activity resumes, until init removes the
     * hook.
     */
    private void registerLifecycle(Context context) {
        Context target = ContextHelper.getAppContext(context);
        if ((lifecycleCallbacks == null) && (target instanceof Application)) {
            lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    init(context);
                }
            };
            ((Application) target).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * The video and type 3 templates get the 3000 ms duration limit; both image-type templates use
     * the image/ mime prefix and the video template uses video/.
     */
    private void initDefaultTypes() {
        VideoItem video = new VideoItem();
        video.setDurationLimit(LoaderConstants.timeoutMillis);
        video.setMimeType("video/");

        MediaItem2 image = new ImageItem();
        image.setMimeType("image/");

        MediaBase mediaGif = new MediaBase();
        mediaGif.setDurationLimit(LoaderConstants.timeoutMillis);
        mediaGif.setMimeType("image/");

        // These keys are the ones LoaderConstants.typeOrder lists, so setAllSelected reaches each
        // template.
        mediaByType.put(1, video);
        mediaByType.put(0, image);
        mediaByType.put(3, mediaGif);
    }

    /**
     * Every type passed to dispatchData needs a list here or its results are dropped; the load
     * methods use types 0, 1 and 4, and the sorting loader uses whatever keys its result holds.
     */
    private void initBuckets() {
        bucketsByType.put(0, new ArrayList<>());
        bucketsByType.put(1, new ArrayList<>());
        bucketsByType.put(2, new ArrayList<>());
        bucketsByType.put(3, new ArrayList<>());
        bucketsByType.put(4, new ArrayList<>());
    }


    /**
     * Templates and bucket lists exist before anything can dispatch, since init is only called on
     * the finished instance.
     */
    private MediaLoaderManager() {
        long start = System.currentTimeMillis();

        initDefaultTypes();
        initBuckets();

        selector = new MediaSelector();
        loaderManager = LoaderManager.getInstance(new LifecycleOwnerHolder());

        AppLog.debug(tag, "create: " + (System.currentTimeMillis() - start));
    }

    /**
     * Marks as selected each item of this type that collectSelected returns; it only sets flags to
     * true and never clears any.
     */
    public void restoreSelection(int type) {
        List<MediaItem2> items = collectSelected(Collections.singletonList(type));
        if ((items == null) || items.isEmpty()) {
            return;
        }

        for (MediaItem2 item : items) {
            item.setSelected(true);
        }
    }

    /**
     * Passes the uri to every non-null listener, the last added first.
     */
    public void notifyUriChanged(Uri uri) {
        for (int i = uriListeners.size() - 1; i >= 0; i--) {
            Consumer<Uri> listener = uriListeners.get(i);
            if (listener != null) {
                listener.accept(uri);
            }
        }
    }

    /**
     * Flips the selection of one path in the selector and mirrors the new state onto the matching
     * items; a null path is ignored.
     */
    public void toggleSelection(String path) {
        if (path == null) {
            return;
        }

        long start = System.currentTimeMillis();

        boolean isSelected = selector.toggle(path);
        String bucket = FileUtils2.getParentPath(path);

        // A path containing this file name stands for all types: the new state goes onto every
        // template, the selector is told with position 0, and no bucket item is changed.
        if (path.contains("blank_32_18.png")) {
            setAllSelected(isSelected);
            selector.notifySelectionChanged(path, 0, isSelected);
            return;
        }

        // get(i) looks up by key; since initBuckets creates keys 0 to 4 without gaps, i runs over
        // exactly those types and is passed on as the type.
        for (int i = 0; i < bucketsByType.size(); i++) {
            List<FolderGroup<MediaItem2>> buckets = bucketsByType.get(i);
            if ((buckets == null) || buckets.isEmpty()) {
                continue;
            }

            for (FolderGroup<MediaItem2> folder : buckets) {
                // Only the file's parent folder and the Recent bucket are searched, so an item
                // listed in both gets its flag set and is reported to the selector once for each,
                // with its position in that folder.
                if (!TextUtils.equals(folder.getPath(), bucket)
                        && !TextUtils.equals(folder.getPath(), getRecentBucketName())) {
                    continue;
                }

                List<MediaItem2> items = folder.getItems();
                for (int j = 0; j < items.size(); j++) {
                    MediaItem2 item = items.get(j);
                    if (!TextUtils.equals(item.getPath(), path)) {
                        continue;
                    }

                    item.setSelected(isSelected);
                    if (isSelected)
                        selector.select(i, path, j);
                    else selector.deselect(i, path, j);
                    // Stops at the first matching item in this folder.
                    break;
                }
            }
        }

        AppLog.error(tag, "select, isSelected=" + isSelected + ", elapsedMs: " + (System.currentTimeMillis() - start) + ", " + path);
    }

    public void addSelectionListener(SelectionListener listener) {
        if (listener != null) {
            selector.addListener(listener);
        }
    }

    public void addBucketListener(BucketListener listener) {
        if (listener != null) {
            bucketListeners.add(listener);
        }
    }

    public void addUriListener(Consumer<Uri> listener) {
        if (listener != null) {
            uriListeners.add(listener);
        }
    }

    public void removeSelectionListener(SelectionListener listener) {
        selector.removeListener(listener);
    }

    public void removeBucketListener(BucketListener listener) {
        bucketListeners.remove(listener);
    }

    public void removeUriListener(Consumer<Uri> listener) {
        if (listener != null) {
            uriListeners.remove(listener);
        }
    }

    /**
     * Clears flags on selected items of types 3, 1 and 0, then on all templates, and empties the
     * selector last, because collectSelected reads the selector's selected paths; items of types 2
     * and 4 are not touched.
     */
    public void resetSelection() {
        List<Integer> types = Arrays.asList(3, 1, 0);
        List<MediaItem2> items = collectSelected(types);

        if ((items != null) && !items.isEmpty()) {
            for (MediaItem2 item : items) {
                item.setSelected(false);
            }
        }
        deselectAll();
        selector.clear();
    }

    /**
     * Destroys the per-type loaders 3, 0, 1, 2 and 4 inside one try, so a failure skips the
     * remaining ids and is only logged; the sorting loader with id 100 is not among them.
     */
    public void destroyLoaders() {
        try {
            loaderManager.destroyLoader(3);
            loaderManager.destroyLoader(0);
            loaderManager.destroyLoader(1);
            loaderManager.destroyLoader(2);
            loaderManager.destroyLoader(4);
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.error(tag, "destroy error:" + e);
        }
        AppLog.error(tag, " destroy finish");
    }

    /**
     * Errors from destroying the loader are caught and logged, never passed to the caller.
     */
    public void destroyLoader(int type) {
        try {
            loaderManager.destroyLoader(type);
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.error(tag, "destroy error:" + e);
        }
        AppLog.error(tag, " destroy finish");
    }

    /**
     * Used as both name and path of the placeholder bucket built in dispatchData, and matched by
     * path in toggleSelection.
     */
    public String getRecentBucketName() {
        return "Recent";
    }

    /**
     * Returns the template for a type, or null for types without one, such as 2 and 4.
     */
    public MediaItem2 getMediaType(int type) {
        return mediaByType.get(type);
    }

    public boolean isSelected(String path) {
        return selector.isSelected(path);
    }

    /**
     * Runs a FontLoadTask under loader id 4 and dispatches its single bucket list as type 4; an
     * existing loader with id 4 is reused.
     */
    public void loadAudioItems(Context context, Bundle args) {
        LoaderTask<Cursor> callback = new FontLoadTask(context)
                .setCallback(new Consumer<BucketResult>() {
                    @Override
                    public void accept(BucketResult result) {
                        dispatchData(4, result.buckets);
                    }
                });
        loaderManager.initLoader(4, args, callback);
    }

    public void loadImages(Context context, Bundle args, boolean reset) {
        // With reset true the stored type 0 list is re-sent to listeners before the loader is
        // started or reused.
        if (reset) retryDispatch(0);

        LoaderTask<Cursor> callback = new ImageLoadTask(context)
                .setCallback(new Consumer<BucketResult>() {
                    @Override
                    public void accept(BucketResult result) {
                        dispatchData(0, result.buckets);
                    }
                });
        loaderManager.initLoader(0, args, callback);
    }

    public void loadVideos(Context context, Bundle args, boolean reset) {
        // Here the stored type 1 list is re-sent when reset is false.
        if (!reset) retryDispatch(1);

        LoaderTask<Cursor> callback = new VideoLoadTask(context)
                .setCallback(new Consumer<BucketResult>() {
                    @Override
                    public void accept(BucketResult result) {
                        dispatchData(1, result.buckets);
                    }
                });
        loaderManager.initLoader(1, args, callback);
    }


    public void setSelectionPaths(List<String> paths) {
        selector.setSelectedPaths(paths);
    }
}
