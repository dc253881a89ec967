package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import app.mvp.view.SpeedView;

public interface VideoEditView {
    boolean isActive();

    long getDuration();

    void setClipItem(VideoClipItem clipItem);

    void updateClipAt(int index, long timeUs, boolean notifyListeners, boolean forceUpdate);

    VideoClip2 getCurrentClip();

    float getProgress();

    EditorPlayer getVideoPlayer();

    void setClip(VideoClip2 clip);

    TrimInfo getTrimInfo();

    void seekTo(long timeUs, boolean updateView, boolean playAfter);

    TrimInfo getOriginalTrimInfo();

    VideoClipItem getClipItem();

    VideoTrackItem getTrackItem();

    SpeedView getSpeedView();

    VideoClipItem getOriginalClipItem();

    void setSpeed(float speed);

    void setCurrentIndex(int index);

    long getCurrentPosition();
}
