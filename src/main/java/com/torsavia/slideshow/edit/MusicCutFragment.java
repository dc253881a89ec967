/*
 * Screen for trimming an audio clip and setting its volume, fade-in and fade-out, acting as the
 * view for VideoPlaybackPresenter. Input from the cut bar, volume bar and fade bars goes to the
 * presenter, and the presenter pushes clip info, times and progress back through the VideoEditView
 * callbacks. Four flags record which controls the user changed. Apply runs presenter.applyChanges
 * on an IO thread; on a true result it logs an event for each changed control on the main thread
 * and pops the fragment. While the loading overlay is visible, apply, back and mask taps do
 * nothing.
 */
package com.torsavia.slideshow.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.AudioCutSeekBar;
import com.jalralin.instashot.widget.OverlaySeekBar;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import app.util2.ClickThrottle;
import app.util2.EmptySeekBarListener;
import app.util2.SegmentedCurve;

import java.io.File;

import app.log.AppLogger;

import app.edit.presenter.VideoPlaybackPresenter;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import app.util3.AppUtils;
import app.util.ThreadUtils;
import app.util.TimeUtils;

import views.VideoEditView;

public class MusicCutFragment extends BaseMvpFragment<VideoEditView, VideoPlaybackPresenter> implements VideoEditView,
        OverlaySeekBar.OnChangeListener, View.OnClickListener {
    /**
     * A click on this view pops the fragment through onClick, unless an apply is running.
     */
    @BindView(R.id.ajq)
    View viewEditAudioMask;

    @BindView(R.id.fw)
    View btnApply;

    @BindView(R.id.ahe)
    TextView tvAudioName;

    @BindView(R.id.ai5)
    TextView tvStartTime;

    @BindView(R.id.ai4)
    TextView tvSelectedTime;

    @BindView(R.id.ahj)
    TextView tvEndTime;

    @BindView(R.id.db)
    AudioCutSeekBar mAudioCutSeekBar;

    @BindView(R.id.uy)
    ImageView imgVolume;

    @BindView(R.id.a9a)
    AdsorptionSeekBar seekbarVolume;

    @BindView(R.id.ai8)
    TextView tvVolume;

    @BindView(R.id.a98)
    SeekBar seekbarFadeIn;

    @BindView(R.id.ahk)
    TextView tvFadeIn;

    @BindView(R.id.a99)
    SeekBar seekbarFadeOut;

    @BindView(R.id.ahl)
    TextView tvFadeOut;

    /**
     * Made visible when apply starts and hidden only after a successful result; onApplyClicked,
     * onBackPressed and onClick check its visibility to see whether an apply is running.
     */
    @BindView(R.id.yj)
    View loadingView;

    /**
     * Clip length set by the presenter through setAudioDuration; both fade bars are held at zero
     * unless it exceeds 100000.
     */
    private long duration;

    /**
     * Maps in both directions between clip volume and volume-bar position, and turns a volume into
     * the percentage shown in tvVolume.
     */
    private SegmentedCurve volumeMapper = new SegmentedCurve();
    /**
     * Each flag is set once the matching control is changed and is never cleared here;
     * onApplyResult reads them to decide which events to log.
     */
    private boolean cutProgressChanged = false, volumeTouched = false, fadeInTouched = false, fadeOutTouched = false;

    // Swallows touches so they do not reach views beneath the fragment
    private static boolean consumeRootTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    // Blocks input while the loading overlay is shown
    private static boolean consumeLoadingTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Called from the IO scheduler by onApplyClicked, so presenter.applyChanges runs off the main
     * thread; its result is boxed for the Observable.
     */
    private Boolean applyChanges() {
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return presenter.applyChanges();
    }

    /**
     * Runs on the main thread. Only a true result logs the touched-control events, pops the
     * fragment and hides the overlay; a false result changes nothing here.
     */
    private void onApplyResult(Boolean applied) {
        if (applied) {
            if (cutProgressChanged) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            if (volumeTouched) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            if (fadeInTouched) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            if (fadeOutTouched) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            popFragment(MusicCutFragment.class);
            loadingView.setVisibility(View.GONE);
        }
    }

    private static void onApplyError(Throwable throwable) {
    }

    /**
     * Driven by the throttled click stream on btnApply. Showing the overlay before subscribing
     * means a second click during the work returns at the first guard.
     */
    private void onApplyClicked(View view) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!presenter.checkDuration()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // fromCallable defers applyChanges until subscription, and observeOn moves the result back
        // to the main thread so onApplyResult can touch views.
        io.reactivex.Observable.fromCallable(this::applyChanges).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onApplyResult, MusicCutFragment::onApplyError);
    }

    /**
     * Sets the controls from a clip volume: the mapper gives the bar position and the label
     * percent. Volumes under 0.01 (e.g. 0.005) get drawable pu, others get pv.
     */
    private void updateVolumeView(float volume) {
        int volumePercent = volumeMapper.toPercent(volume);
        float mappingPosition = volumeMapper.valueAt(volume);
        tvVolume.setText(String.format(StringDecoder.decode("", ""), volumePercent));
        seekbarVolume.setProgress(mappingPosition);
        imgVolume.setImageResource(volume < 0.01 ? R.drawable.pu : R.drawable.pv);
    }

    /**
     * Reverse of updateVolumeView: inverseAt turns the bar position back into a volume value,
     * which feeds the label and the icon threshold and is passed to presenter.setSpeed.
     */
    private void onVolumeChanged(float volume) {
        float value = volumeMapper.inverseAt(volume);
        int volumePercent = volumeMapper.toPercent(value);
        tvVolume.setText(String.format(StringDecoder.decode("", ""), volumePercent));
        presenter.setSpeed(value);
        imgVolume.setImageResource(value < 0.01 ? R.drawable.pu : R.drawable.pv);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void updatePlayProgress(float playedRatio) {
        // The field is null after MusicCutFragment_ViewBinding.unbind, so late progress updates
        // are dropped.
        if (mAudioCutSeekBar != null) {
            mAudioCutSeekBar.setProgress(playedRatio);
        }
    }

    @Override
    public void showEndTime(long totalDuration) {
        tvEndTime.setText(TimeUtils.formatTime(totalDuration));
    }

    @Override
    public void setAudioDuration(long audioDuration) {
        duration = audioDuration;
    }

    @Override
    public void showSeekTime(long time) {

    }

    /**
     * Sets the bar's clip, colour and handles from the presenter's raw start and end ratios, then
     * the title and volume controls.
     */
    @Override
    public void setAudioClip(VideoClip playClip) {
        if (mAudioCutSeekBar == null) {
            return;
        }
        mAudioCutSeekBar.setAudioClipInfo(playClip);
        mAudioCutSeekBar.setColor(Color.parseColor(StringDecoder.decode("", "")));
        mAudioCutSeekBar.setLeftProgress(presenter.getRawStartTime());
        mAudioCutSeekBar.setRightProgress(presenter.getRawEndTime());
        tvAudioName.setText(getAudioTitle(playClip));
        updateVolumeView(playClip.getVolume());

        // An untouched clip is trimmed to the length of the timeline
        if (playClip.getStartTime() == 0L && Math.abs(presenter.getRawStartTime()) < 0.00001 && Math.abs(presenter.getRawEndTime() - 1.0f) < 0.00001) {
            // durationMs is the larger of the timeline and source lengths, so the right ratio
            // never exceeds 1: a 10000 timeline over a 40000 source gives 0.25, and a 50000
            // timeline over a 40000 source gives 1.0.
            long endTime = TimelineManager.getInstance(context).getTotalDuration();
            long durationMs = Math.max(endTime, playClip.getSourceDuration());
            mAudioCutSeekBar.setLeftProgress(0);
            mAudioCutSeekBar.setRightProgress(endTime * 1.0f / durationMs);
            // Uses the same pairing as the seek-bar callbacks: the left handle goes to
            // onEndRatioChanged and the right to onStartRatioChanged.
            presenter.onEndRatioChanged(mAudioCutSeekBar.getLeftProgress());
            presenter.onStartRatioChanged(mAudioCutSeekBar.getRightProgress());

            playClip.setEndTime(endTime);
        }
    }

    /**
     * An empty music name falls back to a name taken from the clip path; if that lookup throws,
     * the stack trace is printed and the empty or null name is returned.
     */
    private String getAudioTitle(VideoClip clip) {
        String title = clip.getMusicName();
        try {
            if (TextUtils.isEmpty(title)) {
                title = AppUtils.getFileNameFromPath(clip.getPath(), StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public void showStartTime(long drawStartTimeUs) {
        tvStartTime.setText(TimeUtils.formatTime(drawStartTimeUs));
    }

    @Override
    public void showSelectedDuration(long playableDuration) {
        tvSelectedTime.setText(context.getString(R.string.mf) + " " +
                TimeUtils.formatTime(playableDuration));
    }

    @Override
    public void setFadeInProgress(int converter) {
        // Any converter value is ignored for clips of 100000 or less, e.g. a duration of 80000
        // leaves the bar at 0.
        if (duration > 100000) {
            seekbarFadeIn.setProgress(converter);
        } else {
            seekbarFadeIn.setProgress(0);
        }
    }

    @Override
    public void setFadeOutProgress(int converter) {
        if (duration > 100000) {
            seekbarFadeOut.setProgress(converter);
        } else {
            seekbarFadeOut.setProgress(0);
        }
    }

    @Override
    public void setFadeInText(String text) {
        tvFadeIn.setText(text);
    }

    @Override
    public void setFadeOutText(String text) {
        tvFadeOut.setText(text);
    }

    @Override
    public void setPencilVisible(boolean showPencil) {
    }

    @Override
    public void showMessage(String msg) {
    }

    /**
     * Right-handle moves go to onStartRatioChanged and mark the cut as changed for logging.
     */
    @Override
    public void onRightProgressChanged(OverlaySeekBar seekBar, float ratio) {
        presenter.onStartRatioChanged(ratio);
        cutProgressChanged = true;
    }

    @Override
    public void onLeftProgressChanged(OverlaySeekBar seekBar, float ratio) {
        presenter.onEndRatioChanged(ratio);
        cutProgressChanged = true;
    }

    @Override
    public void onSeekProgressChanged(OverlaySeekBar seekBar, float ratio) {
        // The presenter converts the ratio into a time on the clip.
        showSeekTime(presenter.ratioToTime(ratio));
    }

    @Override
    public void setOverlayStart(float ratio) {
        mAudioCutSeekBar.setOverLayerProgressStart(ratio);
    }

    @Override
    public void setOverlayEnd(float ratio) {
        mAudioCutSeekBar.setOverLayerProgressEnd(ratio);
    }

    @Override
    public void onDragStateChanged(OverlaySeekBar seekBar, boolean isDraggingProgress) {
        // The drag flag goes straight to setPlaying, so true starts playback while dragging and
        // false stops it.
        presenter.setPlaying(isDraggingProgress);
    }

    /**
     * Returns early unless the fragment is ready. After forwarding the seek, the cut guide may be
     * shown 100 ms later at the bar's screen position.
     */
    @Override
    public void onSeekProgress(OverlaySeekBar seekBar, float ratio, int adsorbLeftLine) {
        if (!isFragmentReady()) {
            return;
        }
        presenter.onSeekProgress(ratio, adsorbLeftLine);
        if (activity instanceof VideoEditActivity && ((VideoEditActivity) activity).shouldShowCutGuide()) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have gone during the delay, so readiness is checked again
                    // before views are used.
                    if (!isFragmentReady()) {
                        return;
                    }
                    try {
                        int[] location = new int[2];
                        mAudioCutSeekBar.getLocationOnScreen(location);

                        ((VideoEditActivity) activity).showCutGuide(location[0], location[1]);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, 100L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected VideoPlaybackPresenter createPresenter(VideoEditView view) {
        return new VideoPlaybackPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d9;
    }

    /**
     * Consumes back presses while an apply is running so the screen cannot be left mid-apply.
     */
    @Override
    public boolean onBackPressed() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root and loading listeners return true, so touches stop here.
        view.setOnTouchListener(MusicCutFragment::consumeRootTouch);
        viewEditAudioMask.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        loadingView.setOnTouchListener(MusicCutFragment::consumeLoadingTouch);
        // onClick handles only the mask id, so apply work starts from this throttled stream and
        // not from the click listener set above.
        ClickThrottle.throttleClicks(btnApply).subscribe(this::onApplyClicked);
        mAudioCutSeekBar.setOnSeekBarChangeListener(this);
        tvAudioName.setSelected(true);
        seekbarVolume.setOnSeekBarChangeListener(new AdsorptionSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdsorptionSeekBar AdsorptionSeekBar, float progress, boolean fromUser) {
                // Only user-made changes go on to the presenter.
                if (fromUser) {
                    onVolumeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(AdsorptionSeekBar AdsorptionSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(AdsorptionSeekBar AdsorptionSeekBar) {
                // Marks volume as changed when the drag ends.
                volumeTouched = true;
            }
        });
        seekbarFadeIn.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Scales to 0–100 with integer division: progress 50 of max 200 gives 25, and
                    // 3 of 200 gives 1.
                    presenter.onStartProgressChanged(progress * 100 / seekBar.getMax());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                int progress = seekBar.getProgress();
                // On release, the unscaled bar progress is passed to the presenter, and the
                // fade-in is marked as changed.
                presenter.setClipStartProgress(progress);

                fadeInTouched = true;
            }
        });
        seekbarFadeOut.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    presenter.onEndProgressChanged(progress * 100 / seekBar.getMax());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                int progress = seekBar.getProgress();
                // Passes the unscaled progress on release, as the fade-in bar does.
                presenter.setClipEndProgress(progress);
                fadeOutTouched = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the mask id is handled; clicks from btnApply fall through with no effect here.
        if (v.getId() == R.id.ajq) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            popFragment(MusicCutFragment.class);
        }
    }
}
