/*
 * Feeds the main screen: it requests the video list from VideoLoaderManager and passes the first
 * two or three entries with positive size to an ActivityListView along with the draft count, and
 * it serves thumbnails through ThumbFetcher. Draft state is read from DraftStatus by isReady,
 * getSelectedClip, restoreDraft and clearDraft. The video listener is added in the constructor;
 * processDestroy removes it, destroys loader 1 and the thumbnail fetcher. The hasLoaded flag lets
 * only the first callback after each requestVideoLoad reach the view.
 */
package app.video;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import app.draft.DraftStatus;
import app.draft.DraftManager;
import app.gl.DebugLog;
import app.media.VideoLoaderManager;
import app.mvp.view.ActivityListView;
import app.settings.AppPreferences;
import app.wall.ThumbFetcher;

import com.jalralin.instashot.videoengine.VideoProject;
import com.torsavia.slideshow.edit.loaddata.LoadManager;

import model.MediaItem2;
import model.VideoItem;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责加载视频素材信息和数据
 */
public class MainPresenter extends BasePresenter<ActivityListView> implements VideoLoaderManager.VideoListener {

    /**
     * Static, so shared by all instances; each filter call overwrites it before use.
     */
    private static int loadLimit = 2;
    private final String tag = "MainPresenter";
    private final DraftStatus dataManager;
    private VideoLoaderManager videoLoader;
    private final ThumbFetcher thumbnailLoader;
    private boolean hasLoaded;

    public MainPresenter(ActivityListView view) {
        super(view);
        dataManager = new DraftStatus(context);
        thumbnailLoader = ThumbFetcher.Factory.create(context);
        LoadManager.getInstance().initClients();
        videoLoader = VideoLoaderManager.getInstance();
        videoLoader.addListener(this);
    }
    
    /**
     * 取列表前 loadLimit 项中文件大小大于 0 的视频
     */
    private List<VideoItem> filterPlayableItems(List<VideoItem> itemList, boolean activated) {
        // Two entries when drafts exist, three otherwise.
        loadLimit = activated ? 2 : 3;        
        List<VideoItem> allowedItemList = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            // Example: five items with limit 3 examines indices 0 to 2; if index 1 has size 0 it
            // is logged and skipped, giving two items, and null entries are dropped silently.
            int loadCount = loadLimit;
            if (itemList.size() < loadLimit) {
                loadCount = itemList.size();
            }
            for (int i = 0; i < loadCount; i++) {
                VideoItem item = itemList.get(i);
                if (item != null) {
                    if (item.getSize() > 0) {
                        allowedItemList.add(item);
                    } else {
                        DebugLog.logDebug("onLoadFinished file size 0");
                    }
                }
            }
            DebugLog.logDebug("onLoadFinished:" + itemList.size());
        }
        return allowedItemList;
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        VideoLoaderManager loaderManager = videoLoader;
        if (loaderManager != null) {
            loaderManager.removeListener(this);
            loaderManager.destroyLoader(1);
        }
        thumbnailLoader.destroy();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
    }

    @Override
    public void processPause() {
        super.processPause();
        thumbnailLoader.pause(false);
        thumbnailLoader.setScrollPaused(true);
        thumbnailLoader.flush();
    }

    @Override
    public void processResume() {
        super.processResume();
        thumbnailLoader.setScrollPaused(false);
    }
    
    public boolean isReady() {
        DraftStatus draftStatus = dataManager;
        // Ready only when a config exists, there are no drafts, and the status is enabled.
        return draftStatus.config != null
                && !draftStatus.hasDrafts()
                && draftStatus.isEnabled();
    }

    public void loadThumbnail(MediaItem2 item, ImageView imageView, int width, int height) {
        thumbnailLoader.loadThumbnail(item, imageView, width, height);
    }

    public VideoProject getSelectedClip() {
        // When a config exists, its path and a redo-event flag are written to preferences before
        // it is returned; otherwise null is returned with no side effect.
        if (dataManager.config != null) {
            AppPreferences.setSendSaveRedoEvent(context, true);
            AppPreferences.setDraftPath(context, dataManager.config.path);
        }
        return dataManager.config;
    }

    public boolean restoreDraft() {
        return dataManager.isDue(context);
    }

    public void requestVideoLoad() {
        VideoLoaderManager loaderManager = videoLoader;
        if (loaderManager != null) {
            // Cleared so the next onVideosLoaded callback is delivered rather than ignored.
            hasLoaded = false;
            loaderManager.initLoader(((ActivityListView) view).getActivity(), null);
        }
    }

    @Override
    public void onVideosLoaded(int type, List<VideoItem> originalItemList) {
        // Later callbacks are dropped until requestVideoLoad clears the flag again.
        if (hasLoaded) {
            return;
        }
        // The draft count both picks the item limit and is passed to the view.
        int previewCount = new DraftManager(context).getDraftCount();
        List<VideoItem> allowedItemList = filterPlayableItems(originalItemList, previewCount > 0);
        ((ActivityListView) view).showEntriesAt(allowedItemList, previewCount);
        DebugLog.logDebug("videoFileList size:" + allowedItemList.size());
        hasLoaded = true;
    }

    public void clearDraft() {
        dataManager.reset(context);
    }

}
