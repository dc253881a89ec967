/*
 * Declares what a video editing view offers its presenter: pause state, duration, speed and saved
 * position; getting and replacing the current clip and transition clip; trim attributes; access to
 * the player and the speed view; volume; the current clip index; and seeking, either on the whole
 * timeline or within a clip chosen by index.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import app.mvp.view.SpeedView;

public interface VideoEditView {
    boolean isPaused();

    long getDuration();

    void setTransitionClip(VideoClipItem clipItem);

    void seekClip(int index, long timeUs, boolean notifyListeners, boolean forceUpdate);

    VideoClip2 getClip();

    float getSpeed();

    VideoPlayer getPlayer();

    void setClip(VideoClip2 clip);

    TrimInfo getTargetAttributes();

    void seekTo(long timeUs, boolean updateView, boolean playAfter);

    TrimInfo getSourceAttributes();

    VideoClipItem getVideoClip();

    VideoTrackItem getMediaSource();

    SpeedView getSpeedView();

    VideoClipItem getTransitionClip();

    void setVolume(float volume);

    void setCurrentClipIndex(int index);

    long getSavedPosition();
}
