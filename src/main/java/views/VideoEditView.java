/*
 * Lets VideoPlaybackPresenter drive the music cut screen. It sets the clip and its duration, and
 * pushes the start, end, selected and seek times to show. It also sends playback progress, fade
 * progress and labels, and the overlay bounds, where progress and bounds are given as ratios.
 */
package views;

import androidx.fragment.app.FragmentActivity;

import app.edit.presenter.VideoPlaybackPresenter;
import app.mvp.view.BaseView;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Screen that cuts a music clip and sets its fades.
 */
public interface VideoEditView extends BaseView<VideoPlaybackPresenter> {

    FragmentActivity getActivity();

    boolean isRemoving();

    void setAudioClip(VideoClip playClip);

    void setAudioDuration(long audioDuration);

    void showStartTime(long drawStartTimeUs);

    void showEndTime(long totalDuration);

    void showSelectedDuration(long playableDuration);

    void showSeekTime(long time);

    void updatePlayProgress(float playedRatio);

    void setFadeInProgress(int converter);

    void setFadeOutProgress(int converter);

    void setFadeInText(String text);

    void setFadeOutText(String text);

    void setOverlayStart(float ratio);

    void setOverlayEnd(float ratio);

    void setPencilVisible(boolean showPencil);

    void showMessage(String msg);
}
