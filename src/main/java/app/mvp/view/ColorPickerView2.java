/*
 * Declares a BaseMvpView bound to VideoTimelinePresenter3. It handles clip selection and count,
 * edit, add and delete state, panel enabling, and a scroll position that can be saved to and
 * restored from a Bundle.
 */
package app.mvp.view;

import android.os.Bundle;

import com.jalralin.mvp.presenter.VideoTimelinePresenter3;

public interface ColorPickerView2 extends BaseMvpView<VideoTimelinePresenter3> {
    void release();

    void refreshView();

    void setLoading(boolean loading);

    void setAddEnabled(boolean enabled);

    void setEditState(boolean edit, boolean add, boolean delete);

    void setSelectedClip(int index);

    void setClipCount(int count);

    void resetView();

    void saveScroll(Bundle state);

    void setPanelEnabled(boolean enabled);

    void restoreScroll(Bundle state);

    void setScrollPosition(int position);

    int getSelectedIndex();

    void showMessage(String message);
}
