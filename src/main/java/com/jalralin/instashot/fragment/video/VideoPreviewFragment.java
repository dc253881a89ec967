/*
 * Shows the project's playback with a play button, a seek bar and two time labels, and forwards
 * taps and drags to VideoPreviewPresenter. The seek bar's units are the player's position divided
 * by 1000. Each value sent to the player or to TimeUtils.formatTime is multiplied back by 1000:
 * position 5,250,000 gives progress 5250, and seeking there sends 5,250,000. The listeners are
 * attached in initPreview, not onViewCreated, so they exist only once the presenter calls it.
 * During a drag the listener and setProgress share the userSeeking flag.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.mvp.presenter.VideoPreviewPresenter;

import app.mvp.view.VideoPreviewView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Full-screen preview of the whole project: a play button and a seek bar in milliseconds over
 * the project's duration, driven by VideoPreviewPresenter.
 */
public class VideoPreviewFragment extends BaseVideoFragment<VideoPreviewView, VideoPreviewPresenter>
        implements VideoPreviewView {
    private static final String TAG = "VideoPreviewFragment";
    // The state MediaPlayerWrapper reports while playing (its isPlaying() tests the same value).
    private static final int STATE_PLAYING = 3;

    private View rootView;
    private View loadingView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView durationText;
    /**
     * True from touch start to touch end; while it is set, setProgress ignores presenter updates
     * so the thumb does not jump under the finger.
     */
    private boolean userSeeking;
    private int selectedIndex;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_preview;
    }

    @Override
    protected VideoPreviewPresenter createPresenter(VideoPreviewView view) {
        return new VideoPreviewPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view.findViewById(R.id.preview_root);
        loadingView = view.findViewById(R.id.preview_loading);
        playButton = view.findViewById(R.id.preview_play);
        seekBar = view.findViewById(R.id.preview_seekbar);
        timeText = view.findViewById(R.id.preview_time);
        durationText = view.findViewById(R.id.preview_duration);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initPreview() {
        playButton.setOnClickListener(v -> presenter.togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Each step of a drag seeks without a refresh. The time label is written here
                    // because setProgress is blocked while userSeeking is true.
                    presenter.seekSilently(progress * 1000L);
                    timeText.setText(TimeUtils.formatTime(progress * 1000L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
                // Playback pauses as the drag begins, so the player does not move the position
                // while the user picks one.
                presenter.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                // The final position is sent with a refresh, converted back to player units by
                // multiplying by 1000.
                presenter.seekAndRefresh(bar.getProgress() * 1000L);
            }
        });
    }

    @Override
    public void setMaxProgress(int max) {
        seekBar.setMax(max);
        // The duration label uses the same scaling as the seek bar: max 90000 is formatted from
        // 90,000,000.
        durationText.setText(TimeUtils.formatTime(max * 1000L));
    }

    @Override
    public void setProgress(int progress) {
        // seekBar is null until onViewCreated binds it, so early updates are dropped.
        if (userSeeking || seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
        timeText.setText(TimeUtils.formatTime(progress * 1000L));
    }

    @Override
    public void setSelectedClip(int index, long startTime) {
        selectedIndex = index;
    }

    @Override
    public void updateView() {
        if (playButton != null) {
            // playButton is null before the views are bound.
            setPlaying(presenter.canUndo());
        }
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public void onPlayerStateChanged(int state) {
        // Only state 3 shows the pause icon; any other state shows play.
        setPlaying(state == STATE_PLAYING);
    }

    @Override
    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public void setSeeking(boolean seeking) {
        seekBar.setEnabled(!seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    @Override
    public void selectClip(int index, long offset) {
        setSelectedClip(index, offset);
    }

    @Override
    public void updatePosition(long position) {
        // Integer division truncates: a position of 1999 gives progress 1.
        setProgress((int) (position / 1000));
    }

    @Override
    public void setTotalDuration(long duration) {
        // Same truncation: a duration under 1000 gives a maximum of 0.
        setMaxProgress((int) (duration / 1000));
    }

    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        // The animator is given no update listener, so only the passed listener's callbacks do
        // anything.
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    @Override
    public void showFrame(int index, long time) {
        setSelectedClip(index, time);
    }

    @Override
    public void setInteractive(boolean interactive) {
        seekBar.setEnabled(interactive);
        playButton.setEnabled(interactive);
    }

    @Override
    public int getCurrentIndex() {
        return selectedIndex;
    }

    @Override
    public void setDuration(long duration) {
        setTotalDuration(duration);
    }

    @Override
    public void setAnimationTime(long time) {
        // Animation time is shown as the playback position, so it moves the seek bar and the time
        // label unless a drag is in progress.
        updatePosition(time);
    }

    @Override
    public void setAnimating(boolean animating) {
        setInteractive(!animating);
    }

    @Override
    public void hideLoading() {
        // Only hides the spinner; nothing here shows it again.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void updateFrame(int index, long time) {
        setSelectedClip(index, time);
    }

    @Override
    public void setText(int index, String text) {
        // The index is ignored; the time label takes the text.
        timeText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabel(int index, int color, String text) {
        timeText.setTextColor(color);
        timeText.setText(text);
    }

    @Override
    public int getAnimationType() {
        // The preview plays the project as it is and runs no clip switch animation of its own.
        return 0;
    }
}
