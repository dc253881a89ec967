/*
 * Declares the view for ImageTextStylePresenter, whose only extra call hides a fade tip.
 */
package app.mvp;

import app.mvp.view.BaseView;
import app.presenter.ImageTextStylePresenter;

public interface FadeView extends BaseView<ImageTextStylePresenter>{
    void hideFadeTip();
}
