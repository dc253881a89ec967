/*
 * Previews the current clip of a multi-clip editor. onCreate clears MediaActions, resets the
 * current index, snapshots the clip as restoredClip and updates the speed and slow-motion
 * indicators. canSwitch calls startPlayback, which applies the clip's speed and may swap in a
 * cached video from SmoothVideoCache. startPlayback then seeks and may open the editor.
 * restoredClip survives Bundle save and restore as Gson JSON and is compared with the current clip
 * to decide whether to add it again.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.playback.StateListener;
import app.export.AppPrefs;
import app.report.CrashReporter;
import ui.PreviewView;
import app.util.AppLog;
import app.util.BundleBuilder;
import android.util.Range;
import com.jalralin.instashot.common.MediaActions;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.EditParamsFactory;
import com.jalralin.instashot.entity.VideoEditParams;
import com.jalralin.instashot.videoengine.ClipEquality;
import com.jalralin.instashot.videoengine.ClipUtils;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import com.google.gson.Gson;

import strings.StringDecoder;

public class VideoPreviewPresenter2 extends BasePresenter<PreviewView> {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Snapshot taken on a fresh create or restored from JSON; startPlayback compares the current
     * clip against it.
     */
    private VideoClipItem restoredClip;

    /**
     * Added in the constructor and removed in onResume; it forwards each player state to the view.
     */
    private final StateListener clipListener = new StateListener() {
        @Override
        public void onPlayerState(int playbackState) {
            view.updatePlayerState(playbackState);
        }
    };

    public VideoPreviewPresenter2(PreviewView view) {
        super(view);
        SmoothVideoCache.getInstance(context);
        player.addStateListener(clipListener);
    }

    /**
     * smoothMode needs both the isTutorialShown preference and a slow-motion clip. Curve speed
     * points take precedence over constant speed. A cached match replaces the speed config, resets
     * the player and makes clipIndex -1 for removeClipAt.
     */
    private void startPlayback(long playbackTime) {
        int clipIndex = getCurrentIndex();
        VideoClipItem clip = getCurrentClip();
        player.pause();
        boolean smoothMode = false;
        VideoTrackItem swapClip = null;
        if (clip != null) {
            smoothMode = AppPrefs.isTutorialShown(context) &&
                    clip.isSlowMotion();
            if (clip.hasSpeedPoints()) {
                mClipManager.applySpeedPoints(clip, clip.getCurveSpeedPoints());
            } else {
                mClipManager.setClipSpeed(clip, clip.getSpeed());
                // The crash key is set only for constant-speed clips.
                CrashReporter.setCustomKey(context, StringDecoder.decode("", ""),formatSpeedLabel(clip.getSpeed()));
            }
            if (smoothMode) {
                swapClip = SmoothVideoCache.getInstance(context).getMatchingVideo(clip);
                if (swapClip != null) {
                    clip.setSpeedConfig(swapClip);
                    player.reset();
                    clipIndex = -1;
                }
            }
        }

        removeClipAt(clipIndex);
        player.seekToClip(currentIndex, playbackTime, true);

        // No cached smooth video yet, so open the editor to create one
        if (clip != null && smoothMode && swapClip == null) {
            openClipEditor(clip, playbackTime);
        }
        // A clip differing from the snapshot is added again via MediaActions and sought once more,
        // posted to the main handler.
        if (!ClipEquality.isSameClip(clip, restoredClip)) {
            mainHandler.post(() -> applyClipAndSeek(clip, playbackTime));
        }
        view.setCurrentPosition(currentIndex, playbackTime);
    }

    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        view.setPosition(position);
    }

    /**
     * Buckets the speed into a label. 1.0005 counts as 1, 1.5 uses the above-one label, 0.5 uses
     * the below-one label, 3 falls in 2–4 and 30 falls in 24–100. The upper bounds are inclusive,
     * so 4 maps to 2–4.
     */
    private String formatSpeedLabel(float speed) {
        if (Math.abs(speed - 1.f) <= 0.001f) {
            return String.format(StringDecoder.decode("", ""), 1F);
        }
        if (speed > 1f && speed <= 2f) {
            return String.format(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        if (speed >= 0.2f && speed < 1f) {
            return String.format(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        Range range;
        if (speed > 2f && speed <= 4F) {
            range = new Range<>(2f, 4f);
        } else if (speed > 4f && speed <= 12F) {
            range = new Range<>(4f, 12f);
        } else if (speed > 12f && speed <= 24F) {
            range = new Range<>(12f, 24f);
        } else {
            range = new Range<>(24f, 100f);
        }
        return String.format(StringDecoder.decode("", ""), range.getLower(), range.getUpper());
    }

    private void applyClipAndSeek(VideoClipItem clip, long position) {
        MediaActions.addClip(context, clip);
        player.seekToClip(currentIndex, position, true);
    }

    public void onPlayClicked() {
        boolean showPlay = togglePlayback();
        if (showPlay) {
            view.showPlay();
        }
    }

    /**
     * Returns false only in state 1 at or past the duration; for example, position 10000 of 10000
     * then leaves the play view unshown. Otherwise, being at the end releases the player, state 3
     * pauses, and anything else starts.
     */
    private boolean togglePlayback() {
        int state = player.getState();
        long position = player.getCurrentPosition();

        if (state == 1 && position >= getDuration()) {
            return false;
        }
        if (position >= getDuration()) {
            releasePlayer();
        } else if (state == 3) {
            player.pause();
        } else {
            player.start();
        }
        return true;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.VIDEO_PREVIEW;
    }

    /**
     * Passes 1 to setSpeedFlag when the clip has curve speed points, else 0.
     */
    private void updateVolumeState(VideoClipItem clip) {
        int audioEnabled = clip.hasSpeedPoints() ? 1 : 0;
        refreshSpeed();
        view.setSpeedFlag(audioEnabled);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        VideoClipItem clip = getCurrentClip();
        // A missing clip returns early, so clearAll, the reset and the snapshot are skipped and
        // restoredClip stays null.
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
            return;
        }
        MediaActions.clearAll(context);
        resetClipAndSeek(getCurrentIndex());

        restoreClip(savedInstanceState, clip);
        updateVolumeState(clip);
    }

    /**
     * Only on a fresh create: snapshots the clip via copyItem and stores whether its speed config
     * is valid.
     */
    private void restoreClip(Bundle savedInstanceState, VideoClipItem clip) {
        if (savedInstanceState == null && clip != null) {
            restoredClip = clip.copyItem();
            AppPrefs.setRemember(context, clip.getSpeedConfig().isValid());
        }
    }

    private void openClipEditor(VideoClipItem clip, long position) {
        VideoEditParams params = EditParamsFactory.fromClipWithIndex(context, clip,
                currentIndex, position);
        Bundle bundle = BundleBuilder.create()
                .putString(StringDecoder.decode("", ""), params.toJson(context)).getBundle();
        AppPrefs.disableFlag(context, StringDecoder.decode("",
                ""));
        AppPrefs.setProfile(context, params);
        view.openEditor(bundle);
    }

    /**
     * Writes the negation of isTutorialShown through setRemember, then refreshes the slow-motion
     * indicator.
     */
    public void toggleAudioEnabled() {
        VideoClipItem clip = getCurrentClip();
        if (clip == null) {return;}
        boolean audio = AppPrefs.isTutorialShown(context);
        AppPrefs.setRemember(context, !audio);
        refreshSpeed();
    }

    private void refreshSpeed() {
        VideoClip2 clip = getCurrentClip();
        if (clip != null) {
            view.setSlowMotionEnabled(clip.isSlowMotion());
        }
    }

    @Override
    protected boolean isClipUnchanged(VideoClip2 prev, VideoClip2 clip) {
        // Null on either side counts as changed; otherwise the clips must match and have
        // equivalent speed configs.
        return prev != null && clip != null &&
                ClipEquality.isSameClip(prev, clip) &&
                ClipUtils.isEquivalent(prev.getSpeedConfig(),
                        clip.getSpeedConfig());
    }

    @Override
    public void onResume() {
        super.onResume();
        player.removeStateListener(clipListener);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Gson gson = GsonFactory.createGson(context);
        // A missing key yields the empty default, leaving restoredClip as it was.
        String json = bundle.getString(StringDecoder.decode("", ""), "");
        if (!TextUtils.isEmpty(json)) {
            restoredClip = gson.fromJson(json, VideoClipItem.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = GsonFactory.createGson(context);
        // The JSON is written only when a snapshot exists.
        if (restoredClip != null) {
            outState.putString(StringDecoder.decode("", ""), gson.toJson(restoredClip));
        }
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public void onStateChanged(int playbackState, int activeAudioPage, int errorCode, int extra) {
        super.onStateChanged(playbackState, activeAudioPage, errorCode, extra);
        view.updateState(playbackState, activeAudioPage, errorCode, extra);
    }

    /**
     * Ignores the base result, restarts playback at computeSeekPosition, notifies with false and
     * always returns true.
     */
    @Override
    public boolean canSwitch() {
        super.canSwitch();
        startPlayback(computeSeekPosition());
        notifyClipsChanged(false);
        return true;
    }
}
