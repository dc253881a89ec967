/*
 * Gives the clip editing code its own names for edit action codes, each read from a field of
 * AnalyticsEvent, so a clip operation and the matching analytics event carry the same number and
 * one can be passed where the other is expected.
 */
package app.editor.playback;

/** Clip-level edit actions: the same action types as {@link AnalyticsEvent}, under the names the clip code uses. */
public final class EditOperation {
    public static final int ADD_CLIP = AnalyticsEvent.ADD_CLIP;
    public static final int IMPORT_CLIP = AnalyticsEvent.IMPORT_CLIP;
    public static final int REPLACE_CLIP = AnalyticsEvent.REPLACE_CLIP;
    /**
     * Several names differ from the AnalyticsEvent field they copy, e.g. DELETE_CLIP takes
     * CLIP_DELETE, TRIM_CLIP takes VIDEO_TRIM and BACKGROUND_CLIP takes BACKGROUND; changing that
     * event field changes the operation code too.
     */
    public static final int DELETE_CLIP = AnalyticsEvent.CLIP_DELETE;
    public static final int SPLIT_CLIP = AnalyticsEvent.CLIP_SPLIT;
    public static final int COPY_CLIP = AnalyticsEvent.CLIP_COPY;
    public static final int MOVE_CLIP = AnalyticsEvent.CLIP_MOVE;
    public static final int TRIM_CLIP = AnalyticsEvent.VIDEO_TRIM;
    public static final int SPEED_CLIP = AnalyticsEvent.CLIP_SPEED;
    public static final int REVERSE_CLIP = AnalyticsEvent.REVERSE_CLIP;
    public static final int FREEZE_CLIP = AnalyticsEvent.FREEZE_CLIP;
    public static final int CROP_CLIP = AnalyticsEvent.CROP_CLIP;
    public static final int ROTATE_CLIP = AnalyticsEvent.ROTATE_CLIP;
    public static final int FLIP_CLIP = AnalyticsEvent.FLIP_CLIP;
    public static final int RATIO_CLIP = AnalyticsEvent.RATIO_CLIP;
    public static final int BACKGROUND_CLIP = AnalyticsEvent.BACKGROUND;

    private EditOperation() {
    }
}
