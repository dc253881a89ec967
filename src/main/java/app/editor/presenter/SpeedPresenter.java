/*
 * Changes the mode of the edited clip among the clips of clipManager2 and keeps the view's speed
 * controls in step. applySpeedMode is the core step: it pauses playback, applies the ratio the
 * clip manager gives for the mode, writes the mode to the clips and saves a draft. Mode 7 is
 * handled separately, and within this presenter only the first clip is ever set to it. changeSpeed
 * reuses applySpeedMode and schedules updateRunnable, which clears the change flag and stops the
 * player 300 ms after the last change.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ThreadUtils;
import app.util2.OpType;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MultipleClipEditPresenter;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import java.util.Iterator;

import ui.PhotoCanvasView;

public class SpeedPresenter extends MultipleClipEditPresenter<PhotoCanvasView> {

    /**
     * The clip this presenter edits, taken in processCreate. When it is null, the UI is left
     * untouched.
     */
    private EditableClip speedClip;

    public SpeedPresenter(PhotoCanvasView view) {
        super(view);
    }

    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        this.view.updatePosition(position);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedState) {
        super.processCreate(intent, args, savedState);
        speedClip = getClip();
        if (speedClip == null) {
            return;
        }
        refreshSpeedUi();
    }

    @Override
    public void onRangeChanged(int clipIndex, int start, int end, int operateType) {
        super.onRangeChanged(clipIndex, start, end, operateType);
        // Also tells the hosting activity which clip changed, but only when that activity is a
        // VideoEditActivity.
        AppCompatActivity activity = view.getActivity();
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).onClipRangeChanged(clipIndex);
        }
    }

    private void syncFirstClipSpeed(int type) {
        // For mode 7, when the edited clip is first in the list, clipManager2 receives its index
        // through setRatio. Other modes do nothing.
        if (type == 7) {
            EditableClip clip = clipManager2.getClipAt(0);
            if (clip == speedClip) {
                clipManager2.setRatio(speedClip.getIndex());
            }
        }
    }

    private boolean hasCurveSpeed() {
        // Returns true as soon as any clip reports mode 7. An empty list gives false.
        boolean curve = false;
        Iterator<EditableClip> iterator = clipManager2.getClipList().iterator();
        while (iterator.hasNext()) {
            curve = iterator.next().getSpeedMode() == 7;
            if (curve) {
                break;
            }
        }
        return curve;
    }

    public void applySpeedMode(int speedMode) {
        if (player == null) {
            return;
        }
        pausePlayer();
        syncFirstClipSpeed(speedMode);
        EditableClip clip = this.getClip();
        if (clip == null) {
            return;
        }
        int clipIndex = getEditedClipIndex();
        boolean curve = hasCurveSpeed();
        // A clip already in mode 7 blocks mode 7 for any clip but the first.
        if (curve && speedMode == 7 && clipIndex != 0) {
            return;
        }
        float ratio = clipManager2.getSpeedForMode(speedMode);
        this.applyAspectRatio(ratio);
        // Mode 7 goes to the first clip only when it is the edited one. Every other clip is set to
        // 1, and each clip's matrix is rebuilt.
        if (speedMode == 7) {
            for (int i = 0; i < clipManager2.getClipCount(); i++) {
                EditableClip mediaClip = clipManager2.getClipAt(i);
                if (i == 0 && clipIndex == 0) {
                    mediaClip.setOrientation(speedMode);
                } else {
                    mediaClip.setOrientation(1);
                }
                mediaClip.updateMatrix();
            }
        } else if (curve && speedMode == 1) {
            for (int i = 0; i < clipManager2.getClipCount(); i++) {
                EditableClip mediaClip = clipManager2.getClipAt(i);
                if (mediaClip == clip) {
                    mediaClip.setOrientation(speedMode);
                } else {
                    mediaClip.setOrientation(1);
                }
                mediaClip.updateMatrix();
            }
        } else {
            clip.setOrientation(speedMode);
            clip.updateMatrix();
        }
        this.updateClipState(clipManager2.hasAnyClip());
        if (speedMode == 7) {
            view.updateSpeedDisplay(true, clipManager2.getVolume(), speedClip.getSpeedMode());
        }
        this.saveDraft();
    }

    public int getSpeedMode() {
        VideoClip mediaClip = speedClip;
        // Defaults to 1 when no clip is being edited.
        return mediaClip == null ? 1 : mediaClip.getSpeedMode();
    }

    public void refreshSpeedUi() {
        // Requires speedClip to be set; processCreate calls this only after its null check.
        int speedMode = speedClip.getSpeedMode();
        float volumeLevel = clipManager2.getVolume();
        view.updateSpeedDisplay(speedMode == 7, volumeLevel, speedMode);
    }

    public void changeSpeed(float speed) {
        // Applies the speed, then reapplies mode 2 if the clip is in that mode and mode 1
        // otherwise. The pending runnable is removed before being posted again, so a burst of
        // calls runs it once, 300 ms after the last call.
        EditableClip mediaClip = speedClip;
        if (mediaClip == null) {
            return;
        }
        pausePlayer();
        this.applyAspectRatio(speed);
        if (getSpeedMode() != 2) {
            this.applySpeedMode(1);
        } else {
            this.applySpeedMode(2);
        }
        view.updateSpeedDisplay(getSpeedMode() == 7, speed, speedClip.getSpeedMode());
        OpType.getInstance(context).setChanged(true);
        ThreadUtils.removeCallbacks(updateRunnable);
        ThreadUtils.postDelayed(updateRunnable, 300L);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Drops any pending runnable so it cannot stop the player after this presenter is gone.
        ThreadUtils.removeCallbacks(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            OpType.getInstance(context).setChanged(false);
            MediaPlayerWrapper.getInstance().stop();
        }
    };
}
