/*
 * Drives a picture-in-picture edit screen that changes the animation info of the clip being
 * edited. On create, saveChromaState takes a snapshot of the clip's info and opacity, blanks that
 * info and makes other items untouchable; canApply copies the snapshot back and makes them
 * touchable again. In between, each setter writes one value into the clip's animation info and
 * then pushes the clip to the player and refreshes it. The draft is saved on reset and in
 * reloadPip, and two clips count as equal when their animation info matches.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.history.ResourceIds;
import app.mvp.view2.ResetView;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphicproc.graphicsitems.BaseImageItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public class PipChromaPresenter extends PipBaseVideoPresenter<ResetView> {
    /**
     * Snapshot of the clip info taken by saveChromaState; it stays null when processCreate runs
     * without an editing clip, and restoreChromaState returns early in that case.
     */
    private AnimationParams savedItemState;
    private float savedChroma;

    public PipChromaPresenter(ResetView view) {
        super(view);
    }

    /**
     * Undoes saveChromaState. Other items become touchable again even when no clip is being
     * edited, and only then are the info snapshot and opacity copied back.
     */
    private void restoreChromaState() {
        setOtherItemsEnabled(true);
        if (editingClip == null) {
            return;
        }
        editingClip.getClipInfo().copyFrom(savedItemState);
        editingClip.setOpacity(savedChroma);
        player.updateClip(editingClip);
        player.refresh();
    }

    private void saveChromaState() {
        setOtherItemsEnabled(false);
        if (editingClip == null) {
            return;
        }
        // Animation stays off from here until canApply turns it back on as its last step.
        editingClip.setAnimating(false);
        savedItemState = new AnimationParams();
        savedItemState.copyFrom(editingClip.getClipInfo());
        // The value kept here is the clip's alpha, not a chroma setting, and restoreChromaState
        // writes it back with setOpacity.
        savedChroma = editingClip.getOpacity();
        // Replaces the clip's info with a default AnimationParams until canApply restores the
        // snapshot; the renderer is released after the change.
        editingClip.getClipInfo().copyFrom(new AnimationParams());
        editingClip.releaseRenderer();
        view.setMixInfo(editingClip.getClip().getAnimationInfo());
        player.updateClip(editingClip);
        player.refresh();
    }

    @Override
    public boolean canApply() {
        super.canApply();
        if (getEditingClip() == null) {
            return false;
        }
        // The snapshot is restored before pausing and before promptIfChanged, so the clip carries
        // its original info again at that point.
        restoreChromaState();
        pauseAtCurrent();
        promptIfChanged(false);
        editingClip.setAnimating(true);
        return true;
    }

    public void setOtherItemsEnabled(boolean enabled) {
        List<GraphicItem> itemList = itemManager.getItems();
        for (GraphicItem item : itemList) {
            // Background image and grid items keep their touch state, and so does the editing
            // clip.
            if (!(item instanceof BaseImageItem) &&
                    !(item instanceof GridContainerItem) && item != editingClip) {
                item.setTouchable(enabled);
            }
        }
    }

    public void setChromaIntensity(float intensity) {
        if (editingClip == null) {
            return;
        }
        // The intensity is stored as the animation info's X offset; setChromaShadow stores its
        // value as the Y offset in the same way.
        editingClip.getClip().getAnimationInfo().setOffsetX(intensity);
        player.updateClip(editingClip);
        player.refresh();
    }

    public void setChromaShadow(float shadow) {
        if (editingClip == null) {
            return;
        }
        editingClip.getClip().getAnimationInfo().setOffsetY(shadow);
        player.updateClip(editingClip);
        player.refresh();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.CHROMA_RESULT_CODE;
    }

    @Override
    public String getPresenterTag() {
        return "PipChromaPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
        saveChromaState();
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    public void onRangeChanged(int from, int to, int fromResource, int toResource) {
        super.onRangeChanged(from, to, fromResource, toResource);
        // Other range sources reach only the superclass handler.
        if (from == 2
                || from == 6) {
            view.resetView();
        }
    }

    public void reloadPip() {
        saveDraft();
    }

    @Override
    protected boolean isClipEqual(PipItem clip1, PipItem clip2) {
        VideoClip videoClip1 = clip1.getClip();
        VideoClip videoClip2 = clip2.getClip();
        // A clip without a VideoClip never counts as equal, even when both clips lack one.
        if (videoClip1 == null || videoClip2 == null) {
            return false;
        }

        return videoClip1.getAnimationInfo().equals(videoClip2.getAnimationInfo());
    }

    @Override
    public void onIndexesChanged(int[] indexes) {
        if (editingClip == null) {
            return;
        }
        // Only the first index is used, so the array must hold at least one element.
        editingClip.getClip().getAnimationInfo().setType(indexes[0]);
        player.updateClip(editingClip);
        player.refresh();
    }

    public void refreshPip() {
        if (editingClip == null) {
            return;
        }
        view.setMixInfo(editingClip.getClip().getAnimationInfo());
    }

    public void resetChroma() {
        if (editingClip == null) {
            return;
        }
        // After the reset, the view gets the cleared info before its own reset, and the draft is
        // saved so the cleared state is kept.
        editingClip.getClip().getAnimationInfo().reset();
        player.updateClip(editingClip);
        player.refresh();
        view.setMixInfo(editingClip.getClip().getAnimationInfo());
        view.reset();
        saveDraft();
    }

    @Override
    public void onPositionChanged(long positionUs) {
        super.onPositionChanged(positionUs);
        // Every playback position change resets the view after the superclass has handled it.
        view.resetView();
    }
}
