/*
 * View contract for VideoTextPresenter. It takes enable flags for apply, items, timeline, seek and
 * text, a current graphic item, a project for a clip index, keyboard hiding, Bundle restore and a
 * refresh.
 */
package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.common.Project;
import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface TransitionView extends MvpView<VideoTextPresenter> {

    void setApplyEnabled(boolean enabled);

    void setItemsEnabled(boolean enabled);

    void hideKeyboard();

    void setCurrentItem(GraphicItem mCurrentItem);

    void setTimelineEnabled(boolean enabled);

    void restoreState(Bundle savedInstanceState);

    void setSeekEnabled(boolean enabled);

    void setTextEnabled(boolean enabled);

    void setProjectAt(int clipIndex, Project project);

    void refreshView();
}
