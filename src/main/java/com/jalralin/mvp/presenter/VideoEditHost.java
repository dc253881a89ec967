/*
 * Declares what a video-clip editing helper needs from its host: seeking within the timeline or a
 * given clip, the player and its state, the current and original clips in both plain and editable
 * form, timing, speed, smooth-video info and the view.
 */
package com.jalralin.mvp.presenter;

import app.mvp.view2.OpacityView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.instashot.videoengine.VideoClip;

public interface VideoEditHost {

    void seekTo(long timeUs, boolean accurate, boolean updateProgress);

    VideoPlayer getPlayer();

    VideoClip getCurrentClip();

    VideoClip getOriginalClip();

    EditableClip getEditableClip();

    OpacityView getView();

    TimeInfo getTimeInfo();

    EditableClip getOriginalEditableClip();

    boolean isPlaying();

    long getDuration();

    void setEditableClip(EditableClip clip);

    void setSpeed(float speed);

    void setClipIndex(int index);

    void seekToClip(int clipIndex, long timeUs, boolean accurate, boolean updateProgress);

    SmoothVideoInfo getSmoothVideoInfo();

    float getSpeed();

    long getCurrentPosition();

    void setSmoothVideoInfo(SmoothVideoInfo info);
}
