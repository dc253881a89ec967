/*
 * Binds the audio edit panel's views to EditAudioPresenter in both directions. The cut bar,
 * through OverlaySeekBar.OnChangeListener, and the two fade seek bars send user changes to the
 * presenter. The presenter writes back positions, labels, fade ratios and clip info through the
 * view setters. Each fade bar sends a live value on every user step and the settled value on
 * release. Apply closes the panel only when the presenter accepts the edit, while delete always
 * closes it.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.AudioCutSeekBar;
import com.jalralin.instashot.widget.OverlaySeekBar;
import com.jalralin.mvp.presenter.EditAudioPresenter;

import app.mvp.view2.AudioEditView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Edit panel of the selected audio track clip, opened over the track: the cut bar's handles move
 * the clip's start and end, the two seek bars set its fade in and fade out (0..100), apply keeps
 * the edit and delete drops the clip; EditAudioPresenter previews the cut in a loop.
 */
public class AudioEditFragment extends BaseMvpFragment<AudioEditView, EditAudioPresenter>
        implements AudioEditView, OverlaySeekBar.OnChangeListener {
    private AudioCutSeekBar cutSeekBar;
    private SeekBar fadeInSeekBar;
    private SeekBar fadeOutSeekBar;
    private TextView timeText;
    private TextView durationText;
    private TextView fadeInText;
    private TextView fadeOutText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_edit;
    }

    @Override
    protected EditAudioPresenter createPresenter(AudioEditView view) {
        return new EditAudioPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view field is set before super.onViewCreated runs, so any setter reached during
        // the base class's setup finds its field filled rather than null.
        cutSeekBar = view.findViewById(R.id.audio_edit_seek);
        fadeInSeekBar = view.findViewById(R.id.audio_edit_fade_in);
        fadeOutSeekBar = view.findViewById(R.id.audio_edit_fade_out);
        timeText = view.findViewById(R.id.audio_edit_time);
        durationText = view.findViewById(R.id.audio_edit_duration);
        fadeInText = view.findViewById(R.id.audio_edit_fade_in_text);
        fadeOutText = view.findViewById(R.id.audio_edit_fade_out_text);
        super.onViewCreated(view, savedInstanceState);
        cutSeekBar.setOnSeekBarChangeListener(this);
        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags go to changeFadeIn. setFadeInProgress also moves this bar, and
                // reacting to that would send the presenter's own value back to it.
                if (fromUser) {
                    presenter.changeFadeIn(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // On release the settled value goes to the presenter, after the live steps sent
                // during the drag.
                presenter.setFadeInProgress(bar.getProgress());
            }
        });
        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    presenter.changeFadeOut(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                presenter.setFadeOutProgress(bar.getProgress());
            }
        });
        view.findViewById(R.id.audio_edit_apply).setOnClickListener(v -> {
            // The panel closes only when applyEdit returns true; otherwise it stays open.
            if (presenter.applyEdit()) {
                FragmentUtils.popFragmentByClass(activity, AudioEditFragment.class);
            }
        });
        view.findViewById(R.id.audio_edit_delete).setOnClickListener(v -> {
            // Delete returns nothing to check, so the panel closes right after it.
            presenter.deleteAudio();
            FragmentUtils.popFragmentByClass(activity, AudioEditFragment.class);
        });
    }

    @Override
    public void onLeftProgressChanged(OverlaySeekBar bar, float ratio) {
        // Each handle reports its place as a ratio along the bar, and that ratio goes to the
        // presenter unchanged.
        presenter.changeStartTime(ratio);
    }

    @Override
    public void onRightProgressChanged(OverlaySeekBar bar, float ratio) {
        presenter.changeEndTime(ratio);
    }

    @Override
    public void onSeekProgressChanged(OverlaySeekBar bar, float ratio) {
    }

    @Override
    public void onDragStateChanged(OverlaySeekBar bar, boolean isDraggingProgress) {
        // True while the bar is being dragged, false when the drag stops.
        presenter.setSeeking(isDraggingProgress);
    }

    @Override
    public void onSeekProgress(OverlaySeekBar bar, float ratio, int dragType) {
        // At drag end, the final ratio and which part of the bar was dragged go to stopCut.
        presenter.stopCut(ratio, dragType);
    }

    @Override
    public void setRatio(float ratio) {
        cutSeekBar.setProgress(ratio);
    }

    @Override
    public void setFadeInProgress(int progress) {
        fadeInSeekBar.setProgress(progress);
    }

    @Override
    public void setFadeOutRatio(float ratio) {
        // Fade out is drawn on the cut bar as an overlay ending at this ratio, the counterpart of
        // the overlay start set by setFadeInRatio.
        cutSeekBar.setOverLayerProgressEnd(ratio);
    }

    @Override
    public void setFadeOutProgress(int progress) {
        fadeOutSeekBar.setProgress(progress);
    }

    @Override
    public void setDuration(long duration) {
        // The value is read as microseconds and shown with tenths of a second.
        durationText.setText(TimeUtils.formatMicrosWithTenths(duration));
    }

    @Override
    public void setClipInfo(VideoClip clip) {
        cutSeekBar.setAudioClipInfo(clip);
        // The handles are placed from the clip's own start and end ratios, after the bar has been
        // given the clip.
        cutSeekBar.setLeftProgress(clip.getStartRatio());
        cutSeekBar.setRightProgress(clip.getEndRatio());
    }

    @Override
    public void setFadeInLabel(String label) {
        fadeInText.setText(label);
    }

    @Override
    public void setPositionUs(long positionUs) {
        timeText.setText(TimeUtils.formatMicrosWithTenths(positionUs));
    }

    @Override
    public void setFadeOutLabel(String label) {
        fadeOutText.setText(label);
    }

    @Override
    public void setCurrentTime(String time) {
        // setPositionUs writes to the same text view, so whichever of the two runs last is what
        // shows.
        timeText.setText(time);
    }

    @Override
    public void setFadeInRatio(float ratio) {
        cutSeekBar.setOverLayerProgressStart(ratio);
    }
}
