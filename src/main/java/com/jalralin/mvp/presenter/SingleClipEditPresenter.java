/*
 * Base for screens that edit one clip. On create it reads a saved timeline position and a restore
 * flag, records the edited clip's start time and the clip list at entry, prepares the player and
 * locks item selection; on destroy, if the flag is set, it releases the player and unlocks items.
 * Player positions are stored in relativeUs, kept across state saves, and clamped by
 * computeTargetPosition before prepareClip or refreshEditedClip seek. hasChangesSince compares
 * clips through isSameClip, and setClipMode sets orientation modes, with only the first clip ever
 * left in mode 7.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.view2.PipPreviewView;
import app.util.Logger;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public abstract class SingleClipEditPresenter<V extends PipPreviewView> extends BaseVideoPresenter<V> {
    private final String presenterTag = "SingleClipEditPresenter";
    /**
     * Timeline position from saved state; -1 when there is none.
     */
    protected long restorePosition = -1;
    /**
     * -1 until the player reports a position or a saved value is restored.
     */
    protected long relativeUs = -1;
    protected long editedClipStartUs;
    /**
     * True unless saved state stored false; processDestroy runs its teardown only when it is set.
     */
    private boolean restoreVideoFromEdit = true;
    // Copies of the clips at entry, which hasChangesSince compares the edited clips against.
    private List<VideoClip> clipsAtEntry;

    SingleClipEditPresenter(V view) {
        super(view);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        if (restoreVideoFromEdit) {
            if (player != null) {
                player.release();
            }
            itemManager.setAllItemsSelectable(true);
            itemManager.setCurrentItemEnabled(true);
            view.clearView();
        }
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle viewIntentExtra) {
        super.processCreate(intent, savedInstanceState, viewIntentExtra);

        restorePosition = readRestorePosition(savedInstanceState);
        restoreVideoFromEdit = readRestoreVideoFlag(savedInstanceState);

        editedClipStartUs = clipManager2.getStartTime(editedClipIndex);
        // Taken only once, so a repeated create keeps the state from first entry.
        if (clipsAtEntry == null) {
            clipsAtEntry = clipManager2.getMediaInfoList();
        }

        Logger.error(presenterTag, "clipSize=" + clipManager2.getClipCount()
                + ", editedClipIndex=" + editedClipIndex
                + ", editingMediaClip=" + currentClip);

        player.prepare();
        // processDestroy undoes both locks when restoreVideoFromEdit is set.
        itemManager.setCurrentItemEnabled(false);
        itemManager.setAllItemsSelectable(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        relativeUs = savedInstanceState.getLong("mRelativeUs", -1);

        Logger.error(presenterTag, getLogTag()
                + ", onRestoreInstanceState"
                + ", mEditingClipIndex=" + editedClipIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mRelativeUs", relativeUs);

        Logger.error(presenterTag, getLogTag()
                + ", onSaveInstanceState"
                + ", mEditingClipIndex=" + editedClipIndex + ", ");
    }

    /** Whether a clip holds the same edit as its copy from entry; each screen compares what it edits. */
    protected boolean isSameClip(VideoClip clip, VideoClip clipAtEntry) {
        // Unless overridden, this base version counts every compared clip as changed.
        return false;
    }

    @Override
    protected boolean hasChangesSince(boolean allClips) {
        if (allClips) {
            for (int i = 0; i < clipManager2.getClipCount(); i++) {
                // Only indices present in both lists are compared; clips added after entry are not
                // checked.
                if (i < clipsAtEntry.size() && !isSameClip(clipManager2.getClipAt(i), clipsAtEntry.get(i))) {
                    return true;
                }
            }
            return false;
        }
        int index = getEditedClipIndex();
        // An index outside the entry list reports no change.
        return index >= 0 && index < clipsAtEntry.size() && !isSameClip(getClip(), clipsAtEntry.get(index));
    }

    public void setClipMode(int mode) {
        if (player == null) {
            return;
        }
        EditableClip editedClip = getClip();
        if (editedClip == null) {
            return;
        }
        int editingClipIndex = getEditedClipIndex();
        boolean anyClipMode7 = isAnyClipMode7();
        // Once a clip is in mode 7, asking for mode 7 while editing a clip other than the first
        // does nothing.
        if (anyClipMode7 && mode == 7 && editingClipIndex != 0) {
            return;
        }
        setAspectRatio(clipManager2.getSpeedForMode(mode));
        // The first clip gets mode 7 only when it is the one being edited, and every other clip is
        // reset to 1; editing clip 2 with mode 7 sets all clips to 1.
        if (mode == 7) {
            for (int i = 0; i < clipManager2.getClipCount(); i++) {
                EditableClip clip = clipManager2.getClipAt(i);
                if (i == 0 && editingClipIndex == 0) {
                    clip.setOrientation(mode);
                } else {
                    clip.setOrientation(1);
                }
                clip.updateMatrix();
            }
        } else if (anyClipMode7 && mode == 1) {
            for (int i = 0; i < clipManager2.getClipCount(); i++) {
                EditableClip clip = clipManager2.getClipAt(i);
                if (clip == editedClip) {
                    clip.setOrientation(mode);
                } else {
                    clip.setOrientation(1);
                }
                clip.updateMatrix();
            }
        } else {
            // In any other case only the edited clip changes.
            editedClip.setOrientation(mode);
            editedClip.updateMatrix();
        }
        // Mode changes can change the total duration shown.
        view.setTotalDuration(clipManager2.getTotalDuration());
    }

    // True as soon as any clip uses mode 7.
    private boolean isAnyClipMode7() {
        boolean isAnyMode7 = false;
        for (EditableClip clip : clipManager2.getClipList()) {
            // Breaks at the first mode 7 clip.
            isAnyMode7 = clip.getOrientation() == 7;
            if (isAnyMode7) {
                break;
            }
        }
        return isAnyMode7;
    }

    void prepareClip(int index) {
        // Loads just this clip into player slot 0, with overlap zeroed, so it plays on its own,
        // then seeks to the clamped position.
        player.pause();

        removeClip(index);

        VideoClip videoClip = clipManager2.getClipAt(index);
        if (videoClip != null) {
            VideoClipProperty p = videoClip.toClipProperty();
            p.overlapDuration = 0;
            p.noTrackCross = false;
            player.setClipProperty(0, p);
        }

        long seekTime = computeTargetPosition();

        player.seekTo(0, seekTime, true);
    }

    void refreshEditedClip(int index) {
        // Unlike prepareClip, seeks within the clip at its own index and also selects it in the
        // view.
        player.pause();

        removeClipAt(index);

        long seekTime = computeTargetPosition();

        player.seekTo(index, seekTime, true);

        view.selectClip(index, seekTime);
    }

    @Override
    public void onPositionChanged(long position) {
        // Keeps the latest in-clip position as relativeUs for computeTargetPosition and state
        // saving.
        setRelativePosition(position);
        setSeekPosition(position);
    }

    // Keeps the position clear of half of the transitions on either side of the clip.
    long computeTargetPosition() {
        long position = relativeUs;
        // relativeUs wins; restorePosition is converted to clip time only when relativeUs was
        // never set.
        if (position == -1 && restorePosition != -1 && editedClipIndex != -1 && currentClip != null) {
            position = toClipTime(editedClipIndex, restorePosition);
        }

        long leftOverlap = 0;
        int currentIndex = clipManager2.indexOfClip(getClip());
        VideoClip leftClip = clipManager2.getClipAt(currentIndex - 1);
        if (leftClip != null && leftClip.getOverlapInfo().isValid()) {
            // The start limit is half the left neighbour's valid transition length.
            leftOverlap = leftClip.getOverlapInfo().getValidDurationUs() / 2;
        }

        // Without a current clip the upper bound is the position itself, so no upper clamp
        // applies.
        long rightEnd = currentClip != null
                ? currentClip.getTimelineDuration() - currentClip.getOverlapInfo().getEffectiveTimeUs() / 2
                : position;

        // Clip 5,000,000 µs, left overlap 1,000,000, own effective overlap 600,000: range
        // 500,000–4,700,000, so -1 gives 500,000 and 6,000,000 gives 4,700,000.
        return Math.min(rightEnd, Math.max(leftOverlap, position));
    }

    void setRelativePosition(long relativeUs) {
        this.relativeUs = relativeUs;
    }

    private boolean readRestoreVideoFlag(Bundle savedInstanceState) {
        // No saved state, or no stored key, means true.
        return savedInstanceState == null || savedInstanceState.getBoolean("Key.Restore.Video.From.Single.Edit", true);
    }

    private long readRestorePosition(Bundle savedInstanceState) {
        // -1 when there is no saved state or no stored key.
        return savedInstanceState != null ? savedInstanceState.getLong("Key.Player.Current.Position", -1) : -1;
    }
}
