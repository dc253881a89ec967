/*
 * Edits one clip taken from ClipManager: trim start and end, fade-in and fade-out lengths, speed
 * and volume, previewed in a private VideoPlayer. onCreate builds the working clip (index 0 unless
 * restored), loads it into the player, plays from the start time and fills the view. onStart
 * starts a ticker that runs every 10 ms. Each tick reads the position, applies the fade gain to
 * the volume, loops back at the end time and moves the seek bar. Sliders report 0–100 progress,
 * mapped onto the clip's maximum fade length; seek bars report 0–1 ratios, mapped onto source
 * time. applyChanges posts a ClipUpdateEvent and records history only when the clip differs from
 * the snapshot taken at first load.
 */
package app.edit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import presenter.BasePresenter;
import app.util.TimeUtils;
import app.util2.AppToast;
import app.util2.ClipStateResetter;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.FadeCalculator;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.mvp.presenter.GsonFactory;
import com.jalralin.instashot.videoengine.VideoClip;

import app.event.ClipUpdateEvent;

import views.VideoEditView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import app.player.VideoPlayer;

import java.util.concurrent.TimeUnit;

public class VideoPlaybackPresenter extends BasePresenter<VideoEditView> implements VideoPlayer.StateListener, VideoPlayer.PositionListener {

    public static final String TAG = StringDecoder.decode("", "");
    /**
     * The working clip that every setter edits; applyChanges posts it in a ClipUpdateEvent.
     */
    private VideoClip clip;
    /**
     * Cloned on the first backupClip call and compared with clip by isSameClip to decide whether
     * history is recorded.
     */
    private VideoClip originalClip;
    // 播放
    private VideoPlayer player;
    /**
     * Set by setPlaying and cleared by onSeekProgress. While it is false, getCurrentPosition never
     * reports less than the start time.
     */
    private boolean isPlaying;
    private int clipIndex = 0;
    /**
     * The last fade gain sent to the player. updateVolume sets a new volume only when the gain
     * moves more than 0.01 from this value.
     */
    private float lastVolumeScale = 10;
    private ClipManager clipManager ;
    /**
     * When true, checkDuration refuses; it is saved and restored with the instance state.
     */
    private boolean isLocked = false;
    /**
     * Set by applyChanges and kept across instance-state restore.
     */
    private boolean isApplied = false;

    public VideoPlaybackPresenter(VideoEditView view) {
        super(view);
        clipManager = ClipManager.getInstance(context);
    }

    @Override
    public String getPresenterTag() {
        return "";
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extra) {
        // initClip must run first, because initPlayer and bindClipToView both read the clip.
        super.onCreate(intent, savedInstanceState, extra);
        // 播放参数
        initClip();
        // 播放器
        initPlayer();
        // 播放参数绑定到 View
        bindClipToView();
    }

    /**
     * 初始化播放参数部分
     */
    private void initClip() {
        //视频
        if (clipIndex != -1 && clip == null) {
            // 获取 clip
            CopiedClip oldClip = clipManager.getClip(clipIndex);
            // Fetched only when no clip came back from the saved state and the index is not the
            // restore default of -1.
            clip = new VideoClip(oldClip);
        }
        // A zero duration is replaced by the full source duration.
        if(this.clip.getDuration() == 0){
            clip.setDuration(clip.getSourceDuration());
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        if (player == null) {
            player = new VideoPlayer();
            player.setCallback(this);
            player.prepare();
        }
        // backupClip also takes the first snapshot. The loaded copy gets volume 2, while the
        // clip's own volume is kept for the setVolume call below.
        VideoClip newClip = backupClip();
        newClip.setVolume(2f);
        float originalVolume = clip.getVolume();
        // On a failed load, a VideoEditActivity host is finished, but the steps below still run.
        if (player.load(
                newClip.getPath(),
                newClip.getSpeed(),
                newClip.getVolume()) == VideoPlayer.LOAD_FAILED){
            Activity activity = view.getActivity();
            if(activity instanceof VideoEditActivity){
                activity.finish();
            }
        }
        long startTime = getStartTime();
        player.pause();
        // The player always gets half the clip volume, the same factor setPlayerVolume uses; for
        // example, clip volume 1.0 plays at 0.5.
        player.setVolume(originalVolume * 0.5f);
        player.seekTo(startTime);
        player.setListener(this);
        player.play();
    }

    /**
     * 播放参数绑定到 View
     */
    private void bindClipToView() {
        view.setAudioClip(clip);
        view.setAudioDuration(getCutDuration());
        view.showStartTime(getStartTime());
        view.showEndTime(getEndTime());
        view.showSelectedDuration(getEndTime() - getStartTime());
        refreshTimeLabels();
        // Fade lengths are shown as 0–100 progress of the clip's maximum fade length.
        view.setFadeInProgress(microsToProgress((long) clip.getFadeInDuration()));
        view.setFadeOutProgress(microsToProgress((long) clip.getFadeOutDuration()));
    }

    private long getStartTime() {
        return clip.getStartTime();
    }

    private long getEndTime() {
        return clip.getEndTime();
    }

    /** Length of the cut between the two handles. */
    private long getCutDuration() {
        return clip.getEndTime() - clip.getStartTime();
    }

    private VideoClip backupClip() {
        // Returns a fresh copy filled by copyFrom. The clone into originalClip happens only once,
        // so the snapshot holds the state at first load.
        VideoClip newClip = new VideoClip(null);
        newClip.copyFrom(clip);
        if(clip != null && originalClip == null){
            try {
                originalClip = (VideoClip) clip.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return newClip;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 循环获取播放器当前的 position;
        mainHandler.post(playbackTicker);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the restore happens whether or not applyChanges ran.
        ClipStateResetter.restoreAll(context);
        releasePlayer();
    }

    @Override
    public void onResetPosition() {
        if (clip != null) {
            long startTime = getStartTime();
            seekPlayer(startTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (clip != null) {
            // Clip and snapshot are stored as Gson JSON, together with the index and both flags.
            String clipJson = GsonFactory.createGson(context).toJson(clip);
            outState.putString(StringDecoder.decode("", ""), clipJson);
        }

        if (originalClip != null) {
            String clipJson = GsonFactory.createGson(context).toJson(originalClip);
            outState.putString(StringDecoder.decode("", ""), clipJson);
        }

        outState.putInt(StringDecoder.decode("", ""), clipIndex);
        outState.putBoolean(StringDecoder.decode("", ""), isLocked);
        outState.putBoolean(StringDecoder.decode("", ""), isApplied);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // A missing index becomes -1, which stops initClip from fetching the clip from ClipManager
        // again.
        clipIndex = bundle.getInt(StringDecoder.decode("", ""), -1);
        String clipValue = bundle.getString(StringDecoder.decode("", ""));
        // A clip that is already set is kept over the saved one.
        if (clip == null) {
            clip = GsonFactory.createGson(context).fromJson(clipValue, VideoClip.class);
        }
        clipValue = bundle.getString(StringDecoder.decode("", ""), "");
        // The snapshot is restored only when a non-empty string was saved.
        if(!TextUtils.isEmpty(clipValue)){
            originalClip = GsonFactory.createGson(context).fromJson(clipValue, VideoClip.class);
        }

        this.isLocked = bundle.getBoolean(StringDecoder.decode("", "")
                ,false);
        this.isApplied = bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    private Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            // 是否停止
            if (isNotReady()) {
                // Stops the loop once the view is being removed or the player or clip is gone;
                // releasePlayer ends it this way.
                mainHandler.removeCallbacks(playbackTicker);
                return;
            }
            // Rescheduled before the work, so the ticker repeats every 10 ms until one of the stop
            // checks hits.
            mainHandler.postDelayed(playbackTicker, 10);
            long currentPosition = getCurrentPosition();
            updateVolume(currentPosition);
            loopPlayback(currentPosition);
            view.showSeekTime(currentPosition);
            // Progress is the position over the full source duration, not over the cut; for
            // example, 3,000,000 of 10,000,000 gives 0.3.
            view.updatePlayProgress((float)currentPosition / getDuration());
        }
    };

    /**
     * 播放到结尾回到开始
     */
    private void loopPlayback(final long currentPosition) {
        if (player != null && clip != null) {
            long startPosition = getStartTime();
            long endPosition = getEndTime();

            // Position is clamped to the end time, so reaching the end jumps back to the start and
            // plays on.
            if (currentPosition >= endPosition) {
                player.seekTo(startPosition);
                player.play();
            }
        }
    }

    private boolean isNotReady() {
        return view.isRemoving() || player == null || clip == null;
    }

    private long getCurrentPosition() {
        if (player == null) {
            return getStartTime();
        }
        // Always capped at the end time, and raised to the start time only when not playing. For
        // example, with start 2,000,000 and end 5,000,000, a raw 6,000,000 reports 5,000,000, and
        // a raw 1,000,000 reports 2,000,000 while isPlaying is false.
        long startUs = getStartTime();
        long endUs = getEndTime();
        long position = player.getCurrentPosition();
        if (!isPlaying) {
            position = Math.max(startUs, position);
        }
        return Math.min(endUs, position);
    }

    private void updateVolume(long currentUs) {

        long startUs = getStartTime();
        // 淡入淡出时间
        long fadeDuration = getCutDuration();
        // clip 的时间
        long clipTime = currentUs - startUs;
        // The gain comes from the cut length and the offset into the cut; for example, position
        // 3,000,000 with start 2,000,000 gives offset 1,000,000.
        float volumeScale = FadeCalculator.computeFadeGain(clip, fadeDuration, clipTime);
        // The 0.01 threshold avoids a volume call on every 10 ms tick.
        if (Math.abs(volumeScale - lastVolumeScale) > 0.01) {
            setPlayerVolume(clip.getVolume() * volumeScale);
            lastVolumeScale = volumeScale;
        }
    }

    private void setPlayerVolume(float volume) {
        if (this.player != null) {
            // Halved to match the volume set in initPlayer.
            this.player.setVolume(volume * 0.5f);
        }
    }

    private long getDuration() {
        return clip.getSourceDuration();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(playbackTicker);
        if(player != null){
            player.pause();
        }
    }

    @Override
    public void onPlayerState(int state) {

        // States 2 and 5 hide the pencil and state 3 shows it; other states leave it unchanged.
        if (state == 2) {
            view.setPencilVisible(false);
        } else if (state == 5) {
            view.setPencilVisible(false);
        } else if (state == 3) {
            view.setPencilVisible(true);
        }
    }

    public long ratioToMicros(float ratio) {
        // Scales a 0–1 ratio to the source duration; for example, 0.25 of 8,000,000 gives
        // 2,000,000.
        return (long) (ratio * getDuration());
    }

    public long ratioToTime(float ratio) {
        return (long) (ratio * getDuration());
    }

    private long convertRatioToTime(float ratio) {
        return clip.getFractionOfSource(ratio);
    }

    private long progressToMicros(int progress) {
        // Maps 0–100 onto the maximum fade length; for example, progress 50 with a maximum of
        // 4,000,000 gives 2,000,000.
        float ratio = progress / 100f;
        return (long) (clip.getMaxFadeDuration() * ratio);
    }

    private int microsToProgress(long micros) {
        // The inverse, truncated; for example, 1,000,000 of a 4,000,000 maximum gives 25.
        return (int) (micros * 100f / clip.getMaxFadeDuration());
    }

    private float progressToRatio(int progress) {
        long totalUs = getDuration();
        // Converts fade progress to a fraction of the source for the overlays; for example,
        // progress 50, a 4,000,000 maximum and a 10,000,000 source give 0.2.
        return (clip.getMaxFadeDuration() * (progress / 100f)) / totalUs;
    }

    private float microsToSeconds(float micros) {
        // Divides by one second in microseconds; for example, 1,500,000 gives 1.5.
        return micros / TimeUnit.SECONDS.toMicros(1);
    }

    private void refreshTimeLabels() {

        if (clip != null) {
            // A fade length of -1, stored by setClipStartProgress for progress 0, is shown as zero
            // seconds.
            if((long) clip.getFadeInDuration() != -1){
                view.setFadeInText(String.format(StringDecoder.decode("", ""), microsToSeconds((long) clip.getFadeInDuration())));
            }else{
                view.setFadeInText(String.format(StringDecoder.decode("", ""), microsToSeconds(0)));
            }
            if((long) clip.getFadeOutDuration() != -1){
                view.setFadeOutText(String.format(StringDecoder.decode("", ""), microsToSeconds((long) clip.getFadeOutDuration())));
            }else{
                view.setFadeOutText(String.format(StringDecoder.decode("", ""), microsToSeconds(0)));
            }
        }

        // The overlays use each fade length over the full source duration.
        view.setOverlayStart(getStartRatio());
        view.setOverlayEnd(getEndRatio());
    }

    private float getStartRatio() {
        return (long) clip.getFadeInDuration() * 1.0f / getDuration();
    }

    private float getEndRatio() {
        return (long) clip.getFadeOutDuration() * 1.0f / getDuration();
    }

    public float getRawStartTime() {
        // Places the start time as a fraction within the trim range.
        return ClipRangeHelper.getProgressFraction(clip.getStartTime(), clip.getTrimStart(), clip.getTrimEnd());
    }

    public float getRawEndTime() {
        return ClipRangeHelper.getProgressFraction(clip.getEndTime(), clip.getTrimStart(), clip.getTrimEnd());
    }

    public void onStartProgressChanged(int progress) {
        // Unlike setClipStartProgress, progress 0 here stores a zero length rather than -1.
        if (clip != null) {
            long time = progressToMicros(progress);
            clip.setFadeInDuration(time);
            view.setFadeInText(String.format(StringDecoder.decode("", ""), microsToSeconds(time)));
        }
        float ratio = progressToRatio(progress);
        view.setOverlayStart(ratio);
    }

    public void onEndProgressChanged(int progress) {
        if (clip != null) {
            long time = progressToMicros(progress);

            clip.setFadeOutDuration(time);
            view.setFadeOutText(String.format(StringDecoder.decode("", ""), microsToSeconds(time)));
        }
        float ratio = progressToRatio(progress);
        view.setOverlayEnd(ratio);
    }

    public void onStartRatioChanged(float ratio) {
        // Writes the ratio's time to the end time, raised to the start time if lower, then shows
        // it through applyPosition with right false.
        clip.setEndTime(getClampedStart(ratio));
        applyPosition(ClipRangeHelper.getProgressFraction(clip.getEndTime(), clip.getTrimStart(), clip.getTrimEnd()), false);
    }

    public void onEndRatioChanged(float ratio) {
        // Writes the ratio's time to the start time, lowered to the end time if higher, then shows
        // it through showStartTime.
        clip.setStartTime(getClampedEnd(ratio));
        applyPosition(ClipRangeHelper.getProgressFraction(clip.getStartTime(), clip.getTrimStart(), clip.getTrimEnd()), true);
    }

    public void setClipStartProgress(int startProgress) {
        if (clip != null) {
            // Zero is stored as -1, which refreshTimeLabels shows as zero seconds.
            if(startProgress == 0){
                clip.setFadeInDuration(-1);
            }else{
                clip.setFadeInDuration(progressToMicros(startProgress));
            }
        }
    }

    public void setClipEndProgress(int endProgress) {
        if (clip != null) {
            // As with the fade-in, zero progress stores -1.
            if(endProgress == 0){
                clip.setFadeOutDuration(-1);
            }else{
                clip.setFadeOutDuration(progressToMicros(endProgress));
            }
        }
    }

    /**
     * The volume is applied at once for the current position, bypassing the lastVolumeScale
     * threshold.
     */
    public void setSpeed(float progress) {
        if (clip != null) {
            clip.setSpeed(progress);
        }
        // 裁剪的开始时间
        long startPosition = getStartTime();
        long fadeDuration = getCutDuration();
        long timeScale = getCurrentPosition() - startPosition;
        float volumeScale = FadeCalculator.computeFadeGain(clip, fadeDuration, timeScale);
        // 声音在淡/出淡入的比例
        setPlayerVolume(volumeScale * clip.getVolume());
    }

    public void setPlaying(boolean playing) {
        // Stopping seeks to 0, pauses and cancels the ticker; starting only sets the flag.
        if (!playing) {
            if (player != null) {
                player.seekTo(0);
                player.pause();
            }
            mainHandler.removeCallbacks(playbackTicker);
        }
        isPlaying = playing;
    }

    private long calcSeekPosition(float ratio, int seekBarType) {

        long time = ratioToMicros(ratio);
        long maxTime = getDuration();
        long minTime = 0;

        long threshold = TimeUnit.SECONDS.toMicros(3);
        // Type 1 ignores the ratio and targets the end time, minus 3 seconds when the cut is
        // longer than that. For example, end 10,000,000 with an 8,000,000 cut seeks to 7,000,000.
        // Other types clamp ratio times the source duration to the range 0 to the source duration.
        return Math.max(minTime, Math.min(seekBarType == 1 ? getEndTime() : time, maxTime)) - (seekBarType == 1
                && threshold < getCutDuration() ?
                threshold : 0);
    }

    public void onSeekProgress(float ratio, int seekBarType) {
        if (this.clip == null) {
            return;
        }
        // Cleared so that getCurrentPosition clamps to the start time during the seek.
        isPlaying = false;
        seekPlayer(calcSeekPosition(ratio, seekBarType));
        // Type 2 restarts the ticker after 100 ms; other types refresh the cut length and the fade
        // sliders instead.
        if (seekBarType == 2) {
            mainHandler.postDelayed(playbackTicker, 100);
        } else {
            view.setAudioDuration(getCutDuration());
            view.setFadeInProgress(microsToProgress((long) clip.getFadeInDuration()));
            view.setFadeOutProgress(microsToProgress((long) clip.getFadeOutDuration()));
        }
    }

    private void applyPosition(float ratio, boolean right) {
        if (isPlaying) {
            refreshTimeLabels();
        }
        // The ratio maps to time through the clip's getFractionOfSource.
        long time = convertRatioToTime(ratio);
        if (right) {
            view.showStartTime(time);
        } else {
            view.showEndTime(time);
        }
        view.showMessage(TimeUtils.formatTime(time));
        view.showSelectedDuration(clip.getEndTime() - clip.getStartTime());
    }

    private long getClampedStart(float ratio) {
        // Never returns less than the current start time.
        long time = toClipTime(ratio);
        return time < clip.getStartTime() ? clip.getStartTime() : time;
    }

    private long getClampedEnd(float ratio) {
        // Never returns more than the current end time.
        long time = toClipTime(ratio);
        return time > clip.getEndTime() ? clip.getEndTime() : time;
    }

    private long toClipTime(float ratio) {
        return clip.getFractionOfSource(ratio);
    }

    public boolean checkDuration(){
        if(isLocked){
            return false;
        }
        // Integer division by 1,000,000 truncates to whole seconds. A source of at least one
        // second whose cut is under one second is refused with a message; for example, a 999,999
        // cut counts as 0 and is refused.
        if(clip.getSourceDuration() / 1000000 >= 1 && getCutDuration() / 1000000 < 1){
            AppToast.showTextDuration(context,context.getResources().getString(R.string.b5) +
                    String.format(StringDecoder.decode("", ""), microsToSeconds(1000000)), 0);

            return false;
        }
        return true;
    }

    public boolean applyChanges() {
        // The event is posted before the player is released, and history is recorded last; the
        // method always returns true.
        isApplied = true;
        sessionManager.post(new ClipUpdateEvent(clipIndex, clip, true, true));
        ClipStateResetter.restoreAll(context);
        releasePlayer();
        saveIfChanged(false);
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            // Clearing the reference makes isNotReady true, so a pending ticker stops itself.
            player.setListener(null);
            player = null;
        }
    }

    private void seekPlayer(long timeUs) {
        if (player != null) {
            player.seekTo(timeUs);
            player.play();
        }
    }

    protected int getConfigKey() {
        return AnalyticsEvent.CLIP_EDIT;
    }

    protected boolean isSameClip(VideoClip a, VideoClip b) {
        // Every field is compared with exact ==, floats included, so any change to speed or volume
        // counts as a difference.
        return a.getTimelineStart() == b.getTimelineStart() &&
                a.getStartTime() == b.getStartTime() &&
                a.getEndTime() == b.getEndTime() &&
                a.getFadeInDuration() == b.getFadeInDuration() &&
                a.getFadeOutDuration() == b.getFadeOutDuration() &&
                a.getSpeed() == b.getSpeed() &&
                a.getVolume() == b.getVolume();
    }

    protected boolean shouldSave(final boolean cancel) {
        if (cancel) {
            return false;
        }
        return !isSameClip(clip, originalClip);
    }

    protected void saveIfChanged(final boolean cancel) {
        if (shouldSave(cancel)) {
            int configKey = getConfigKey();
            // One history action is recorded under the CLIP_EDIT key, only when the clip differs
            // from the snapshot.
            HistoryManager.getInstance(context).recordAction(configKey);
        }
    }
}
