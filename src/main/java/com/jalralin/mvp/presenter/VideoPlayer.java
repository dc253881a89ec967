/*
 * Declares the player contract the presenters drive. Clips, audio tracks, effects and per-clip
 * properties are added, updated or removed by index, and playback is then started, paused, stopped
 * or reset. State and position changes are reported back through the two nested listener types.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

public interface VideoPlayer {

    public interface StateListener {
        void onStateChanged(int state, int previousState, int positionUs, int positionMs);
    }

    public interface PositionListener {
        void onPositionChanged(long position);
    }

    void addAudioTrack(VideoClip clip);

    void updateClip(VideoClip2 clip, int index);

    void setMediaClip(VideoClip2 clip, int index);

    boolean isPrepared();

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    void pause();

    void reset();

    void clearClips();

    void addEffect(PipItem effect);

    void setClipProperty(int clipIndex, VideoClipProperty property);

    void start();

    void setPlayMode(int mode);

    void removeAudioTrack(VideoClip clip);

    void removeClip(int index);

    void stop();
}
