/*
 * Declares a cut player view bound to AudioCutPresenter2 through views.BaseView. It exposes both a
 * player View and a TextureView and shows a VideoClip. Trim start and end come in both as float
 * progress and as long times, alongside play, seek, save and visibility state, an audio-extracted
 * query and two page exits.
 */
package app.mvp.view;

import android.view.TextureView;
import android.view.View;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.AudioCutPresenter2;

import views.BaseView;

public interface VideoPlaybackView extends BaseView<AudioCutPresenter2> {
    boolean isReady();

    void setPlaying(boolean playing);

    void setLoading(boolean loading);

    void resetProgress();

    void setTrimming(boolean trimming);

    void setSeekEnabled(boolean enabled);

    void setSaveEnabled(boolean enabled);

    void setStartTime(long time);

    void showPlayIcon();

    void setEndProgress(float progress);

    void setProgress(float progress);

    void showText(int index, String text);

    void setStartProgress(float progress);

    void setVisible(boolean visible);

    void setRenderSize(int width, int height);

    void setControlsEnabled(boolean enabled);

    void setTime(long time);

    void setEndTime(long time);

    /**
     * Returns a plain View, while getTextureView returns the TextureView itself, so callers that
     * need TextureView calls use that one.
     */
    View getPlayerView();

    void setDuration(long duration);

    TextureView getTextureView();

    void showClip(VideoClip clip);

    void setProgressVisible(boolean visible);

    void setPaused(boolean paused);

    void setSeekBarVisible(boolean visible);

    void setTimelinePosition(long position);

    boolean isAudioExtracted();

    void closeAudioPage();

    void closePage();

    void setNewClipMode(boolean newClip);
}
