/*
 * Runs a single-video player screen. onCreate builds an autoplaying, looping VideoPlayer on the
 * view's texture view, loads the path from the arguments and registers this presenter for position
 * and state callbacks. Position callbacks drive the progress bar and time text, except while a
 * user seek is in progress. Seeks go through seekTo, which posts delayed tasks that either show a
 * loading indicator or repeat the seek accurately. The fields seeking, currentPosition and
 * playState are shared by these callbacks and by the lifecycle methods, which save and restore
 * position and state through the Bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import app.presenter.BasePresenter;
import app.util3.StoragePaths;
import app.playback.VideoPlayer;
import app.storage.DeleteRequest;
import app.mvp.view.CropView;
import app.util.AppLog;
import app.util.ThreadUtils;
import app.util.TimeUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.RectUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerPresenter extends BasePresenter<CropView> implements PlaybackCallbacks.StateListener, PlaybackCallbacks.PositionListener {

    private VideoPlayer player;
    public static final String KEY_RESUME_FLAG = StringDecoder.decode("", "");
    private final String tag = StringDecoder.decode("", "");

    /**
     * Player state captured in onPause or beginSeeking, where state 3 is the one that triggers a
     * pause. It is -1 from the constructor and after handlePlaybackEnded, and the state-0 handler
     * resumes play only for 3 or -1.
     */
    private int playState;
    private MediaClip clip;

    /**
     * Last known position, from callbacks or seeks; the state-0 handler seeks back to it.
     */
    private long currentPosition = 0;
    /**
     * True from beginSeeking or seekByFraction until restorePosition. While set, onPositionChanged
     * leaves the UI alone and handlePlaybackEnded keeps playState.
     */
    private boolean seeking = false;
    private DeleteRequest thumbnailLoader;

    private final SeekTask seekTask = new SeekTask();

    /**
     * Runs 400–500 ms after a seek and shows loading only if the player is still seeking, so short
     * seeks never show the indicator.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player.isSeeking()) {
                view.setLoadingVisible(true);
            }
        }
    };

    /**
     * Passed to loadVideoPath. onClipImported stores the clip, which onPositionChanged and
     * seekByFraction need before they do anything.
     */
    private final VideoImportPresenter.ImportListener playbackListener = new NoOpCallback() {
        @Override
        public void onError(int error) {
            super.onError(error);
            view.showError(error);
        }

        @Override
        public void onStart() {
            super.onStart();
            view.setContentVisible(false);
            view.setLoadingVisible(true);
        }

        @Override
        public void onClipImported(MediaClip clip) {
            super.onClipImported(clip);
            VideoPlayerPresenter.this.clip = clip;
            applyClipSize(clip);
        }
    };
    /**
     * Auto-hide for the controls, posted 2000 ms after play starts in state 0. It nulls itself
     * after running, and toggleControls and beginSeeking also null it. A null value therefore
     * tells updatePlayButton and toggleControls that no auto-hide is pending.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            view.setLoadingVisible(false);
            view.setControlsVisible(false);
            view.setPlayVisible(false);
            hideControlsTask = null;
        }
    };

    public VideoPlayerPresenter(CropView view) {
        super(view);
        playState = -1;
    }

    /**
     * Ignores a null player or negative time, and cancels both pending tasks so only the latest
     * seek's follow-up runs. Track 0 is sought at once. A direct seek only schedules the loading
     * check; otherwise SeekTask repeats the same time as an accurate seek 500 ms later.
     */
    private void seekTo(long time, boolean directSeek, boolean accurate) {
        if (player != null && time >= 0) {
            ThreadUtils.removeCallbacks(progressTask);
            ThreadUtils.removeCallbacks(seekTask);
            view.setLoadingVisible(false);
            view.setPlayVisible(false);

            player.seekTo(0, time, accurate);
            if (directSeek) {
                ThreadUtils.postDelayed(progressTask, 500);
            } else {
                seekTask.setPosition(time);
                ThreadUtils.postDelayed(seekTask, 500);
            }
        }
    }

    /**
     * Sizes the preview from the clip's scale via fitRect and resets the time text to 0 against
     * the clip's extra duration.
     */
    private void applyClipSize(MediaClip clip) {
        Rect rect = RectUtils.fitRect(view.getContext(), clip.getScale());
        view.setContentVisible(true);
        view.setPreviewSize(rect.width(), rect.height());
        view.setCurrentTime(TimeUtils.formatTime(0));
        view.setDurationText(TimeUtils.formatTime(clip.getExtraDuration()));
    }

    private void scheduleProgressUpdate() {
        ThreadUtils.removeCallbacks(progressTask);
        ThreadUtils.removeCallbacks(seekTask);
        ThreadUtils.postDelayed(progressTask, 500);
    }

    /**
     * Ends a user seek with an accurate direct seek to the stored position.
     */
    public void restorePosition() {
        seeking = false;
        seekTo(currentPosition, true, true);
        view.setCurrentTime(TimeUtils.formatTime(currentPosition));
    }

    /**
     * A single reused instance. setPosition overwrites the target, and seekTo removes any pending
     * run first, so only the newest position is sought.
     */
    private class SeekTask implements Runnable {

        long position = 0;

        void setPosition(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (player != null) {
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + position);
                player.seekTo(0, position, true);
                ThreadUtils.postDelayed(progressTask, 400);
            }
        }
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.release();
        }

    }

    /**
     * Listeners are set before loadVideoPath starts loading the path.
     */
    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        String path = getPathArgument(args);
        player = new VideoPlayer();
        player.setAutoPlay(true);
        player.setLooping(true);
        player.attachTextureView(view.getTextureView());
        player.setProgressListener(this);
        player.setCompletionListener(this);
        player.loadVideoPath(path, playbackListener);
        extractSuffix(args);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both default to -1 when absent; savedInstanceState is dereferenced without a null check.
        currentPosition = savedInstanceState.getLong(StringDecoder.decode("", ""), -1);
        playState = savedInstanceState.getInt(StringDecoder.decode("", ""), -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) {
            // Nothing is written when no player exists, so a later restore reads the -1 defaults.
            outState.putLong(StringDecoder.decode("", ""), player.getPlaybackPosition());
            outState.putInt(StringDecoder.decode("", ""), playState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Remembers whether the video was playing (state 3) so the state-0 handler can decide
            // whether to resume.
            playState = player.getPlayState();
            if (playState == 3) {
                player.pause();
            }
        }
    }

    /**
     * The play button is shown unless a seek is underway; isReady selects pause, otherwise play.
     */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (!player.isSeeking()) {
            view.setPlayVisible(true);
        }
        if (player.isReady()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * With no auto-hide pending, visibility simply flips. With one pending, controls are forced
     * visible. The auto-hide is then cancelled for good.
     */
    public void toggleControls() {
        if (player == null) {
            return;
        }
        if (hideControlsTask == null) {
            boolean visible = view.isControlsVisible();
            view.setControlsVisible(!visible);
            view.setPlayVisible(!visible);
        } else {
            if (!view.isPlayVisible()) {
                view.setPlayVisible(true);
            }
            if (!view.isControlsVisible()) {
                view.setControlsVisible(true);
            }
        }
        ThreadUtils.removeCallbacks(hideControlsTask);
        hideControlsTask = null;
    }

    /**
     * The position is recorded even during seeks; only the UI update is skipped. Example: 15000 of
     * a 60000 extra duration gives progress 25.
     */
    @Override
    public void onPositionChanged(long position) {
        if (player != null && clip != null) {
            currentPosition = position;
            if (seeking || player.isSeeking()) {
                return;
            }
            int progress = (int) ((position * 100) / clip.getExtraDuration());
            view.setProgress(progress);
            view.setCurrentTime(TimeUtils.formatTime(position));
        }
    }

    /**
     * Needs an imported clip. A fraction of 0.5 on 60000 seeks to 30000, first inexactly and then
     * accurately via SeekTask.
     */
    public void seekByFraction(float fraction) {
        if (clip == null) {
            return;
        }
        seeking = true;
        currentPosition = (long) (fraction * clip.getExtraDuration());
        seekTo(currentPosition, false, false);
        view.setCurrentTime(TimeUtils.formatTime(currentPosition));
    }

    /**
     * Cancels the auto-hide and pauses only if playing (state 3), keeping that state for the
     * state-0 handler.
     */
    public void beginSeeking() {
        if (player == null) {
            return;
        }

        seeking = true;
        if (hideControlsTask != null) {
            ThreadUtils.removeCallbacks(hideControlsTask);
            hideControlsTask = null;
        }
        playState = player.getPlayState();
        if (playState == 3) {
            player.pause();
        }
    }

    /**
     * Builds a DeleteRequest for the single path argument and calls deleteFiles(true); an empty or
     * missing path does nothing.
     */
    public void initThumbnailLoader(Bundle args, DeleteRequest.DeleteCallback callback) {
        String filePath = getPathArgument(args);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        thumbnailLoader = new DeleteRequest(paths, callback);
        thumbnailLoader.deleteFiles(true);
    }

    public void startThumbnailLoad() {
        if (thumbnailLoader != null) {
            // Request code 100 is passed with the view's fragment manager.
            thumbnailLoader.requestDeleteAccess(view.getFragmentManager(), 100);
        }
    }

    public void updateThumbnailPosition(int result) {
        if (thumbnailLoader != null) {
            thumbnailLoader.onActivityResult(result);
        }
    }

    public void releaseThumbnailLoader() {
        if (thumbnailLoader != null) {
            thumbnailLoader = null;
        }
    }

    /**
     * String.split treats the directory as a regex. A path made of the directory followed by
     * "clip.mp4" splits into an empty string and "clip.mp4", so "clip.mp4" is returned; any other
     * part count returns null.
     */
    public String extractSuffix(Bundle args) {
        String path = getPathArgument(args);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] parts = path.split(StoragePaths.getMoviesDirWithSlash(context));
        if (parts.length == 2) {
            return parts[1];
        }
        return null;
    }

    /**
     * A null bundle yields null.
     */
    public String getPathArgument(Bundle args) {
        return args != null ? args.getString(StringDecoder.decode("", "")) : null;
    }

    /**
     * updatePlayButton runs for every state before the switch. State 1 schedules the loading
     * check. State 0 shows loading, seeks back to currentPosition and may resume. States 2–4 go to
     * handlePlaybackEnded.
     */
    @Override
    public void onStateChanged(int state, int what, int arg, int position) {
        if (player == null) {
            return;
        }
        updatePlayButton(state);

        switch (state) {
            case 1:
                scheduleProgressUpdate();
                break;
            case 0:
                view.setLoadingVisible(true);
                seekTo(currentPosition, true, true);
                if (playState == 3 || playState == -1) {
                    // Posted so play runs after this callback returns; the auto-hide is scheduled
                    // from the same post.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            player.play();
                            ThreadUtils.postDelayed(hideControlsTask, 2000);
                        }
                    });
                }
                break;
            case 2:
            case 3:
            case 4:
                handlePlaybackEnded(what);
                break;
        }
    }

    /**
     * Cancels the loading check. Unless the user is seeking, it clears playState to -1, first
     * refreshing the button from the player's actual state when what is 0 and the saved state was
     * 2.
     */
    private void handlePlaybackEnded(int what) {
        ThreadUtils.removeCallbacks(progressTask);
        view.setLoadingVisible(false);
        if (!seeking) {
            if (what == 0 && playState == 2) {
                updatePlayButton(player.getPlayState());
            }
            playState = -1;
        }
    }

    /**
     * State 3 hides the play button and loading, hiding controls only when no auto-hide is
     * pending. State 2 shows the play button unless seeking and shares state 4's icon.
     */
    private void updatePlayButton(int state) {
        switch (state) {
            case 3:
                view.setPlayVisible(false);
                view.setLoadingVisible(false);
                if (hideControlsTask == null) {
                    view.setControlsVisible(false);
                }
                view.setPlayIcon(R.drawable.ie);
                break;
            case 2:
                view.setPlayVisible(!player.isSeeking());
                // falls through
            case 4:
                view.setPlayIcon(R.drawable.ik);
                break;
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean hasResumeFlag(Bundle bundle) {
        return bundle != null && bundle.getBoolean(KEY_RESUME_FLAG);
    }

    public void play() {
        if (player != null) {
            player.pause();
        }
    }

    public void replay() {
        if (player != null) {
            player.replay();
        }
    }
}
