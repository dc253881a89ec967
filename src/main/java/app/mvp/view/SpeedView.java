/*
 * Declares a clip editing view bound to VideoEditPresenter through BaseMvpView. It has getters for
 * segments, speed values, the speed limit, curve type, seek fraction, volume, mode and scrubbing
 * state. Its setters cover speed, trim range, timeline and playhead position, mode switching,
 * limit tips and error reporting.
 */
package app.mvp.view;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.widget.SegmentInfo;
import com.jalralin.mvp.presenter.VideoEditPresenter;

import java.util.List;

public interface SpeedView extends BaseMvpView<VideoEditPresenter> {
    void setSegmentSelected(int index, boolean selected);

    void setCurrentTime(long time);

    void setAdjustEnabled(boolean enabled);

    List<SegmentInfo> getSegments();

    void setCurveIndex(int index);

    /**
     * The speeds are boxed Floats, so an element can be null and each one is a separate object.
     */
    List<Float> getSpeedValues();

    void setProgress(float progress);

    void setSpeedIndex(int index);

    void setSpeedValues(List<Float> values);

    void setLooping(boolean looping);

    void setSpeedValue(float value);

    void updateClip(VideoClipItem clip);

    void showClip(VideoClipItem clip);

    float getSpeedLimit();

    void setStartProgress(float progress);

    void setEndProgress(float progress);

    int getCurveType();

    boolean isSpeedValid();

    float getCurrentSpeed();

    void resetSpeed();

    void setStartTime(long time);

    void setEndTime(long time);

    void setControlsEnabled(boolean enabled);

    void setTrimMoved(boolean moved);

    /**
     * From here on, time parameters carry the Us suffix, unlike the plain long times of
     * setCurrentTime, setStartTime and setEndTime above. A caller should not assume the two groups
     * share a unit.
     */
    void setTimeText(long durationUs);

    float getSeekFraction();

    void updateClipTime(int clipIndex, long timeUs);

    /**
     * The offset here is an int, while updateClipTime and setClipProgress pair a clip index with a
     * long time.
     */
    void setSelectedClip(int clipIndex, int offset);

    void setPlaybackEnabled(boolean enabled);

    void setTimelinePosition(long positionUs);

    void setClipProgress(int clipIndex, long timeUs);

    void setPlayhead(long timeUs);

    void setScrollPosition(long offsetUs);

    float getVolume();

    int getSelectedMode();

    void setSelectedMode(int mode);

    void switchModeView(int mode);

    void showLimitTip(int type, boolean show);

    void bindClip(VideoClipItem clip);

    void updateSeekPosition(int index, long position);

    boolean isScrubbing();

    void setOverlayVisible(boolean visible);

    void showError(int code, String message);

    /**
     * Takes two int codes and a message, one more code than showError above.
     */
    void showErrorDialog(int code, int errorCode, String message);
}
