/*
 * Plays one video clip through an EditablePlayer and draws its frames into a TextureView on a GL
 * render thread. Opening a path or uri loads the clip through PlayerHelper. On prepare, the clip
 * becomes track 0, is sought to 0 and is started if requested. onProgress takes player states: it
 * updates the playing flag, handles looping and forwards each state to the seek scheduler and the
 * state listener. onResult takes frames: it stores them under the object lock and requests a
 * render, and the GL thread's draw callback then draws the frame and arms the first-frame notice.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import app.gl.FrameBufferCache;
import app.gl.GlBlendStateUtils;
import app.media2.GoogleCodecSelector;
import app.util.Logger;
import app.util.PathUtils;
import app.util.ThreadUtils;
import app.util3.AppUtils;
import app.util3.BackgroundRunner;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.PlayerApi;
import com.jalralin.instashot.player.PlayerStates;
import com.jalralin.instashot.player.RunnablePoster;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.GLRenderer;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.VideoPlayer;

import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 控制视频播放和绘制
 */
public class VideoAudioPlayer implements PlayerApi.ProgressListener, PlayerApi.ResultListener {
    /**
     * Its HubCallback sends scheduled seeks to performSeek and answers isPlaying from the playing
     * flag.
     */
    private final VideoSeeker seekScheduler = new VideoSeeker(new HubCallback() {
        @Override
        public void onSeek(int renderId, long seekPos, boolean forceSeek) {
            VideoAudioPlayer.this.performSeek(renderId, seekPos, forceSeek);
        }

        @Override
        public boolean isPlaying() {
            return isPlayingState();
        }
    });
    private FirstFrameDispatcher firstFrameDispatcher;
    /**
     * Queues tasks as events on the GL thread. Each SurfaceHolder created in loadClip is given
     * this same queue.
     */
    private RunnablePoster taskRunner;
    private PlayerApi player;
    private Context c;
    /**
     * Latest frame from onResult. It is written in onResult and drawn in drawFrame, and both hold
     * this object's lock while doing so.
     */
    private FrameInfo currentFrame;
    private DefaultImageLoader dil;
    private GLRenderer glThread;
    private Handler handler;
    private VideoClip clip;

    private GLHelper surfaceComponent;
    private FrameRenderer frameRenderer;

    /**
     * Last state from onProgress. It starts at 0 and release resets it to 0.
     */
    private int state = 0;
    //是否循环播放
    private boolean needLoop;
    /**
     * Set true by performSeek, by state 1 and by looping at state 4. Cleared by states 2, 3 and 5,
     * and by state 4 when not looping.
     */
    private boolean playing;
    private boolean readyToStart;

    private VideoPlayer.StateListener stateListener;
    private VideoPlayer.PositionListener progressListener;
    /**
     * Floor applied to seeks on render index -1 or 0.
     */
    private long playRangeBeginTimeUs = 0;

    /**
     * Last requested seek position, before the floor is applied. It is also set from a paused
     * frame's timestamp and is read by logSeek.
     */
    private long seekPosition;
    /**
     * When false, requestRender returns without asking the GL thread to draw. Frames still arrive
     * through onResult.
     */
    private boolean renderEnabled = true;

    public VideoAudioPlayer() {
        c = InstashotApplication.getAppContext();
        glThread = new GLRenderer(c);
        glThread.setContextVersion(2);
        glThread.setEglConfigChooser(8, 8, 8, 8, 16, 0);
        glThread.setRenderer(new SurfaceRenderer(this));
        glThread.setRenderMode(0);
        glThread.setPreserveEGLContextOnPause(true);
        taskRunner = new GlTaskQueue(glThread);
        handler = new Handler(Looper.getMainLooper());
        firstFrameDispatcher = new FirstFrameDispatcher(handler);

        // 初始化播放器
        boolean isNativeGlesRenderSupported = AppUtils.isSupportedGpu(c);
        player = new EditablePlayer(0, null, isNativeGlesRenderSupported);
        Logger.error("SimplePlayer", "isNativeGlesRenderSupported=" + isNativeGlesRenderSupported);
        player.setProgressListener(this);
        player.setResultListener(this);
        player.setPathResolver(new GoogleCodecSelector());
        // The image loader's size is the screen width, with a minimum of 480. For example, a
        // 360-wide screen gives 480x480.
        int minSize = Math.max(AppUtils.getScreenWidth(c), 480);
        dil = new DefaultImageLoader(c, minSize, minSize, AppUtils.getCacheDir(c));
        player.setImageLoader(dil);
    }

    private void performSeek(int renderIndex, long seekPos, boolean forceSeek) {
        if (player != null && seekPos >= 0) {
            // 播放位置改变，修改该标志
            {
                // startPlayback's replay check reads this flag. A seek issued after completion
                // therefore makes startPlayback start rather than replay.
                playing = true;
            }

            // Records the request as given, before the range floor below can raise it.
            seekPosition = seekPos;
            if (renderIndex == -1 || renderIndex == 0) {
                // Example: with playRangeBeginTimeUs at 2000000, a seek to 500000 on index 0
                // becomes 2000000. It now equals a non-zero floor, so the index becomes -1.
                seekPos = Math.max(seekPos, playRangeBeginTimeUs);
                if (seekPos == playRangeBeginTimeUs && playRangeBeginTimeUs != 0)
                    renderIndex = -1;
            }

            logSeek(renderIndex, seekPos, forceSeek);
            player.seekWithAccuracy(renderIndex, seekPos, forceSeek);
        }
    }

    private void loadClip(VideoClip clip) {
        if (player == null)
            return;
        this.clip = clip;
        VideoClipProperty clipProperty = clip.toClipProperty();
        // Each load gets a new holder, and tasks it posts go to the GL thread's event queue.
        SurfaceHolder holder = new SurfaceHolder(taskRunner);
        holder.setProperty(clipProperty);
        // Re-arms the first-frame notice for the new clip.
        firstFrameDispatcher.reset();
        player.trimTrack(1, 0, 0);
        player.replaceVideoTrack(0, clipProperty.path, holder, clipProperty);
    }

    private void logSeek(int renderIndex, long seekPos, boolean forceSeek) {
        Logger.error("SimplePlayer", "seek, index=" + renderIndex + ", seekPos=" + seekPos + ", curSeekPos=" + seekPosition
                + ", cancelPendingSeek=" + forceSeek + ", playRangeBeginTimeUs = " + playRangeBeginTimeUs);
    }

    private void releaseFrame() {
        if (currentFrame == null)
            return;
        currentFrame.dereference();
    }

    /**
     * Order matters here: the clip is loaded before the forced seek to 0, and playback starts only
     * if setPlayWhenReady(true) was called.
     */
    private void onClipPrepared(VideoClip clip) {
        loadClip(clip);
        seek(0, 0, true);
        if (readyToStart)
            startPlayback();
    }

    private void notifyProgress() {
        // The field is read once, so the null check and the call see the same listener even if
        // release clears it in between.
        VideoPlayer.PositionListener onProgressListener = progressListener;
        if (onProgressListener != null)
            onProgressListener.onPositionChanged(getCurrentPosition());
    }

    private void notifyState(int state) {
        // The seek scheduler sees every state, even when no state listener is set. The listener's
        // three extra arguments are passed as 0.
        seekScheduler.onStateChanged(state, getCurrentPosition());
        if (stateListener != null) {
            stateListener.onStateChanged(state, 0, 0, 0);
            Logger.error("SimplePlayer", "state = " + PlayerStates.nameOf(state));
        }
    }

    /**
     * Paired with releaseFrame in drawFrame's finally block, so the frame holds an extra reference
     * for the length of one draw.
     */
    private void retainFrame() {
        if (currentFrame == null)
            return;
        currentFrame.reference();
    }

    private void releasePlayer() {
        // The reference is captured before the field is nulled. Release then runs on a background
        // thread, while the public methods here already see null and return early.
        PlayerApi playerRef = player;
        BackgroundRunner.runInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Logger.error("SimplePlayer", "Release Player");
                playerRef.release();
                return true;
            }
        }, "SimplePlayer");
        player = null;
    }

    private void releaseGlThread() {
        GLRenderer glRef = glThread;
        // The handle is captured for the posted release, and the field is nulled right away so
        // requestRender stops asking for draws.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                BackgroundRunner.runInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        Logger.error("SimplePlayer", "Release GLThread");
                        if (glRef != null)
                            glRef.release();
                        return true;
                    }
                }, "SimplePlayer");
            }
        });
        glThread = null;
    }

    /**
     * Runs on the GL thread from SurfaceRenderer.onDrawFrame. The renderer is created lazily here
     * because its GL setup needs that thread's current context.
     */
    private void drawFrame(int width, int height) {
        if (frameRenderer == null) {
            frameRenderer = new FrameRenderer(c);
            frameRenderer.init();
        }
        frameRenderer.setOutputSize(width, height);

        // The lock is held for the whole draw, so onResult cannot replace currentFrame partway
        // through a frame.
        synchronized (this) {
            try {
                retainFrame();

                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                frameRenderer.drawFrame(currentFrame, width, height);

                // Called even when currentFrame is null. The dispatcher ignores null and invalid
                // frames and notifies only once per reset.
                firstFrameDispatcher.scheduleFirstFrame(currentFrame);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if drawing throws, so blend state is restored and the extra frame
                // reference is always dropped.
                GlBlendStateUtils.restoreAllBlendStates();
                releaseFrame();
            }
        }
    }

    /**
     * 请求绘制
     */
    public void requestRender() {
        // Copied to a local because release nulls the field.
        GLRenderer glThread1 = glThread;
        if (glThread1 == null || !renderEnabled)
            return;
        glThread1.requestRender();
    }

    /**
     * While rendering is off, new frames are decoded but not drawn to the surface.
     */
    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    /**
     * True until the player reports its first state after a clip was opened.
     */
    public boolean isPreparing() {
        return state == PlayerStates.IDLE;
    }

    public void seek(int renderIndex, long seekPos, boolean forceSeek) {
        // Public seeks go through the scheduler. Only looping and replay call performSeek
        // directly.
        seekScheduler.seekTo(renderIndex, seekPos, forceSeek);
    }

    /**
     * 加载结束后是否立马开始播放
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        readyToStart = playWhenReady;
    }

    public void openUri(Uri uri, PlayerHelper.LoadListener loadListener) {
        // The anonymous subclass first tells the wrapped listener through the adapter, then loads
        // the prepared clip into the player.
        PresenterCallbackAdapter presenterCallbackImpl = new PresenterCallbackAdapter(loadListener) {
            @Override
            public void onPrepared(EditableClip editable) {
                super.onPrepared(editable);
                onClipPrepared(editable);
            }
        };
        new PlayerHelper(c, presenterCallbackImpl).loadMediaClip(uri);
    }

    public void openPath(String videoPath, PlayerHelper.LoadListener loadListener) {
        Uri uri = PathUtils.toUri(videoPath);
        openUri(uri, loadListener);
    }

    public void setLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    public void setPlayRange(long inMs, long outMs) {
        // Ignored before a clip is prepared or after release.
        if (player == null || clip == null)
            return;
        VideoClipProperty property = clip.toClipProperty();
        property.startTime = inMs;
        property.endTime = outMs;
        player.configureVideoClip(0, property);
    }

    public void setSeekPosition(long seekPosition) {
        // 更新seek的初始时间
        this.seekPosition = seekPosition;
    }

    public void setStateListener(VideoPlayer.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPlaybackListener(PlaybackStateListener statusListener) {
        seekScheduler.setListener(statusListener);
    }

    public void setProgressListener(VideoPlayer.PositionListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTextureView(TextureView textureView) {
        // Detaches any previous view so its callbacks stop, and re-arms the first-frame notice for
        // the new surface. Call this before release, since glThread is null afterwards.
        GLHelper glHelper = surfaceComponent;
        if (glHelper != null)
            glHelper.detach();
        firstFrameDispatcher.reset();
        GLRenderer glThread1 = glThread;
        surfaceComponent = GLHelper.forTextureView(textureView, glThread1);
    }

    /**
     * 开始或继续播放，播放结束后从头重新播放
     */
    public void startPlayback() {
        if (player == null)
            return;
        PlayerApi player1 = player;
        // Example: after completion (state 4) at a non-zero position with playing false, this
        // replays from 0. In every other case it just starts the player.
        if (!playing && getState() == 4 && getCurrentPosition() != 0)
            replay();
        else
            player1.start();
    }

    @Override
    public void onProgress(int state, int index) {
        // The state is stored before any handling, so getState and isPaused already report it
        // during the switch.
        this.state = state;
        // States handled here: 1 sets playing, 2, 3 and 5 clear it, 4 loops or stops, and 9 starts
        // playback. Any other code is only stored and forwarded.
        switch (state) {
            case 1:
                playing = true;
                break;
            case 2:
            case 3:
                playing = false;
                break;
            case 4:
                // 循环播放时从头开始
                if (needLoop && player != null) {
                    playing = true;
                    // Looping seeks straight to 0, bypassing the seek scheduler, then restarts the
                    // player.
                    performSeek(0, 0, true);
                    player.start();
                } else {
                    playing = false;
                }

                // At completion the listener gets the position at once, on the calling thread, not
                // through the handler.
                VideoPlayer.PositionListener progressListener = this.progressListener;
                if (progressListener != null)
                    progressListener.onPositionChanged(getCurrentPosition());
                break;
            case 5:
                playing = false;
                break;
            case 9:
                startPlayback();
                break;
        }

        // Every state, handled in the switch or not, reaches the seek scheduler and the state
        // listener.
        notifyState(state);
    }

    public long getCurrentPosition() {
        if (player == null)
            return 0;
        return player.getCurrentPosition();
    }

    @Override
    public void onResult(Object o, boolean b) {
        // The object must be a FrameInfo or null, or the cast throws. The frame is stored and the
        // render requested under the lock, so a draw in progress finishes with the old frame.
        // While paused, the frame's timestamp becomes the stored seek position.
        synchronized (this) {
            currentFrame = (FrameInfo) o;
            requestRender();

            if (currentFrame != null && isPaused())
                setSeekPosition(currentFrame.getTimestamp());
        }

        if (progressListener != null) {
            // Posted to the main looper, where notifyProgress reads the listener again.
            handler.post(() -> notifyProgress());
        }
    }

    public int getState() {
        return state;
    }

    /**
     * 播放器是否暂停中
     */
    public boolean isPaused() {
        return state == 3;
    }

    /**
     * 播放器是否卡顿或播放中
     */
    public boolean isPlayingState() {
        return playing;
    }

    public void pause() {
        if (player == null)
            return;
        player.pause();
    }

    /**
     * GL resources are freed by an event on the GL thread, only if a renderer was created, and
     * that event also releases the GL thread; otherwise the GL thread is released directly.
     * After this, player is null and the public methods
     * return early.
     */
    public void release() {
        Logger.error("SimplePlayer", "release");
        if (frameRenderer != null) {
            // The renderer is freed on the GL thread, where its context is current. The GL thread
            // is released from inside that same event.
            glThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Logger.error("SimplePlayer", "GLThread released");
                    frameRenderer.release();
                    frameRenderer = null;
                    FrameBufferCache.getInstance(c).clear();
                    releaseGlThread();
                }
            });
        } else {
            releaseGlThread();
        }

        // Detaching stops surface callbacks into the renderer that is being released.
        if (surfaceComponent != null) {
            surfaceComponent.detach();
            surfaceComponent = null;
        }

        releasePlayer();
        state = 0;
        stateListener = null;
        progressListener = null;
        // Clearing these listeners keeps later callbacks from reaching listeners set before
        // release.
        this.seekScheduler.clearListeners();
        firstFrameDispatcher.clearListeners();
        if (dil != null) {
            dil.release();
            dil = null;
        }
    }

    public void replay() {
        if (player == null)
            return;
        // Pauses before the forced seek to 0, and that seek also sets playing, so start resumes
        // from the beginning.
        player.pause();
        performSeek(0, 0, true);
        player.start();
    }

    /**
     * 将任务抛入GL线程执行
     */
    static class GlTaskQueue implements RunnablePoster {
        private final GLRenderer glThread;

        GlTaskQueue(GLRenderer glThread) {
            this.glThread = glThread;
        }

        @Override
        public boolean post(Runnable task) {
            // The task runs later on the GL thread, and post reports true whenever it returns.
            glThread.queueEvent(task);
            return true;
        }
    }

    /**
     * Stores the surface size from onSurfaceChanged on the GL thread and passes it to the owner's
     * drawFrame for each frame.
     */
    static class SurfaceRenderer implements GLRenderer.GlRendererCallback {
        private int width;
        private int height;
        private final VideoAudioPlayer owner;

        SurfaceRenderer(VideoAudioPlayer owner) {
            this.owner = owner;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            VideoAudioPlayer owner1 = owner;
            if (owner1 != null) {
                // Draws at the size from the latest onSurfaceChanged, which is 0x0 if none has
                // arrived yet.
                owner1.drawFrame(width, height);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Logger.error("SimplePlayer", "surfaceChanged, width: " + width + ", height:" + height);
            this.width = width;
            this.height = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Logger.error("SimplePlayer", "surfaceCreated");
        }
    }
}
