/*
 * Editing delegate for clip editing views paired with a freeze view. It adds a fixed duration
 * constant on top of the base delegate's player and clip manager.
 */
package app.edit.delegate;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.mvp.view2.VideoClipEditView;

public class VideoFreezeDelegate extends BaseEditDelegate<VideoClipEditView, FreezeView> {
    private final String tag = "VideoFreezeDelegate";

    /**
     * One second is 1,000,000 µs, and multiplying by 0.1f gives 100,000 µs, which is 0.1 s after
     * the cast back to long.
     */
    private static final long freezeDurationUs = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.1f);

    public VideoFreezeDelegate(
            Context context,
            VideoClipEditView view,
            FreezeView data
    ) {
        super(context, view, data);
    }
}
