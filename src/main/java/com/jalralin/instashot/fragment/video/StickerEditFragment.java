/*
 * Hosts the sticker editing panel as a PlaybackView for StickerEditPresenter. Drags on the opacity
 * bar go to the presenter as progress values, and the apply button forwards to confirmEdit. The
 * presenter calls back to show or hide the host activity's play button, move the activity's
 * timeline, show the loop marker and set the mute view's selected state. The opacity bar is primed
 * from the presenter in onActivityCreated, and the fragment removes itself when playback ends.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.StickerEditPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;

import app.mvp.view2.PlaybackView;
import app.util.FragmentRevealUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The sticker editor: opacity of the selected sticker, its loop and sound state, driven by
 * StickerEditPresenter; the editor's play button and timeline follow it.
 */
public class StickerEditFragment extends BaseMvpFragment<PlaybackView, StickerEditPresenter>
        implements PlaybackView {
    private static final String TAG = "StickerEditFragment";

    /**
     * Null until onViewCreated; setLooping checks for null, so a presenter call made before the
     * views exist is dropped.
     */
    private View loopView;
    /**
     * Null until onViewCreated; setMuted checks for null in the same way.
     */
    private View muteView;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sticker_edit;
    }

    @Override
    protected StickerEditPresenter createPresenter(PlaybackView view) {
        return new StickerEditPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loopView = view.findViewById(R.id.sticker_loop);
        muteView = view.findViewById(R.id.sticker_mute);
        view.findViewById(R.id.sticker_btn_apply).setOnClickListener(v -> presenter.confirmEdit());
        SeekBar opacity = view.findViewById(R.id.sticker_opacity_seekbar);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar reports programmatic setProgress calls with fromUser false, so priming
                // the bar in onActivityCreated does not echo a value back to the presenter.
                if (fromUser) {
                    presenter.setOpacityPercent(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter finds its item in processCreate, which runs in super.onActivityCreated.
        SeekBar opacity = getView() != null ? getView().findViewById(R.id.sticker_opacity_seekbar) : null;
        if (opacity != null) {
            // getOpacity is scaled by the bar's max and rounded, so 0.75 on a bar with max 100
            // gives progress 75.
            opacity.setProgress(Math.round(presenter.getOpacity() * opacity.getMax()));
        }
    }

    private void setPlayButtonShown(boolean shown) {
        // The play button belongs to the host activity's layout, not this fragment's; when the
        // fragment is detached and activity is null, nothing happens.
        View play = activity != null ? activity.findViewById(R.id.play_button) : null;
        if (play != null) {
            play.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showPlayButton() {
        setPlayButtonShown(true);
    }

    @Override
    public void hidePlayButton() {
        setPlayButtonShown(false);
    }

    @Override
    public void setPosition(int position, long progress) {
        // The timeline is looked up in the activity on each call and receives both values
        // unchanged; a missing activity or view skips the seek.
        TimelineSeekBar seekBar = activity != null ? activity.findViewById(R.id.aeu) : null;
        if (seekBar != null) {
            seekBar.seekToTime(position, progress);
        }
    }

    @Override
    public void setLooping(boolean enabled) {
        if (loopView != null) {
            loopView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPlaybackEnd() {
        if (activity != null) {
            // Ending playback closes the editor by removing this fragment class from the activity.
            FragmentRevealUtils.removeFragment(activity, StickerEditFragment.class);
        }
    }

    @Override
    public void setMuted(boolean enabled) {
        if (muteView != null) {
            // Mute is shown through the view's selected state, while looping uses visibility.
            muteView.setSelected(enabled);
        }
    }

    /** The sticker editor neither loads media nor saves a project itself. */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isSaving() {
        return false;
    }
}
