/*
 * Edits the blend settings of the current video item. On create it locks the other items,
 * snapshots the item's AnimationParams and opacity, resets the animation to a fresh
 * AnimationParams and shows the clip's track state. Opacity, saturation, filter and reset calls
 * write into that track state, push the item to the player and stop it. suspendPlayback restores
 * the snapshot, unlocks the other items and re-enables the animator; restoreBackup copies from
 * savedEntity, so backupAndReset has to run first.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.editor.playback.AnalyticsEvent;
import app.mvp.view.ResetView;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.TexturedGraphicItem;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.List;

import strings.StringDecoder;

public class VideoBlendPresenter extends BaseVideoPresenter<ResetView> {

    /**
     * A separate copy of the item's params, so resetting the live object below leaves the backup
     * intact.
     */
    private AnimationParams savedEntity;
    private float savedValue;

    public VideoBlendPresenter(ResetView resetView) {
        super(resetView);
    }


    private void backupAndReset() {
        // Runs before the null check, so other items are locked even with nothing selected;
        // restoreBackup mirrors this with true.
        setOtherItemsEnabled(false);
        if (currentItem == null) {
            return;
        }
        // The animator stays off until suspendPlayback switches it back on.
        currentItem.setAnimatorEnabled(false);
        savedEntity = new AnimationParams();
        savedEntity.copyFrom(currentItem.getClipInfo());
        savedValue = currentItem.getOpacity();
        // 重置动画，设置成原始
        currentItem.getClipInfo().copyFrom(new AnimationParams());
        currentItem.releaseRenderer();
        this.view.setTrackState(currentItem.getVideoClip().getTrackState());
        player.updateClip(currentItem);
        player.stop();
    }

    private void restoreBackup() {
        setOtherItemsEnabled(true);
        if (currentItem == null) {
            return;
        }
        currentItem.getClipInfo().copyFrom(savedEntity);
        currentItem.setOpacity(savedValue);
        player.updateClip(currentItem);
        player.stop();
    }

    public void setOtherItemsEnabled(boolean enabled) {
        List<GraphicItem2> items = itemManager.getItems();
        for (GraphicItem2 item : items) {
            // Textured items and groups are never toggled, and neither is the current item.
            if (item instanceof TexturedGraphicItem
                    || item instanceof ItemGroup) {
                continue;
            }
            if (item != currentItem) {
                item.setEditable(enabled);
            }
        }
    }


    @Override
    protected int getEventId() {
        return AnalyticsEvent.VIDEO_BLEND_EVENT;
    }

    @Override
    public String getLogTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void onCreate(Intent intent, Bundle savedPreferences, Bundle savedInstanceState) {
        super.onCreate(intent, savedPreferences, savedInstanceState);
        backupAndReset();
    }

    @Override
    public void onPositionChanged(long progress) {
        super.onPositionChanged(progress);
        view.refreshPanel();
    }

    public void setOpacity(float opacity) {
        if (currentItem == null) {
            return;
        }
        // Each setter changes only the clip's track state; the item is then pushed to the player
        // and the player stopped.
        currentItem.getVideoClip().getTrackState().setOpacity(opacity);
        player.updateClip(currentItem);
        player.stop();
    }

    public void setSaturation(float saturation) {
        if (currentItem == null) {
            return;
        }
        currentItem.getVideoClip().getTrackState().setSaturation(saturation);
        player.updateClip(currentItem);
        player.stop();
    }

    @Override
    public boolean supportsSeek() {
        // Seeking is switched off for this presenter.
        return false;
    }

    public void refreshFrame() {
        requestRender();
    }

    @Override
    public void onStateChanged(int state, int oldState, int previous, int fetchSource) {
        super.onStateChanged(state, oldState, previous, fetchSource);
        // Only states 2 and 6 refresh the panel.
        if (state == 2
                || state == 6) {
            view.refreshPanel();
        }
    }

    /**
     * 判断前后，Presenter是否发生变化
     *
     * @param a
     * @param b
     * @return
     */
    @Override
    protected boolean isSameItem(PipItem a, PipItem b) {
        VideoClip2 nowClip = a.getClip();
        VideoClip2 newClip = b.getClip();
        // A null clip on either side counts as different; otherwise the track states are compared
        // with equals.
        return nowClip != null && newClip != null
                && nowClip.getTrackState().equals(newClip.getTrackState());
    }

    @Override
    public void applySelection(int[] selectedIndices) {
        if (currentItem == null) {
            return;
        }
        // Only the first index is used, and an empty array throws ArrayIndexOutOfBoundsException.
        currentItem.getVideoClip().getTrackState().setFilterIndex(selectedIndices[0]);
        player.updateClip(currentItem);
        player.stop();
    }

    public void refreshTrackState() {
        if (currentItem == null) {
            return;
        }
        this.view.setTrackState(currentItem.getVideoClip().getTrackState());
    }


    @Override
    public boolean suspendPlayback() {
        super.suspendPlayback();
        // Without an item, the base suspend has already run but the backup is not restored and
        // false is returned.
        if (getCurrentItem() == null) {
            return false;
        }
        restoreBackup();
        refreshPlayerState();
        notifyPlayerUpdate(false);
        currentItem.setAnimatorEnabled(true);
        return true;
    }

    public void resetEffect() {
        if (currentItem == null) {
            return;  // 没有选中
        }
        // The track state is reset, then pushed to both player and view before the view's controls
        // are reset.
        currentItem.getVideoClip().getTrackState().reset();
        player.updateClip(currentItem);
        player.stop();
        this.view.setTrackState(currentItem.getVideoClip().getTrackState());
        this.view.reset();
        requestRender();
    }
}
