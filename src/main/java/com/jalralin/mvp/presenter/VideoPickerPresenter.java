/*
 * Backs a video picker screen: loading videos, grouping them into folders, fetching thumbnails and
 * importing a picked Uri. processCreate registers as bucket listener on the shared
 * MediaLoaderManager and starts a video load, and onBucketsChanged forwards folder groups of media
 * type 1 to the view. Thumbnail fetching is paused and flushed on pause and resumed on resume. The
 * current folder comes from the stored preferred directory, falling back to the recent bucket.
 * loadOriginalVideo loads a Uri through PlayerHelper and, once prepared, notifies the manager of
 * the clip's path as a Uri.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.instashot.common.EditableClip;

import app.mvp.view2.ShapeEditView;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.StringUtils2;
import app.util3.ToastHelper;
import app.wall.ThumbFetcher;

import java.util.List;

import media.loader.BucketListener;
import media.loader.MediaLoaderManager;
import model.FolderGroup;
import model.MediaItem2;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoPickerPresenter extends BasePresenter<ShapeEditView> implements BucketListener {
    private final String TAG = "VideoPickerPresenter";
    private final ThumbFetcher thumbnailLoader;
    private final MediaLoaderManager folderManager;

    public VideoPickerPresenter(ShapeEditView view) {
        super(view);
        // Obtained through getInstance, so processDestroy must remove this listener and reset the
        // manager's selection.
        folderManager = MediaLoaderManager.getInstance(context);
        thumbnailLoader = ThumbFetcher.Factory.create(context);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Tears down the thumbnail fetcher, then unregisters from the manager before resetting its
        // selection and destroying its loaders.
        thumbnailLoader.destroy();
        folderManager.removeBucketListener(this);
        folderManager.resetSelection();
        folderManager.destroyLoaders();
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.processCreate(intent, extras, savedInstanceState);
        folderManager.addBucketListener(this);
        folderManager.loadVideos(context, null, false);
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

    @Override
    public void onBucketsChanged(int mediaType, List<FolderGroup<MediaItem2>> originalData) {
        // Only media type 1 reaches the view; all other types are ignored.
        if (mediaType == 1)
            view.showFolders(originalData);
    }

    public void importUri(Uri uri) {
        folderManager.notifyUriChanged(uri);
    }

    public void loadThumbnail(MediaItem2 entity, ImageView imageView, int width, int height) {
        thumbnailLoader.loadThumbnail(entity, imageView, width, height);
    }

    public FolderGroup<MediaItem2> findCurrentFolder(List<FolderGroup<MediaItem2>> originalData) {
        // A null or empty list, or no name match, returns null; otherwise the first folder whose
        // name matches wins.
        if (originalData != null && originalData.size() > 0) {
            String name = getCurrentFolderName();
            for (FolderGroup<MediaItem2> item : originalData) {
                if (TextUtils.equals(item.getName(), name)) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getFolderTitle(String name) {
        // The recent bucket gets the localized label, and any other folder shows only the last
        // segment of its path.
        if (TextUtils.equals(name, folderManager.getRecentBucketName())) {
            return context.getString(R.string.recent);
        }
        return StringUtils2.lastPathSegment(name);
    }

    public String getCurrentFolderName() {
        String directory = AppPreferences.getVideoPreferredDirectory(context);
        // A null or empty stored directory falls back to the recent bucket name.
        if (TextUtils.isEmpty(directory)) return folderManager.getRecentBucketName();
        return directory;
    }

    public void loadOriginalVideo(Uri uri) {
        // Each call builds a new PlayerHelper with its own listener; the presenter keeps no
        // reference to it.
        new PlayerHelper(context, new EmptyPlaybackListener() {
            @Override
            public void onLoadStart() {
                // Enabled on load start, and disabled again on prepare or error.
                view.setShapeEnabled(true);
            }

            @Override
            public void onPrepared(EditableClip next) {
                // If the view is still loading, this returns early, so the Uri is not reported and
                // the shape control stays enabled.
                if (view.isLoading()) return;
                Uri onlineUri = FileUtils.pathToUri(next.getMediaPath());
                folderManager.notifyUriChanged(onlineUri);
                view.setShapeEnabled(false);
            }

            @Override
            public void onError(int code) {
                view.setShapeEnabled(false);
                ToastHelper.showTextWithGravity(context, context.getString(R.string.original_video_not_found), 0);
            }
        }).loadMediaClip(uri);
    }
}
