/*
 * Lets TimelineEditPresenter drive the picture-in-picture screen. Most methods push state down,
 * such as button states, heights or a refreshed selection, or open an editing fragment with a
 * Bundle of arguments and often the PipItem it concerns. Only isEditingChild and getSeekState
 * return values, so the presenter can read the view's state before it acts.
 */
package ui;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.mvp.view.BaseMvpView;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.mvp.presenter.TimelineEditPresenter;

import seek.SeekState;

/**
 * Picture-in-picture timeline screen driven by TimelineEditPresenter: the pip track, its edit
 * buttons and the fragments it opens for the selected pip item.
 */
public interface TimelineEditView extends BaseMvpView<TimelineEditPresenter> {
    void updatePlayButton(int state);

    void showEditGuide();

    void showFrameFragment(Bundle args, Bitmap frame);

    void showVolumeFragment(Bundle args);

    /**
     * The listener is attached to the scroll animation, so the caller can act once the timeline
     * has reached the point given as a clip index plus an offset inside that clip.
     */
    void scrollToPosition(int clipIndex, long seekPositionUs, Animator.AnimatorListener listener);

    /**
     * Unlike scrollToPosition, this takes a single position on the whole timeline and no listener.
     */
    void scrollToTime(long totalPositionUs);

    void refreshTimeline();

    boolean isEditingChild();

    void refreshSelection();

    void showClipTooShortTip();

    void seekTimeline(int clipIndex, long seekPositionUs);

    void updateAudioButton(boolean separated);

    void updateFlipButton(boolean enabled, int flipMode);

    void updateKeyframeButton(boolean enabled, boolean canAdd);

    void setSplitEnabled(boolean enabled);

    void setEditPanelVisible(boolean visible);

    void onAllItemsRemoved();

    SeekState getSeekState();

    void setTrackHeight(int height);

    void setContainerHeight(int height);

    void showDurationFragment(Bundle args, boolean isImage, PipItem item);

    void showAnimationFragment(Bundle args);

    void showTip(String message);

    void onTrimApplied();

    void showBlendFragment(Bundle args, PipItem item);

    void updateAnimationState(AnimationParams animation);

    void setKeyframeResetVisible(boolean visible);

    void hideKeyframeReset();

    void showPipEditFragment(Bundle args, PipItem item);

    void showSpeedFragment(Bundle args, PipItem item);

    void showVideoSelection(Bundle args, Bundle extras);

    void showFilterFragment(Bundle args);

    /**
     * The four flags arrive in one call, so the action buttons are updated together.
     */
    void updateActionButtons(boolean selected, boolean canSplit, boolean canCopy, boolean canDuplicate);

    void showAdjustFragment(Bundle args, PipItem item);

    void showCropFragment(Bundle args, PipItem item);

    void restoreToolbar();

    void setBottomBarVisible(boolean visible);

    void removeFragment(Class<?> fragmentClass);
}
