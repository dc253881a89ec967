package sticker;

import android.os.Bundle;

/**
 * View contract for the effect sticker screen, bound to StickerPresenter, adding state restore, a
 * loading state, progress updates and refresh.
 */
public interface EffectStickerView extends StickerView<StickerPresenter> {

    @Override
    boolean isActive();

    void restoreState(Bundle bundle);

    void setLoading(boolean loading);

    void updateProgress(long time, int progress, boolean completed);

    void refresh();
}
