/*
 * Edits the opacity and stroke (width and colors) of the current graphic item while the panel is
 * open, and shows a resource list fetched for the current theme name. onCreate reads a pending
 * seek position from the arguments, sets up the duration scaler, limits the player to the item's
 * time range and seeks inside it, then fills the panel. Edits stop the player, and some of them
 * record history. canSwitch sets mIsPaused, which from then on blocks position updates, state
 * changes and seeking, then widens playback back to the full range and seeks to the last position
 * clamped into the item.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.editor.playback.AnalyticsEvent;
import app.export.AppPrefs;
import app.mvp.view.AudioListView;
import app.util.AppLog;
import app.util2.DurationScaler;
import app.util2.InterpolationUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.instashot.videoengine.PipItem;

import listeners.PlaybackListener;

import strings.StringDecoder;

import java.util.List;

public class VideoAudioPresenter extends BaseClipPresenter2<AudioListView> {

    /**
     * Built in initSeekHelper from savedPosition.
     */
    private DurationScaler durationScaler;
    private final String TAG = StringDecoder.decode("");
    /**
     * Stays -1 when the arguments carry no position; clampedSeekPosition then turns -1 into the
     * item's start time.
     */
    private long mPendingSeek = -1;   // 待处理的 seek 位置
    /**
     * Set only by canSwitch; once true, onPositionChanged, onStateChanged and supportsSeek all
     * ignore the player.
     */
    private boolean mIsPaused = false;

    /**
     * Holds the item's duration on a fresh create, otherwise the value read in
     * onRestoreInstanceState; written back in onSaveInstanceState.
     */
    private long savedPosition;

    public VideoAudioPresenter(AudioListView audioView) {
        super(audioView);
        // mPlayerListener is a field initializer, so it is already assigned when this body runs
        // after super(audioView); onResume removes it again.
        MaterialRepository2.instance.addListener(mPlayerListener);
    }


    private void resumeEditing() {
        this.playbackHelper.setPlaybackEnabled(true);
        this.view.updateUi();
    }


    /**
     * Pauses before lifting the range that setupLoopPlayback put on the player, so playback can
     * reach the whole timeline again.
     */
    private void restoreFullPlayback() {
        this.player.pause();
        this.playbackHelper.setPlaybackEnabled(true);
        this.player.setTimeRange(0L, Long.MAX_VALUE);
    }



    /**
     * A null keyword array throws; the error callback passed on does nothing, so a failed fetch
     * never reaches the view.
     */
    private void fetchMaterials(Consumer<List<ResourceItem>> onSuccess, String[] keywords) {
        if (keywords == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        MaterialRepository2.instance.getItems(this.context,
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean error) {
                    }
                },
                onSuccess, keywords);
    }

    /**
     * Returns 0 when there are no arguments or the key is missing.
     */
    private int getSavedIndex(Bundle args) {
        if (args == null) {
            return 0;
        }
        return args.getInt(StringDecoder.decode(""), 0);
    }

    private long getSavedPosition(Bundle args) {
        if (args != null) {
            return args.getLong(StringDecoder.decode(""), -1L);
        }
        return -1L;
    }

    private boolean isClipNull() {
        return this.currentItem == null;
    }

    /** 钳位 seek 位置，限制在当前片段的时间范围内 */
    private long clampedSeekPosition() {
        return Math.max(this.currentItem.getStartTime(),
                Math.min(mPendingSeek, this.currentItem.getEndTime() - 1));
    }

    private void logState() {
        AppLog.error(this.TAG, StringDecoder.decode("")
                + this.clipHelper.getItemCount() + StringDecoder.decode("") + this.itemIndex);
    }

    private void setClipEnabled(boolean enabled) {
        GraphicItem2 item = this.currentItem;
        if (item != null)
            item.setAnimatorEnabled(enabled);
    }

    /**
     * Clamps into the item first and then below the total duration, so for start 1000, end 5000,
     * total 3000 and position 4500 the result is 2999; the player and timeline are moved only when
     * findPlayRange returns an index other than -1.
     */
    private void seekToClampedPosition(long position) {
        long clamped = Math.min(Math.max(this.currentItem.getStartTime(),
                Math.min(this.currentItem.getEndTime() - 1, position)), this.timelineManager.getTotalDuration() - 1);
        ClipPosition range = findPlayRange(clamped);
        if (range.index != -1) {
            this.player.seekTo(range.index, range.startTime, true);
            this.view.updateTimelinePosition(range.index, range.startTime);
        }
    }

    private void loadAudioList() {
        // The theme name is the only keyword, and the fetched items go straight to the view's
        // resource list.
        String themeName = AppPrefs.getThemeName(this.context);
        String[] keywords = { themeName };
        fetchMaterials(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> items) {
                VideoAudioPresenter.this.view.setResourceList(items);
            }
        }, keywords);
    }

    /**
     * Dereferences currentItem, so it must not be null here. The stroke width is mapped back
     * through inverseLerp with 0 and 0.2, the same bounds setStrokeWidth passes to lerp.
     */
    private void setupPanel(Bundle args) {
        getSavedIndex(args);
        loadAudioList();
        this.playbackHelper.reset();
        this.view.setOpacityValue(this.currentItem.getOpacity());
        this.view.setStrokeWidthProgress(InterpolationUtils.inverseLerp(this.currentItem.getStrokeWidth(), 0.0F, (float)0.2F));
        this.view.updateUi();
    }

    private void initSeekHelper(Bundle savedInstanceState) {
        // Only on a fresh create: store the item's duration and hand the pending seek to the
        // item's keyframe helper. On a restore the value from onRestoreInstanceState is kept.
        if (savedInstanceState == null && this.currentItem != null) {
            this.savedPosition = this.currentItem.getDuration();
            this.currentItem.getKeyframeHelper().setSeekTime(this.mPendingSeek);
        }
        this.durationScaler = new DurationScaler(this.savedPosition);
    }

    @Override
    public void applySelection(int[] array) {
        applyRangeArray(array);
    }

    @Override
    protected boolean isSameItem(PipItem a, PipItem b) {
        // Opacity is compared by float bits, so NaN matches NaN while 0.0 and -0.0 differ; the
        // color arrays are compared by reference, not by content.
        return a != null && b != null &&
                a.getSourcePath().equals(b.getSourcePath()) &&
                a.getLevel() == b.getLevel() &&
                Float.floatToIntBits(a.getOpacity()) == Float.floatToIntBits(b.getOpacity()) &&
                a.getStrokeProperty().getStyle() == b.getStrokeProperty().getStyle() &&
                a.getStrokeWidth() == b.getStrokeWidth() &&
                a.getStrokeProperty().getColors() == b.getStrokeProperty().getColors();
    }

    private void setupLoopPlayback() {
        if (this.currentItem == null) return;
        // Pauses, confines playback to [start, end - 1] of the item and disables the playback
        // helper before seeking with index -1 to the clamped pending position.
        this.player.pause();
        this.player.setTimeRange(this.currentItem.getStartTime(), this.currentItem.getEndTime() - 1);
        this.playbackHelper.setPlaybackEnabled(false);
        long pos = clampedSeekPosition();
        this.player.seekTo(-1, pos, true);
    }

    private void seekClipTo(PipItem clip, boolean isPlaying, long position) {
        // Keyframes are updated only while paused and for a position within the total duration.
        if (clip != null && position <= this.timelineManager.getTotalDuration() && !isPlaying) {
            clip.getKeyframeHelper().updateAtTime(position);
        }
    }

    public boolean applyRangeArray(int[] array) {
        if (isClipNull()) return false;
        boolean modified = false;
        // A width of at most 0.001 counts as no stroke, so it is first set through
        // setStrokeWidth(0.24F) and the method returns true; otherwise it returns false even
        // though the colors were replaced.
        if (this.currentItem.getStrokeWidth() <= 0.001) {
            setStrokeWidth(0.24F);
            modified = true;
        }
        this.currentItem.getStrokeProperty().setColors(array);
        this.player.stop();
        return modified;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.EDIT_ITEM;
    }

    public void disableClip() {
        setClipEnabled(false);
    }

    @Override
    public int[] getDefaultSelection() {
        // Falls back to the base selection when there is no item.
        return isClipNull() ? super.getDefaultSelection() : this.currentItem.getStrokeProperty().getColors();
    }

    @Override
    public void onPositionChanged(long i) {
        if (this.currentItem == null) return;
        // Negative positions and positions arriving after canSwitch are dropped.
        if (i < 0L || this.mIsPaused) return;
        super.onPositionChanged(i);
        this.view.setOpacityValue(this.currentItem.getOpacity());
        this.view.updateKeyframeUi();
    }

    private final PlaybackListener mPlayerListener = new PresenterHolder(this);

    public void resetStroke() {
        if (isClipNull()) return;
        currentItem.setStrokeWidth(0.0F);
        // Together with width 0, the colors go back to {-1, -1}, and the change is recorded in
        // history.
        currentItem.getStrokeProperty().setColors(new int[]{-1, -1});
        this.player.stop();
        this.recordHistory();
    }

    public void setOpacity(float opacity) {
        if (isClipNull()) return;
        currentItem.setOpacity(opacity);
        this.player.stop();
    }

    public void setStrokeWidth(float max) {
        if (isClipNull()) return;
        // The incoming value is passed through lerp with bounds 0 and 0.2 before it is stored on
        // the item.
        float limited = InterpolationUtils.lerp(max, 0.0F, 0.2F);
        currentItem.setStrokeWidth(limited);
        this.player.stop();
    }

    @Override
    public void onResume() {
        // Re-enables the playback helper and the item's animator, and unregisters the listener
        // added in the constructor.
        super.onResume();
        resumeEditing();
        setClipEnabled(true);
        MaterialRepository2.instance.removeListener(this.mPlayerListener);
    }

    @Override
    public String getLogTag() {
        return this.TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Must run before initSeekHelper and setupLoopPlayback, which both use mPendingSeek;
        // setupPanel receives the saved state, not the arguments.
        this.mPendingSeek = getSavedPosition(args);
        logState();
        initSeekHelper(savedInstanceState);
        setupLoopPlayback();
        setupPanel(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to 0 when the key is absent.
        this.savedPosition = savedInstanceState.getLong(StringDecoder.decode(""), 0L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringDecoder.decode(""), this.savedPosition);
    }

    @Override
    public boolean supportsSeek() {
        return !this.mIsPaused && super.supportsSeek();
    }

    public void syncPlaybackState(boolean isPlaying) {
        long position = this.player.getCurrentPosition();
        // The animator is on only around the keyframe update and is switched off again before the
        // player is stopped and history recorded.
        setClipEnabled(true);
        seekClipTo(currentItem, isPlaying, position);
        setClipEnabled(false);
        player.stop();
        recordHistory();
    }

    @Override
    public void pausePlayback2() {
        // The base pause runs only when the player reports it is not prepared.
        if (this.player.isPrepared()) return;
        super.pausePlayback2();
    }

    public void refresh() {
        this.recordHistory();
    }

    @Override
    public void onStateChanged(int state, int info0, int info1, int info2) {
        // State 1 and any state after canSwitch are ignored; otherwise the animator follows
        // whether the player is playing.
        if (state != 1 && !this.mIsPaused) {
            super.onStateChanged(state, info0, info1, info2);
            setClipEnabled(this.player.isPlaying());
        }
    }

    @Override
    public boolean canSwitch() {
        // The base result is ignored. The position is read before restoreFullPlayback changes the
        // range, and false is returned when there is no item, after the full range has already
        // been restored.
        super.canSwitch();
        this.mIsPaused = true;
        long pos = this.player.getCurrentPosition();
        restoreFullPlayback();
        if (this.currentItem == null) return false;
        setPlayerClip();
        seekToClampedPosition(pos);
        notifyEditFinished(false);
        return true;
    }

    private void setPlayerClip() {
        this.player.updateClip(this.currentItem);
    }
}
