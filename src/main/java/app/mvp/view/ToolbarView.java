package app.mvp.view;

import android.os.Bundle;

import com.jalralin.mvp.presenter.VideoTimelinePresenter4;

import seek.SeekState;

public interface ToolbarView extends BaseMvpView<VideoTimelinePresenter4> {
    void hideEditButton();

    void enableEdit();

    void refreshTimeline();

    void restoreState(Bundle state);

    void setAddEnabled(boolean enabled);

    void showAddButton();

    void hideAddButton();

    void setOpacity(float opacity);

    void setTrackCount(int count);

    SeekState getSeekState();

    void resetToolbar();

    void setSelectedIndex(int index);

    void setSaveEnabled(boolean enabled);

    void seekTo(long position, int index);

    void showCopyButton();

    void setItemIndex(int index);

    void showTimelineHint();

    void updateTime(long time, int index);

    void setMaxTrack(int maxTrack);

    void setPlayState(boolean enabled, boolean visible);

    void setSplitEnabled(boolean enabled, boolean visible);
}
