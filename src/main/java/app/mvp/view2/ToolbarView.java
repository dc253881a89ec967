/*
 * View contract for VideoTimelinePresenter that drives a timeline toolbar: zoom, the selected clip
 * and item, scrolling to a time within a clip, height and offset, menu flags for blurs and
 * mosaics, tips at a time, and Bundle restore. getTimelineStyle is its only query.
 */
package app.mvp.view2;

import android.os.Bundle;

import timeline.TimelinePosition;

import com.jalralin.mvp.presenter.VideoTimelinePresenter;

public interface ToolbarView extends MvpView<VideoTimelinePresenter> {
    void setTimelineEnabled(boolean enabled);

    void setZoom(float zoom);

    void resetToolbar();

    void refreshTimeline();

    void setSelectedClip(int selectedClipIndex);

    TimelinePosition getTimelineStyle();

    void clearSelection();

    void setSelectedItem(int selectedItemIndex);

    void setButtonsEnabled(boolean b, boolean b1);

    void scrollTo(long time, int clipIndex);

    void setTimelineHeight(int heightToolbar);

    void setSplitEnabled(boolean enabled);

    void hideProgress();

    void showEmptyView();

    void setToolbarOffset(int offset);

    void updateMenu(boolean hasBlurs, boolean hasMosaics);

    void dismissTip();

    void restoreState(Bundle savedInstanceState);

    void showTipAt(long time, int range);

    void close();

    void showHint();
}
