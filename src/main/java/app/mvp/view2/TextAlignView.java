/*
 * View contract for TextAlignPresenter: style, color and size as ints, a Layout.Alignment paired
 * with an animation int, and a reset.
 */
package app.mvp.view2;

import android.text.Layout;

import app.mvp.view.BaseView;
import presenter.TextAlignPresenter;

public interface TextAlignView extends BaseView<TextAlignPresenter> {

    void setTextStyle(int style);

    void setAlignment(Layout.Alignment alignment, int animation);

    void setTextColor(int color);

    void setTextSize(int size);

    void resetText();
}
