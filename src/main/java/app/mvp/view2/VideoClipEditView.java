/*
 * View contract for VideoEditPresenter, built on PipPreviewView, that adds hooks into the hosting
 * screen. The presenter can reach the container, item view, video view and launching intent, and
 * run a Runnable through runOnUi. It can also check isFinishing, finish the activity, and move
 * state in and out of Bundles.
 */
package app.mvp.view2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import timeline.TimelinePosition;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.mvp.presenter.VideoEditPresenter;
import com.jalralin.mvp.view.VideoView;

public interface VideoClipEditView extends PipPreviewView<VideoEditPresenter> {

    /**
     * State is split into four save and restore pairs for edit, clip, playback and video state.
     * restoreSelection has no matching save in this interface.
     */
    void restoreEditState(Bundle savedInstanceState);

    void setTitle(String videoClip);

    ViewGroup getContainer();

    void setPlayEnabled(boolean enabled);

    void setSaveEnabled(boolean enabled);

    ItemView getItemView();

    void saveEditState(Bundle outState);

    void showMessage(String message);

    void showResult(boolean success, String message, int position);

    void setSeekEnabled(boolean enabled);

    void hideProgress();

    void showProgress();

    void restoreClipState(Bundle savedInstanceState);

    void saveClipState(Bundle outState);

    VideoView getVideoView();

    void resetView();

    TimelinePosition getTimelineStyle();

    void setSeekPosition(long currentTimestamp);

    /**
     * The presenter hands work to the view here; which thread runs it is decided by the
     * implementation.
     */
    void runOnUi(Runnable runnable);

    void setDisplayMode(int mode);

    void restorePlayback(Bundle savedInstanceState);

    Intent getIntent();

    void savePlayback(Bundle outState);

    boolean isFinishing();

    void showError(String message, int code);

    void finishActivity();

    void close();

    void setCanvasEnabled(boolean enabled);

    void restoreVideoState(Bundle savedInstanceState);

    void setDuration(long duration);

    void saveVideoState(Bundle outState);

    void restoreSelection(Bundle savedInstanceState);

    void setSelectedItem(int selectedItemIndex);

    void setBackEnabled(boolean enabled);

    void showPlayIcon();
}
