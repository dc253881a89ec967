/*
 * Presents the list of saved drafts and runs copy, delete, resource-check and open operations on
 * them. Drafts are loaded through DraftLoader once storage permission is held, and the results
 * arrive in onItemsLoaded. Each operation runs on an io thread and delivers its result on the main
 * thread. The view is enabled on subscribe and disabled again when the operation ends. Every
 * operation that reads a draft file first polls until DraftSaver has finished saving that same
 * path. The selection state lives in selectMode and selectedIndexes, and each selected entry's
 * locked flag mirrors it. onCreate registers with DraftSaver and starts loading, onSaveFinished
 * reloads the list, and onDestroy unregisters and releases resources.
 */
package presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import app.report.CrashReporter;
import app.backup.CacheManager;
import app.backup.ProjectResourceMigrator;
import app.draft.CacheItemBinder;
import app.draft.DraftCopier;
import app.draft.DraftLoader;
import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.draft.EditorMediaUtils;
import app.draft.ResultCallback;
import app.draft2.DraftEntry;
import app.draft2.VideoClip;
import app.export.AppPrefs;
import app.gallery.ImageLoader;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util.DimensionUtils;
import app.util.FileUtils2;
import app.util.StorageInfo;
import app.util.ThreadUtils;
import app.util2.AppToast;
import app.util2.AppUtils;
import com.jalralin.exception.DraftOpenFailedExecption;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.mvp.presenter.ReverseCacheManager;
import com.jalralin.mvp.presenter.SmoothVideoCache;
import com.google.gson.Gson;
import permissions.PermissionUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import model.MediaItem2;
import io.reactivex.disposables.Disposable;
import resources.ResourceRegistry;
import strings.StringDecoder;
import views.PlayerView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import slideshow.videomaker.music.photoslideshow.R;

public class ClipListPresenter extends BasePresenter<PlayerView2> implements
        ResultCallback<VideoClip>, DraftSaver.SaveListener {

    private static final String LOG_TAG = StringDecoder.decode("", "");

    // permission requirements differ across Android versions
    private static String[] storagePermissions;

    static {
        // Chooses the permission set by API level: two for 33, three for 34 and above, and one
        // below 33; hasStoragePermission checks against this array.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 33) {
            storagePermissions = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else if (sdk >= 34) {
            storagePermissions = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else {
            storagePermissions = new String[]{
                    StringDecoder.decode("", "")
            };
        }
    }

    /**
     * True while multi-selection is active; notifyListChanged reports selection counts to the view
     * only in this mode.
     */
    private boolean selectMode;
    /**
     * List positions of the selected entries. toggleSelection, selectAll and toggleSelectMode keep
     * it in step with each entry's locked flag, and deleteItems removes the positions it deletes.
     */
    private HashSet<Integer> selectedIndexes = new HashSet<>();
    private ImageLoader player;
    private DraftLoader draftHelper;
    private DraftSaver taskManager;
    private TimelineManager settings;

    /**
     * Registers with DraftLoader so that loaded drafts reach onItemsLoaded; registration with
     * DraftSaver waits until onCreate.
     */
    public ClipListPresenter(PlayerView2 view) {
        super(view);
        player = ImageLoader.Factory.create(context);
        settings = TimelineManager.getInstance(context);
        draftHelper = new DraftLoader(context);
        draftHelper.addListener(this);
        taskManager = DraftSaver.getInstance();
    }

    /**
     * More than one item formats the count into one string resource; zero or one item formats the
     * count together with a second resource string.
     */
    private String buildSelectedTitle(List<DraftEntry<VideoClip>> items) {
        if (items.size() > 1) {
            return String.format(context.getString(R.string.eg), String.valueOf(items.size()));
        } else {
            return String.format(StringDecoder.decode("", ""), items.size(), context.getString(R.string.e8));
        }
    }

    // -------- Copy Clip --------

    @SuppressLint("CheckResult")
    public void copyClipAt(List<DraftEntry<VideoClip>> items, int position) {
        // An out-of-range position returns without doing anything or giving feedback.
        if (position < 0 || position >= items.size()) {
            return;
        }

        DraftEntry entry = items.get(position);
        VideoClip clip = (VideoClip) entry.item;
        // Refuses the copy when the clip's resource size is at least the free bytes in the base
        // directory, and shows a centered toast offset by -80dp.
        if (clip.resourceSize >= StorageInfo.getAvailableBytes(AppUtils.getBaseDir(this.context))) {
            AppToast.showTextPositioned(this.context, this.context.getString(R.string.s6), 2600, Gravity.CENTER, 0, (int) -DimensionUtils.dpToPx(this.context, 80.0f));
            return;
        }

        // The copy runs on an io thread. The view is enabled on subscribe and disabled on error or
        // on completion; a successful copy is inserted at the head of the list.
        Observable.fromCallable(() -> this.copyClip(entry))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> this.onCopyStarted(d))
                .subscribe(
                        copied -> this.onCopySuccess(items, entry, (DraftEntry<VideoClip>) copied),
                        e -> this.onCopyError(e),
                        () -> this.onCopyComplete()
                );
    }

    /**
     * Blocks the io thread, polling every 10 ms, while DraftSaver is saving a path that matches
     * this draft's name ignoring case, so the copy starts only after that save ends. DraftCopier
     * then produces the new entry.
     */
    private DraftEntry copyClip(DraftEntry entry) {
        // wait while this draft is still being saved
        while (entry.name.equalsIgnoreCase(taskManager.getCurrentDraftPath()) && taskManager.isSaving()) {
            try {
                Thread.sleep(10L);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new DraftCopier(this.context).copyDraft(entry);
    }

    private void onCopyStarted(Disposable disposable) {
        view.setEnabled(true);
    }

    /**
     * Puts the copy at index 0, then refreshes the list, title and overlay. It also records the
     * original-to-copy link in both ReverseCacheManager and SmoothVideoCache.
     */
    private void onCopySuccess(List items, DraftEntry original, DraftEntry copied) {
        items.add(0, copied);
        ((PlayerView2) view).showTexts(items);
        view.showMessage(buildSelectedTitle(items));
        view.hideOverlay();
        ReverseCacheManager.INSTANCE.addLinkedAsync(original.name, copied.name);
        SmoothVideoCache smoothVideoCache = SmoothVideoCache.getInstance(this.context);
        smoothVideoCache.addReference(original.name, copied.name);
    }

    private void onCopyError(Throwable t) {
        view.setEnabled(false);
    }

    private void onCopyComplete() {
        view.setEnabled(false);
    }

    // -------- Delete --------

    public void deleteClip(ArrayList<DraftEntry<VideoClip>> items, int index) {
        // Wraps the single index in a set so that it follows the same path as a multi-selection
        // delete.
        HashSet<Integer> indices = new HashSet<>();
        indices.add(index);
        deleteItems(items, indices);
    }

    public void deleteSelected(ArrayList<DraftEntry<VideoClip>> items) {
        // Passes the live selection set, so each index that deleteItems deletes is also dropped
        // from the selection.
        deleteItems(items, this.selectedIndexes);
    }

    @SuppressLint("CheckResult")
    private void deleteItems(ArrayList<DraftEntry<VideoClip>> items, HashSet<Integer> indices) {
        if (indices.size() <= 0) {
            return;
        }

        // The selection size is captured before any deletion and later reaches view.setSize as the
        // "before" count.
        int total = this.selectedIndexes.size();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deletes from the highest index to the lowest so each removal leaves the earlier
                // positions unchanged. Example: for {1,3} on a 5-item list, item 3 is removed
                // first and item 1 is still at position 1.
                ArrayList<Integer> sorted = new ArrayList<>(indices);
                Collections.sort(sorted);
                for (int i = sorted.size() - 1; i >= 0; i--) {
                    Integer idx = sorted.get(i);
                    if (idx >= 0 && idx < items.size()) {
                        DraftEntry entry = items.get(idx);
                        // Files are deleted before the entry is taken out of the list, and indexes
                        // outside the list are skipped.
                        deleteClipFiles(entry);
                        // Cache references are released only when the entry was actually removed
                        // from the list.
                        if (items.remove(entry)) {
                            ReverseCacheManager.INSTANCE.releasePath(entry.name);
                            SmoothVideoCache smoothVideoCache = SmoothVideoCache.getInstance(ClipListPresenter.this.context);
                            smoothVideoCache.removeReferenceFromAll(entry.name);
                        }
                        indices.remove(idx);
                    }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(d -> this.onDeleteStarted(d)).subscribe(
                deleted -> this.onDeleteSuccess(items, total, (Boolean) deleted),
                e -> this.onDeleteError(items, total, e),
                () -> this.onDeleteComplete()
        );
    }

    /**
     * Always deletes the draft file. The clip's cached files are also deleted unless the entry is
     * disabled and loadJson returns false for the file's text.
     */
    private void deleteClipFiles(DraftEntry entry) {
        boolean removeOriginal = true;
        if (!entry.enabled) {
            // The file is read here, before deleteFilePath below, because loadJson needs its
            // contents.
            String content = FileUtils2.readFileText(entry.name);
            removeOriginal = ((VideoClip) entry.item).loadJson(this.context, content);
        }

        FileUtils2.deleteFilePath(entry.name);
        if (removeOriginal) {
            CacheItemBinder clipCopyBinder = new CacheItemBinder(this.context);
            clipCopyBinder.deleteCachedFiles((VideoClip) entry.item);
        }
    }

    private void onDeleteStarted(Disposable disposable) {
        view.setEnabled(true);
    }

    /**
     * The view is not disabled here; the completion callback that follows disables it.
     */
    private void onDeleteSuccess(ArrayList<DraftEntry<VideoClip>> items, int total, Boolean result) {
        notifyListChanged(items, total, null);
    }

    private void onDeleteError(ArrayList<DraftEntry<VideoClip>> items, int total, Throwable t) {
        view.setEnabled(false);
        notifyListChanged(items, total, t);
    }

    private void onDeleteComplete() {
        view.setEnabled(false);
    }

    /**
     * Returns early once the view is no longer alive. Otherwise it redraws the list and title, and
     * in select mode passes the pre-delete selection size and the current one.
     */
    private void notifyListChanged(ArrayList<DraftEntry<VideoClip>> items,
                                   int total,
                                   Throwable error) {
        if (!view.isViewAlive()) {
            return;
        }

        ((PlayerView2) view).showTexts(items);
        view.showMessage(buildSelectedTitle(items));
        if (this.selectMode) {
            view.setSize(total, this.selectedIndexes.size());
        }
    }

    // -------- Check Clip --------

    @SuppressLint("CheckResult")
    public void verifyClip(List<DraftEntry<VideoClip>> items, int index) {
        // An out-of-range index is ignored silently.
        if (index >= 0 && index < items.size()) {
            DraftEntry entry = items.get(index);
            Observable.fromCallable(() -> this.checkClip(entry))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> this.onCheckStarted(d))
                    .subscribe(result -> this.onCheckResult((Boolean) result), e -> this.onCheckError(e), () -> this.onCheckComplete());
        }
    }

    /**
     * Uses the same 10 ms wait as copyClip, then returns whether ProjectResourceMigrator migrated
     * the project.
     */
    private Boolean checkClip(DraftEntry entry) {
        // wait while this draft is still being saved
        while (entry.name.equalsIgnoreCase(taskManager.getCurrentDraftPath()) && taskManager.isSaving()) {
            try {
                Thread.sleep(10L);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new ProjectResourceMigrator(this.context).migrateProject(entry);
    }

    private void onCheckStarted(Disposable disposable) {
        view.setEnabled(true);
    }

    /**
     * A true result shows a toast; a false result clears the cache through CacheManager.
     */
    private void onCheckResult(Boolean migrated) {
        if (migrated) {
            AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
        } else {
            CacheManager.clearCache(this.context);
        }
    }

    private void onCheckError(Throwable t) {
        view.setEnabled(false);
    }

    private void onCheckComplete() {
        view.setEnabled(false);
    }

    // -------- Selection --------

    public int getSelectedCount() {
        return this.selectedIndexes.size();
    }

    /**
     * On API 34 and above, holding the single media permission is enough. Otherwise, or when that
     * permission is missing, the result comes from the storagePermissions array.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            String mediaPermission = StringDecoder.decode("", "");
            if (PermissionUtils.hasPermissions(this.context, mediaPermission)) {
                return true;
            }
        }
        return PermissionUtils.hasPermissions(this.context, storagePermissions);
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    // -------- Open Draft --------

    public void loadDraft(DraftEntry<VideoClip> entry) {
        // Resets the item count for video GC to -1 and logs an event before opening. On success
        // the view is reset; on failure an error result is shown. After a success, the completion
        // callback disables the view 5 seconds later.
        AppPrefs.setItemCountForVideoGc(this.context, -1);
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        Observable.fromCallable(() -> this.openDraft(entry))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> this.onOpenDraftStarted(d))
                .subscribe(code -> this.onOpenDraftSuccess(entry, (Integer) code),
                        e -> this.onOpenDraftError(entry, e),
                        () -> this.scheduleOpenRetry());
    }

    /**
     * Waits like copyClip, but an InterruptedException propagates to onOpenDraftError instead of
     * being caught. Any DraftOpener result other than 1 is thrown with its code, so only 1 reaches
     * onOpenDraftSuccess.
     */
    private Integer openDraft(DraftEntry entry)
            throws DraftOpenFailedExecption, InterruptedException {
        // wait while this draft is still being saved
        while (entry.name.equalsIgnoreCase(taskManager.getCurrentDraftPath()) && taskManager.isSaving()) {
            Thread.sleep(10L);
        }

        int openResult = new DraftOpener(this.context, entry.name).loadFromFile();
        if (openResult != 1) {
            throw new DraftOpenFailedExecption(StringDecoder.decode("", "") + openResult, openResult);
        }

        return openResult;
    }

    private void onOpenDraftStarted(Disposable disposable) {
        view.setEnabled(true);
    }

    private void onOpenDraftSuccess(DraftEntry entry, Integer result) {
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // Stores the opened draft path as the cache path and turns the grid off before the view
        // resets.
        AppPrefs.setCachePath(this.context, entry.name);
        AppPrefs.setGridEnabled(this.context, false);
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + entry.name);
        view.onReset();
    }

    private void onOpenDraftError(DraftEntry entry, Throwable t) {
        String code = StringDecoder.decode("", "") + String.valueOf(t.getClass());
        // -9999 stands for a failure that is not a DraftOpenFailedExecption. For that exception,
        // its own code replaces -9999 and is used in the logged text in place of the class name.
        int errorCode = -9999;
        if (t instanceof DraftOpenFailedExecption) {
            errorCode = ((DraftOpenFailedExecption) t).getCode();
            code = StringDecoder.decode("", "") + errorCode;
        }

        CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), code);
        view.setEnabled(false);
        view.showResult(true, EditorMediaUtils.getErrorMessage(this.context, errorCode), errorCode, entry.name);
        AppLog.errorWithStack(LOG_TAG, StringDecoder.decode("", ""), t);
    }

    private void onOpenDraftRetry() {
        view.setEnabled(false);
    }

    /**
     * Runs only after a successful open completes. It posts the view disable with a delay of
     * TimeUnit.SECONDS.toMillis(5) = 5000 ms instead of disabling at once.
     */
    private void scheduleOpenRetry() {
        Runnable task = () -> ClipListPresenter.this.onOpenDraftRetry();
        ThreadUtils.postDelayed(task, TimeUnit.SECONDS.toMillis(5));
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        player.setSelectionEnabled(false);
        player.setPaused(true);
        player.flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceRegistry.getInstance().release();
        player.destroy();
        draftHelper.release();
        taskManager.removeListener(this);
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);
        // Registers with DraftSaver before loading, so a save that finishes during the load still
        // triggers onSaveFinished.
        taskManager.addListener(this);
        checkPermissionAndLoad();
    }

    @Override
    public void onSaveFinished() {
        draftHelper.startLoading(this.context);
    }

    @Override
    public void onStart() {
        super.onStart();
        player.setPaused(false);
    }

    /**
     * Without permission, loading is skipped and the view is made visible; calling this method
     * again after a grant starts the load.
     */
    public void checkPermissionAndLoad() {
        if (hasStoragePermission()) {
            draftHelper.startLoading(this.context);
        } else {
            view.setVisible(true);
        }
    }

    /**
     * The global ratio comes from the saved speed, and the base ratio is reset to -1.
     */
    public void restoreSettings() {
        float globalRatio = AppPrefs.getSpeed(this.context);
        float baseRatio = -1.0f;
        settings.setGlobalRatio(globalRatio);
        settings.setBaseRatio(baseRatio);
    }

    public void loadThumbnail(MediaItem2 item, ImageView target, int width, int height) {
        player.load(item, target, width, height);
    }

    /**
     * Sets the label, serializes the whole clip with Gson, and replaces the draft file by deleting
     * it and writing the JSON. An out-of-range index does nothing.
     */
    public void updateClipTitle(List<DraftEntry<VideoClip>> items, int index, String title) {
        if (index >= 0 && index < items.size()) {
            DraftEntry entry = items.get(index);
            VideoClip clip = (VideoClip) entry.item;
            clip.label = title;
            String json = new Gson().toJson(entry.item);
            view.setPosition(index);
            FileUtils2.deleteFilePath(entry.name);
            FileUtils2.writeText(entry.name, json);
        }
    }

    @Override
    public void onItemsChanged(List<DraftEntry<VideoClip>> entries) {
    }

    @Override
    public void onItemsLoaded(List<DraftEntry<VideoClip>> items) {
        view.showMessage(buildSelectedTitle(items));
        ((PlayerView2) view).showTexts(items);
        view.setEnabled(false);
    }

    /**
     * Flips the locked flag and adds or removes the index to match, then reports the counts before
     * and after. Example: with 2 selected, selecting one more calls setSize(2,3).
     */
    public void toggleSelection(DraftEntry<VideoClip> entry, int index) {
        entry.locked = !entry.locked;
        int before = selectedIndexes.size();
        if (entry.locked) {
            selectedIndexes.add(index);
        } else {
            selectedIndexes.remove(index);
        }

        int after = selectedIndexes.size();
        view.setSize(before, after);
    }

    public void selectAll(List<DraftEntry<VideoClip>> items) {
        // Selects everything unless the selection size already equals the list size, in which case
        // it deselects everything. Example: 2 of 5 gives all 5 locked and setSize(2,5); 5 of 5
        // gives setSize(5,0).
        boolean select = selectedIndexes.size() != items.size();
        int before = selectedIndexes.size();
        if (select) {
            // Clearing first discards any stale positions before every index from 0 to size-1 is
            // added.
            selectedIndexes.clear();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).locked = true;
                selectedIndexes.add(i);
            }
        } else {
            // Indexes outside the current list are skipped; only in-range entries are unlocked.
            for (Integer idx : selectedIndexes) {
                if (idx >= 0 && idx < items.size()) {
                    items.get(idx).locked = false;
                }
            }
            selectedIndexes.clear();
        }

        view.setSize(before, selectedIndexes.size());
    }

    public void toggleSelectMode(List<DraftEntry<VideoClip>> items) {
        // Leaving select mode unlocks every selected entry and clears the set, while entering it
        // keeps the set as it is. view.setMuted receives the new mode.
        selectMode = !selectMode;
        if (!selectMode) {
            if (selectedIndexes.size() > 0) {
                for (Integer idx : selectedIndexes) {
                    items.get(idx).locked = false;
                }
            }
            selectedIndexes.clear();
        }
        view.setMuted(selectMode);
    }

}
