/*
 * Drives the media-selection screen's thumbnails through one ThumbFetcher created at construction,
 * after ClipPathFetcher starts preparing in the background. On pause it pauses loading, marks
 * scrolling paused and flushes; on resume it clears the scroll pause; on destroy it destroys the
 * fetcher.
 */
package app.videoselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.view.AudioView;
import app.wall.ThumbFetcher;

import com.jalralin.instashot.common.ClipPathFetcher;

import model.MediaItem2;

import presenter.BasePresenter;

public class VideoSelectionPresenter extends BasePresenter<AudioView> {

    private ThumbFetcher thumbnailLoader;

    public VideoSelectionPresenter(AudioView view) {
        super(view);
        ClipPathFetcher.prepareInBackground(this.context);
        thumbnailLoader = ThumbFetcher.Factory.create(context);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // The parent's teardown runs first, then the fetcher is released.
        thumbnailLoader.destroy();
    }

    @Override
    public String getPresenterTag() {
        return "VideoSelectionPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedState) {
        super.processCreate(intent, args, savedState);
    }

    @Override
    public void processPause() {
        super.processPause();
        thumbnailLoader.pause(false);
        thumbnailLoader.setScrollPaused(true);
        // Flushing follows pausing, so nothing new starts while pending work is written out.
        thumbnailLoader.flush();
    }

    @Override
    public void processResume() {
        super.processResume();
        thumbnailLoader.setScrollPaused(false);
    }

    /**
     * Cancels the thumbnail load bound to the view.
     */
    public void onViewClick(View view) {
        thumbnailLoader.cancelLoad(view);
    }

    public void loadThumbnail(MediaItem2 item, ImageView view, int width, int height) {
        thumbnailLoader.loadThumbnail(item, view, width, height);
    }
}
