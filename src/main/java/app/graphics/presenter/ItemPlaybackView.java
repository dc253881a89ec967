/*
 * View contract for StickerPresenter covering refresh, play state, seek position with its source,
 * and state restoring.
 */
package app.graphics.presenter;

import android.os.Bundle;

public interface ItemPlaybackView extends GraphicItemView<StickerPresenter> {
    void refresh();

    void setPlaying(boolean playing);

    void setPosition(long position, int source, boolean fromFrame);

    void restoreState(Bundle savedInstanceState);

    @Override
    boolean isReady();
}
