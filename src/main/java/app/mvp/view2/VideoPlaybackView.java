/*
 * View contract for VideoAudioCutPresenter that pairs a player surface with an audio cut range.
 * The presenter sets cut start and end as floats, a cut duration, an audio clip, a position,
 * progress, and many enable and visibility flags. It reads back whether the view is playing or in
 * extract mode, its TextureView and its content View.
 */
package app.mvp.view2;

import android.view.TextureView;
import android.view.View;

import app.mvp.view.BaseView;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoAudioCutPresenter;

public interface VideoPlaybackView extends BaseView<VideoAudioCutPresenter> {

    void setPlayEnabled(boolean enabled);

    void resetPlayer();

    void setVideoSize(int width, int height);

    void setCutStart(float position);

    void setCutEnd(float position);

    void setAudioClip(VideoClip audioClip);

    void setSaveEnabled(boolean enabled);

    void setPositionUs(long playTime);

    void setPlaying(boolean clock);

    boolean isPlaying();

    void hideLoading();

    void setVisible(boolean visible);

    void setSeekable(boolean seekable);

    void setActive(boolean active);

    TextureView getTextureView();

    void showError(int code, String message);

    void setControlsEnabled(boolean enabled);

    void seekTo(long position);

    View getContentView();

    void setProgress(float floatValue);

    void setExtraOptionsVisible(boolean visible);

    void setLoading(boolean loading);

    void setSeeking(boolean seeking);

    void showExtractProgress(boolean show);

    boolean isExtractMode();

    void onFinishEditing();

    void setCutLabelsEnabled(boolean enabled);

    void setCutDuration(long duration);

    void notifyAudioAdded();
}
