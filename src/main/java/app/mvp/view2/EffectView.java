/*
 * View contract for VideoTrackPresenter around a track list. It takes enable flags, a name and a
 * toolbar update with four booleans, saves and restores state through a Bundle, and returns a
 * TimelinePosition from getTimelineStyle.
 */
package app.mvp.view2;

import android.os.Bundle;

import timeline.TimelinePosition;

import com.jalralin.mvp.presenter.VideoTrackPresenter;

public interface EffectView extends MvpView<VideoTrackPresenter> {
    void setTrackEnabled(boolean enabled);

    void resetTrack();

    void restoreTrack(Bundle savedInstanceState);

    void refreshTrack();

    TimelinePosition getTimelineStyle();

    void setDeleteEnabled(boolean enabled);

    void setAddEnabled(boolean enabled);

    void setTrackName(String name);

    void showEmptyHint();

    void setButtonsEnabled(boolean b, boolean b1);

    void restorePosition(Bundle savedInstanceState);

    void saveState(Bundle outState);

    void close();

    void updateToolbar(boolean hasBlurs, boolean hasMosaics, boolean hasStickers, boolean empty);

    void setSelectedIndex(int mode);

    void setVisible(boolean visible);
}
