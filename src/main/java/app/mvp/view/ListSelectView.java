/*
 * Declares a string list view bound to ExtractAudioPresenter through views.BaseView, with
 * selection and page indices, a loading flag and a clear call.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.ExtractAudioPresenter;

import java.util.List;

import views.BaseView;

public interface ListSelectView extends BaseView<ExtractAudioPresenter> {
    void setLoading(boolean loading);

    int getSelectedIndex();

    void clearList();

    void setSelectedIndex(int index);

    void setPageIndex(int index);

    void setItems(List<String> items);
}
