/*
 * Lets VideoTimelinePresenter3 drive the clip timeline: setters enable edit buttons and panels,
 * other methods open clip or item fragments with a Bundle of arguments, and two getters report the
 * focused and the selected clip index.
 */
package ui;

import android.animation.Animator;
import android.os.Bundle;

import app.mvp.view.BaseMvpView;

import com.jalralin.mvp.presenter.VideoTimelinePresenter3;

/**
 * Timeline screen driven by VideoTimelinePresenter3: the clip track, its edit buttons and the
 * fragments it opens for a clip or an item.
 */
public interface VideoEditView extends BaseMvpView<VideoTimelinePresenter3> {
    int getFocusedClipIndex();

    int getSelectedClipIndex();

    void removeFragment(Class<?> fragmentClass);

    void onAllItemsRemoved();

    void openClipEditFragment(Bundle args);

    void openItemEditFragment(Bundle args);

    void refreshTimeline();

    /**
     * The listener follows the scroll animation, so the caller can act once the timeline has
     * reached the given time inside that clip.
     */
    void scrollToPosition(int clipIndex, long startTimeUs, Animator.AnimatorListener listener);

    void stopTimelineScroll();

    void setAddEnabled(boolean enabled);

    void setCopyEnabled(boolean enabled);

    void setSplitEnabled(boolean enabled);

    void setCurrentPosition(long positionUs);

    void setEditPanelVisibility(int visibility);

    void showItemHint();

    void showToast(String message);

    void updateEditButtons(boolean deleteEnabled, boolean editEnabled, boolean moveEnabled);

    void updateFilterValue(int value);

    void updatePlayButton(int state);
}
