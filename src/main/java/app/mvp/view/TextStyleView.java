package app.mvp.view;

import android.text.Layout;

import app.editor.TextStylePresenter;

import views.BaseView;

/**
 * Style panel of a text item: size, shadow and opacity sliders and the alignment.
 */
public interface TextStyleView extends BaseView<TextStylePresenter> {
    void setSizeProgress(int progress);

    void setShadowProgress(int progress);

    void setOpacityProgress(int progress);

    void setAlignmentAndLines(Layout.Alignment alignment, int lineCount);

    void refreshView();
}
