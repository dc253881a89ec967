/*
 * Drives the screen that lists saved video drafts and runs open, rename, copy, export and delete
 * on them. DraftManager loads drafts and reports back through onDraftsUpdated and onDraftsRemoved,
 * and each finished save from the shared SaveDraftBuilder triggers a reload. Selection is kept
 * twice: as the deleted flag on each item and as positions in selectedIndexes, and the methods
 * here keep the two in step. Open, copy, export and delete run their file work on an RxJava io
 * thread and deliver results on the main thread. Open, copy and export first wait until any save
 * of the same draft path has finished. The view's busy flag is set when each job subscribes and
 * cleared when it ends.
 */
package app.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import app.analytics2.ToastUtils2;
import app.draft.DisplayByteSizeTask;
import app.draft.DraftManager;
import app.draft.DraftObserver;
import app.draft.DraftOpener;
import app.draft.DraftPathMigrator;
import app.draft.SaveDraftBuilder;
import app.draft.WorkspaceHelper;
import app.export.DraftExporter;
import app.export.ExportFailureHelper;
import model.MediaItem2;
import app.mvp.view.DraftListView;
import app.audio.ThumbnailCache;
import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.settings.AppPreferences;
import app.text.DraftsEmptyEvent;
import app.util.AsyncTaskRunner;
import app.util.DimensionUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.StorageUtils;
import app.util3.AppUtils;
import app.util3.EventBusManager;
import app.util3.ToastHelper;
import app.wall.ThumbFetcher;

import com.jalralin.exception.DraftOpenFailedExecption;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.ReverseInfoLoader;
import com.jalralin.mvp.presenter.SmoothVideoInfoLoader;
import com.google.gson.Gson;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class DraftPresenter extends BasePresenter<DraftListView> implements DraftObserver<VideoProjectProfile>, SaveDraftBuilder.SaveCompleteListener {

    /**
     * Only toggleEditMode flips this. Leaving edit mode drops every selection, and
     * refreshDraftList reports selection progress only while it is true.
     */
    private boolean editMode;
    /**
     * Positions into the draft list the caller passes in, not draft objects. Each position here
     * should match an item whose deleted flag is true.
     */
    private final HashSet<Integer> selectedIndexes = new HashSet<>();
    private final ThumbFetcher imageLoader;
    private final MediaClipManager settings;
    private final DraftManager draftHelper;
    private final SaveDraftBuilder draftManager;

    public DraftPresenter(DraftListView view) {
        super(view);
        this.imageLoader = ThumbFetcher.Factory.create(this.context);
        this.settings = MediaClipManager.getInstance(this.context);
        this.draftHelper = new DraftManager(this.context);
        // Registers for load results, which arrive in onDraftsUpdated and onDraftsRemoved.
        // releaseResources in processDestroy is the matching teardown.
        this.draftHelper.addListener(this);
        // Shared save builder. Its saving path and saving state are polled before a draft's files
        // are touched, and its save listener is added in processCreate.
        this.draftManager = SaveDraftBuilder.getInstance();
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        // The save listener is added before the first load, so a save that finishes while the list
        // is showing reloads it through onSaveFinished.
        this.draftManager.addSaveListener(this);
        this.draftHelper.startLoading(this.context);
    }

    @Override
    public String getPresenterTag() {
        return "VideoDraftPresenter";
    }

    @Override
    public void processPause() {
        super.processPause();
        // The thumbnail loader is paused and flushed while the screen is hidden. processResume
        // only lifts the scroll pause.
        this.imageLoader.pause(false);
        this.imageLoader.setScrollPaused(true);
        this.imageLoader.flush();
    }

    @Override
    public void processResume() {
        super.processResume();
        this.imageLoader.setScrollPaused(false);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Teardown mirrors setup: it clears the shared thumbnail cache, destroys the loader,
        // releases DraftManager and removes the save listener added in processCreate.
        ThumbnailCache.getInstance().clear();
        this.imageLoader.destroy();
        this.draftHelper.releaseResources();
        this.draftManager.removeSaveListener(this);
    }

    public void loadThumbnail(MediaItem2 mediaData, ImageView thumbnailView, int width, int height) {
        this.imageLoader.loadThumbnail(mediaData, thumbnailView, width, height);
    }

    public void resetDisplayConfig() {
        // Restores the stored video ratio as the clip manager's volume, without notifying, and
        // sets its ratio to -1.0f.
        float volume = AppPreferences.getVideoRatio(this.context);
        this.settings.setVolumeSilently(volume);
        this.settings.setRatio(-1.0f);
    }

    public void openDraft(ProfileItem<VideoProjectProfile> draftItem) {
        AppPreferences.setItemCountForVideoGc(this.context, -1);
        ToastUtils2.showNotification(this.context, "open_video_draft", "start");

        // loadDraftForOpen runs on the io thread. On success the busy indicator stays up, and
        // finishOpen only hides it after a delay. On error, onOpenError hides it at once.
        Observable.fromCallable(() -> loadDraftForOpen(draftItem)).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).doOnSubscribe(disposable -> showOpenLoading(disposable))
                .subscribe((result) -> onOpenSuccess(draftItem, result),
                        (throwable) -> onOpenError(draftItem, throwable),
                        () -> finishOpen());
    }

    public void renameDraft(List<ProfileItem<VideoProjectProfile>> drafts, int position, String name) {
        // Out-of-range positions are ignored without any message.
        if (position >= 0 && position < drafts.size()) {
            ProfileItem<VideoProjectProfile> draft = drafts.get(position);
            ((VideoProjectProfile) draft.profile).label = name;
            // The whole profile is serialized again with the new label. The file at draft.name is
            // deleted and then rewritten, so the draft file briefly does not exist.
            String profileJson = new Gson().toJson(draft.profile);
            this.view.setSelectedIndex(position);
            FileUtils2.deleteFilePath(draft.name);
            FileUtils2.writeText(draft.name, profileJson);
        }
    }

    public void toggleSelection(ProfileItem<VideoProjectProfile> draftItem, int index) {
        // Flips the flag, then makes set membership follow it. The view gets the selection count
        // before and after, so one toggle moves the count by exactly one.
        draftItem.deleted ^= true;
        int oldSize = selectedIndexes.size();
        if (draftItem.deleted) {
            selectedIndexes.add(index);
        } else {
            selectedIndexes.remove(index);
        }

        int newSize = selectedIndexes.size();
        this.view.setProgress(oldSize, newSize);
    }

    public void selectAll(List<ProfileItem<VideoProjectProfile>> drafts) {
        int total = drafts.size();
        int selected = selectedIndexes.size();
        // Acts as a toggle. Unless every draft is already selected, it selects all. For example,
        // with 5 drafts and 2 selected, all 5 get flagged and the view gets (2, 5). Calling it
        // again clears them all and reports (5, 0).
        boolean selectAll = selected != total;
        int i;
        if (selectAll) {
            selectedIndexes.clear();
            for (i = 0; i < drafts.size(); i++) {
                drafts.get(i).deleted = true;
                selectedIndexes.add(i);
            }
        } else {
            i = 0;
            for (Integer index : selectedIndexes) {
                // Positions that no longer fall inside the list are skipped rather than indexed.
                if (index >= i && index < drafts.size()) {
                    drafts.get(index).deleted = false;
                }
            }
            selectedIndexes.clear();
        }

        this.view.setProgress(selected, this.selectedIndexes.size());
    }

    public void toggleEditMode(List<ProfileItem<VideoProjectProfile>> drafts) {
        // Leaving edit mode clears the flags and the set together, so no selection carries over
        // into the next edit session.
        editMode = editMode ^= true;
        if (!editMode) {
            if (selectedIndexes.size() > 0) {
                for (Integer index : selectedIndexes) {
                    drafts.get(index).deleted = false;
                }
            }
            selectedIndexes.clear();
        }
        this.view.setSaveEnabled(editMode);
    }

    @Override
    public void onDraftsUpdated(List<ProfileItem<VideoProjectProfile>> newDrafts) {
        // The early batch (the first few drafts) is shown before the full list arrives in
        // onDraftsRemoved, which also sets the count text.
        this.view.showGroups(newDrafts);
    }

    @Override
    public void onDraftsRemoved(List<ProfileItem<VideoProjectProfile>> remainingDrafts) {
        // The count text is set only here and after a copy or delete, not in onDraftsUpdated. The
        // busy state is cleared once the full list is shown.
        this.view.showMessage(this.draftCountText(remainingDrafts));
        this.view.showGroups(remainingDrafts);
        this.view.setBusy(false);
    }

    @Override
    public void onSaveFinished() {
        // Every completed save reloads the whole list, so a newly saved draft appears.
        this.draftHelper.startLoading(this.context);
    }

    @SuppressLint("CheckResult")
    public void duplicateDraft(List<ProfileItem<VideoProjectProfile>> drafts, int position) {
        if (position >= 0 && position < drafts.size()) {
            ProfileItem sourceDraft = drafts.get(position);
            long draftSize = ((VideoProjectProfile) sourceDraft.profile).resourceSize;
            // The draft's recorded resource size is compared with the free space under the app
            // root directory. If the sizes are equal, the copy is also refused, and nothing is
            // copied after the toast.
            if (draftSize >= StorageUtils.getFreeSpace(AppUtils.getAppRootDir(this.context))) {
                ToastHelper.showTextWithOffset(this.context, this.context.getString(R.string.sd_card_space_not_enough_hint), 2600, 17, 0, (int) -DimensionUtils.dpToPx(this.context, 80.0F));
            } else {
                // copyDraft runs on the io thread. onCopyDone puts the copy at the front of the
                // caller's list, and busy is cleared on completion or error.
                Observable.fromCallable(() -> copyDraft(sourceDraft)).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).doOnSubscribe(disposable -> showCopyLoading(disposable))
                        .subscribe((copiedDraft) -> onCopyDone(drafts, sourceDraft, copiedDraft),
                                (error) -> onCopyError(error),
                                () -> onCopyComplete());
            }
        }
    }

    public void deleteDraft(ArrayList<ProfileItem<VideoProjectProfile>> drafts, int index) {
        // A single position goes into a fresh set, so deleting one draft leaves selectedIndexes
        // unchanged.
        HashSet<Integer> indexes = new HashSet<>();
        indexes.add(index);
        deleteDrafts(drafts, indexes);
    }

    public void deleteSelectedDrafts(ArrayList<ProfileItem<VideoProjectProfile>> allDrafts) {
        // The live selection set is passed in. deleteDrafts removes each position it processes
        // from that set, so a full successful delete leaves the selection empty.
        deleteDrafts(allDrafts, selectedIndexes);
    }

    @SuppressLint("CheckResult")
    public void exportDraftAt(List<ProfileItem<VideoProjectProfile>> draftsCopy, int position) {
        if (position >= 0 && position < draftsCopy.size()) {
            ProfileItem targetDraft = draftsCopy.get(position);
            // Same shape as the copy job: export runs on io, and the result picks the toast or
            // failure message. Busy is cleared on completion or error.
            Observable.fromCallable(() -> exportDraft(targetDraft)).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).doOnSubscribe(disposable -> showExportLoading(disposable))
                    .subscribe((result) -> onExportResult(result), (errors) -> onExportError(errors), () -> onExportComplete());
        }
    }

    public int getSelectedCount() {
        return selectedIndexes.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private String draftCountText(List<ProfileItem<VideoProjectProfile>> drafts) {
        // Only counts above one use the plural format string. For example, 3 gives the formatted
        // drafts string with "3". Both 1 and 0 give the count, a space and the singular text, such
        // as "0 " followed by that text.
        if (drafts.size() > 1) {
            return String.format(this.context.getString(R.string.drafts), String.valueOf(drafts.size()));
        } else {
            return String.format("%s %s", drafts.size(), this.context.getString(R.string.draft));
        }
    }

    private ProfileItem copyDraft(ProfileItem draftItem) {
        // Wait while this draft is still being saved
        while (draftItem.name.equalsIgnoreCase(this.draftManager.getSavingPath()) && this.draftManager.isSaving()) {
            try {
                Thread.sleep(10L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The migrator produces the new draft item, which becomes copiedDraft in onCopyDone.
        return (new DraftPathMigrator(this.context)).migrate(draftItem);
    }

    private void showCopyLoading(Disposable disposable) {
        this.view.setBusy(true);
    }

    private void onCopyDone(List<ProfileItem<VideoProjectProfile>> drafts, ProfileItem sourceDraft, ProfileItem copiedDraft) {
        // The copy goes in at position 0. After that, the count is refreshed and selection
        // cleared, and both info loaders learn the source-to-copy name mapping so their per-draft
        // data follows the copy.
        drafts.add(0, copiedDraft);
        this.view.showGroups(drafts);
        this.view.showMessage(this.draftCountText(drafts));
        this.view.clearSelection();
        ReverseInfoLoader.instance.copyReferDraft(sourceDraft.name, copiedDraft.name);
        SmoothVideoInfoLoader.getInstance(this.context).updateCopyDrafts(sourceDraft.name, copiedDraft.name);
    }

    private void onCopyError(Throwable e) {
        this.view.setBusy(false);
    }

    private void onCopyComplete() {
        this.view.setBusy(false);
    }

    private void showDeleteLoading(Disposable disposable) {
        this.view.setBusy(true);
    }

    private void onDeleteSuccess(ArrayList<ProfileItem<VideoProjectProfile>> drafts, int previousSize, Boolean result) {
        // The list is refreshed with no error. The busy flag is cleared later in onDeleteComplete.
        this.refreshDraftList(drafts, previousSize, null);
    }

    private void onDeleteError(ArrayList<ProfileItem<VideoProjectProfile>> drafts, int previousSize, Throwable e) {
        // The list is refreshed even on error, because drafts removed before the failure are
        // already gone from the caller's list.
        this.refreshDraftList(drafts, previousSize, e);
        this.view.setBusy(false);
    }

    private void onDeleteComplete() {
        this.view.setBusy(false);
    }

    private Boolean exportDraft(ProfileItem draftItem) {
        // Same wait as in copyDraft, so the exporter never reads a draft file while that path is
        // being saved.
        while (draftItem.name.equalsIgnoreCase(this.draftManager.getSavingPath()) && this.draftManager.isSaving()) {
            try {
                Thread.sleep(10L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        DraftExporter exporter = new DraftExporter(this.context);
        return exporter.export(draftItem);
    }

    private void showExportLoading(Disposable disposable) {
        this.view.setBusy(true);
    }

    private void onExportResult(Boolean result) {
        // A false result, without any exception, shows the failure helper. Exceptions go to
        // onExportError instead.
        if (result) {
            ToastHelper.showTextShort(this.context, "导出成功");
        } else {
            ExportFailureHelper.showFailure(this.context);
        }

    }

    private void onExportError(Throwable e) {
        this.view.setBusy(false);
    }

    private void onExportComplete() {
        this.view.setBusy(false);
    }

    /**
     * Any result other than 1 from loadFromFile is thrown as DraftOpenFailedExecption carrying
     * that code, so onOpenError can report it.
     */
    private Integer loadDraftForOpen(ProfileItem draftItem) throws DraftOpenFailedExecption, InterruptedException {
        // Unlike copy and export, an interrupt here is not caught. It ends the job and reaches
        // onOpenError.
        while (draftItem.name.equalsIgnoreCase(this.draftManager.getSavingPath()) && this.draftManager.isSaving()) {
            Thread.sleep(10L);
        }

        int result = (new DraftOpener(this.context, draftItem.name)).loadFromFile();
        // The loader's result code is passed on. For example, a result of 3 becomes an exception
        // with code 3, which onOpenError reports as "failed/3".
        if (result != 1) {
            throw (new DraftOpenFailedExecption("Draft open failed exception, result " + result, result));
        } else {
            return result;
        }
    }

    private void showOpenLoading(Disposable disposable) {
        this.view.setBusy(true);
    }

    /**
     * Records this draft as the current one and marks it as not new, then calls the view. Busy
     * stays on until finishOpen's delayed hide.
     */
    private void onOpenSuccess(ProfileItem draftItem, Integer result) {
        ToastUtils2.showNotification(this.context, "open_video_draft", "success");
        ToastUtils2.showNotification(this.context, "draft_export", "draft_open");
        AppPreferences.setDraftPath(this.context, draftItem.name);
        AppPreferences.setNewDraft(this.context, false);
        Logger.error("VideoDraftPresenter", "OpenWorkspace " + draftItem.name);
        this.view.hideStickers();
    }

    private void onOpenError(ProfileItem draftItem, Throwable e) {
        // The label starts from the exception class and is replaced by the numeric code when the
        // loader gave one. Any other failure uses code -9999 for the message lookup.
        String result = "failed/" + e.getClass();
        int code;
        if (e instanceof DraftOpenFailedExecption) {
            code = ((DraftOpenFailedExecption) e).getCode();
            result = "failed/" + code;
        } else {
            code = -9999;
        }

        ToastUtils2.showNotification(this.context, "open_video_draft", result);
        this.view.setBusy(false);
        // The error message is looked up from the code and shown with the draft name.
        this.view.showResult(true, WorkspaceHelper.getDraftErrorMessage(this.context, code), code, draftItem.name);
        Logger.errorWithThrowable("VideoDraftPresenter", "openDraft occur exception", e);
    }

    private void hideLoading() {
        this.view.setBusy(false);
    }

    private void finishOpen() {
        DraftPresenter presenter = this;
        // Hide the loading indicator only after a delay
        AsyncTaskRunner.runDelayed(() -> presenter.hideLoading(), TimeUnit.SECONDS.toMillis(5L));
        Logger.error("VideoDraftPresenter", "openDraft finished");
    }

    private void refreshDraftList(ArrayList<ProfileItem<VideoProjectProfile>> drafts, int previousSize, Throwable e) {
        // While the view reports it is loading, the whole refresh is skipped.
        if (!this.view.isLoading()) {
            // An emptied list posts DraftsEmptyEvent, switches the view to loading and stops
            // playback, instead of showing empty groups.
            if (drafts.size() <= 0) {
                EventBusManager.getInstance().post(new DraftsEmptyEvent());
                this.view.showLoading();
                this.view.setPlaying(false);
            } else {
                this.view.showGroups(drafts);
                this.view.showMessage(this.draftCountText(drafts));
                if (this.editMode) {
                    // Progress goes from the selection count taken before the delete to the
                    // current count.
                    this.view.setProgress(previousSize, this.selectedIndexes.size());
                }
            }

        }
    }

    private void deleteDraftFiles(ProfileItem<VideoProjectProfile> draftItem) {
        boolean cleanupMedia;
        // For an unmodified draft, the profile file text is read and the profile's checkResource
        // decides whether its media should go. A modified draft always has its media removed.
        if (!draftItem.modified) {
            String profilePath = FileUtils2.readFileText(draftItem.name);
            cleanupMedia = draftItem.profile.checkResource(this.context, profilePath);
        } else {
            cleanupMedia = true;
        }

        // The profile file is deleted before the media cleanup, and it is deleted whatever
        // checkResource returned.
        FileUtils2.deleteFilePath(draftItem.name);
        if (cleanupMedia) {
            VideoProjectProfile profile = draftItem.profile;
            DisplayByteSizeTask deleter = new DisplayByteSizeTask(this.context);
            deleter.deleteProfileFiles(profile);
        }

    }

    @SuppressLint("CheckResult")
    private void deleteDrafts(ArrayList<ProfileItem<VideoProjectProfile>> drafts, HashSet<Integer> indexes) {
        if (indexes.size() > 0) {
            // The count is captured on the calling thread before the background removal shrinks
            // the set, so the progress update can show the change.
            int previousSize = selectedIndexes.size();

            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    ArrayList<Integer> sortedIndexes = new ArrayList<>(indexes);
                    // A sorted copy is iterated, so the set itself can be changed inside the loop.
                    Collections.sort(sortedIndexes);
                    // Remove from the highest index down so lower indexes stay valid
                    for (int i = sortedIndexes.size() - 1; i >= 0; i--) {
                        Integer index = sortedIndexes.get(i);
                        // Positions outside the list, including ones made stale by an earlier
                        // change, are skipped and left in the set.
                        if (index >= 0 && index < drafts.size()) {
                            ProfileItem draftItem = drafts.get(index);
                            deleteDraftFiles(draftItem);
                            // The loaders are told to forget the draft only if it was actually
                            // removed from the list.
                            if (drafts.remove(draftItem)) {
                                ReverseInfoLoader.instance.removeRefer(draftItem.name);
                                SmoothVideoInfoLoader.getInstance(context).removeDraftFromInfos(draftItem.name);
                            }

                            // Each processed position is removed from the given set. When that set
                            // is selectedIndexes, the selection shrinks along with the list.
                            indexes.remove(index);
                        }
                    }
                    // Always true. Any exception thrown while deleting goes to onDeleteError
                    // instead.
                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).doOnSubscribe(disposable -> showDeleteLoading(disposable))
                    .subscribe((result) -> onDeleteSuccess(drafts, previousSize, result), (e) -> onDeleteError(drafts, previousSize, e), () -> onDeleteComplete());
        }

    }
}
