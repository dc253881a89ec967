package app.videoselection;

import android.content.Intent;
import android.os.Bundle;

import app.view.PlayerView;

import java.util.List;

import media.loader.BucketListener;
import media.loader.MediaLoaderManager;
import model.FolderGroup;
import model.MediaItem2;

/**
 * Presenter of the image wall: it loads the device's albums through the media loader and hands
 * them to the wall.
 */
public class ImageWallPresenter extends BaseWallPresenter<PlayerView> implements BucketListener {
    private final MediaLoaderManager mediaManager;

    public ImageWallPresenter(PlayerView view) {
        super(view);
        mediaManager = MediaLoaderManager.getInstance(context);
    }

    @Override
    public String getPresenterTag() {
        return "ImageWallPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Registered before loading so the first result is not missed.
        mediaManager.addBucketListener(this);
        mediaManager.loadImages(context, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the loaders go, so no result reaches a closed wall.
        mediaManager.removeBucketListener(this);
        mediaManager.resetSelection();
        mediaManager.destroyLoaders();
    }

    @Override
    public void onBucketsChanged(int mediaType, List<FolderGroup<MediaItem2>> buckets) {
        // Only the image albums (type 0) fill this wall; its cells bind image items.
        if (mediaType == 0) {
            view.setAlbumList(buckets);
        }
    }
}
