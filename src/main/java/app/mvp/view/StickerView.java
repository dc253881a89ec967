/*
 * Binds PipBlendPresenter, adding blend type, selection index, opacity set and reset, and a
 * refresh.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.PipBlendPresenter;

public interface StickerView extends BaseMvpView<PipBlendPresenter> {
    void setSelectedIndex(int index);

    void setOpacity(float opacity);

    void resetOpacity();

    void setBlendType(int blendType);

    void refreshView();
}
