/*
 * Lets the user set how long each clip lasts with a seek bar, and shows that time and a total
 * based on the clip count. The presenter passes a duration in microseconds to updateDuration,
 * which moves the bar and redraws both labels. While the user drags, onProgressChanged redraws the
 * same labels from the bar position without calling the presenter. Only onStopTrackingTouch sends
 * the chosen value back, through startTrimAsync. The total is the per-clip seconds times
 * presenter.getClipCount().
 */
package com.torsavia.slideshow.edit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.torsavia.slideshow.utils.view.ProgressTextSeekBar;

import app.edit.presenter.VideoTrimPresenter;

import app.util.VibrationHelper;

import app.util2.ViewUtils;

import views.PhotoDurationView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.Locale;

public class PhotoDurationFragment extends BaseMvpFragment<PhotoDurationView, VideoTrimPresenter> implements
        PhotoDurationView, SeekBar.OnSeekBarChangeListener {
    private static final String fragmentTag = StringDecoder.decode("", "");

    private VibrationHelper vibrateHelper;

    @BindView(R.id.a8z)
    ProgressTextSeekBar textSeekBar;
    @BindView(R.id.ah5)
    TextView tvSpeed;

    @Override
    protected String getLogTag() {
        return fragmentTag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.de;
    }

    @Override
    protected VideoTrimPresenter createPresenter(PhotoDurationView view) {
        return new VideoTrimPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textSeekBar.setOnSeekBarChangeListener(this);
        // A max of 75 with the (p + 5) / 10 mapping gives 0.5 to 8.0 seconds in tenth-second
        // steps.
        textSeekBar.setMax(75);

        // Created here and used in onProgressChanged, so it exists before any drag can arrive.
        vibrateHelper = new VibrationHelper(view.getContext());
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The call is dropped unless the fragment is ready and its host is a VideoEditActivity.
        if (isFragmentReady()) {
            if (activity instanceof VideoEditActivity) {
                ((VideoEditActivity) activity).setLoading(visible);
            }
        }
    }

    private Runnable enableSeekBarTask = () -> enableSeekBar();

    private void enableSeekBar() {
        if (this.isFragmentReady()) {
            textSeekBar.setEnabled(true);
        }
    }

    @Override
    public void updateDuration(long duration, boolean fromUser) {
        // Seek bar progress p stands for (p + 5) / 10 seconds
        textSeekBar.setProgress((int) (duration / 1000.0 / 1000.0 * 10.0 - 5.0));
        // The duration is in microseconds. For example, 2,500,000 gives 2.5 seconds and a progress
        // of 25 - 5 = 20. The int cast truncates, so 2,540,000 also lands on 20.
        float seconds = duration / 1000F / 1000F;
        // Locale.getDefault() makes the decimal separator follow the device locale.
        textSeekBar.setProgressText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), seconds));
        updateSpeedText(seconds);
    }

    private void updateSpeedText(float seconds) {
        // The total is clip count times seconds. For example, 4 clips at 2.5 s give 10.
        String text = getString(R.string.t8, seconds, (presenter.getClipCount() * seconds));
        // Both numbers are formatted on their own so that indexOf can find where they sit inside
        // the resource text. This relies on the resource rendering them with the same pattern.
        String tmpText = String.format(StringDecoder.decode("", ""), seconds);
        String tmpText2 = String.format(StringDecoder.decode("", ""), presenter.getClipCount() * seconds);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(tmpText);
        int end = start + tmpText.length();
        // The per-clip number gets a fixed 21 dp slot, so the sentence does not shift as its
        // digits change width.
        int d = ViewUtils.dpToPx(InstashotApplication.getAppContext(), 9 + 12);
        spannable.setSpan(new FixedWidthSpan(d), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // indexOf returns the first match. When both numbers format alike, as with one clip, both
        // spans cover the first number.
        start = text.indexOf(tmpText2);
        end = start + tmpText2.length();
        int s = String.format(StringDecoder.decode("", ""), presenter.getClipCount() * seconds).length();
        // The slot grows with the length s of the formatted total. At s = 3 it stays d, and each
        // further character adds d*2/5 (integer division). For example, if d were 63 px and s = 5,
        // the slot is 63 + 2*25 = 113.
        d = d + (s - 3) * (d * 2 / 5);
        spannable.setSpan(new FixedWidthSpan(d), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvSpeed.setText(spannable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are handled here, because updateDuration already redraws the
        // labels after its own setProgress.
        if (fromUser) {
            // A progress of 5, 15, 25 and so on maps to 1.0, 2.0 and 3.0 s, so each whole second
            // gives a 50 ms vibration.
            if (progress % 10 == 5) {
                vibrateHelper.vibrate(50);
            }
            float seconds = (progress + 5) / 10f;
            textSeekBar.setProgressText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), seconds));
            updateSpeedText(seconds);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is converted back to microseconds. For example, 20 gives 2.5 s, which
        // becomes 2,500,000.
        float seconds = (seekBar.getProgress() + 5) / 10F;
        presenter.startTrimAsync((long) (seconds * 1000F * 1000F));
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the view is torn down, so no later seek callback reaches
        // this fragment.
        textSeekBar.setOnSeekBarChangeListener(null);
        super.onDestroyView();
    }

    /**
     * Reserves a fixed horizontal width for the spanned text, whatever width its glyphs actually
     * need.
     */
    static class FixedWidthSpan extends ReplacementSpan {
        private final int width;

        public FixedWidthSpan(int width) {
            this.width = width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            // The text is drawn at x unchanged, so it sits at the left of the reserved slot. Text
            // wider than the slot runs into what follows.
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is left untouched, so the span does not change the line's vertical metrics.
            return width;
        }
    }
}
