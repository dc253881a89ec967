/*
 * Drives a media list screen: once storage permission is granted it asks the shared
 * VideoLoaderManager to load, and it shows the first list it receives on the view. It keeps a set
 * of selected list positions alongside each item's selected flag, and the selection methods change
 * both together before reporting the old and new counts to the view. Deleting one item or the
 * selected items goes through a DeleteRequest, and saving a copy under a free name goes through a
 * RenameTask. The activity result for each is later passed back through updateShareProgress or
 * requestSaveAccess. Thumbnails load through an ImageLoader that follows the pause, resume and
 * destroy callbacks.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import presenter.BasePresenter;
import app.storage.DeleteRequest;
import app.storage.RenameTask;
import app.util.FileUtils2;
import app.gallery.ImageLoader;
import app.image.GlLog;
import app.ui3.CommonUtils;

import com.torsavia.slideshow.utils.share.SceneShareActivity;

import permissions.PermissionUtils;

import model.MediaItem2;
import model.VideoItem;

import views.VideoListView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import app.media.VideoLoaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagePickPresenter extends BasePresenter<VideoListView> implements VideoLoaderManager.VideoListener {
    /**
     * Filled once by the static block according to the running SDK level; hasStoragePermission
     * checks the whole array.
     */
    private static String[] permissions;
    /**
     * Indices into the list the view passes in, kept in step with each VideoItem's selected flag
     * by the toggle methods; being a HashSet it has no order, so callers sort a copy when order
     * matters.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    /**
     * Latest DeleteRequest started by shareSingle or shareSelected; requestDelete and
     * updateShareProgress act only while it is non-null, and clearShareTask drops it.
     */
    private DeleteRequest shareTask;
    private RenameTask saveTask;
    /**
     * Set once the first load result reaches the view and reset by loadMediaIfPermitted, so later
     * listener callbacks for the same load are ignored.
     */
    private boolean resultDelivered;
    private final VideoLoaderManager eventBus = VideoLoaderManager.getInstance();
    private final ImageLoader thumbnailCache = ImageLoader.Factory.create(context);
    private boolean selectMode;

    public ImagePickPresenter(VideoListView view) {
        super(view);
    }

    // 按系统版本选择需要检查的权限
    static {
        // Exactly TIRAMISU gets two entries, UPSIDE_DOWN_CAKE and newer get three, and every other
        // level gets one; the equality test keeps the newer levels out of this first branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            permissions = new String[]{StringDecoder.decode("", "")};
        }
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
        // Registers before loading so the result started by initLoader can reach onVideosLoaded;
        // onDestroy removes the listener again.
        eventBus.addListener(this);
        loadMediaIfPermitted();
    }

    public void requestDelete() {
        if (shareTask != null) {
            // Does nothing until shareSingle or shareSelected has created a request.
            shareTask.requestDeleteAccess(view.getActivity(), 52135);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection is turned off here, but onResume only unpauses, so selection stays off after a
        // pause.
        thumbnailCache.setSelectionEnabled(false);
        thumbnailCache.setPaused(true);
        thumbnailCache.flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thumbnailCache.destroy();
        eventBus.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        thumbnailCache.setPaused(false);
    }

    public void shareSingle(VideoItem mediaItem, boolean isSelectMode, DeleteRequest.DeleteCallback callback) {
        if (mediaItem == null) {
            return;
        }
        List<String> data = new ArrayList<>();
        data.add(mediaItem.getPath());
        shareTask = new DeleteRequest(data, callback);
        // Starts deleting the single item's path; a null item returns before any request is made,
        // and any earlier request is left in place.
        shareTask.deleteFiles(true);
    }

    /**
     * @param data     数据列表
     * @param callback 回调接口
     * @return 选中项的路径, 没有选中项时为 null
     */
    public List<String> shareSelected(List<VideoItem> data, DeleteRequest.DeleteCallback callback) {
        int selectedCount = selectedPositions.size();
        if (selectedCount <= 0) {
            return null;
        }
        // Sorting and then walking backwards gives the highest index first. For example, with {5,
        // 0, 2} selected and a list of four items, 5 is skipped as out of range and the paths of
        // items 2 and 0 follow. The returned list is empty when every index is out of range.
        ArrayList<Integer> selectedList = new ArrayList<>(selectedPositions);
        Collections.sort(selectedList);

        // 按索引从大到小收集选中项的路径
        List<String> uriPaths = new ArrayList<>();
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            int index = selectedList.get(i);
            // 添加数据
            if (index >= 0 && index < data.size()) {
                VideoItem mediaItem = data.get(index);
                String path = mediaItem.getPath();
                uriPaths.add(path);
            }
        }
        shareTask = new DeleteRequest(uriPaths, callback);
        // 请求执行任务
        shareTask.deleteFiles(true);
        return uriPaths;
    }

    public void loadThumbnail(MediaItem2 mediaItem, ImageView target, int width, int height) {
        thumbnailCache.load(mediaItem, target, width, height);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * 检查权限功能
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From UPSIDE_DOWN_CAKE on, holding this one permission is enough; otherwise it falls
            // back to requiring the whole static array.
            if (PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""))) {
                return true;
            }
            return PermissionUtils.hasPermissions(context, permissions);
        }
        return PermissionUtils.hasPermissions(context, permissions);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onVideosLoaded(int taskId, List<VideoItem> data) {
        // Only the first result after each loadMediaIfPermitted call is shown.
        if (resultDelivered) {
            return;
        }
        GlLog.logError(StringDecoder.decode("", "") + data.size());

        view.showLoading(false);
        view.onDraftsLoaded(data);

        resultDelivered = true;
    }

    /**
     * 判断文本是否匹配特定的正则表达式
     *
     * @param data 待判断的文本
     * @return 文本是否匹配正则表达式
     */
    public boolean matchesPattern(String data) {
        // The pattern is compiled on every call, and find succeeds when any part of the text
        // matches, not only the whole text.
        Pattern pattern = Pattern.compile(StringDecoder.decode("", ""));
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }

    /**
     * 加载媒体文件功能
     * 检查存储权限, 如果没有权限则请求权限;
     * 如果有权限则设置加载状态为true, 表示正在加载,
     * 加载结果未交付, 然后通知事件总线加载媒体数据
     */
    public void loadMediaIfPermitted() {
        if (!hasStoragePermission()) {
            // Without permission no load starts and the view shows its empty state instead.
            view.showEmptyState(true);
            return;
        }
        view.showLoading(true);
        // Cleared before initLoader so that onVideosLoaded accepts the coming result.
        resultDelivered = false;
        eventBus.initLoader(view.getActivity(), null);
    }

    public void updateShareProgress(int resultCode) {
        if (shareTask != null) {
            shareTask.onActivityResult(resultCode);
        }
    }

    public void requestSaveAccess(int intent) {
        if (saveTask != null) {
            // Forwards the activity and the given value only while a rename started by
            // startSaveCopy is pending.
            saveTask.onActivityResult(view.getActivity(), intent, 44981);
        }
    }

    public void onLoadError(int position, Throwable throwable) {
        if (view.isDetached()) {
            return;
        }
        // Outside select mode an error changes nothing on the view.
        if (selectMode) {
            view.onSelectionCountChanged(position, selectedPositions.size());
        }
    }

    /**
     * 清除分享任务功能
     */
    public void clearShareTask() {
        if (shareTask != null) {
            shareTask = null;
        }
    }

    /**
     * 清除保存任务功能
     */
    public void clearSaveTask() {
        if (saveTask != null) {
            saveTask = null;
        }
    }

    /**
     * 移除选中项索引功能
     * 按索引从大到小把所有选中项索引从集合中移除
     */
    public void removeSelectionIndices() {
        int selectedCount = selectedPositions.size();
        if (selectedCount <= 0) {
            return;
        }
        ArrayList<Integer> deleteList = new ArrayList<>(selectedPositions);
        Collections.sort(deleteList);

        // Removing every index leaves the set empty; the items' selected flags are left as they
        // are.
        for (int i = deleteList.size() - 1; i >= 0; i--) {
            int index = deleteList.get(i);
            selectedPositions.remove(index);
        }
    }

    public void startSaveCopy(VideoItem image, String newName, int requestCode, RenameTask.RenameCallback postAction) {
        if (image == null) {
            return;
        }
        view.showLoading(true);
        String oldPath = image.getPath();
        String directory = FileUtils2.getDirectoryPath(oldPath);
        // The target is the source file's directory, then newName, then a decoded suffix.
        String newPath = directory + newName + StringDecoder.decode("", "");
        int index = 1;
        // 判断文件是否已经存在
        while (FileUtils2.fileExists(newPath)) {
            String title = newName + StringDecoder.decode("", "") + index + StringDecoder.decode("", "");
            newPath = directory + title + StringDecoder.decode("", "");
            index++;
        }
        saveTask = new RenameTask(oldPath, newPath, image, postAction);
        saveTask.rename(true);
    }

    /**
     * 切换全选功能
     *
     * @param data 数据列表
     */
    public void toggleSelectAll(List<VideoItem> data) {
        int totalCount = data.size();
        int oldCount = selectedPositions.size();
        // Anything short of all selected means select all: with 3 of 5 selected the count becomes
        // 5, and with 5 of 5 it clears to 0. An empty list with nothing selected takes the clear
        // branch and reports 0, 0.
        boolean selectAll = oldCount != totalCount;
        if (selectAll) {
            // Cleared first so that no position beyond the current list size survives.
            selectedPositions.clear();
            for (int i = 0; i < data.size(); i++) {
                VideoItem mediaItem = data.get(i);
                mediaItem.selected = true;
                selectedPositions.add(i);
            }
        } else {
            for (int index : selectedPositions) {
                // Out-of-range positions are skipped when resetting flags, but the clear below
                // still drops them.
                if (index >= 0 && index < data.size()) {
                    VideoItem mediaItem = data.get(index);
                    mediaItem.selected = false;
                }
            }
            selectedPositions.clear();
        }
        int newSize = selectedPositions.size();
        view.onSelectionCountChanged(oldCount, newSize);
    }

    /**
     * 切换项目选中状态功能, 并更新选中项的索引集合
     *
     * @param mediaItem 当前选中的项目
     * @param index     当前项目的索引
     */
    public void toggleItemSelection(VideoItem mediaItem, int index) {
        // 切换选中状态
        mediaItem.selected = !mediaItem.selected;
        // The size is read after the flag flip but before the set changes, so the view gets the
        // true before and after counts.
        int oldSize = selectedPositions.size();
        // 更新选中项的索引集合
        if (mediaItem.selected) {
            selectedPositions.add(index);
        } else {
            selectedPositions.remove(index);
        }
        int selectedCount = selectedPositions.size();
        // 通知选中状态更新事件
        view.onSelectionCountChanged(oldSize, selectedCount);
    }

    /**
     * 分享选中项功能
     *
     * @param data     数据列表
     * @param activity 当前页面
     */
    public void shareSelectedItems(List<VideoItem> data, androidx.appcompat.app.AppCompatActivity activity) {
        // Paths are gathered highest index first, skipping out-of-range positions and null items;
        // with nothing selected an empty list is passed on.
        ArrayList<Integer> allList = new ArrayList<>(selectedPositions);
        Collections.sort(allList);
        // 获取选中项的路径
        List<String> uriPaths = new ArrayList<>();
        for (int i = allList.size() - 1; i >= 0; i--) {
            int index = allList.get(i);
            // 添加数据
            if (index >= 0 && index < data.size()) {
                MediaItem2 mediaItem = data.get(index);
                if (mediaItem != null) {
                    uriPaths.add(mediaItem.getPath());
                }
            }
        }
        SceneShareActivity.showShareFragmentWithPaths(R.id.r9, activity, StringDecoder.decode("", ""), uriPaths);
    }

    /**
     * 切换选择模式功能
     * 在选择模式和非选择模式之间切换
     */
    public void toggleSelectMode(List<VideoItem> data) {
        // Leaving select mode clears every selected item's flag and the whole position set;
        // entering it keeps any existing selection.
        selectMode = !selectMode;
        if (!selectMode) {
            if (selectedPositions.size() > 0) {
                Iterator<Integer> iterator = selectedPositions.iterator();
                while (iterator.hasNext()) {
                    int index = iterator.next();
                    data.get(index).selected = false;
                }
            }
            selectedPositions.clear();
        }
        view.onSelectionModeChanged(selectMode);
    }

    public static final Comparator<VideoItem> DATE_DESC_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o1, VideoItem o2) {
            // The arguments are swapped, which reverses the order compareLong gives for dateTaken.
            return CommonUtils.compareLong(o2.getDateTaken(), o1.getDateTaken());
        }
    };
}
