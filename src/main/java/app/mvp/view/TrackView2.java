/*
 * Declares a clip view bound to SpeedCurvePresenter. It has curve, playback and trim enables, a
 * ColorItem list, a VideoClipItem display, time setters, and the same four-int onStateChanged
 * callback as TimelineView.
 */
package app.mvp.view;

import app.export.ColorItem;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.mvp.presenter.SpeedCurvePresenter;

import java.util.List;

public interface TrackView2 extends BaseMvpView<SpeedCurvePresenter> {
    void setCurveEnabled(boolean enabled);

    void setPlaybackEnabled(boolean enabled);

    void setSelectedIndex(int index);

    void onStateChanged(int state, int index, int start, int end);

    void setColors(List<ColorItem> colors);

    void showClip(VideoClipItem clip);

    void setTrimEnabled(boolean enabled);

    void setTime(long time);

    void setEndTime(long time);
}
