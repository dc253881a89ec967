/*
 * Edits one clip's playback speed, either as a constant speed or as a curve of speed nodes, and
 * keeps the player and the view in step with it. On create it keeps a copy of the clip in
 * mCloneClip as a baseline, loads curve presets into mSpeedItems, and builds frame thumbnails on a
 * worker thread into an index-ordered map that the view draws. Edits go through applySpeedCurve,
 * which first restores attributes from the copy, then sets either a constant speed or a curve,
 * pushes the clip property to the player and refreshes the shown durations. While that settles,
 * mIsSeeking stops onPositionChanged from moving the progress marker. The copy, the previous mode
 * and the previous normal speed are saved to and restored from the instance-state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util.DisplayUtils;
import app.history.ResourceIds;
import app.mvp.view2.ThumbnailView;
import app.timeline.MatrixCalculator;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ThreadUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.entity.CurvePreset;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import imageload.BitmapLoader;
import imageload.LoadListener;
import imageload.RetrieveParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoCurveSpeedPresenter extends SingleClipEditPresenter<ThumbnailView> {
    private final String TAG = "VideoCurveSpeedPresenter";

    private final Gson mGson;
    private final MatrixCalculator mThumbnailHelper;
    /**
     * Keyed by frame index in a TreeMap, so the view gets thumbnails in frame order whatever order
     * they finish loading in.
     */
    private final Map<Integer, Bitmap> mThumbnailMap;
    private final SpeedCurve mCurveSpeedHelper;
    private final List<CurvePreset> mSpeedItems;

    /**
     * Set at create time only when there is no saved state, otherwise restored from JSON; it is
     * the baseline for isCurveChanged and the attribute source in applySpeedCurve.
     */
    private EditableClip mCloneClip;
    private boolean mIsInitialSeekDone = false;
    private int mItemWidth;
    private boolean oldIsCurve = false;
    /**
     * The constant speed in effect before the last mode switch; applySpeedCurve turns a flat curve
     * at this speed back into a constant speed.
     */
    private float mOldNormalSpeed = 1.0f;
    private int mPlayState;
    /**
     * True from the start of applySpeedCurve until resetSeekFlag runs; player positions reported
     * meanwhile are ignored.
     */
    private boolean mIsSeeking;

    public VideoCurveSpeedPresenter(ThumbnailView view) {
        super(view);
        mThumbnailHelper = new MatrixCalculator();
        mThumbnailMap = new TreeMap<>();
        mCurveSpeedHelper = new SpeedCurve();
        mSpeedItems = new ArrayList<>();
        mGson = GsonFactory.createClipGson(context);
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.CURVE_SPEED;
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle saved) {
        super.processCreate(intent, args, saved);
        EditableClip clip = getClip();
        if (clip == null) {
            Logger.error(TAG, "onPresenterCreated failed: clip == null");
            return;
        }
        // The copy must be taken here, before any edit changes the clip, or isCurveChanged would
        // have nothing to compare against.
        restoreCloneClip(saved, clip);
        subscribeCurveData();
        oldIsCurve = clip.isCurveSpeed();
        mOldNormalSpeed = clip.getNormalSpeed();
        // Side of each square thumbnail; getFrameCount divides by it, so it must be set before
        // loadFrameThumbnails is queued.
        mItemWidth = DisplayUtils.dpToPx(context, 44.0f);
        player.stop();
        syncPlayState();
        ServicePreferences.removeSaveParamInfo(context);
        ThreadUtils.execute(this::loadFrameThumbnails);
    }

    @Override
    protected boolean isClipUnchanged(VideoClip oldClip, VideoClip newClip) {
        if (oldClip == null || newClip == null) {
            return false;
        }
        // Float.MIN_VALUE is the smallest positive float, so these checks pass only when the
        // speeds are exactly equal; the curve check compares mCloneClip with currentClip, not the
        // two arguments.
        return Math.abs(oldClip.getSpeed() - newClip.getSpeed()) < Float.MIN_VALUE &&
                Math.abs(oldClip.getNormalSpeed() - newClip.getNormalSpeed()) < Float.MIN_VALUE &&
                !isCurveChanged();
    }

    public List<CurvePreset> getSpeedItems() {
        return mSpeedItems;
    }

    /**
     * Compares each node's speed, cast to float, for exact equality; an empty list yields true.
     * Example: speeds 1.0 and 1.0 against 1f give true, and 1.0 and 1.5 give false at the second
     * node.
     */
    public boolean isAllSpeedEqual(List<CurveSpeedNode> data, float speed) {
        boolean isEqual = false;
        for (int i = 0; i < data.size(); i++) {
            if (Float.compare((float) data.get(i).speed, speed) != 0) {
                return isEqual;
            }
        }
        isEqual = true;
        return isEqual;
    }

    /**
     * A constant speed counts as changed when it is not exactly 1x; a curve counts as changed
     * unless every node is at 1x.
     */
    public boolean isSpeedChanged() {
        if (!currentClip.isCurveSpeed()) {
            return Float.compare(currentClip.getSpeed(), 1f) != 0;
        }
        return !isAllSpeedEqual(currentClip.getCurveSpeedNodes(), 1f);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Once the editor closes, the view gets the total length again, since speed changes alter
        // it.
        long timestamp = clipManager2.getTotalDuration();
        view.updateTotalDuration(timestamp);
    }

    private void applyClipSpeed(EditableClip clip, float speed) {
        clipManager2.setSpeed(clip, speed);
        VideoClipProperty prop = clip.getClipProperty();
        // Both overlap fields are cleared before the property is sent to the player at index 0.
        prop.noTrackCross = false;
        prop.overlapDuration = 0;
        player.updateClipProperty(0, prop);
        refreshPlayback();
    }

    private void applyClipCurve(EditableClip clip, List<CurveSpeedNode> data) {
        clipManager2.setCurveSpeed(clip, data);
        VideoClipProperty prop = clip.getClipProperty();
        prop.noTrackCross = false;
        prop.overlapDuration = 0;
        player.updateClipProperty(0, prop);
        refreshPlayback();
    }

    /**
     * Splits the clip duration into getFrameCount equal slots and maps the start of slot index to
     * a source time. Example: a 10,000,000 duration with 5 frames puts index 2 at 4,000,000, which
     * is then passed through getSourceOffset and offset by the start time.
     */
    private long getFrameTimeUs(int index) {
        int itemCount = getFrameCount();
        long videoDuration = (long) (currentClip.getDuration() * 1.0f / itemCount * index);
        return currentClip.getSourceOffset(videoDuration) + currentClip.getStartTime();
    }

    // Rounds up so that the thumbnails cover the whole curve width.
    private int getFrameCount() {
        // Example: a 300 px curve with 132 px items gives 300 / 132 = 2 with a remainder, so 3
        // frames.
        return view.getCurveWidth() % mItemWidth == 0 ?
                view.getCurveWidth() / mItemWidth : view.getCurveWidth() / mItemWidth + 1;
    }

    /**
     * Reports a change when the node counts differ, or when any node's speed or xRatio differs
     * exactly (Double.compare).
     */
    private boolean isCurveChanged() {
        List<CurveSpeedNode> newData = mCloneClip.getCurveSpeedNodes();
        List<CurveSpeedNode> oldData = currentClip.getCurveSpeedNodes();
        if (newData.size() != oldData.size()) {
            return true;
        }
        for (int i = 0; i < newData.size(); i++) {
            if (Double.compare(newData.get(i).speed, oldData.get(i).speed) != 0) {
                return true;
            }
            if (Double.compare(newData.get(i).xRatio, oldData.get(i).xRatio) != 0) {
                return true;
            }
        }
        return false;
    }

    private void resetSeekFlag() {
        mIsSeeking = false;
    }

    private void updateSpeedItems(List<CurvePreset> items) {
        mSpeedItems.clear();
        // The list is refilled in place, so the reference returned by getSpeedItems stays valid.
        mSpeedItems.addAll(items);
        view.setSpeedPresets(mSpeedItems);
    }

    /**
     * Runs on a worker thread, and getFrameCount is evaluated again on each pass. A bitmap
     * returned right away is added directly; results delivered later come through the listener. A
     * failed load passes null.
     */
    private void loadFrameThumbnails() {
        for (int i = 0; i < getFrameCount(); i++) {
            long timeUs = getFrameTimeUs(i);
            RetrieveParams params = new RetrieveParams()
                    .setPath(currentClip.getPath())
                    .setTimestamp(timeUs)
                    .setWidth(mItemWidth)
                    .setHeight(mItemWidth)
                    .setUseCache(false)
                    .setForceSoftware(false)
                    .setImage(currentClip.isImage() || currentClip.isAnimatedImage());
            // Final copy of the loop index for the anonymous listener to capture.
            final int frameIndex = i;
            Bitmap bitmap = BitmapLoader.getInstance().display(context, params, new LoadListener() {
                @Override
                public void onBitmapLoaded(RetrieveParams p, Bitmap bitmap) {
                    addThumbnail(frameIndex, bitmap);
                }

                @Override
                public void onLoadFailed(RetrieveParams p, Throwable e) {
                    addThumbnail(frameIndex, null);
                }
            });
            if (bitmap != null) {
                addThumbnail(i, bitmap);
            }
        }
    }

    /**
     * Scales a valid bitmap into a mItemWidth square with a fit matrix and stores it under its
     * index. An invalid or null bitmap is skipped, but the view is still refreshed with the
     * current map.
     */
    private void addThumbnail(int index, Bitmap bitmap) {
        if (ImageUtils.isBitmapValid(bitmap)) {
            Matrix m = mThumbnailHelper.computeFitMatrix(
                    mItemWidth, mItemWidth, bitmap.getWidth(), bitmap.getHeight());
            Bitmap b = ImageUtils.createBitmapWithMatrix(bitmap, m, mItemWidth, mItemWidth);
            mThumbnailMap.put(index, b);
        }
        view.setThumbnails(mThumbnailMap);
    }

    private void subscribeCurveData() {
        // The first callback's flag is ignored; the second callback replaces the preset list.
        CurvePresetInfoLoader.INSTANCE.load(context, VideoCurveSpeedPresenter::ignoreFlag,
                this::updateSpeedItems);
    }

    private static void ignoreFlag(Boolean loaded) {
    }

    /**
     * With saved state the copy comes from onRestoreInstanceState instead.
     */
    private void restoreCloneClip(Bundle savedInstanceState, EditableClip clip) {
        if (savedInstanceState == null && clip != null) {
            mCloneClip = clip.copyClip();
        }
    }

    /**
     * Does nothing when no smooth-video info exists for the clip. Otherwise it attaches that info,
     * pauses, releases and reloads the clip at index 0, then seeks back to the position captured
     * before the reload.
     */
    private void reapplyClipSpeed(EditableClip clip) {
        SmoothVideoInfo subClip = SmoothVideoInfoLoader.getInstance(context).findSmoothVideo(clip);
        if (subClip == null) {
            return;
        }
        long start = player.getCurrentPosition();
        clip.setSubClipInfo(subClip);
        player.pause();
        player.release4();
        player.updateClip(clip, 0);
        player.seekTo(-1, start, true);
    }

    /**
     * Only acts when the clip has valid sub-clip info, which it clears before reloading the clip;
     * it seeks back to the earlier position only when apply is true.
     */
    private void resetClipSpeed(EditableClip clip, boolean apply) {
        if (!clip.getSubClipInfo().isValid()) {
            return;
        }
        long start = player.getCurrentPosition();
        clip.getSubClipInfo().clear();
        player.pause();
        player.release4();
        player.updateClip(clip, 0);
        if (apply) {
            player.seekTo(-1, start, true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With the empty default, a missing key leaves mCloneClip as it was.
        String json = savedInstanceState.getString("mCloneClip", "");
        if (!TextUtils.isEmpty(json)) {
            mCloneClip = mGson.fromJson(json, EditableClip.class);
        }
        oldIsCurve = savedInstanceState.getBoolean("mOldIsCurve", false);
        mOldNormalSpeed = savedInstanceState.getFloat("mOldNormalSpeed", 1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mCloneClip != null) {
            savedInstanceState.putString("mCloneClip", mGson.toJson(mCloneClip));
        }
        savedInstanceState.putBoolean("mOldIsCurve", oldIsCurve);
        savedInstanceState.putFloat("mOldNormalSpeed", mOldNormalSpeed);
    }

    /**
     * The position is read before the reset and mapped to a source offset, so the playhead stays
     * on the same source frame. A flat curve at 1.0 is applied with updateCurve set, so it becomes
     * a constant 1x when mOldNormalSpeed is 1.
     */
    public void resetSpeedCurve() {
        pausePlayer();
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        long start = player.getCurrentPosition();
        resetClipSpeed(clip, false);
        long timestamp = clip.getSourceOffset(start);
        List<CurveSpeedNode> data = PlayerPointFactory.createPoints(1.0f);
        applySpeedCurve(data, true);
        seekToClipPosition(timestamp, true, true);
        syncClipDuration();
        refreshCurveUi();
    }

    public void seekToClipPosition(long relativePosition, boolean start, boolean update) {
        // Maps the source-relative position to playback time and clamps it to [0, duration - 2].
        // Example: a duration of 5,000,000 and a mapped time of 6,000,000 give 4,999,998.
        long targetUs = Math.max(0, Math.min(currentClip.getDuration() - 2,
                currentClip.getPlaybackTime(relativePosition + currentClip.getStartTime())));
        player.seekTo(-1, targetUs, start);
        if (update) {
            long duration = currentClip.getEndTime() - currentClip.getStartTime();
            // Recomputes the curve helper from the view's current curve over the trimmed source
            // length, then shows both the source length and the resulting length.
            mCurveSpeedHelper.update(view.getCurveData(), duration);
            view.updateDuration(duration, mCurveSpeedHelper.getDuration());
        }
    }

    public void revertClipSpeed() {
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        resetClipSpeed(clip, false);
    }

    public void applySpeedCurve(List<CurveSpeedNode> data, boolean updateCurve) {
        mIsSeeking = true;
        VideoClip clip = currentClip;
        if (clip == null) {
            mIsSeeking = false;
            return;
        }
        // Attributes are reset from the baseline copy before any speed is applied.
        clip.getAttributes().copyFrom(mCloneClip.getAttributes());
        // A curve whose nodes all match the previous normal speed is applied as a constant speed.
        if (updateCurve && isAllSpeedEqual(data, mOldNormalSpeed) && !currentClip.isCurveLocked()) {
            applyClipSpeed(currentClip, mOldNormalSpeed);
        } else {
            applyClipCurve(currentClip, data);
        }
        long duration = currentClip.getEndTime() - currentClip.getStartTime();
        view.updateDuration(duration, currentClip.getDuration());
        // Positions stay ignored for 200 ms after a curve update, and only until the next
        // main-loop turn otherwise.
        mainHandler.postDelayed(this::resetSeekFlag, updateCurve ? 200 : 0);
    }

    public void refreshCurveUi() {
        VideoClip clip = getClip();
        view.updateDuration(clip.getEndTime() - clip.getStartTime(), clip.getDuration());
        if (clip.isCurveSpeed()) {
            view.setCurveSpeedNodes(clip.getCurveSpeedNodes());
        } else {
            // A constant speed is shown as a flat curve at that speed.
            List<CurveSpeedNode> curve = PlayerPointFactory.createPoints(clip.getSpeed());
            view.setCurveSpeedNodes(curve);
        }

        // The initial position is passed to the view only once.
        if (!mIsInitialSeekDone) {
            long position = clip.getSourceOffset(getClipPositionUs());
            view.setProgressPosition(position);
            mIsInitialSeekDone = true;
        }
    }

    public void pausePlayback() {
        player.pause();
    }

    public void applyCurveSpeed() {
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        resetClipSpeed(clip, true);
    }

    public void seekTo2(long relativePosition) {
        pausePlayer();
        seekToClipPosition(relativePosition, true, false);
        syncClipDuration();
    }

    public void onSpeedModeChanged(int checkedId) {
        // A copy taken before any change, so the previous mode and speed can be recorded at the
        // end.
        VideoClip clip = currentClip.copyClip();
        if (!currentClip.isCurveSpeed()) {
            // Only a constant speed above 10 or a locked curve is actually applied, clamped to 10
            // with updateCurve off so it stays a curve. Example: a speed of 12 becomes a flat
            // curve at 10. Otherwise the flat curve is only displayed.
            if (currentClip.getNormalSpeed() > 10.0f || currentClip.isCurveLocked()) {
                float speed = Math.min(currentClip.getNormalSpeed(), 10.0f);
                List<CurveSpeedNode> data = PlayerPointFactory.createPoints(speed);
                applySpeedCurve(data, false);
            } else {
                List<CurveSpeedNode> data = PlayerPointFactory.createPoints(currentClip.getNormalSpeed());
                view.setCurveSpeedNodes(data);
            }
        }
        if (checkedId == 1) {
            if (!clip.isCurveSpeed() || clip.isCurveLocked()) {
                seekToClipPosition(0, true, false);
                view.setProgressPosition(0);
            }
        }
        mOldNormalSpeed = clip.getNormalSpeed();
        oldIsCurve = clip.isCurveSpeed();
        refreshCurveUi();
    }

    @Override
    public void onRangeChanged(int state, int selectionBegin, int selectionEnd, int scrollOffset) {
        // Restarts playback when the previously stored state was 3 and the player reports 4.
        if (mPlayState == 3 && player.getState() == 4) {
            player.start();
        }
        mPlayState = state;
    }

    public void applySpeedChange() {
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        // The smooth-video preference decides between attaching smooth-video info and clearing it.
        if (AppPreferences.isSelectedSmoothVideo(context)) {
            reapplyClipSpeed(clip);
        } else {
            resetClipSpeed(clip, true);
        }
    }

    public void syncClipDuration() {
        VideoClip clip = getClip();
        if (clip != null) {
            view.setDisplayDuration(clip.getDisplayDuration());
        }
    }

    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        VideoClip clip = currentClip;
        if (clip == null || player.isSeeking() || mIsSeeking) {
            return;
        }
        // Clamps the position to [0, duration] before mapping it to a source offset for the view.
        long start = Math.max(0, Math.min(position, clip.getDuration()));
        long timestamp = clip.getSourceOffset(start);
        view.setProgressPosition(timestamp);
    }
}
