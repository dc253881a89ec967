package com.jalralin.track;

/**
 * Limits of the editing tracks shared by the presenters.
 */
public class TrackConfig {

    /**
     * The shortest stretch, in microseconds, that an item or a split part may have.
     */
    public static long minItemDuration() {
        return TrackDimens.getSnapThresholdUs();
    }
}
