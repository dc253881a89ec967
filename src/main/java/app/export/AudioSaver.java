/*
 * Mixes a project's audio into project.outputPath on a background thread. saveAudio builds an
 * EditablePlayer, adds standalone audio clips, overlap speed clips, main-track clips and pip clips
 * as tracks, then waits on this object's monitor until onProgress reports a final state or
 * progress stalls. runSaveTask wraps this with one retry, output validation, notifications and
 * failure messages to the handler. startSavingIfNeeded and release coordinate the single save
 * thread under the class lock, and getProgress reads currentPts, which the wait loop refreshes.
 */
package app.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.analytics2.ToastUtils2;
import app.settings.ServicePreferences;
import app.settings.VideoServicePreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util3.ErrorReporter;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.AudioSaveParam;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.LogUtil;
import com.jalralin.instashot.player.PlayerApi;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.ClipState;

import java.util.concurrent.TimeUnit;

public class AudioSaver implements PlayerApi.ProgressListener {

  private static final String TAG = "AudioSaver";

  /**
   * Published only after init has run, and read without locking by getInstance's first check.
   */
  private static volatile AudioSaver instance;
  private Context context;
  private Handler handler;
  private Thread saveThread;
  private int baseProgress;

  private VideoProject project;
  private PlayerApi player;
  /**
   * Written by onProgress and release under this object's monitor, and polled by the saveAudio
   * wait loop.
   */
  private int state = 0;
  /**
   * Latest player position, in the same unit as project.duration, refreshed on each pass of the
   * wait loop.
   */
  private long currentPts;

  private AudioSaver(Context context) {
    this.context = context;
  }

  /**
   * Adds the clip's stored audio property unchanged on the clip's own row. A null clip or path is
   * skipped, which lets saveAudio pass overlap speed clips that may be absent.
   */
  private void addClip(VideoClip clip) {
    if (clip != null && clip.getPath() != null) {
      int row = clip.getRow();
      AudioClipProperty property = clip.getAudioProperty();
      Logger.error(TAG, "row = " + row + ", "
          + "startTimeInTrack= " + property.startTimeInTrack + ", "
          + "endTimeInTrack= " + (property.startTimeInTrack + property.endTime) + ", "
          + "path=" + clip.getPath());
      player.addAudioTrack(row, clip.getPath(), property);
    }
  }

  /**
   * Builds a fresh AudioClipProperty for every audible main-track and pip clip, deriving timing,
   * fades and speed instead of using the clip's stored property.
   */
  private void buildAudioClips() {
    // 主轨片段在第5、6行交替放置
    int row = 5;
    for (int i = 0; i < project.videoClips.size(); ++i) {
      VideoClip clip = project.videoClips.get(i);
      if (!isClipAudible(clip)) {
        continue;
      }
      // The previous clip counts if it is audible or has a valid overlap, because its overlap sets
      // this clip's fade-in.
      VideoClip preClip = null;
      int pos = i - 1;
      if (pos >= 0) {
        VideoClip tmp = project.videoClips.get(pos);
        if (isClipAudible(tmp) || tmp.getOverlapInfo().isValid()) {
          preClip = tmp;
        }
      }
      AudioClipProperty property = new AudioClipProperty();
      long startTimeInTrack = clip.getStartOffset();
      property.startTime = clip.getStartTime();
      // For a reversed project, the source start moves past the later of getPositionY and
      // getPositionX, converted by 1,000,000. The track offset is the time after getPositionY +
      // getScaleY, capped at the timeline duration and floored at 0. Example: start 0, duration
      // 10, positionY 2 and scaleY 5 give 3,000,000.
      if (project.reverse) {
        ClipState info = clip.getMediaInfo();
        long aheadTime = (long) (Math.max(info.getPositionY(), info.getPositionX())
            * 1000.0 * 1000.0);
        property.startTime = Math.max(aheadTime, clip.getStartTime());
        long aftTime = (long) ((info.getStartTime() + info.getDuration()
            - (info.getPositionY() + info.getScaleY()))
            * TimeUnit.SECONDS.toMicros(1));
        aftTime = Math.min(aftTime, clip.getTimelineDuration());
        startTimeInTrack = Math.max(0, aftTime);
      }
      property.endTime = clip.getEndTime();
      property.startTimeInTrack = startTimeInTrack;
      property.fadeInDuration = 0;
      property.fadeInStartOffsetUs = 0;
      property.fadeOutDuration = 0;
      property.fadeOutEndOffsetUs = 0;
      property.volume = clip.getVolume();
      property.speed = clip.getPlaybackSpeed();
      property.reverse = project.reverse;
      property.voiceChangeInfo = clip.getVoiceChangeInfo();
      property.noiseReduceInfo = clip.getNoiseReduceInfo();
      if (!project.reverse) {
        property.curveSpeed = CurveSpeedNode.toArray(clip.getSpeedPoints());
      }
      // The fade-in equals the previous clip's valid overlap; when that overlap is reversed, the
      // fade is halved and starts halfway in. Example: an overlap of 400,000 gives a 200,000
      // fade-in offset by 200,000.
      if (preClip != null
          && preClip.getOverlapInfo() != null
          && preClip.getOverlapInfo().getValidDurationUs() > 0) {
        if (preClip.getOverlapInfo().isReversed()) {
          property.fadeInStartOffsetUs = preClip.getOverlapInfo().getValidDurationUs() / 2;
          property.fadeInDuration = preClip.getOverlapInfo().getValidDurationUs() / 2;
        } else {
          property.fadeInDuration = preClip.getOverlapInfo().getValidDurationUs();
        }
      }
      // The clip's own overlap sets its fade-out the same way: halved, and ending early, when
      // reversed.
      if (clip.getOverlapInfo() != null
          && clip.getOverlapInfo().getValidDurationUs() > 0) {
        if (clip.getOverlapInfo().isReversed()) {
          property.fadeOutDuration = clip.getOverlapInfo().getValidDurationUs() / 2;
          property.fadeOutEndOffsetUs = clip.getOverlapInfo().getValidDurationUs() / 2;
        } else {
          property.fadeOutDuration = clip.getOverlapInfo().getValidDurationUs();
        }
      }
      Logger.error(TAG, "row = " + row + ", "
          + "startTimeInTrack= " + property.startTimeInTrack + ", "
          + "endTimeInTrack= " + (property.startTimeInTrack + property.endTime) + ", "
          + "path=" + clip.getMediaInfo().getFilePath());
      player.addAudioTrack(row,
          clip.getMediaInfo().getFilePath(), property);
      // Only audible clips toggle the row, so consecutive added clips land on different rows.
      row = row == 5 ? 6 : 5;
    }
    if (project.pipItems != null) {
      for (PipItem item : project.pipItems) {
        VideoClip clip = item.getClip();
        if (!isClipAudible(clip)) {
          continue;
        }
        AudioClipProperty property = new AudioClipProperty();
        property.startTime = clip.getStartTime();
        property.endTime = clip.getEndTime();
        // Pip clips start at the item's source start and are never marked reversed, even in
        // reversed projects.
        property.startTimeInTrack = item.getSourceStart();
        property.fadeInDuration = 0;
        property.fadeInStartOffsetUs = 0;
        property.fadeOutDuration = 0;
        property.fadeOutEndOffsetUs = 0;
        property.volume = clip.getVolume();
        property.speed = clip.getPlaybackSpeed();
        property.reverse = false;
        property.voiceChangeInfo = clip.getVoiceChangeInfo();
        property.noiseReduceInfo = clip.getNoiseReduceInfo();
        if (!project.reverse) {
          property.curveSpeed = CurveSpeedNode.toArray(clip.getSpeedPoints());
        }
        // Pip tracks take row 7 and above, offset by the item's own row.
        int playerRow = 7 + item.getRow();
        player.addAudioTrack(playerRow,
            clip.getMediaInfo().getFilePath(), property);
        Logger.error(TAG, "row = " + playerRow + ", "
            + "startTimeInTrack= " + property.startTimeInTrack + ", "
            + "endTimeInTrack= " + (property.startTimeInTrack + property.endTime) + ", "
            + "path=" + clip.getMediaInfo().getFilePath());
      }
    }
  }

  /**
   * Uses double-checked locking: init runs before the saver is published, and only the first
   * caller's context is kept.
   */
  public static AudioSaver getInstance(Context context) {
    if (instance == null) {
      synchronized (AudioSaver.class) {
        if (instance == null) {
          AudioSaver saver = new AudioSaver(context);
          saver.init();
          instance = saver;
        }
      }
    }
    return instance;
  }

  private void init() {
  }

  /**
   * A clip is audible when its volume is at least 0.01, its media has audio and it is not muted.
   * Its window from getPositionY to getPositionY + getScaleY, in seconds, must also overlap its
   * start and end times. Example: positionY 2 and scaleY 3 end at 5,000,000, so a start time of
   * 6,000,000 excludes the clip.
   */
  private boolean isClipAudible(VideoClip clip) {
    if (clip.getVolume() < 0.01F
        || !clip.getMediaInfo().hasAudio()
        || clip.isMuted()) {
      return false;
    }
    long factor = TimeUnit.SECONDS.toMicros(1);
    double clipEndTime = clip.getMediaInfo().getPositionY()
        + clip.getMediaInfo().getScaleY();
    if (clipEndTime * factor < clip.getStartTime()) {
      return false;
    }
    double clipStartTime = clip.getMediaInfo().getPositionY();
    if (clipStartTime * factor >= clip.getEndTime()) {
      return false;
    }
    return true;
  }

  /**
   * These states end the saveAudio wait loop: release sets 8, and a completed stall check sets 7.
   */
  private boolean isFinalState(int state) {
    if (state == 5
        || state == 7
        || state == 8) {
      return true;
    }
    return false;
  }

  /**
   * Runs one save. If it stalled (-2), it releases the player, deletes the partial output and
   * tries once more.
   */
  private void runSaveTask() {
    try {
      ToastUtils2.showNotification(context, "SaveAudio_Start", "");
      int result = saveAudio();
      if (result == -2) {
        Logger.error(TAG, "ERROR_SAVE_SUSPENDED");
        ToastUtils2.showNotification(context, "SaveAudioSuspendRetry", "");
        releasePlayer();
        FileUtils2.deleteFilePath(project.outputPath);
        result = saveAudio();
        if (result > 0) {
          ToastUtils2.showNotification(context, "SaveAudioSuspendRetrySuccess", "");
        } else {
          ToastUtils2.showNotification(context, "SaveAudioSuspendRetryFailed", "");
        }
      }
      // A release during the save leaves state 8. The notification then reports the percentage
      // reached (3,000,000 of 10,000,000 gives 30), and the finally block still frees the player.
      if (state == 8) {
        Logger.error(TAG, "STATE_SAVE_CANCELLED");
        ToastUtils2.showNotification(context, "SaveAudioCancelled", "" +
            (int) (currentPts * 100 / project.duration));
        return;
      }
      // A positive result stands only if VideoEditor can read the output; otherwise it becomes
      // -6146.
      if (result > 0 && VideoEditor.getVideoInfo(context, project.outputPath) == null) {
        Logger.error(TAG, "ERROR_SAVE_AUDIO_BAD_FILE " +
            FileUtils2.getFileLength(project.outputPath) + ", mState=" + state);
        result = -6146;
      } else {
        Logger.error(TAG, "SaveAudioSuccess " +
            FileUtils2.getFileLength(project.outputPath) + ", mState=" + state);
      }
      if (result > 0) {
        VideoServicePreferences.setAudioSaveFinished(context, true);
        ToastUtils2.showNotification(context, "SaveAudio_Success", "");
      } else {
        ToastUtils2.showNotification(context, "SaveAudio_Fail", "");
      }
      // Failures are stored in preferences and posted as message 20482 with arg1 -6145 and arg2
      // set to the result, so setHandler must be called before saving.
      if (result <= 0) {
        VideoServicePreferences.setAudioSaveFailed(context, result);
        Message msg = Message.obtain(handler, 20482);
        msg.arg1 = -6145;
        msg.arg2 = result;
        handler.sendMessage(msg);
        ErrorReporter.reportMuxNotCompleted();
      }
    } catch (Exception error) {
      error.printStackTrace();
      VideoServicePreferences.setAudioSaveFailed(context, -1);
      Message msg = Message.obtain(handler, 20482);
      msg.arg1 = -6145;
      msg.arg2 = -1;
      handler.sendMessage(msg);
    } finally {
      releasePlayer();
    }
  }

  /**
   * Starts a new thread on every call. startSavingIfNeeded makes sure only one is created until
   * release clears saveThread.
   */
  private void startThread() {
    saveThread = new Thread(() -> {
      runSaveTask();
    });
    saveThread.start();
  }

  /**
   * Scales currentPts linearly from baseProgress up to 95, and returns 95 once the finished flag
   * is set. project.duration must be nonzero. Example: base 20 and position 5,000,000 of
   * 10,000,000 give 57.
   */
  public int getProgress() {
    if (VideoServicePreferences.isAudioSaveFinished(context)) {
      return 95;
    }
    if (project == null) {
      return baseProgress;
    }
    return (int) (baseProgress + (95 - baseProgress) * currentPts / project.duration);
  }

  public Thread getThread() {
    return saveThread;
  }

  @Override
  public void onProgress(int state, int progress) {
    Logger.error(TAG, "onStateChanged=" + state + ", " + progress);
    if (state == 5) {
      ToastUtils2.showNotification(context, "SaveAudioError", "" + progress);
    }
    // State 7 is sticky, so later callbacks cannot overwrite a completed save. Reaching a final
    // state wakes the saveAudio wait loop.
    synchronized (AudioSaver.this) {
      if (this.state == 7) {
        return;
      }
      Logger.error(TAG, "Change state from " + this.state + " to " + state);
      this.state = state;
      if (isFinalState(state)) {
        AudioSaver.this.notifyAll();
      }
    }
  }

  /**
   * Cancels by setting state 8 and waking the wait loop. It then joins the save thread under the
   * class lock, so startSavingIfNeeded cannot start another thread meanwhile, and finally resets
   * the state and frees the player.
   */
  public void release() {
    synchronized (AudioSaver.this) {
      state = 8;
      AudioSaver.this.notifyAll();
    }
    synchronized (AudioSaver.class) {
      if (saveThread != null && saveThread.isAlive()) {
        try {
          saveThread.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    saveThread = null;
    synchronized (AudioSaver.this) {
      state = 0;
    }
    releasePlayer();
    Logger.error(TAG, "release");
  }

  /**
   * Because of the null check under the monitor, repeated calls from release, the retry path and
   * runSaveTask's finally block do nothing after the first.
   */
  public void releasePlayer() {
    synchronized (this) {
      if (player != null) {
        player.release();
        player.setProgressListener(null);
        player = null;
      }
    }
  }

  /**
   * Blocks the caller until the save ends. Returns 1 on completion, -2 on a stall short of the
   * full duration, and -1 on any other final state.
   */
  public int saveAudio() throws InterruptedException {
    AudioSaveParam param = new AudioSaveParam();
    param.outputPath = project.outputPath;
    param.bitRate = project.bitRate;
    param.channelLayout = 3;
    param.channels = 2;
    param.format = 1;
    param.freq = 44100;
    LogUtil.setCallback(Logger::error);
    Logger.error(TAG, "saveAudio bitrate=" + project.bitRate);
    // Reset before creating the player, so that a final state left by an earlier run does not end
    // the new loop at once.
    state = 0;
    player = new EditablePlayer(3, param, ServicePreferences.isNativeGlesRenderSupported(context));
    player.setProgressListener(this);
    for (VideoClip item : project.audioClips) {
      addClip(item);
    }
    for (VideoClip clip : project.videoClips) {
      addClip(clip.getOverlapInfo().getSpeedInfo());
    }
    buildAudioClips();
    player.trimTrack(5, project.duration, 0);
    player.seekWithAccuracy(-1, 0, true);
    player.start();
    int result = -1;
    long progress = 0;
    boolean sendLogCat = false;
    long lastTime = System.currentTimeMillis();
    // wait(500) releases the monitor so that onProgress and release can change the state, and it
    // bounds each poll to about half a second.
    synchronized (this) {
      while (true) {
        if (isFinalState(state)) {
          break;
        } else {
          wait(500);
        }
        currentPts = player.getCurrentPosition();
        Logger.error(TAG, "audioSavedPts=" + currentPts + ", " + project.duration);
        // progress holds the highest position seen and lastTime records when it last rose. The
        // stall checks below measure from that time and begin only after a nonzero position is
        // read.
        if (progress < currentPts) {
          progress = currentPts;
          lastTime = System.currentTimeMillis();
        }
        if (!sendLogCat && currentPts > 0 && System.currentTimeMillis() - lastTime > 5000) {
          ErrorReporter.reportLogException();
          sendLogCat = true;
        }
        // 超过30秒进度无变化视为保存挂起
        if (currentPts > 0 && System.currentTimeMillis() - lastTime > 30 * 1000) {
          result = -2;
          ErrorReporter.reportSaveVideoFreezed();
          // A stall at or past the full duration counts as a completed save.
          if (currentPts >= project.duration) {
            state = 7;
          } else {
            Logger.error(TAG, "SaveAudioSuspended");
          }
          break;
        }
      }
    }
    Logger.error(TAG, "mState = " + state);
    if (state == 7) {
      currentPts = project.duration;
      result = 1;
    }
    return result;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public void setProject(VideoProject project) {
    this.project = project;
  }

  public void setBaseProgress(int progress) {
    this.baseProgress = Math.max(0, progress);
  }

  /**
   * Starts a save only when no thread exists and no finished output is on disk. Because saveThread
   * is kept after a save ends, repeat calls do nothing until release. The project is stored only
   * when a thread starts.
   */
  public void startSavingIfNeeded(VideoProject project) {
    synchronized (AudioSaver.class) {
      if (saveThread != null
          || (VideoServicePreferences.isAudioSaveFinished(context)
              && FileUtils2.fileExists(project.outputPath))) {
        Logger.error(TAG, "startSavingIfNeeded "
            + (saveThread != null) + ", "
            + VideoServicePreferences.isAudioSaveFinished(context));
      } else {
        if (saveThread == null) {
          setProject(project);
          startThread();
        }
      }
    }
  }
}
