/*
 * Backs a list of saved videos. It loads the list through the shared video loader, supplies
 * thumbnails and tracks which list positions are selected. It also starts delete, rename and share
 * actions on those positions. The selection is kept in selectedIndexes as positions into the list
 * the caller passes in, and the toggle methods keep each item's selected flag in step with it.
 * Delete and rename requests are held in shareTask and saveTask so activity results can be routed
 * back to them until the clear methods drop them. The loader listener is added in processCreate
 * and removed in processDestroy.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.gl.DebugLog;
import app.media.VideoLoaderManager;
import app.util.FileUtils2;
import app.wall.ThumbFetcher;

import com.torsavia.slideshow.utils.share.SceneShareActivity;

import views.VideoListView;

import app.storage.DeleteRequest;
import app.storage.RenameTask;

import permissions.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import model.MediaItem2;
import model.VideoItem;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class MediaSharePresenter extends BasePresenter<VideoListView> implements VideoLoaderManager.VideoListener {

    private final ThumbFetcher thumbnailLoader;
    private final VideoLoaderManager mediaManager;
    private boolean selectionMode;
    /**
     * Positions into the caller's video list. Because this is a set, adding the same position
     * twice leaves the count unchanged.
     */
    private HashSet<Integer> selectedIndexes = new HashSet<>();
    /**
     * Latest delete request. Later access and result callbacks are forwarded to it until
     * clearShareTask drops it.
     */
    private DeleteRequest shareTask;
    private RenameTask saveTask;
    /**
     * Set once the first load result has been shown, so repeated loader callbacks are ignored
     * until loadMediaList starts a new load.
     */
    private boolean loadFinished;
    private static String[] permissions;

    // 按系统版本选择需要检查的权限
    static {
        // Exactly TIRAMISU uses two entries, UPSIDE_DOWN_CAKE and newer use three, and every older
        // level uses one.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            permissions = new String[]{StringDecoder.decode("", "")};
        }
    }

    public MediaSharePresenter(VideoListView view) {
        super(view);
        mediaManager = VideoLoaderManager.getInstance();
        thumbnailLoader = ThumbFetcher.Factory.create(context);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedState) {
        super.processCreate(intent, args, savedState);
        mediaManager.addListener(this);
        loadMediaList();
    }

    @Override
    public void processPause() {
        super.processPause();
        // Pauses the thumbnail loader, blocks loading during scrolling and flushes pending work.
        // processResume lifts only the scroll block.
        thumbnailLoader.pause(false);
        thumbnailLoader.setScrollPaused(true);
        thumbnailLoader.flush();
    }

    @Override
    public void processResume() {
        super.processResume();
        this.thumbnailLoader.setScrollPaused(false);
    }

    public void requestStoragePermission() {
        // Asks the current delete request to obtain access through the activity, using a fixed
        // request code. With no request pending, nothing happens.
        if (this.shareTask != null) {
            this.shareTask.requestDeleteAccess(view.getActivity(), 52135);
        }
    }

    public void startShareTask(VideoItem item, boolean showConfirmDlg, DeleteRequest.DeleteCallback callback) {
        // Builds a delete request for the single item's path, keeps it in shareTask and starts it.
        // A null item is ignored, and showConfirmDlg is not read.
        if (item == null) {
            return;
        }
        List<String> pathList = new ArrayList<>();
        pathList.add(item.getPath());
        shareTask = new DeleteRequest(pathList, callback);
        shareTask.deleteFiles(true);
    }

    public List<String> startMultiShareTask(List<VideoItem> itemList, DeleteRequest.DeleteCallback callback) {
        // With a non-empty selection, it collects paths from the highest selected position down to
        // the lowest, skipping positions outside itemList. It then starts one delete request for
        // them and returns the paths. For example, selection {0, 2, 5} on a four-item list yields
        // the paths of items 2 and 0, in that order. With no selection it returns null and starts
        // nothing. The selection itself is left unchanged.
        if (this.selectedIndexes.size() > 0) {
            ArrayList<Integer> selected = new ArrayList<>(this.selectedIndexes);
            Collections.sort(selected);
            List<String> pathList = new ArrayList<>();
            for (int i = selected.size() - 1; i >= 0; --i) {
                Integer selectedIndex = selected.get(i);
                if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
                    pathList.add(itemList.get(selectedIndex).getPath());
                }
            }
            this.shareTask = new DeleteRequest(pathList, callback);
            this.shareTask.deleteFiles(true);
            return pathList;
        }
        return null;
    }

    public void loadThumbnail(MediaItem2 data, ImageView imageView, int width, int height) {
        this.thumbnailLoader.loadThumbnail(data, imageView, width, height);
    }

    public int getSelectedCount() {
        return selectedIndexes.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        this.thumbnailLoader.destroy();
        mediaManager.removeListener(this);
    }

    @Override
    public void onVideosLoaded(int id, List<VideoItem> videoItems) {
        // The id is not read. Only the first result after loadMediaList reaches the view, which
        // then hides the loading indicator.
        if (this.loadFinished) {
            return;
        }
        DebugLog.logError("onLoadFinished 3:" + videoItems.size());
        view.onDraftsLoaded(videoItems);
        view.showLoading(false);
        this.loadFinished = true;
    }

    public boolean hasInvalidFileNameChars(String name) {
        // Matches any one of the characters * \ / " : ? < > |, so "a:b" returns true and "clip 1"
        // returns false.
        Pattern pattern = Pattern.compile("[*\\\\/\":?<>|]");
        return pattern.matcher(name).find();
    }

    /**
     * 检查权限功能
     */
    public boolean hasStoragePermission() {
        // On UPSIDE_DOWN_CAKE and newer, one separately checked permission is enough on its own.
        // Failing that, and on every older level, all entries of permissions must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""))) {
                return true;
            }
            return PermissionUtils.hasPermissions(context, permissions);
        }
        return PermissionUtils.hasPermissions(context, permissions);
    }

    public void loadMediaIfPermitted() {
        // Without permission the view shows its empty state and no load starts.
        if (!hasStoragePermission()) {
            view.showEmptyState(true);
            return;
        }
        loadMediaList();
    }

    public void loadMediaList() {
        view.showLoading(true);
        // Clears loadFinished before asking the loader again, so the next onVideosLoaded result is
        // shown.
        this.loadFinished = false;
        this.mediaManager.initLoader(view.getActivity(), null);
    }

    public void updateShareProgress(int progress) {
        // Forwards the value to the pending delete request's onActivityResult. Without a pending
        // request it does nothing.
        if (this.shareTask != null) {
            this.shareTask.onActivityResult(progress);
        }
    }

    public void resumeSaveTask(int requestId) {
        // Forwards the request id, with a fixed second code, to the pending rename request.
        if (this.saveTask != null) {
            this.saveTask.onActivityResult(view.getActivity(), requestId, 44981);
        }
    }

    public void onShareError(int resId, Throwable err) {
        // err is not read. When the view is attached and selection mode is on, resId goes to
        // onSelectionCountChanged as its first argument, together with the current selection size.
        if (view.isDetached()) {
            return;
        }
        if (selectionMode) {
            view.onSelectionCountChanged(resId, selectedIndexes.size());
        }
    }

    public void clearShareTask() {
        if (this.shareTask != null) {
            this.shareTask = null;
        }
    }

    public void clearSaveTask() {
        if (this.saveTask != null) {
            this.saveTask = null;
        }
    }

    public void removeSelectedItems() {
        // Removes every selected position from the set, leaving it empty. The items' selected
        // flags are not changed here.
        if (selectedIndexes.size() <= 0) return;
        ArrayList<Integer> selected = new ArrayList<>(selectedIndexes);
        Collections.sort(selected);
        for (int i = selected.size() - 1; i >= 0; --i) {
            Integer selectedIndex = selected.get(i);
            selectedIndexes.remove(selectedIndex);
        }
    }

    public void startSaveToFile(final VideoItem data, String fileName, int resId, RenameTask.RenameCallback callback) {
        if (data == null) {
            return;
        }
        // Renames the item's file within its own folder to fileName with an .mp4 extension,
        // showing the loading indicator first.
        view.showLoading(true);
        String path = data.getPath();
        String parent = FileUtils2.getParentPath(path);
        String newPath = parent + fileName + ".mp4";
        int num = 1;
        // Append a counter to the name until no file with that name exists
        while (FileUtils2.fileExists(newPath)) {
            // Example: if clip.mp4 and clip(1).mp4 both exist, the loop stops at clip(2).mp4. num
            // starts from 1 on each call.
            String numberedName = fileName + "(" + num + ")";
            newPath = parent + numberedName + ".mp4";
            num++;
        }
        // The request is kept in saveTask so resumeSaveTask can forward later results to it.
        saveTask = new RenameTask(path, newPath, data, callback);
        saveTask.rename(true);
    }

    public void toggleSelectAll(List<VideoItem> list) {
        int itemCnt = list.size();
        int selectCnt = selectedIndexes.size();
        // If the selection count differs from the list size, every item is flagged and positions 0
        // to size minus one are selected. Otherwise the flags of in-range selected positions are
        // cleared and the set is emptied. With three items and one selected, the call selects all
        // and reports 1 then 3. An empty list with no selection takes the clearing branch and
        // reports 0 then 0.
        if (selectCnt != itemCnt) {
            selectedIndexes.clear();
            for (int i = 0; i < list.size(); i++) {
                VideoItem item = list.get(i);
                item.selected = true;
                selectedIndexes.add(i);
            }
        } else {
            Iterator<Integer> iterator = selectedIndexes.iterator();
            while (iterator.hasNext()) {
                Integer index = iterator.next();
                if (index >= 0 && index < list.size()) {
                    VideoItem item = list.get(index);
                    item.selected = false;
                }
            }
            selectedIndexes.clear();
        }
        view.onSelectionCountChanged(selectCnt, selectedIndexes.size());
    }

    public void toggleItemSelection(VideoItem item, int position) {
        // Flips the item's flag and adds or removes its position to match. The view receives the
        // count before and after.
        item.selected = !item.selected;
        int oldVal = selectedIndexes.size();
        if (item.selected) {
            selectedIndexes.add(position);
        } else {
            selectedIndexes.remove(position);
        }
        int newVal = selectedIndexes.size();
        view.onSelectionCountChanged(oldVal, newVal);
    }

    public void shareSelectedFiles(List<VideoItem> list, AppCompatActivity activity) {
        // Paths are gathered from the highest selected position down, skipping out-of-range
        // positions and null items. They are then handed to the share screen in the full-screen
        // container with a video MIME type. The selection is kept.
        ArrayList<Integer> selected = new ArrayList<>(selectedIndexes);
        Collections.sort(selected);
        List<String> pathList = new ArrayList<>();
        for (int i = selected.size() - 1; i >= 0; --i) {
            Integer index = selected.get(i);
            if (index < 0 || index >= list.size()) continue;
            MediaItem2 item = list.get(index);
            if (item == null) continue;
            pathList.add(item.getPath());
        }
        SceneShareActivity.showShareFragmentWithPaths(R.id.full_screen_fragment_container, activity, "video/*", pathList);
    }

    public void toggleSelectionMode(List<VideoItem> videoItems) {
        // Leaving selection mode clears the flag of each selected item and empties the set. Every
        // selected position must be a valid index into videoItems, because it is read without a
        // range check. Entering the mode keeps any existing selection.
        selectionMode = !selectionMode;
        if (!selectionMode) {
            if (selectedIndexes.size() > 0) {
                Iterator<Integer> iterator = selectedIndexes.iterator();
                while (iterator.hasNext()) {
                    Integer index = iterator.next();
                    VideoItem item = videoItems.get(index);
                    item.selected = false;
                }
            }
            selectedIndexes.clear();
        }
        view.onSelectionModeChanged(selectionMode);
    }

    /**
     * Orders items newest first by timestamp, because o2 is compared before o1. Timestamps 5 and 9
     * sort as 9, then 5.
     */
    public static final Comparator<VideoItem> DESCENDING_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o1, VideoItem o2) {
            return Long.compare(o2.getTimestamp(), o1.getTimestamp());
        }
    };
}
