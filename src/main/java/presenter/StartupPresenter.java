/*
 * Backs the start screen: it prepares bundled asset folders, loads thumbnails for media items and
 * exposes a saved editing session. The constructor creates the session state and the thumbnail
 * loader and initialises the load manager's clients. It then queues prepareDirectories on a
 * background executor, so folder copying runs off the calling thread. The thumbnail loader follows
 * the lifecycle: onStart resumes it, onPause disables selection, pauses and flushes it, and
 * onDestroy releases it.
 */
package presenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalralin.instashot.videoengine.VideoProject;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;

import app.presenter.BasePresenter;

import app.export.AppPrefs;

import app.util2.FileUtils;
import app.util2.AppUtils;

import app.draft.SessionState;

import app.gallery.ImageLoader;

import app.imageloader.AppExecutors;

import app.util.DeviceCapabilities;

import model.MediaItem2;

import strings.StringDecoder;

import views.ContainerView;

public class StartupPresenter extends BasePresenter<ContainerView> {

    private final String logTag = StringDecoder.decode("", "");
    private final SessionState clipHolder;
    private final ImageLoader thumbnailLoader;

    public StartupPresenter(ContainerView view) {
        super(view);
        this.clipHolder = new SessionState(context);
        this.thumbnailLoader = ImageLoader.Factory.create(context);
        LoadManager.getInstance().initClients();
        // The camera folder is resolved here and passed in, so the background task only does file
        // work.
        final String rootDir = AppUtils.getCameraDir(context);
        AppExecutors.executor.execute(() -> prepareDirectories(rootDir));
    }

    /**
     * Checks four target folders one by one and copies an asset only where its folder is missing.
     * A later run therefore skips folders that are already in place.
     */
    private void prepareDirectories(String rootDir) {
        String assetFontFolder = rootDir + StringDecoder.decode("", "");
        if (!FileUtils.fileExists(assetFontFolder)) {
            DeviceCapabilities.copyAssetIfAbsent(context, StringDecoder.decode("", ""), assetFontFolder);
        }
        assetFontFolder = rootDir + StringDecoder.decode("", "");
        if (!FileUtils.fileExists(assetFontFolder)) {
            DeviceCapabilities.copyAssetIfAbsent(context, StringDecoder.decode("", ""), assetFontFolder);
        }
        assetFontFolder = rootDir + StringDecoder.decode("", "");
        if (!FileUtils.fileExists(assetFontFolder)) {
            DeviceCapabilities.copyAssetIfAbsent(context, StringDecoder.decode("", ""), assetFontFolder);
        }
        // The last target comes from the server path builder rather than the camera folder.
        assetFontFolder = ServerPathBuilder.getBasePath();
        if (!FileUtils.fileExists(assetFontFolder)) {
            DeviceCapabilities.copyAssetIfAbsent(context, StringDecoder.decode("", ""), assetFontFolder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thumbnailLoader.destroy();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent data, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(data, savedInstanceState, persistentState);
    }

    @Override
    public void onPause() {
        super.onPause();
        thumbnailLoader.setSelectionEnabled(false);
        thumbnailLoader.setPaused(true);
        thumbnailLoader.flush();
    }

    @Override
    public void onStart() {
        super.onStart();
        thumbnailLoader.setPaused(false);
    }

    /**
     * Returns true only when there is a stored project that has no items and whose flag is set.
     */
    public boolean isClipValid() {
        return clipHolder.config != null && !clipHolder.hasItems() && clipHolder.isFlagged();
    }

    public void loadThumbnail(MediaItem2 item, ImageView imageView, int maxWidth, int maxHeight) {
        thumbnailLoader.load(item, imageView, maxWidth, maxHeight);
    }

    /**
     * With a stored project, this enables the overlay preference and points the cache path at the
     * project's thumbnail path before returning it. Without one it returns null and leaves the
     * preferences alone.
     */
    public VideoProject getClip() {
        if (clipHolder.config != null) {
            AppPrefs.setOverlayEnabled(context, true);
            AppPrefs.setCachePath(context, clipHolder.config.thumbnailPath);
        }
        return clipHolder.config;
    }

    public boolean isClipReady() {
        return clipHolder.isExpired(context);
    }

    public void releaseClip() {
        clipHolder.reset(context);
    }

}
