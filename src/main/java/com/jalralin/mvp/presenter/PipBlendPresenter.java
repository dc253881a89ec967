/*
 * Backs a screen that edits the blend mode and opacity of the current PipItem. onCreate hides the
 * item's frame, makes the other items untouchable (except textured ones and groups), loads the
 * clip's blend mode and opacity into the view and narrows the player to the item's source range.
 * onResume turns the frame back on, re-enables selection, hides loading and stops the player.
 * setOpacity and applyBlendInfo write straight into the current item and stop the player. A view
 * refresh stored in registerPlayerListeners is posted 300 ms later, either at once when the player
 * isn't prepared or on the next state other than 1, and not while isSeeking is set.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.editor.playback.AnalyticsEvent;
import app.mvp.view.StickerView;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.TexturedGraphicItem;
import com.jalralin.instashot.filter.entity.PipBlendInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;

import strings.StringDecoder;

public class PipBlendPresenter extends BaseClipPresenter2<StickerView> {
    /**
     * Runs at most once per assignment, since runPendingAction clears it after posting.
     */
    private Runnable mPendingRunnable;

    public PipBlendPresenter(StickerView view) {
        super(view);
    }

    /**
     * Shared by onResume and canSwitch to leave edit mode.
     */
    private void stopAndRefreshPlayback() {
        this.itemManager.setAllItemsSelectable(true);

        this.view.hideLoading();

        player.stop();
    }

    private void runPendingAction() {
        // While seeking, the runnable stays stored and a later call posts it.
        if (this.mPendingRunnable != null && !this.isSeeking) {
            this.mainHandler.postDelayed(this.mPendingRunnable, 300L);
            this.mPendingRunnable = null;
        }
    }

    public void setPendingRunnable(Runnable runnable) {
        this.mPendingRunnable = runnable;
    }

    /**
     * Sets the current item's animating flag; does nothing without a current item.
     */
    private void setCurrentItemEnabled(boolean enabled) {
        if (this.currentItem != null)
            this.currentItem.setAnimating(enabled);
    }

    private void syncBlendParams() {
        if (this.currentItem != null) {
            this.view.setBlendType(this.currentItem.getClip().getBlendMode());
            this.view.setOpacity(this.currentItem.getOpacity());
        }
    }

    public void disableCurrentItem() {
        setCurrentItemEnabled(false);
    }

    /**
     * Re-applies the keyframe at the player position before stopping and refreshing, so the redraw
     * shows the keyframed state at that time.
     */
    public void restoreCurrentItem() {
        if (this.currentItem == null)
            return;

        setCurrentItemEnabled(true);
        updateCurrentPosition();

        player.stop();
        player.refresh();
    }

    private void initPlayer() {
        player.pause();
        // The end is the source end minus 1, capped at the timeline total: source 2000..5000 with
        // a total of 4000 gives 2000..4000.
        player.setTimeRange(this.currentItem.getSourceStart(), Math.min(this.mClipManager.getTotalDuration(), this.currentItem.getSourceEnd() - 1L));
    }

    private void updateCurrentPosition() {
        long playbackTime = player.getCurrentPosition();
        // A position beyond the timeline total is skipped rather than applied to the keyframes.
        if (playbackTime > this.mClipManager.getTotalDuration())
            return;
        this.currentItem.getController().applyKeyframeAt(playbackTime);
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.PIP_BLEND;
    }

    @Override
    public String getLogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewState) {
        super.onCreate(intent, savedInstanceState, viewState);

        this.currentItem.setFrameEnabled(false);

        setOtherItemsEnabled(false);
        syncBlendParams();
        initPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.currentItem.setFrameEnabled(true);

        stopAndRefreshPlayback();
        setCurrentItemEnabled(true);
    }

    public void setOtherItemsEnabled(boolean enabled) {
        for (GraphicItem item : this.itemManager.getItems()) {
            // Textured items, groups and the current item keep their touchable state.
            if (item instanceof TexturedGraphicItem || item instanceof ItemGroup
                    || item == this.currentItem)
                continue;
            item.setTouchable(enabled);
        }
    }

    @Override
    protected boolean isSameItem(PipItem oldClip, PipItem newClip) {
        VideoClip videoClip1 = oldClip.getClip();
        VideoClip videoClip2 = newClip.getClip();
        // Null clips never match; otherwise the blend mode and, via Float.compare, the opacity
        // must both match, so NaN equals NaN but 0.0 and -0.0 differ.
        return (videoClip1 != null && videoClip2 != null && videoClip1.getBlendMode() == videoClip2
                .getBlendMode() && Float.compare(oldClip.getOpacity(), newClip.getOpacity()) == 0);
    }

    @Override
    public boolean canSwitch() {
        // With no current item the switch is refused and playback is left as it is.
        if (getCurrentItem() == null)
            return false;
        stopAndRefreshPlayback();
        pauseAtCurrent();
        notifyClipsChanged(false);
        return true;
    }

    @Override
    public void registerPlayerListeners() {
        // Stored before base registration so runPendingAction below, or a later onStateChanged,
        // has a refresh to post.
        setPendingRunnable(new Runnable() {
            @Override
            public void run() {
                PipBlendPresenter.this
                        .view.refreshView();
            }
        });
        super.registerPlayerListeners();

        if (!this.player.isPrepared())
            runPendingAction();
    }

    public void setOpacity(float opacity) {
        if (this.currentItem == null)
            return;
        this.currentItem.setOpacity(opacity);
        this.player.stop();
    }

    public void applyBlendInfo(PipBlendInfo newBlendInfo) {
        if (this.currentItem == null) {
            return;
        }
        PipItem clip = this.currentItem;
        // Only the type of the blend info is used.
        clip.getClip().setBlendMode(newBlendInfo.type);

        this.player.stop();
    }

    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        super.onStateChanged(state, arg1, arg2, arg3);
        // Any state other than 1 releases the pending refresh; the opacity control is resynced on
        // every state.
        if (state != 1)
            runPendingAction();

        if (this.currentItem != null)
            this.view.setOpacity(this.currentItem.getOpacity());
    }
}
