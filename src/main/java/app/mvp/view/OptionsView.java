/*
 * Declares the text item options view bound to VideoTextPresenter. It has enable flags for delete,
 * edit, copy, save and the font, colour, style and animation buttons, and it also shows and hides
 * the editor, updates TimelineSnapshots by index, and opens and removes fragments.
 */
package app.mvp.view;

import android.os.Bundle;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface OptionsView extends BaseMvpView<VideoTextPresenter> {
    void setDeleteEnabled(boolean enabled);

    void setEditEnabled(boolean enabled);

    /**
     * ToolbarView, ToolsView, TransitionView and VideoEditActivityView declare the same
     * restoreState(Bundle) signature.
     */
    void restoreState(Bundle state);

    void setCopyEnabled(boolean enabled);

    void setCurrentItem(GraphicItem item);

    void setSaveEnabled(boolean enabled);

    void hideEditor();

    void showEditor();

    void updateSnapshot(int index, TimelineSnapshot snapshot);

    void setOptionVisible(boolean visible);

    void setEditingMode(boolean editing);

    void resetTabs();

    void setFontButtonEnabled(boolean enabled);

    void setColorButtonEnabled(boolean enabled);

    void setStyleButtonEnabled(boolean enabled);

    void setAnimationButtonEnabled(boolean enabled);

    void invalidateView();

    void closeInputPanel();

    void removeFragment(Class<?> cls);

    void openTimelineFragment(Bundle args);
}
