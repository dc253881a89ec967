/*
 * Lets the view pick a section of fixed length from one video clip and plays it back in a preview.
 * processCreate reads the section length and source Uri from extras and looks up clip info in the
 * shared VideoSelectionHelper. It then builds a VideoAudioPlayer and opens the Uri, whose load
 * callbacks store the loaded clip, reset the section and size the preview. While the view drives
 * startCut, updateCutPosition and stopCut, each clamps its range to the clip's trim bounds before
 * passing it to the player. tempCutClip is shared by callbacks and view calls, and it is kept
 * across recreation as JSON in the saved state.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.mvp.view2.PreviewSurfaceView;
import app.util.Logger;
import app.util3.AppUtils;
import app.videoselection.VideoSelectionHelper;

import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import presenter.BasePresenter;

import app.player.PlaybackStateListener;
import app.player.VideoAudioPlayer;

public class VideoCutSectionPresenter extends BasePresenter<PreviewSurfaceView> {
    private final String TAG = "VideoCutSectionPresenter";
    private final VideoPlayer.StateListener stateListener;
    private final PlayerHelper.LoadListener clipListener;
    private final VideoSelectionHelper clipManager;
    private VideoAudioPlayer player;
    /**
     * True from startCut until stopCut; isBusy reads it.
     */
    private boolean cutting = false;
    /**
     * Starts true and is only set false, by stateListener; nothing sets it back to true.
     */
    private boolean isIdle = true;
    private Uri tempClipUri;
    private EditableClip tempCutClip;
    /**
     * Section length read from extras in processCreate; it is added to a start position to get the
     * section end.
     */
    private long retrieveDuration;
    private final PlaybackStateListener playerListener = new PlaybackStateListener() {
        @Override
        public void onCompleted(boolean isFinished) {
        }

        @Override
        public void onPrepared(boolean isPlaying) {
        }

        @Override
        public void onSeeking(boolean isLoading) {
            view.setLoading(isLoading);
        }

        @Override
        public void onPlaying(boolean isPlaying) {
            view.setPlaying(isPlaying);
        }
    };
    private final VideoPlayer.PositionListener positionListener = new VideoPlayer.PositionListener() {
        @Override
        public void onPositionChanged(long position) {
            // While the player is still preparing, the reported position is replaced with 0.
            if (player.isPreparing()) position = 0;
            view.setSeekPosition(position);
        }
    };

    public VideoCutSectionPresenter(PreviewSurfaceView view) {
        super(view);
        stateListener = new VideoPlayer.StateListener() {
            @Override
            public void onStateChanged(int state, int startRange, int endRange, int trackCount) {
                // Any of states 2, 3 or 4 clears isIdle; other states leave it unchanged, so once
                // cleared it stays false.
                if (state == 3
                        || state == 2
                        || state == 4) {
                    isIdle = false;
                }
            }
        };
        clipListener = new EmptyPlaybackListener() {
            // Hands the view the copyClip result with its range widened to the full trim span,
            // together with the section length.
            private void setupClip(EditableClip next) {
                EditableClip clip = next.copyClip();
                clip.setTimeRange(next.getTrimStart(), next.getTrimEnd());
                view.showClip(clip, retrieveDuration);
            }

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                view.setLoading(true);
            }

            @Override
            public void onPrepared(EditableClip next) {
                // A clip already known from clipManager or restored state passes its start and end
                // to the prepared clip, so an earlier section is kept.
                if (tempCutClip != null)
                    next.setTimeRange(tempCutClip.getStartTime(), tempCutClip.getEndTime());
                // Posted to mainHandler rather than run inline, so the view is updated from that
                // handler's thread.
                mainHandler.post(() -> setupClip(next));
            }

            @Override
            public void onError(int code) {
                view.showError(code, getStatusText(code));
            }

            @Override
            public void onLoaded(EditableClip next) {
                // The loaded clip replaces any earlier one, and resetCutRange then moves the
                // section back to its start time.
                tempCutClip = next;
                resetCutRange();
                // The margin is 8 dp converted to pixels, so the box is screen width minus that
                // many pixels.
                Rect rect = getScaledRect(AppUtils.dpToPx(context, 8.0F), next.getDisplayRatio());
                view.setCutEnabled(true);
                view.setVideoSize(rect.width(), rect.height());
            }
        };
        clipManager = VideoSelectionHelper.getInstance();
    }

    /**
     * Clamps only the player's range and leaves tempCutClip unchanged; with trim
     * 2,000,000..5,000,000, a request of 1,000,000..6,000,000 plays 2,000,000..5,000,000.
     */
    private void seekWithinClip(long start, long end) {
        long _start = Math.max(tempCutClip.getTrimStart(), start);
        long _end = Math.min(tempCutClip.getTrimEnd(), end);
        player.setPlayRange(_start, _end);
    }

    /**
     * Same clamp as seekWithinClip, but the clamped range is also stored on tempCutClip, so it
     * becomes the saved section.
     */
    private void setClipRange(long startRange, long endRange) {
        long start = Math.max(tempCutClip.getTrimStart(), startRange);
        long end = Math.min(tempCutClip.getTrimEnd(), endRange);
        tempCutClip.setTimeRange(start, end);
        player.setPlayRange(start, end);
    }

    /**
     * The box is a square as wide as the screen minus the margin, then fitted to the clip's aspect
     * ratio by RectUtils.fitRect.
     */
    private Rect getScaledRect(int dp, float aspectRatio) {
        Rect rect = new Rect();
        rect.right = AppUtils.getScreenWidth(context) - dp;
        rect.bottom = rect.right;
        return RectUtils.fitRect(rect, aspectRatio);
    }

    private void resetCutRange() {
        // With start time 3,000,000 and length 100000 the section becomes 3,000,000..3,100,000,
        // with its end capped at the trim end.
        setClipRange(tempCutClip.getStartTime(), tempCutClip.getStartTime() + retrieveDuration);
        player.seek(0, 0, true);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // player is created in initPlayer from processCreate, so this relies on processCreate
        // having run.
        player.release();
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.processCreate(intent, extras, savedInstanceState);
        // retrieveDuration and tempClipUri must be set before initPlayer, since openUri uses the
        // Uri and the load callbacks use the length.
        retrieveDuration = readRetrieveDuration(extras);
        tempClipUri = readSelectedUri(extras);
        Logger.error(TAG, "mTempClipUri=" + tempClipUri);
        // A clip that is already set is kept; otherwise the shared helper supplies the clip info
        // for this Uri.
        if (tempCutClip == null)
            tempCutClip = clipManager.getClipInfo(tempClipUri);
        initPlayer();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (tempCutClip == null) {
            // The key must match the one written in onSaveInstanceState.
            final String configJson = savedInstanceState.getString("mTempCutClip");
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    tempCutClip = new EditableClip(new Gson().fromJson(configJson, VideoClip.class));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (tempCutClip != null) {
            // Saves the toBaseClip form, which onRestoreInstanceState reads back as a VideoClip
            // and wraps in a new EditableClip.
            savedInstanceState.putString("mTempCutClip", new Gson().toJson(tempCutClip.toBaseClip()));
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        player.pause();
    }

    private long readRetrieveDuration(Bundle extras) {
        // Falls back to 100000 when extras is null or has no such key.
        return extras != null ? extras.getLong("Key.Retrieve.Duration",
                100000L) : 100000L;
    }

    private Uri readSelectedUri(Bundle extras) {
        Uri uri = extras != null ? extras.getParcelable("Key.Selected.Uri") : null;
        // A Uri from extras is swapped for the one PreTranscodingInfoLoader returns; a null Uri
        // stays null.
        return uri != null ? PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri) : uri;
    }

    private void initPlayer() {
        // All listeners are set before openUri, so the player has them when loading starts.
        player = new VideoAudioPlayer();
        player.setPlaybackListener(playerListener);
        player.setTextureView(view.getTextureView());
        player.setStateListener(stateListener);
        player.setProgressListener(positionListener);
        player.openUri(tempClipUri, clipListener);
    }

    public boolean deleteCurrentClip() {
        player.pause();
        // Returns false when no clip is loaded; otherwise the clip goes to setPreCutInfo.
        if (tempCutClip == null) return false;
        clipManager.setPreCutInfo(tempCutClip);
        return true;
    }

    /**
     * Returns true in every case, whatever cancelPreCut does.
     */
    public boolean saveCutClip() {
        player.pause();
        clipManager.cancelPreCut(tempCutClip);
        return true;
    }

    public void startCut() {
        Logger.debug(TAG, "startCut");
        // Makes isBusy return true until stopCut clears it.
        cutting = true;
        player.pause();
        // The preview range starts at the clip's trim start and is clamped to its trim end.
        long start = tempCutClip.getTrimStart();
        // With trim 1,000,000..4,000,000 and source duration 10,000,000, the end 11,000,000 is
        // clamped to 4,000,000.
        seekWithinClip(start, start + tempCutClip.getSourceDuration());
    }

    public void stopCut(long calPosition) {
        if (tempCutClip == null)
            return;
        Logger.debug(TAG, "stopCut, " + calPosition);
        cutting = false;
        // The section starts at calPosition and runs retrieveDuration long, clamped and stored on
        // the clip, before the player is seeked with position 0.
        setClipRange(calPosition, calPosition + retrieveDuration);
        player.seek(0, 0, true);
    }

    public void togglePlayPause() {
        if (tempCutClip == null)
            return;
        // Toggles are ignored while the player is still preparing.
        if (player.isPreparing())
            return;
        if (player.isPlayingState())
            player.pause();
        else
            player.startPlayback();
    }

    public void updateCutPosition(long position) {
        if (tempCutClip == null)
            return;

        // Positions are in microseconds, and the trim start is subtracted below to turn the
        // section start into the seek position passed to the player.
        long start = Math.max(tempCutClip.getTrimStart(), position);
        long end = Math.min(tempCutClip.getTrimEnd(), position + retrieveDuration);
        tempCutClip.setTimeRange(start, end);

        // The seek position is floored at 0, so a section starting before the trim start seeks to
        // the beginning.
        position = Math.max(0, position - tempCutClip.getTrimStart());
        // With trim start 2,000,000 and position 3,000,000, the section is 3,000,000..3,100,000
        // and the player seeks to 1,000,000.
        player.seek(0, position, false);
        // The loading and playing indicators are cleared directly after the seek request.
        view.setLoading(false);
        view.setPlaying(false);
    }

    public boolean isBusy() {
        // True while cutting, or until the player first reports state 2, 3 or 4.
        return cutting || isIdle;
    }

    public boolean hasClip() {
        return tempCutClip != null;
    }
}
