package delegate;

import android.content.Context;

/**
 * Holds what the editing presenter's preview needs: the context, the screen and the presenter.
 */
public class PreviewDelegate {
    private final Context context;
    private final Object view;
    private final PlaybackView playbackView;

    public PreviewDelegate(Context context, Object view, PlaybackView playbackView) {
        this.context = context;
        this.view = view;
        this.playbackView = playbackView;
    }
}
