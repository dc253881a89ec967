/*
 * Presenter for a full-screen preview that drives a progress bar in milliseconds from the player's
 * microsecond positions. The state listener is added in the constructor and removed in onDestroy,
 * and it forwards each player state to the view. onCreate hides the frame of a colour background,
 * sets the maximum progress from the total duration and restores the saved seek position.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.fragment.video.VideoPreviewFragment;

import app.playback.StateListener;
import strings.StringDecoder;
import app.mvp.view.VideoPreviewView;

public class VideoPreviewPresenter extends VideoPlaybackPresenter<VideoPreviewView> {

    private final StateListener stateListener = new StateListener() {
        @Override
        public boolean canPlay() {
            return true;
        }

        @Override
        public void onPlayerState(int state) {
            view.onPlayerStateChanged(state);
        }
    };

    private static final String TAG = StringDecoder.decode("", "");

    public VideoPreviewPresenter(VideoPreviewView view) {
        super(view);
        player.addStateListener(stateListener);
    }

    @Override
    public void onPositionChanged(long currentPositionUs) {
        super.onPositionChanged(currentPositionUs);
        // Progress is not updated while a seek is running, so a drag on the bar is not
        // overwritten.
        if(player.isSeeking()) return;
        // For example, 2,500,000 µs becomes progress 2500.
        view.setProgress((int)(currentPositionUs / 1000));
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after removing the preview fragment.
        view.removeFragment(VideoPreviewFragment.class);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.removeStateListener(stateListener);
        view.updateView();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intentExtras, Bundle savedState, Bundle extras2) {
        super.onCreate(intentExtras, savedState, extras2);
        setItemVisible(false);
        view.initPreview();
        view.setMaxProgress((int) (mClipManager.getTotalDuration() / 1000));
        view.setProgress(readSeekPosition(savedState));
        player.refresh();
        view.updateView();
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    /**
     * The flag is ignored; the frame is hidden only when the background is a colour item.
     */
    @Override
    protected void setItemVisible(boolean enabled) {
        ImageItem3 background = itemManager.getBackgroundItem();
        if(ItemTypes.isColor(background)) {
            background.setFrameVisible(false);
        }
    }

    /**
     * Seeks with the third argument false, while seekAndRefresh passes true; both then highlight
     * the clip at the position.
     */
    public void seekSilently(long position) {
        player.seekTo(-1, position, false);
        selectClipAt(position);
    }

    public void pausePlayer() {
        player.pause();
    }

    /**
     * A negative index means no clip was found, and the view is left unchanged.
     */
    private void selectClipAt(long position) {
        ClipPosition range = locate(position);
        if (range.index >= 0) {
            view.setSelectedClip(range.index, range.startTime);
        }
    }

    public void seekAndRefresh(long position) {
        player.seekTo(-1, position, true);
        selectClipAt(position);
    }

    /**
     * The saved long is divided by 1000 and cast to int. It is 0 when there is no bundle or no
     * value.
     */
    private int readSeekPosition(Bundle savedState) {
        int seekPosition = 0;
        if (savedState != null) {
            long position = savedState.getLong(StringDecoder.decode("", ""), 0L);
            seekPosition = (int) (position / 1000);
        }
        return seekPosition;
    }

}
