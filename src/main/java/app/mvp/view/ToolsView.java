/*
 * Declares a track toolbar view bound to VideoTrackPresenter. It has per-button enable and
 * visibility state, Bundle save and restore, a SeekState getter, hints, popups and messages, and
 * it opens the options, audio edit and voice change fragments.
 */
package app.mvp.view;

import android.os.Bundle;

import com.jalralin.mvp.presenter.VideoTrackPresenter;

import seek.SeekState;

public interface ToolsView extends BaseMvpView<VideoTrackPresenter> {
    void showOptions(Bundle args);

    SeekState getSeekState();

    void setVolumeEnabled(boolean enabled);

    void restoreState(Bundle state);

    void saveState(Bundle state);

    /**
     * Sets the add, delete, copy and split flags in one call; each also has its own setter below,
     * and copy's setter also takes a visible flag.
     */
    void updateButtons(boolean add, boolean delete, boolean copy, boolean split);

    void setAddEnabled(boolean enabled);

    void setCopyEnabled(boolean enabled, boolean visible);

    void setSelectedIndex(int index);

    void setSplitEnabled(boolean enabled);

    void setDeleteEnabled(boolean enabled);

    void hideEditButton();

    void showEditButton();

    void resetToolbar();

    void refreshToolbar();

    void showMessage(String message);

    void updateAddState(boolean canAdd, boolean hasSelection);

    void showSelectionHint();

    void setEditEnabled(boolean enabled);

    void dismissPopup();

    void showAudioEditFragment(Bundle args);

    void showVoiceChangeFragment(Bundle args);

    void removeFragment(Class<?> cls);

    void invalidateTrack();
}
