package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.history.BackForwardManager;
import app.mvp.view.AnimationView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;

/**
 * Base of the presenters of the clip and pip edit screens: the player and clip managers of
 * VideoPlaybackPresenter, with the edit steps their screens share. The screens call the on* steps;
 * each runs the matching process* step, so a subclass may override either name.
 */
public abstract class BaseVideoPresenter<V extends AnimationView> extends VideoPlaybackPresenter<V> {
    protected final MediaClipManager clipManager2;
    // Index of the clip the screen edits: from the saved state, else from the screen's arguments.
    protected int editedClipIndex = -1;

    public BaseVideoPresenter(V view) {
        super(view);
        clipManager2 = MediaClipManager.getInstance(context);
    }

    public int getEditedClipIndex() {
        return editedClipIndex;
    }

    /** The clip the screen edits, or null when the index is out of range. */
    public EditableClip getClip() {
        return clipManager2.getClipAt(editedClipIndex);
    }

    /**
     * The editable clip under a timeline position, its index (-1 when none covers it) and the
     * position inside it, as locate() gives them for the timeline clips.
     */
    SeekInfo buildSeekInfo(long totalPosition) {
        SeekInfo info = new SeekInfo();
        info.clip = clipManager2.getClipAtTime(totalPosition);
        info.index = clipManager2.indexOfClip(info.clip);
        info.seekPosition = info.index < 0 ? totalPosition
                : Math.max(0L, totalPosition - clipManager2.getStartTime(info.index));
        info.totalPosition = totalPosition;
        return info;
    }

    /** The timeline position of a position inside the editable clip at the index. */
    long toTotalPosition(int index, long position) {
        return index < 0 ? position : clipManager2.getStartTime(index) + position;
    }

    @Override
    public String getLogTag() {
        return getPresenterTag();
    }

    /** The tag this presenter logs under; subclasses name themselves. */
    public String getPresenterTag() {
        return getClass().getSimpleName();
    }

    /** The screen's apply step, under the name the edit screens override (the base's canSwitch). */
    public boolean canApply() {
        return canSwitch();
    }

    /** Whether the screen may switch clips now, under the name the edit screens override. */
    public boolean supportsRestore() {
        return supportsSeek();
    }

    public void pausePlayer() {
        pausePlayback2();
    }

    /** The history entry (ResourceIds) the screen records when its edit is applied. */
    protected int getResultCode() {
        return getErrorCode();
    }

    /** Records the screen's history entry when the edited clip (with applyToAll: any clip) changed. */
    protected void promptIfChanged(boolean applyToAll) {
        if (hasChangesSince(applyToAll)) {
            BackForwardManager.getInstance(context).applyTabState(getResultCode());
        }
    }

    /** Saves the project draft (VideoPresenter's reloadMedia does the save). */
    protected void saveDraft() {
        reloadMedia();
    }

    /** The go-to-begin button of the edit screens: the player seeks back to the timeline's start. */
    public void resetPlayer() {
        seekToPosition(0);
    }

    @Override
    public void onStateChanged(int newState, int newStateFlag, int oldState, int oldStateFlag) {
        onRangeChanged(newState, newStateFlag, oldState, oldStateFlag);
    }

    /** The player's state change, under the name the edit screens override. */
    public void onRangeChanged(int newState, int newStateFlag, int oldState, int oldStateFlag) {
        super.onStateChanged(newState, newStateFlag, oldState, oldStateFlag);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        processCreate(intent, args, savedInstanceState);
    }

    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        if (savedInstanceState != null) {
            editedClipIndex = savedInstanceState.getInt("mEditingClipIndex", 0);
        } else {
            editedClipIndex = args != null ? args.getInt("Key.Selected.Clip.Index", 0) : 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mEditingClipIndex", editedClipIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        processRestore(savedInstanceState);
    }

    public void processRestore(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        processResume();
    }

    public void processResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        processDestroy();
    }

    public void processDestroy() {
        super.onDestroy();
    }
}
