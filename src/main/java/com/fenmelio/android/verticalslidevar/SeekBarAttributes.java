/*
 * Collects the generated styleable array for the seek bar and the index of each of its attributes
 * under short constant names; the class holds only constants.
 */
package com.fenmelio.android.verticalslidevar;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The styleable attributes that AdsorptionSeekBar reads from its layout.
 */
final class SeekBarAttributes {
    /**
     * The attribute set to pass when obtaining styled attributes; each constant below is an index
     * into the resulting TypedArray and is valid only for an array obtained with this set.
     */
    static final int[] STYLEABLE = R.styleable.AdsorptionSeekBar;
    static final int MAX = R.styleable.AdsorptionSeekBar_android_max;
    static final int PROGRESS = R.styleable.AdsorptionSeekBar_android_progress;
    static final int THUMB = R.styleable.AdsorptionSeekBar_android_thumb;
    static final int PROGRESS_DRAWABLE = R.styleable.AdsorptionSeekBar_android_progressDrawable;
    static final int PADDING = R.styleable.AdsorptionSeekBar_android_padding;
    static final int ADSORT_BACKGROUND = R.styleable.AdsorptionSeekBar_adsortBackground;
    static final int ADSORT_FOREGROUND = R.styleable.AdsorptionSeekBar_adsortForeground;
    static final int ADSORT_PERCENT_CREATOR = R.styleable.AdsorptionSeekBar_adsortPercentCreator;
    static final int ADSORT_TOLERANCE_FINE = R.styleable.AdsorptionSeekBar_adsortToleranceFine;
    static final int ADSORT_TOLERANCE_COARSE = R.styleable.AdsorptionSeekBar_adsortToleranceCoarse;
    static final int THUMB_SIZE = R.styleable.AdsorptionSeekBar_thumbSize;
    static final int TRACK_HEIGHT = R.styleable.AdsorptionSeekBar_trackHeight;
    static final int TRACK_STROKE_WIDTH = R.styleable.AdsorptionSeekBar_trackStrokeWidth;

    /**
     * Private, so the holder cannot be instantiated.
     */
    private SeekBarAttributes() {
    }
}
