package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.TextHslPresenter;

/**
 * View contract for TextHslPresenter; its one call sets a start and end range.
 */
public interface TextEditView2 extends BaseView<TextHslPresenter> {

    void setTextRange(int start, int end);
}
