package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * The music cut bar: an {@link OverlaySeekBar} over the audio clip being cut, showing the clip's
 * source length as marks of one second.
 */
public class AudioCutSeekBar extends OverlaySeekBar {
    private VideoClip clip;

    public AudioCutSeekBar(Context context) {
        super(context);
    }

    public AudioCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioClipInfo(VideoClip clip) {
        this.clip = clip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clip == null || clip.getSourceDuration() <= 0) {
            return;
        }
        // One mark per second of the source; durations are in microseconds
        long seconds = clip.getSourceDuration() / 1000000L;
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, seconds);
        if (step < 4) {
            return;
        }
        float bottom = getHeight() - getPaddingBottom();
        for (float x = getPaddingLeft(); x < getWidth() - getPaddingRight(); x += step) {
            canvas.drawLine(x, bottom - getHeight() / 6f, x, bottom, barPaint);
        }
    }
}
