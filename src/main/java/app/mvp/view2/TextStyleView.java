/*
 * Combines EventView and BaseMvpView for one PipSpeedPresenter, adding text, a start–end time
 * range, visibility, bold (settable and readable), italic, font name, float size, shadow and a
 * progress refresh.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.PipSpeedPresenter;

public interface TextStyleView extends EventView<PipSpeedPresenter>, app.mvp.view.BaseMvpView<PipSpeedPresenter> {

    void setText(String text);

    void showRange(long startTime, long endTime);

    void setVisible(boolean enabled);

    boolean isBold();

    void setBold(boolean enabled);

    void setItalic(boolean enabled);

    void setFontName(String name);

    void setTextSize(float size);

    void setShadow(boolean enabled);

    void refreshProgress();
}
