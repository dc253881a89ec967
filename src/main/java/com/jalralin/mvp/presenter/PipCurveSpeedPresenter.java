/*
 * Drives the speed editor for one picture-in-picture clip, covering both a single uniform speed
 * and a speed curve. On creation it snapshots the clip into cloneClip, records the starting speed
 * mode, requests curve presets and hands thumbnail loading to ThreadUtils.execute. Each edit goes
 * through applyCurves, which first resets the clip info from the snapshot and then applies either
 * a plain speed or a curve. confirmCurveSpeed then attaches or clears smooth-video sub-clip info
 * and re-adds the clip to the player. Seek helpers and position callbacks convert between absolute
 * player time, clip timeline offsets and source time so the view's playhead follows the player.
 */
package com.jalralin.mvp.presenter;

import imageload.BitmapLoader;
import imageload.LoadListener;
import imageload.RetrieveParams;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;

import events.CurveSpeedChangedEvent;

import app.history.ResourceIds;

import app.timeline.MatrixCalculator;

import app.util.ImageUtils;
import app.util.Logger;
import app.util.ThreadUtils;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.entity.CurvePreset;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;

import app.util.DimensionUtils;

import app.settings.ServicePreferences;
import app.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PipCurveSpeedPresenter extends PipBaseVideoPresenter<app.mvp.view2.VideoEditView2> {

    /**
     * Unedited copy of the clip, made in processCreate only when there is no saved state,
     * otherwise read back from JSON in processRestore; applyCurves and isCurveChanged both need it
     * to be non-null.
     */
    private PipItem cloneClip;
    /**
     * Absolute player position from the "Key.Player.Current.Position" argument, or -1 when absent;
     * getOldPosition treats any negative value as 0.
     */
    private long startPosition;
    private final MatrixCalculator matrixCalculator;

    /**
     * Absolute target of the last seekTo; onPositionChanged syncs the view when the player reports
     * exactly this position and is no longer seeking.
     */
    private long pendingSeekTime;
    /**
     * A TreeMap keyed by thumbnail index, so the view gets thumbnails in index order whatever
     * order the loads finish in.
     */
    private final Map<Integer, Bitmap> thumbnails;
    private final SpeedCurve smoothCurveHelper;
    private int thumbSizePx;
    private boolean playbackStarted;
    /**
     * State passed to the previous onRangeChanged call, -1 before the first call.
     */
    private int lastState;
    private final List<CurvePreset> curvePoints;
    /**
     * Makes sure updateTimeline performs its initial view seek at most once.
     */
    private boolean initialSeekDone;

    private final String tag;
    /**
     * Speed mode captured at creation or by restoreOriginalSpeed, and kept in saved state;
     * applyCurves compares curves against oldNormalSpeed to decide whether a plain speed can be
     * used.
     */
    private boolean oldIsCurve;
    private float oldNormalSpeed;

    public PipCurveSpeedPresenter(app.mvp.view2.VideoEditView2 view) {
        super(view);
        tag = "PipCurveSpeedPresenter";
        startPosition = -1;
        initialSeekDone = false;
        playbackStarted = false;
        oldIsCurve = false;
        oldNormalSpeed = 1.0f;
        matrixCalculator = new MatrixCalculator();
        thumbnails = new TreeMap<>();
        smoothCurveHelper = new SpeedCurve();
        pendingSeekTime = -1;
        lastState = -1;
        curvePoints = new ArrayList<>();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
        PipItem clip = getEditingClip();
        if (clip == null) {
            Logger.debug(tag, "onPresenterCreated failed: clip == null");
            return;
        }
        // The snapshot is taken before anything changes the clip, so later resets and comparisons
        // start from the unedited state.
        restoreCloneClip(savedInstanceState, clip);
        fetchCurves();
        oldIsCurve = clip.hasSpeedPoints();
        oldNormalSpeed = clip.getClip().getSpeed();
        startPosition = readPositionFromBundle(args);
        // Must be set before loadThumbnails runs, because getThumbCount divides the timeline width
        // by it.
        thumbSizePx = DimensionUtils.dpToPx(context, 44.0f);
        player.refresh();
        syncPlayerState();
        ServicePreferences.removeSaveParamInfo(context);
        ThreadUtils.execute(() -> loadThumbnails());
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    public void processRestore(Bundle savedInstanceState) {
        super.processRestore(savedInstanceState);
        // With the empty default, a missing key leaves cloneClip as it is.
        String value = savedInstanceState.getString("mCloneClip", "");
        if (!TextUtils.isEmpty(value)) {
            cloneClip = gson.fromJson(value, PipItem.class);
        }
        oldIsCurve = savedInstanceState.getBoolean("mOldIsCurve", false);
        oldNormalSpeed = savedInstanceState.getFloat("mOldNormalSpeed", 1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cloneClip != null) {
            outState.putString("mCloneClip", gson.toJson(cloneClip));
        }
        outState.putBoolean("mOldIsCurve", oldIsCurve);
        outState.putFloat("mOldNormalSpeed", oldNormalSpeed);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        long totalDuration = clipManager2.getTotalDuration();
        view.setTotalDuration(totalDuration);
    }

    private void applyNormalSpeed(PipItem clip, float speed) {
        mAudioManager.setItemSpeed((MediaClip) clip, speed, true);
        player.updateClip(clip);
    }

    private void applyCurve(PipItem clip, List<CurveSpeedNode> curve) {
        mAudioManager.setItemEffects((MediaClip) clip, curve, false);
        player.updateClip(clip);
        // The event is posted only after the player has been given the updated clip.
        sessionManager.post(new CurveSpeedChangedEvent());
    }

    /**
     * Index i covers timelineDuration / thumbCount * i on the clip timeline; for example, a
     * duration of 10000 with 5 thumbnails gives 4000 for index 2. That offset is mapped to source
     * time and the clip's source start is added.
     */
    private long indexToTime(int index) {
        float thumbCount = getThumbCount();
        long rangeMs = (long)(editingClip.getClip().getTimelineDuration() * 1.0f / thumbCount * index);
        return editingClip.getClip().toSourceTime(rangeMs) + editingClip.getClip().getStartTime();
    }

    // number of thumbnails needed to cover the timeline width
    private int getThumbCount() {
        // Rounds up so the last partial slot still gets a thumbnail: a width of 100 with size 44
        // gives 2 + 1 = 3, and a width of 88 gives exactly 2.
        if (view.getTimelineWidth() % thumbSizePx == 0) {
            return view.getTimelineWidth() / thumbSizePx;
        }
        return view.getTimelineWidth() / thumbSizePx + 1;
    }

    private long readPositionFromBundle(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong("Key.Player.Current.Position", -1L);
        }
        return -1L;
    }

    /**
     * Any difference in node count counts as a change; otherwise nodes are compared pairwise by
     * speed and xRatio with Double.compare, so 0.0 and -0.0 count as different.
     */
    private boolean isCurveChanged() {
        List<CurveSpeedNode> cloneSpeeds = cloneClip.getClip().getSpeedPoints();
        List<CurveSpeedNode> editSpeeds = editingClip.getClip().getSpeedPoints();
        if (cloneSpeeds.size() != editSpeeds.size()) return true;
        for (int i = 0; i < cloneSpeeds.size(); i++) {
            if (Double.compare(cloneSpeeds.get(i).speed, editSpeeds.get(i).speed) != 0) return true;
            if (Double.compare(cloneSpeeds.get(i).xRatio, editSpeeds.get(i).xRatio) != 0) return true;
        }
        return false;
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_CURVE_SPEED;
    }

    /**
     * An empty list returns true. Speeds are cast to float before comparing, so doubles that
     * differ only beyond float precision count as equal.
     */
    public boolean allSpeedsMatch(List<CurveSpeedNode> nodes, float targetSpeed) {
        for (int i = 0; i < nodes.size(); i++) {
            if (Float.compare((float)nodes.get(i).speed, targetSpeed) != 0) return false;
        }
        return true;
    }

    /**
     * A clip without speed points counts as changed when its speed is not exactly 1.0; a clip with
     * points counts as changed when any point differs from 1.0.
     */
    public boolean isSpeedChanged() {
        if (!editingClip.hasSpeedPoints()) {
            return Float.compare(editingClip.getSpeed(), 1.0f) != 0;
        } else {
            return !allSpeedsMatch(editingClip.getClip().getSpeedPoints(), 1.0f);
        }
    }

    /**
     * Its curve check reads the fields cloneClip and editingClip, not clip1 and clip2.
     */
    @Override
    protected boolean isClipEqual(PipItem clip1, PipItem clip2) {
        // True when the clips match: speeds equal within Float.MIN_VALUE and curves unchanged.
        return clip1 != null && clip2 != null &&
                Math.abs(clip1.getClip().getTimeMapper().getSpeedRatio() - clip2.getClip().getTimeMapper().getSpeedRatio()) < Float.MIN_VALUE &&
                Math.abs(clip1.getSpeed() - clip2.getSpeed()) < Float.MIN_VALUE &&
                !isCurveChanged();
    }

    private static void onCallbackResult(Boolean result) {
    }

    /**
     * The view receives the same list instance that getCurvePoints returns, so later reloads
     * update it in place.
     */
    private void onCurvesLoaded(List curves) {
        curvePoints.clear();
        curvePoints.addAll(curves);
        view.showClips(curvePoints);
    }

    /**
     * getThumbCount is evaluated on each pass, so the loop follows the current view width. Each
     * request asks for an uncached square of thumbSizePx at the slot's source time, with still
     * images and GIFs flagged.
     */
    private void loadThumbnails() {
        for (int i = 0; i < getThumbCount(); i++) {
            long timestamp = indexToTime(i);
            final int index = i;
            RetrieveParams params = new RetrieveParams()
                    .setPath(editingClip.getClip().getPath())
                    .setTimestamp(timestamp)
                    .setWidth(thumbSizePx)
                    .setHeight(thumbSizePx)
                    .setUseCache(false)
                    .setForceSoftware(false)
                    .setImage(editingClip.getClip().isImage() || editingClip.getClip().isGif());
            Bitmap bmp = BitmapLoader.getInstance().display(context, params, new LoadListener() {
                @Override
                public void onBitmapLoaded(RetrieveParams params, Bitmap bmp) {
                    PipCurveSpeedPresenter.this.onThumbnailLoaded(index, bmp);
                }

                @Override
                public void onLoadFailed(RetrieveParams params, Throwable error) {
                    PipCurveSpeedPresenter.this.onThumbnailLoaded(index, null);
                }
            });
            // A bitmap returned directly by display is handled at once; otherwise the listener
            // delivers it later, or null on failure.
            if (bmp != null) {
                onThumbnailLoaded(i, bmp);
            }
        }
    }

    private void onThumbnailLoaded(int index, Bitmap bmp) {
        // Null or invalid bitmaps are not stored, but the view is still refreshed with the
        // thumbnails gathered so far.
        if (ImageUtils.isBitmapValid(bmp)) {
            Matrix m = matrixCalculator.computeFitMatrix(thumbSizePx, thumbSizePx, bmp.getWidth(), bmp.getHeight());
            Bitmap bitmap = ImageUtils.createBitmapWithMatrix(bmp, m, thumbSizePx, thumbSizePx);
            thumbnails.put(index, bitmap);
        }
        view.showThumbnails(thumbnails);
    }

    private long getOldPosition() {
        if (startPosition < 0 || editingClip == null) {
            return 0;
        }
        // Start position relative to the clip's start, clamped at 0: a start position of 5000 with
        // a clip start of 3000 gives 2000, and a clip start of 6000 gives 0.
        return Math.max(0, startPosition - editingClip.getStartTime());
    }

    private void seekPlaybackTo(long someOffset) {
        if (editingClip == null) {
            return;
        }
        // Converts an absolute position into a clip timeline offset clamped to [0,
        // timelineDuration]: 7000 with a start of 2000 and a duration of 4000 gives min(5000,
        // 4000) = 4000. It is then mapped to source time for the view.
        long timestamp = Math.max(0, Math.min(someOffset - editingClip.getStartTime(), editingClip.getClip().getTimelineDuration()));
        long seekTime = editingClip.getClip().toSourceTime(timestamp);
        view.seekTo(seekTime);
    }

    private void fetchCurves() {
        PipCurveSpeedPresenter presenter = this;
        // The boolean result callback does nothing; only the loaded presets are used, through
        // onCurvesLoaded.
        CurvePresetInfoLoader.INSTANCE.load(context, (result) -> onCallbackResult(result),
                (curves) -> presenter.onCurvesLoaded(curves));
    }

    private void restoreCloneClip(Bundle savedInstanceState, PipItem clip) {
        // When there is saved state, the snapshot comes from processRestore instead.
        if (savedInstanceState == null && clip != null) {
            cloneClip = copyOf(clip);
        }
    }

    private static PipItem copyOf(PipItem clip) {
        try {
            return (PipItem) clip.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone is rethrown unchecked, so callers never receive null.
            throw new IllegalStateException(e);
        }
    }

    private void applyCurveSpeed(PipItem clip) {
        SmoothVideoInfo info = SmoothVideoInfoLoader.getInstance(context).findSmoothVideo(clip.getClip());
        // Without matching smooth-video info, the clip and player are left as they are.
        if (info == null) {
            return;
        }
        long currentPos = player.getCurrentPosition();
        // The seek stays at or before the current position, one unit before the clip end, and one
        // unit before the end of the smoothed span. For example, current 9000, start 1000, end
        // 8000 and smoothed 5000 give min(9000, min(7999, 5999)) = 5999.
        long seekPos = Math.min(currentPos, Math.min(clip.getEndTime() - 1, clip.getStartTime() + info.getSmoothedDurationUs() - 1));
        Logger.debug(tag, "apply, currentPos: " + currentPos + ", startTime: " + clip.getStartTime() + ", endTime: " + clip.getEndTime() + ", duration: " + clip.getDuration() + ", seekPos: " + seekPos + ", smoothTotalDuration: " + info.getSmoothedDurationUs());
        clip.getClip().setSubClipInfo(info);
        player.pause();
        // Paused, removed and re-added so the player picks up the changed sub-clip info.
        player.removeClip(clip.getLayerIndex());
        player.addEffect(clip);
        player.seekTo(-1, seekPos, true);
    }

    private void cancelCurveSpeed(PipItem clip, boolean needUpdateProgress) {
        // Returns early when there is no valid sub-clip info to clear.
        if (!clip.getClip().getSubClipInfo().isValid()) {
            return;
        }
        long currentPos = player.getCurrentPosition();
        long seekPos = Math.min(currentPos, clip.getEndTime() - 1);
        clip.getClip().getSubClipInfo().clear();
        Logger.debug(tag, "cancel, currentPos: " + currentPos + ", startTime: " + clip.getStartTime() + ", endTime: " + clip.getEndTime() + ", duration: " + clip.getDuration() + ", seekPos: " + seekPos);
        player.pause();
        player.removeClip(clip.getLayerIndex());
        player.addEffect(clip);
        // resetSpeed passes false because it performs its own source-time seek afterwards.
        if (needUpdateProgress) {
            player.seekTo(-1, seekPos, true);
        }
    }

    // --- public API ---

    public List<CurvePreset> getCurvePoints() {
        return curvePoints;
    }

    public void resetSpeed() {
        pausePlayer();
        // The clip-relative position is captured before cancelling and applying 1.0 and is mapped
        // to source time, so the final seek lands on the same source frame at the new speed.
        long oldTimestamp = Math.max(0, player.getCurrentPosition() - editingClip.getStartTime());
        cancelCurveSpeed(editingClip, false);
        long seekTime = editingClip.getClip().toSourceTime(oldTimestamp);
        applyCurves(PlayerPointFactory.createPoints(1.0f), true);
        seekTo(seekTime, true, true);
        updateCurveDuration();
        updateTimeline();
    }

    /**
     * position is a source offset from the clip's source start. It is mapped to play time, clamped
     * to [0, timelineDuration - 2] and then made absolute by adding the clip's start; a duration
     * of 4000 and a mapped value of 5000 give 3998.
     */
    public void seekTo(long position, boolean seekToPosition, boolean notifySeekBar) {
        long maxPosition = editingClip.getClip().getTimelineDuration();
        long timestamp = Math.max(0, Math.min(maxPosition - 2, editingClip.getClip().toPlayTime(position + editingClip.getClip().getStartTime())));
        long seekTime = timestamp + editingClip.getStartTime();
        pendingSeekTime = seekTime;
        player.seekTo(-1, seekTime, seekToPosition);
        pausePlayer();
        if (notifySeekBar) {
            // startTime holds the clip's source end minus its source start, and is fed with the
            // view's points into smoothCurveHelper to get the displayed total.
            long startTime = editingClip.getClip().getEndTime() - editingClip.getClip().getStartTime();
            smoothCurveHelper.setPointArray(view.getVolumes(), startTime);
            view.showRange(startTime, smoothCurveHelper.getTotalDuration());
        }
    }

    public void cancelEdit() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        cancelCurveSpeed(clip, false);
    }

    public void applyCurves(List<CurveSpeedNode> curve, boolean isNormalSpeed) {
        if (editingClip == null) {
            return;
        }
        // Resetting from the snapshot first means each edit starts from the original clip info
        // rather than building on the last edit.
        editingClip.getClipInfo().copyFrom(cloneClip.getClipInfo());
        // A plain speed is used only when isNormalSpeed is set, every point equals oldNormalSpeed
        // and the clip is not locked. With oldNormalSpeed 2.0, the 1.0 points from resetSpeed take
        // the curve path.
        if (isNormalSpeed && allSpeedsMatch(curve, oldNormalSpeed) && !editingClip.getClip().isLocked()) {
            applyNormalSpeed(editingClip, oldNormalSpeed);
        } else {
            applyCurve(editingClip, curve);
        }
        long startTime = editingClip.getClip().getEndTime() - editingClip.getClip().getStartTime();
        view.showRange(startTime, editingClip.getClip().getTimelineDuration());
    }

    public void confirmCurveSpeed() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        // The smooth-video preference decides whether sub-clip info is attached or cleared.
        if (AppPreferences.isSelectedSmoothVideo(context)) {
            applyCurveSpeed(clip);
        } else {
            cancelCurveSpeed(clip, true);
        }
    }

    public void updateTimeline() {
        PipItem clip = getEditingClip();
        view.showRange(clip.getClip().getEndTime() - clip.getClip().getStartTime(), clip.getClip().getTimelineDuration());
        // A clip without points is shown as a uniform curve built from its single speed.
        if (clip.hasSpeedPoints()) {
            view.showAudioClips(clip.getClip().getSpeedPoints());
        } else {
            List<CurveSpeedNode> normalCurve = PlayerPointFactory.createPoints(clip.getSpeed());
            view.showAudioClips(normalCurve);
        }
        // The initial seek is skipped once onPositionChanged has synced the view.
        if (!initialSeekDone && !playbackStarted) {
            long timestamp = getOldPosition();
            long seekTime = clip.getClip().toSourceTime(timestamp);
            view.seekTo(seekTime);
            initialSeekDone = true;
        }
    }

    public void cancelAndRestore() {
        if (editingClip == null) {
            return;
        }
        cancelCurveSpeed(editingClip, true);
    }

    public void seekAndUpdate(long positionMs) {
        pausePlayer();
        seekTo(positionMs, true, false);
        updateCurveDuration();
    }

    public void updateCurveDuration() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        long duration = clip.getClip().getSourceDuration();
        view.setDurationUs(duration);
    }

    public void restoreOriginalSpeed() {
        // The copy keeps the state before any change below, and it is what oldNormalSpeed and
        // oldIsCurve are set from.
        PipItem clipClone = copyOf(editingClip);
        if (!editingClip.hasSpeedPoints()) {
            // A clip without points whose speed is above 10, or which is locked, is turned into a
            // curve capped at 10 (12 becomes 10). Passing false forces the curve path.
            if (editingClip.getSpeed() > 10.0f || editingClip.getClip().isLocked()) {
                float speed = editingClip.getSpeed() > 10.0f ? 10.0f : editingClip.getSpeed();
                applyCurves(PlayerPointFactory.createPoints(speed), false);
            } else {
                List<CurveSpeedNode> normalCurve = PlayerPointFactory.createPoints(editingClip.getSpeed());
                view.showAudioClips(normalCurve);
            }
        }
        // Returns to the start when the original had no speed points or was locked.
        if (!clipClone.hasSpeedPoints() || clipClone.getClip().isLocked()) {
            seekTo(0, true, false);
            view.seekTo(0);
        }
        oldNormalSpeed = clipClone.getClip().getSpeed();
        oldIsCurve = clipClone.hasSpeedPoints();
        updateTimeline();
    }

    public void pausePlayback() {
        player.pause();
    }

    @Override
    public void onPositionChanged(long positionMs) {
        setSeekPosition(positionMs);
        view.setPosition(positionMs);
        view.refresh();
        // The view follows the player when it has settled on pendingSeekTime, while it is playing,
        // or while it is seeking before the first sync; setting playbackStarted then stops
        // updateTimeline's initial seek.
        if ((!player.isSeeking() && pendingSeekTime == positionMs) || player.isPlaying() || (!playbackStarted && player.isSeeking())) {
            seekPlaybackTo(positionMs);
            playbackStarted = true;
        }
    }

    @Override
    public void onRangeChanged(int state, int end, int milliseconds, int interval) {
        super.onRangeChanged(state, end, milliseconds, interval);
        // Only a move from state 3, or from no previous state, to state 4 syncs the view, using
        // the later of the current and seek positions.
        if ((lastState == 3 || lastState == -1) && state == 4) {
            long position = player.getCurrentPosition();
            long duration = player.getSeekPosition();
            position = Math.max(position, duration);
            seekPlaybackTo(position);
        }
        lastState = state;
    }
}
