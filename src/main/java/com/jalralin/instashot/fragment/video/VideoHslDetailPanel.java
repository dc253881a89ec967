/*
 * Builds eight sliders in code, sends each user drag to the presenter as a signed value, and lets
 * the presenter push values back into the bars. The slider callbacks, the lifecycle methods and
 * the view interface all go through one presenter, which is created only after every bar exists.
 * Navigation requests add a fragment over the activity content, keyed by class name, so a class
 * that is already shown is not added twice.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.jalralin.mvp.presenter.VideoHslDetailPresenter;

import app.mvp.view2.TextEditView2;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * One tab of the HSL panel (hue, saturation or luminance, by "Key.Tab.Position"): a slider for
 * each of the eight colour bands of the selected clip, driven by VideoHslDetailPresenter.
 */
public class VideoHslDetailPanel extends Fragment implements TextEditView2 {
    /** Slider progress 0..200 stands for the presenter's -100..100. */
    private static final int PROGRESS_OFFSET = 100;
    /**
     * One slider per band, filled in onViewCreated. Index i is the band number passed to the
     * presenter and used by setSliderProgress.
     */
    private final SeekBar[] seekBars = new SeekBar[8];
    private VideoHslDetailPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_hsl_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout list = view.findViewById(R.id.hsl_detail_list);
        for (int i = 0; i < seekBars.length; i++) {
            final int band = i;
            SeekBar seekBar = new SeekBar(getContext());
            // The range is 0..200 and the bar starts at the midpoint, which stands for 0. A drag
            // to 130 reaches the presenter as 30.
            seekBar.setMax(2 * PROGRESS_OFFSET);
            seekBar.setProgress(PROGRESS_OFFSET);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Progress set from code, as setSliderProgress does, arrives with fromUser
                    // false, so values the presenter pushes are not sent back to it.
                    if (fromUser) {
                        presenter.onHslChanged(band, progress - PROGRESS_OFFSET);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // Playback pauses as soon as a drag begins, before the first value change
                    // arrives.
                    presenter.pausePlayer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            list.addView(seekBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            seekBars[i] = seekBar;
        }
        // Created after the loop, so any slider values pushed during processCreate land on
        // existing bars. The listeners read this field only when touched, and by then it is set.
        presenter = new VideoHslDetailPresenter(this);
        presenter.processCreate(getActivity() != null ? getActivity().getIntent() : null, getArguments(), savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.processResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.processPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.processDestroy();
    }

    @Override
    public void setSliderProgress(int index, int progress) {
        // Indexes outside 0..7 are ignored. A value of -40 becomes progress 60.
        if (index >= 0 && index < seekBars.length) {
            seekBars[index].setProgress(progress + PROGRESS_OFFSET);
        }
    }

    @Override
    public boolean isLoading() {
        // Answers loading while the fragment is detached or being removed.
        return !isAdded() || isRemoving();
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public Bundle getSavedState() {
        return getArguments();
    }

    @Override
    public void openActivity(Class<?> cls) {
        // Adds the named fragment over the activity content with this panel's arguments, tagged
        // and back-stacked under its class name. Nothing happens without an activity or when a
        // fragment with that tag already exists. commitAllowingStateLoss lets the commit go
        // through even after the activity has saved its state.
        if (getActivity() != null && !isActivityOpen(cls)) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(getActivity(), cls.getName(), getArguments()), cls.getName())
                    .addToBackStack(cls.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isActivityOpen(Class<?> cls) {
        return getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(cls.getName()) != null;
    }
}
