/*
 * View contract for VideoPreviewPresenter setting mask type, progress and alpha as ints, and
 * resetting the mask.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.VideoPreviewPresenter;

public interface MaskView2 extends MvpView<VideoPreviewPresenter> {

    void setMaskType(int type);

    void setProgress(int progress);

    void setMaskAlpha(int alpha);

    void resetMask();
}
