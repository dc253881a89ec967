/*
 * Presenter for editing one picture-in-picture item: on create it reads the saved player position,
 * records the clip duration, confines playback to the clip's source range and pushes opacity and
 * brightness into the view. Opacity, border ratio and gradient-color edits are written straight
 * onto editingClip, followed by a player refresh, with saveDraft recording them. canApply ends the
 * preview, restores the full time range and sets suspended, which from then on blocks position and
 * range callbacks and restore support. A color listener registered in the constructor is removed
 * again in processDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import graphicsstate.GraphicsStateListener;
import app.history.ResourceIds;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util3.InterpolationUtils;
import app.util3.TimelineScale;
import app.mvp.view2.ImageEditView;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.Arrays;
import java.util.List;

public class PipEditPresenter extends PipBaseVideoPresenter<ImageEditView> {
    private final String tag;
    private long oldCutDurationUs;
    private long savedPosition;
    private TimelineScale durationLimiter;
    private boolean suspended;

    private final GraphicsStateListener playbackListener;
    public PipEditPresenter(final ImageEditView presentView) {
        super(presentView);
        tag = "PipEditPresenter";
        savedPosition = -1;
        suspended = false;
        playbackListener = new PipColorChangeListener(this);
        ColorInfoLoader.instance.addColorListener(playbackListener);
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_EDIT;
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle transformer, Bundle savedInstance) {
        super.processCreate(intent, transformer, savedInstance);
        // The saved position must be read first, because restoreCutDuration passes it to
        // setLowerBound and startPreview clamps it.
        savedPosition = getSavedPosition(transformer);
        logClipState();
        restoreCutDuration(savedInstance);
        startPreview();
        setupView(savedInstance);
    }
    /**
     * Throws if ds is null; the first Consumer ignores the load status, so only the entries
     * callback reaches the view.
     */
    private void loadEntries(Consumer<List<ColorEntity>> callback, String[] ds) {
        if (ds==null)
            throw new IllegalArgumentException("ds == null");
        ColorInfoLoader.instance.loadColorsByNames(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        }, callback, ds);
    }
    private int getSelectedTab(Bundle bundle) {
        return (bundle != null ? bundle.getInt("mSelectTabIndex", 0) : 0);
    }


    /**
     * Returns -1 when there is no bundle or no stored position, which clampPosition later raises
     * to the clip start.
     */
    private long getSavedPosition(Bundle transformer) {
        long l=-1;
        if (transformer!=null) {
            l=transformer.getLong("Key.Player.Current.Position",-1);
        }
        return l;
    }


    private boolean isClipNull() {
        return editingClip==null;
    }

    /**
     * Example: source range 1,000,000 to 5,000,000 µs; a saved -1 becomes 1,000,000 and a saved
     * 9,000,000 becomes 4,999,999.
     */
    private long clampPosition() {
        return Math.max(editingClip.getSourceStart(), Math.min(savedPosition, editingClip.getSourceEnd() - 1));
    }

    private void endPreview() {
        player.pause();
        itemManager.setAllItemsSelectable(true);
        player.setTimeRange(0, Long.MAX_VALUE);
    }

    private void seekInClip(long posUs) {
        // Clamped first to the clip's source range, then to one below the total duration; no seek
        // or view selection happens when no clip index matches.
        final SeekInfo seekInfo = buildSeekInfo(
                Math.min(Math.max(editingClip.getSourceStart(), Math.min(editingClip.getSourceEnd() - 1, posUs)), clipManager2.getTotalDuration() - 1));
        if (seekInfo.index != -1) {
            player.seekToClip(seekInfo.index, seekInfo.seekPosition, true);
            view.selectClip(seekInfo.index, seekInfo.seekPosition);
        }
    }

    private void logClipState() {
        Logger.error(tag, "clipSize=" + mAudioManager.getSelectedItem() + ", editedClipIndex=" + editingClipIndex);
    }

    /**
     * Only on a fresh start is the duration read from the clip; with a saved instance the value
     * comes from the mOldCutDurationUs key, and it stays 0 if neither path sets it.
     */
    private void restoreCutDuration(Bundle savedInstance) {
        if (savedInstance == null && editingClip != null) {
            oldCutDurationUs = editingClip.getDuration();
            editingClip.setLowerBound(savedPosition);
        }
        durationLimiter = new TimelineScale(oldCutDurationUs);
    }

    private void startPreview() {
        if (editingClip == null) {
            return;
        }
        player.pause();
        // Playback is confined to the clip while editing; endPreview later restores the full
        // range.
        player.setTimeRange(editingClip.getSourceStart(), editingClip.getSourceEnd() - 1);
        itemManager.setAllItemsSelectable(false);

        long posUs = clampPosition();
        player.seekToClip(-1, posUs, true);
    }

    /**
     * Brightness shown in the view is the border ratio mapped back over 0 to 0.2, the inverse of
     * the lerp used in setBrightness.
     */
    private void setupView(Bundle inState) {
        final int tabIndex = getSelectedTab(inState);
        loadTabs();
        itemManager.invalidate();
        if (isClipNull()) {
            view.refresh();
            return;
        }
        view.setOpacity(editingClip.getOpacity());
        float brightness = InterpolationUtils.inverseLerp(editingClip.getBorderRatio(), 0f, 0.2f);
        view.setBrightness(brightness);
        view.refresh();
    }

    private void setEditingEnabled(boolean enabled) {
        if (editingClip!=null) {
            editingClip.setAnimating(enabled);
        }
    }

    private void loadTabs() {
        final String[] ds = new String[]{
                AppPreferences.getSelectedNormalColor(context)};

        loadEntries(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> colorEntities) {

                view.showFilters(colorEntities);
            }
        }, ds);
    }

    /**
     * Only a right-side cut at or before the total duration changes the clip, by setting its upper
     * bound; left cuts and positions past the end leave it untouched.
     */
    private void applyCut(PipItem editingClip, boolean isLeft, long curUs) {
        if (editingClip != null) {
            if (curUs > clipManager2.getTotalDuration()) {
            } else if (isLeft) {
            } else {
                editingClip.setUpperBound(curUs);
            }
        }
    }

    private void attachClip() {
        player.updateClip(editingClip);

    }

    private void resumeView() {
        itemManager.setAllItemsSelectable(true);
        view.refresh();
    }

    @Override
    public boolean canApply()  {
        super.canApply();
        suspended=true;
        long curUs = player.getCurrentPosition();
        endPreview();
        if (editingClip == null) {
            return false;
        } else {
            attachClip();
            seekInClip(curUs);
            promptIfChanged(false);
            return true;
        }
    }

    /**
     * Animating is switched on only for the duration of the cut and switched off again before the
     * player refresh.
     */
    public void splitAtPlayhead(boolean isLeft) {
        final long curPosUs = player.getCurrentPosition();
        setEditingEnabled(true);
        applyCut(editingClip, isLeft, curPosUs);
        setEditingEnabled(false);
        player.refresh();

        saveDraft();
    }

    /**
     * Clears the border ratio and sets both gradient colors to -1, then refreshes and saves like
     * the other edits.
     */
    public void resetCrop() {
        if (isClipNull()) return;
        editingClip.setBorderRatio(0f);
        editingClip.getClip().setGradientColors(new int[]{-1,-1});

        player.refresh();
        saveDraft();
    }

    /**
     * Once canApply has run, restore is refused whatever the base class allows.
     */
    @Override
    public boolean supportsRestore() {
        return !suspended && super.supportsRestore();
    }

    @Override
    public void pausePlayer() {
        // A pause request is dropped while the player is still seeking.
        if (player.isSeeking()) {
            return;
        }
        super.pausePlayer();
    }

    @Override
    public void onRangeChanged(int type, int index, int start, int end) {
        // Range changes of type 1, and any after canApply, are ignored; otherwise animating
        // follows whether the player is playing.
        if (type != 1 && !suspended) {
            super.onRangeChanged(type, index, start, end);
            setEditingEnabled(player.isPlaying());
        }
    }

    public void setAlpha(float alpha) {
        if (isClipNull())
            return;
        editingClip.setOpacity(alpha);
        player.refresh();
    }

    public void refresh2() {
        saveDraft();
    }

    @Override
    protected boolean isClipEqual(PipItem clip, PipItem oldInfo) {
        // Gradient colors are compared by value, so a new array with equal values is not a change.
        return clip != null && oldInfo != null
                && clip.getClipInfo().equals(oldInfo.getClipInfo())
                && clip.getClip().getOrientation() == oldInfo.getClip().getOrientation()
                && Float.floatToIntBits(clip.getOpacity()) == Float.floatToIntBits(oldInfo.getOpacity())
                && clip.getClip().getVolume() == oldInfo.getClip().getVolume()
                && clip.getBorderRatio() == oldInfo.getBorderRatio()
                && Arrays.equals(clip.getClip().getGradientColors(), oldInfo.getClip().getGradientColors())
                ;
    }

    /**
     * When the border ratio is at or below 0.001, a brightness of 0.24 is applied first and true
     * is returned to signal that change.
     */
    public boolean applyColor(int[] indexes) {
        if (isClipNull())
            return false;
        boolean changedHint = false;
        if (editingClip.getBorderRatio() <= 0.001) {
            setBrightness(0.24f);
            changedHint = true;
        }
        editingClip.getClip().setGradientColors(indexes);
        player.refresh();
        return changedHint;
    }

    @Override
    public int[] getNoSelectionIndexes() {
        if (isClipNull())
            return super.getNoSelectionIndexes();
        return editingClip.getClip().getGradientColors();
    }

    /**
     * The incoming value is passed through lerp over 0 to 0.2 before it is stored as the border
     * ratio.
     */
    public void setBrightness(float depth) {
        if (isClipNull())
            return;
        depth = InterpolationUtils.lerp(depth, 0.0f, 0.2f);
        editingClip.setBorderRatio(depth);
        player.refresh();
    }

    @Override
    public void onIndexesChanged(int[] indexes) {
        applyColor(indexes);
    }

    @Override
    public void onPositionChanged(long positionUs) {
        // Position updates are ignored with no clip, for negative positions and after canApply;
        // accepted ones resync opacity and reset the filter in the view.
        if (editingClip == null) {
            return;
        }
        if (positionUs >= 0 && !suspended) {
            super.onPositionChanged(positionUs);

            view.setOpacity(editingClip.getOpacity());
            view.resetFilter();
        }
    }

    public void hidePip() {
        setEditingEnabled(false);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        resumeView();
        setEditingEnabled(true);
        ColorInfoLoader.instance.removeColorListener(playbackListener);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // savedInstanceState must be non-null here; a missing key yields 0.
        oldCutDurationUs = savedInstanceState.getLong("mOldCutDurationUs", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mOldCutDurationUs", oldCutDurationUs);
    }


}
