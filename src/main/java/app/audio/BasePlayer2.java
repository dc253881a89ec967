/*
 * Abstract base for playback controllers: init stores context, config and handler, then builds the
 * texture cache, overlay renderer, task queue and editable player in that order, since the
 * renderer reads config and the player reads context. Work posted through taskExecutor lands in a
 * lock-guarded list and runs on whichever thread calls drainTasks. Once releasePlayer marks the
 * object released, new posts are refused. This object is registered with the player as its
 * speed-curve target and clip listener.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;

import app.export.EditorPrefs;
import com.jalralin.instashot.player.DefaultCodecSelector;
import app.image.LruTextureCache;
import app.overlay.OverlayRenderer;
import app.util.AppLog;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.IPlayer;
import com.jalralin.instashot.player.RunnablePoster;
import com.jalralin.instashot.player.VideoParam;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

abstract class BasePlayer2 implements PlaybackController, IPlayer.ClipListener,
        IPlayer.ResultCallback {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Guards pendingTasks and released, and is also the monitor subclasses wait on; the notifyAll
     * after each enqueue wakes such waiters.
     */
    protected final Object lock = new Object();
    protected IPlayer player;
    protected OverlayRenderer effectRenderer;
    protected Context context;
    protected int playbackRate = 4;
    protected RunnablePoster taskExecutor;
    protected LruTextureCache thumbnailLoader;
    protected Handler handler;
    protected List<Runnable> pendingTasks;
    protected PlaybackConfig config;
    protected boolean released;

    /**
     * Returns false once released, so posts made during or after teardown are dropped instead of
     * queued.
     */
    private boolean enqueueTask(Runnable runnable) {
        synchronized (lock) {
            if (released) {
                return false;
            }
            pendingTasks.add(runnable);
            lock.notifyAll();
        }
        return true;
    }


    @Override
    public void init(Context context, PlaybackConfig config, Handler handler) {
        this.context = context;
        this.config = config;
        this.handler = handler;
        thumbnailLoader = new LruTextureCache(this.context);
        initEffects();
        initTaskQueue();
        initPlayer();
    }

    private void initPlayer() {
        player = new EditablePlayer(2, createVideoParam(),
                EditorPrefs.isEnabled(context));
        player.setSpeedCurve(this);
        player.setClipListener(this);
        player.setCodecSelector(DefaultCodecSelector.INSTANCE);
    }

    private void initEffects() {
        effectRenderer = new OverlayRenderer(context);
        effectRenderer.setLooping(config.isLooping());
        effectRenderer.prepare();
    }


    private void initTaskQueue() {
        pendingTasks = new ArrayList<>();
        // The poster is backed by enqueueTask, so anything posted is only queued here and runs
        // when some caller drains the queue.
        taskExecutor = this::enqueueTask;
    }

    /**
     * Takes the head of the list under the lock, giving first-in first-out order; returns null
     * when the list is empty.
     */
    private Runnable pollTask() {
        Runnable runnable = null;
        synchronized (lock) {
            if (pendingTasks.size() > 0) {
                runnable = pendingTasks.remove(0);
            }
        }
        return runnable;
    }


    @Override
    public void onClipEvent(int rate, int clipPosition) {
        this.playbackRate = rate;
        AppLog.error(TAG, StringDecoder.decode("", "") + playbackRate);
    }

    /**
     * Each task runs outside the lock, so a task may post more work; the loop keeps going until
     * the queue is empty, including tasks added meanwhile.
     */
    protected void drainTasks() {
        while (true) {
            Runnable task = pollTask();
            if (task == null)
                break;
            task.run();
        }
    }

    /**
     * The base supplies no video parameters to EditablePlayer; subclasses may override.
     */
    protected VideoParam createVideoParam() {
        return null;
    }


    /**
     * released is set before the final drain so no new task can be queued after it; tasks already
     * queued still run before the player is released. Does nothing when there is no player.
     */
    protected void releasePlayer() {
        if (player != null) {
            synchronized (lock) {
                released = true;
            }
            drainTasks();
            player.release();
            player = null;
        }
    }
}
