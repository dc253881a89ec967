/*
 * View contract for VideoFilterPresenter2 around a timeline. It takes selection, scroll position,
 * height, title and enable flags, saves and restores through a Bundle, and reports its item count.
 */
package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.mvp.presenter.VideoFilterPresenter2;

public interface TimelineView extends MvpView<VideoFilterPresenter2> {
    void setTimelineEnabled(boolean enabled);

    void resetTimeline();

    void refreshTimeline();

    void setSelectedIndex(int selectedIndex);

    void setScrollPosition(int position);

    int getItemCount();

    void setZoomEnabled(boolean enabled);

    void setTitle(String name);

    void setTimelineHeight(int height);

    void restoreState(Bundle savedInstanceState);

    void setButtonsEnabled(boolean b, boolean b1, boolean b2);

    void close();

    void setFilterEnabled(boolean enabled);

    void saveState(Bundle outState);
}
