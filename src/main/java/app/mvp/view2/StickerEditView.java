/*
 * Marker interface binding BaseView to VideoHslPresenter; it declares no methods of its own.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.VideoHslPresenter;

public interface StickerEditView extends BaseView<VideoHslPresenter> {}
