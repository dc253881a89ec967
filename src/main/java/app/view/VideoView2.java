/*
 * Callbacks that a VideoSelectionCenterPresenter uses to drive a video view. They cover play and
 * pause, mute, the source with its length, frame thumbnails with the total duration, the selected
 * range, seeking and the time display.
 */
package app.view;

import android.net.Uri;

import app.mvp.view.BaseView;
import app.videoselection.VideoSelectionItem;
import app.videoselection.VideoSelectionCenterPresenter;

import java.util.List;

public interface VideoView2 extends BaseView<VideoSelectionCenterPresenter> {

    void setPlaying(boolean playing);

    /**
     * Delivers the thumbnail items for the timeline together with the total duration they span.
     */
    void showFrames(int type, List<VideoSelectionItem> frames, int totalDuration);

    void setRange(boolean equals, int startTime, int endTime);

    void seekTo(int result, int videoTime);

    void setFrameTime(int finalProgress, long seconds);

    void pause();

    void play();

    void setMuted(boolean mute);

    void updateTime(int result, long videoTime);

    /**
     * Sets the video to play by Uri, along with its length.
     */
    void setSource(Uri uri, long videoLength);
}
