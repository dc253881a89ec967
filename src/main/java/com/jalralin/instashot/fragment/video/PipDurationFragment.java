/*
 * Lets the user set how long an image picture-in-picture clip lasts, with PipDurationPresenter
 * holding the duration in microseconds and the mapping from bar position. A user drag goes to
 * setDurationFromProgress, and the text is then rebuilt from the presenter's duration in seconds.
 * Through the ProgressMvpView setters the presenter sets the bar, the text, the limit hint,
 * loading, play and apply state, and closes the panel.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.mvp.presenter.PipDurationPresenter;

import app.mvp.view.ProgressMvpView;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Duration of an image picture-in-picture clip: a seek bar mapped by PipDurationPresenter onto
 * the duration, the duration text, a hint when the duration lies past the bar's range, and apply.
 */
public class PipDurationFragment extends BaseTimelineFragment<ProgressMvpView, PipDurationPresenter>
        implements ProgressMvpView {
    private static final String TAG = "PipDurationFragment";

    private SeekBar seekBar;
    private TextView durationText;
    private View limitHint;
    private View applyButton;
    private View playButton;
    private View loadingView;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pip_duration;
    }

    @Override
    protected PipDurationPresenter createPresenter(ProgressMvpView view) {
        return new PipDurationPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are bound before super.onViewCreated, so any setter below that is reached
        // during that base call already finds its view.
        seekBar = view.findViewById(R.id.pip_duration_seekbar);
        durationText = view.findViewById(R.id.pip_duration_text);
        limitHint = view.findViewById(R.id.pip_duration_limit_hint);
        applyButton = view.findViewById(R.id.pip_duration_apply);
        playButton = view.findViewById(R.id.pip_duration_play);
        loadingView = view.findViewById(R.id.pip_duration_loading);
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the presenter; a position set through setProgress
                    // does not re-enter it.
                    presenter.setDurationFromProgress(progress);
                    // Microseconds to seconds with one decimal: 2,500,000 gives "2.5".
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    setDurationText(String.format("%.1f", presenter.getPipDuration() / 1000000f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        applyButton.setOnClickListener(v -> presenter.hasPendingUpdate());
        playButton.setOnClickListener(v -> presenter.togglePlay());
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void setApplyEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void setDurationText(String text) {
        durationText.setText(text);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    @Override
    public void setDurationVisible(boolean visible) {
        durationText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout around it does not shift
        // when it is hidden.
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setLimitHintVisible(boolean visible) {
        limitHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }
}
