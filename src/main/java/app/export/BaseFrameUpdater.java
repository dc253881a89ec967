/*
 * Shared base for players that wrap an EditablePlayer. initialize stores context, config and
 * handler, builds the frame cache and ScaleRenderer, and sets up the task queue. Only after that
 * does it create the player, which calls the createVideoParam hook and registers this object as
 * both listeners. Runnables posted through playerCallback wait in pendingTasks under lock until
 * drainTasks runs them, and releasePlayer blocks new posts before draining and releasing the
 * player.
 */
package app.export;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.PlayerApi;
import com.jalralin.instashot.player.RunnablePoster;
import com.jalralin.instashot.player.VideoParam;

import app.gl.FrameBufferCache;
import app.media2.GoogleCodecSelector;
import app.render.ItemLayerRenderer;
import app.render.ScaleRenderer;
import app.settings.ServicePreferences;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

abstract class BaseFrameUpdater implements VideoPlayer, PlayerApi.ProgressListener,
    PlayerApi.ResultListener {

  protected final Object lock = new Object();
  protected int state = 4;
  protected List<Runnable> pendingTasks;
  protected RunnablePoster playerCallback;
  protected boolean released;
  protected ScaleRenderer helper;
  protected PlaybackConfig config;
  protected PlayerApi player;
  protected FrameBufferCache frameHelper;
  protected Context context;
  protected Handler handler;

  /**
   * Removes the oldest task under the lock, or returns null when the queue is empty.
   */
  private Runnable pollTask() {
    synchronized (lock) {
      Runnable task = null;
      if (pendingTasks.size() > 0) {
        task = pendingTasks.remove(0);
      }
      return task;
    }
  }

  /**
   * Rejects tasks once released is set, so the drain in releasePlayer works through a finite
   * queue.
   */
  private boolean postTask(Runnable task) {
    synchronized (lock) {
      if (released) {
        return false;
      }
      pendingTasks.add(task);
      lock.notifyAll();
      return true;
    }
  }

  private void initHelper() {
    helper = new ScaleRenderer(context);
    helper.setSupportAlpha(config.isSupportAlpha());
    helper.onInit();
  }

  private void initTaskQueue() {
    pendingTasks = new ArrayList<>();
    playerCallback = (task) -> this.postTask(task);
  }

  @Override
  public void initialize(Context context, PlaybackConfig config, Handler handler) {
    this.context = context;
    this.config = config;
    this.handler = handler;
    frameHelper = new FrameBufferCache(this.context);
    initHelper();
    initTaskQueue();
    createPlayer();
  }

  @Override
  public void playAt(long timestamp) {
    PlaybackHelper.seekPlayer(this, timestamp);
  }

  @Override
  public void play() {
    PlaybackHelper.start(this);
  }

  @Override
  public void onProgress(int state, int progress) {
    this.state = state;
    Logger.error("BaseFrameUpdater", "state changed to mState = " + this.state);
  }

  @Override
  public void setCallback(ItemLayerRenderer draw) {
    PlaybackHelper.attachListener(this, draw);
  }

  /**
   * Runs tasks on the calling thread outside the lock, so a task may post more. The loop ends only
   * when the queue is empty.
   */
  protected void drainTasks() {
    while (true) {
      final Runnable task = pollTask();
      if (task == null) {
        break;
      }
      task.run();
    }
  }

  /**
   * Subclass hook that createPlayer reads during initialize; this base returns null.
   */
  protected VideoParam createVideoParam() {
    return null;
  }

  /**
   * Sets released before draining, so no task posted afterwards is queued, then frees and nulls
   * the player. A second call does nothing.
   */
  protected void releasePlayer() {
    if (player != null) {
      synchronized (this.lock) {
        released = true;
      }
      drainTasks();
      player.release();
      player = null;
    }
  }

  private void createPlayer() {
    VideoParam param = createVideoParam();
    player = new EditablePlayer(2, param, ServicePreferences.isNativeGlesRenderSupported(context));
    player.setProgressListener(this);
    player.setResultListener(this);
    player.setPathResolver(new GoogleCodecSelector());
  }
}
