/*
 * Declares the timeline toolbar view bound to VideoTimelinePresenter4. It covers visibility and
 * enable state for the add, edit, copy, split, save, play and keyframe controls, and it tracks
 * track count and limit, playhead and seek updates, text, sticker and video editor openings, and
 * layout sizing. It also restores state from a Bundle and reports a SeekState.
 */
package app.mvp.view;

import android.animation.Animator;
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

    /**
     * Pairs the position with an item index, unlike the one-argument seekTo in AudioPlayerView,
     * TextureMvpView and VideoEditActivityView.
     */
    void seekTo(long position, int index);

    void showCopyButton();

    void setItemIndex(int index);

    void showTimelineHint();

    void updateTime(long time, int index);

    void setMaxTrack(int maxTrack);

    void setPlayState(boolean enabled, boolean visible);

    /**
     * setSplitEnabled is overloaded. This form adds a visible flag, the one below sets only the
     * enable state, and implementers must supply both.
     */
    void setSplitEnabled(boolean enabled, boolean visible);

    void setSplitEnabled(boolean enabled);

    void popToFragment(Class<?> fragmentClass);

    void showEmptyState();

    void setPlayheadPosition(long positionUs);

    void showTextEditor(Bundle args);

    void showStickerEditor(long positionUs, int itemIndex);

    void showVideoEditor(long positionUs, int itemIndex);

    void setTimelineHeight(int height);

    void setBottomMargin(int margin);

    void updateToolbarState(boolean hasItem, boolean insideItem);

    void setHintVisibility(int visibility);

    boolean isUiBusy();

    /**
     * Takes the standard Android Animator.AnimatorListener, the same listener type that
     * AnimationView.startAnimation accepts.
     */
    void animateToClip(int clipIndex, long startTimeUs, Animator.AnimatorListener listener);

    void setPlayIcon(int drawableRes);

    void clearState();

    void showTimelineMenu();

    void setKeyframeEnabled(boolean enabled);

    void showDefaultToolbar();

    void updateButtonStates(boolean splitEnabled, boolean keyframeEnabled);

    void updatePlayState();

    void clearItemInfo();
}
