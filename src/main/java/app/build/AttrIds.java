/*
 * Gathers the styleable attribute arrays of the custom views under one class, so view code reads
 * them without touching the generated resource class.
 */
package app.build;

import slideshow.videomaker.music.photoslideshow.R;

/** The attribute sets that the custom views read, declared in res/values/attrs_p24.xml. */
public final class AttrIds {
    public static final int[] timelinePanelAttrs = R.styleable.TimelinePanel;
    public static final int[] wallViewAttrs = R.styleable.AppCompatWallView;
    public static final int[] circleBrushSize = R.styleable.CircleBrushSize;
    public static final int[] colorCircle = R.styleable.ColorCircle;
    public static final int[] audioSeekBarAttrs = R.styleable.AudioSeekBar;
    public static final int[] vectorDrawableTextView = R.styleable.VectorDrawableTextView;
    public static final int[] inputSurface = R.styleable.InputSurface;

    /**
     * Private constructor: the class only holds constants and cannot be instantiated from outside.
     */
    private AttrIds() {
    }
}
