/*
 * Wraps an editable player behind a single-clip playback API and renders its frames through a GL
 * render view. Importing a URI yields a clip that is loaded as source 0, sought to the start and
 * optionally played. The player hands each frame to onResult, which stores it under this object's
 * lock and requests a render; the GL thread's onDrawFrame then draws the stored frame under the
 * same lock. onClipEvent tracks the seeking flag, looping and completion, then forwards each
 * state. release frees GL objects on the GL thread and the player in the background.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.jalralin.instashot.player.DefaultCodecSelector;
import app.image.GlStateStack;
import app.image.LruTextureCache;
import app.util.AppLog;
import app.util.FileUtils;
import app.util.MainThread;
import app.util2.AppUtils;
import app.util2.BackgroundTask;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.RunnablePoster;
import com.jalralin.instashot.player.PlayerStates;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.GLRenderView;
import com.jalralin.mvp.presenter.VideoImportPresenter;

import strings.StringDecoder;

import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayer implements com.jalralin.instashot.player.VideoPlayer.ClipListener,
        com.jalralin.instashot.player.VideoPlayer.ResultCallback {
    private static final String tag = StringDecoder.decode("", "");
    /**
     * Public seeks go through this controller, and dispatchState reports every state change to it.
     */
    private final PlaybackController playbackController;
    private final FirstFrameNotifier firstFrameNotifier;
    private final Handler mainHandler;
    private VideoClip2 currentClip;
    private Context context;
    private DefaultImageLoader imageLoader;
    private FrameRenderer renderer;
    private RenderTarget surfaceTarget;
    /**
     * Lets the player's surface holders run their work on the render view's thread.
     */
    private RunnablePoster playerWrapper;
    /**
     * Holds the last state code from onClipEvent; 3 counts as ready and 4 as finished for play and
     * isReady.
     */
    private int playState;
    /**
     * A floor applied to mode -1 and mode 0 seeks in onSeekRequested.
     */
    private long startPosition;
    private com.jalralin.instashot.player.VideoPlayer player;
    private com.jalralin.mvp.presenter.VideoPlayer.StateListener listener;
    private com.jalralin.mvp.presenter.VideoPlayer.PositionListener positionListener;
    private boolean looping;
    private GLRenderView glPipeline;
    /**
     * Holds the latest frame from onResult; it is written there and read in renderFrame, both
     * under this object's lock.
     */
    private FrameInfo currentFrame;
    private long currentPosition;
    /**
     * Read only when a clip becomes ready, so setting it after loading does not start playback.
     */
    private boolean autoPlay;
    /**
     * True from a seek request until the player reports state 2, 3 or 5; it stops play from
     * replaying over a pending seek.
     */
    private boolean seeking;

    public VideoPlayer() {
        this.playState = 0;
        this.startPosition = 0L;
        this.playbackController = new PlaybackController(new PlayerCallback() {
            @Override
            public boolean isPlaying() {
                return VideoPlayer.this.isSeeking();
            }

            // 拖动进度条
            @Override
            public void onSeek(int mode, long position, boolean immediately) {
                VideoPlayer.this.onSeekRequested(mode, position, immediately);
            }
        });
        this.context = InstashotApplication.getAppContext();
        this.glPipeline = new GLRenderView(this.context);
        this.glPipeline.setEGLContextClientVersion(2);
        this.glPipeline.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glPipeline.setRenderer(new GlRenderer(this));
        this.glPipeline.setRenderMode(0);
        this.glPipeline.setPreserveEGLContextOnPause(true);
        // Player-side GL work is queued onto the render view's thread through this adapter.
        this.playerWrapper = new PlayerSurfaceAdapter(this.glPipeline);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // First-frame callbacks are therefore delivered on the main thread.
        this.firstFrameNotifier = new FirstFrameNotifier(this.mainHandler);
        boolean isSupported = AppUtils.isSupportedDevice(this.context);
        this.player = new EditablePlayer(0, null, isSupported);
        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + isSupported);
        this.player.setClipListener(this);
        this.player.setPlaybackListener(this);
        this.player.setCodecSelector(DefaultCodecSelector.INSTANCE);
        // The image loader's target is the screen width with a floor of 480; a 360-pixel-wide
        // screen still gets 480x480.
        int screenWidth = Math.max(app.util3.AppUtils.getScreenWidth(this.context), 480);
        this.imageLoader = new DefaultImageLoader(this.context, screenWidth, screenWidth, AppUtils.getLogDir(this.context));
        this.player.setImageLoader(this.imageLoader);
    }

    // 拖动进度条
    private void onSeekRequested(int mode, long position, boolean exact) {
        // Negative positions and a released player are ignored.
        if (this.player != null && position >= 0) {
            this.seeking = true;
            this.currentPosition = position;
            // Mode -1 and mode 0 targets are clamped up to startPosition. For example, with
            // startPosition 2000 a request for 500 becomes 2000, and because it lands exactly on a
            // non-zero start it is sent as mode -1.
            if (mode == -1 || mode == 0) {
                position = Math.max(position, this.startPosition);
                if (position == this.startPosition && this.startPosition != 0) {
                    mode = -1;
                }
            }
            logSeek(mode, position, exact);
            this.player.seekClip(mode, position, exact);
        }
    }

    private void loadClip(VideoClip2 videoClip2) {
        if (this.player != null) {
            this.currentClip = videoClip2;
            VideoClipProperty videoClipProperty = videoClip2.toVideoClipProperty();
            SurfaceHolder surfaceHolder = new SurfaceHolder(this.playerWrapper);
            surfaceHolder.setProperty(videoClipProperty);
            // Re-arms the first-frame notification for the new clip.
            this.firstFrameNotifier.resetFirstFrame();
            this.player.trimVideoClip(1, 0L, 0L);
            this.player.setVideoSourceAsync(0, videoClipProperty.path, surfaceHolder, videoClipProperty);
        }
    }

    private void logSeek(int mode, long position, boolean exact) {
        AppLog.error(tag, StringDecoder.decode("", "") + mode + StringDecoder.decode("", "") + position + StringDecoder.decode("", "") + this.currentPosition + StringDecoder.decode("", "") + exact + StringDecoder.decode("", "") + this.startPosition);
    }

    private void releaseCurrentFrame() {
        if (this.currentFrame == null) {
            return;
        }
        this.currentFrame.dereference();
    }

    /**
     * Runs from the import callback: it loads the clip, seeks exactly to 0 through the controller,
     * and plays only if autoPlay is already set.
     */
    private void onClipReady(VideoClip2 videoClip2) {
        loadClip(videoClip2);
        seekTo(0, 0L, true);
        if (this.autoPlay) {
            play();
        }
    }

    private void notifyProgress() {
        // The local copy keeps a listener cleared by release between the check and the call from
        // being dereferenced as null.
        com.jalralin.mvp.presenter.VideoPlayer.PositionListener positionListener = this.positionListener;
        if (positionListener != null) {
            positionListener.onPositionChanged(getPlaybackPosition());
        }
    }

    private void dispatchState(int state) {
        // The controller receives the state and position; the listener receives only the state
        // code, with zeros for the other arguments.
        this.playbackController.onStateChanged(state, getPlaybackPosition());
        if (this.listener != null) {
            this.listener.onStateChanged(state, 0, 0, 0);
            AppLog.error(tag, StringDecoder.decode("", "") + PlayerStates.nameOf(state));
        }
    }

    /**
     * Holds a reference on the frame while renderFrame draws it; renderFrame's finally block drops
     * it, so counts stay balanced even when drawing throws.
     */
    private void retainCurrentFrame() {
        if (this.currentFrame == null) {
            return;
        }
        this.currentFrame.reference();
    }

    private void releasePlayer() {
        // The player is captured before the field is nulled, so the background task still releases
        // it while other methods see null and return early.
        final com.jalralin.instashot.player.VideoPlayer videoPlayer = this.player;
        BackgroundTask.runInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                videoPlayer.release();
                return true;
            }
        }, tag);
        this.player = null;
    }

    private void releaseGlView() {
        // Hops to the main thread and then to a background task to release the view; the field is
        // nulled at once, so later flushGlView calls do nothing.
        final GLRenderView gLRenderView = this.glPipeline;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                BackgroundTask.runInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        if (gLRenderView != null) {
                            gLRenderView.release();
                        }
                        return true;
                    }
                }, StringDecoder.decode("", ""));
            }
        });
        this.glPipeline = null;
    }

    /**
     * Runs on the GL thread from GlRenderer.onDrawFrame; the renderer is created lazily here so
     * that its GL objects belong to this context.
     */
    private void renderFrame(int width, int height) {
        if (this.renderer == null) {
            this.renderer = new FrameRenderer(this.context);
            this.renderer.initialize();
        }
        this.renderer.resize(width, height);
        // The lock pairs with onResult, so currentFrame cannot be swapped during a draw.
        synchronized (this) {
            try {
                retainCurrentFrame();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(16384);
                this.renderer.drawFrame(this.currentFrame, width, height);
                // The notifier is told only after the draw call; it ignores null or invalid
                // frames.
                this.firstFrameNotifier.onFrameAvailable(this.currentFrame);
            } catch (Exception e) {
                // Errors are printed and swallowed, so a failed draw does not propagate out of
                // onDrawFrame.
                e.printStackTrace();
            } finally {
                // GL state is restored and the frame reference dropped even when drawing failed.
                GlStateStack.restoreAll();
                releaseCurrentFrame();
            }
        }
    }

    public void flushGlView() {
        if (this.glPipeline == null) {
            return;
        }
        this.glPipeline.requestRender();
    }

    public void seekTo(int mode, long position, boolean exact) {
        // Goes through the controller rather than straight to the player; the controller's onSeek
        // hook leads to onSeekRequested.
        this.playbackController.seekTo(mode, position, exact);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    // 加载视频
    public void loadVideo(Uri uri, VideoImportPresenter.ImportListener importListener) {
        // The subclass runs the forwarded onClipReady first, so the caller hears of the clip
        // before it is loaded and possibly played.
        new VideoImportPresenter(this.context, new ForwardingPlayerListener(importListener) {
            @Override
            public void onClipReady(VideoClipItem item) {
                super.onClipReady(item);
                VideoPlayer.this.onClipReady(item);
            }
        }).importFromUri(uri);
    }

    public void loadVideoPath(String path, VideoImportPresenter.ImportListener listener) {
        loadVideo(FileUtils.pathToUri(path), listener);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void trimClip(long startTime, long endTime) {
        // Needs a loaded clip. It builds a property from the current clip, replaces start and end,
        // and applies the result to source 0.
        if (this.player != null && this.currentClip != null) {
            VideoClipProperty videoClipProperty = this.currentClip.toVideoClipProperty();
            videoClipProperty.startTime = startTime;
            videoClipProperty.endTime = endTime;
            this.player.setVideoClipProperty(0, videoClipProperty);
        }
    }

    public void setCurrentPosition(long position) {
        this.currentPosition = position;
    }

    public void setProgressListener(com.jalralin.mvp.presenter.VideoPlayer.StateListener stateListener) {
        this.listener = stateListener;
    }

    public void setEventListener(PlaybackListener playbackListener) {
        this.playbackController.setListener(playbackListener);
    }

    public void setCompletionListener(com.jalralin.mvp.presenter.VideoPlayer.PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    // 设置窗口
    public void attachTextureView(TextureView textureView) {
        // Detaches the old target so its view callbacks stop driving the shared render view, and
        // re-arms the first-frame latch for the new view.
        if (this.surfaceTarget != null) {
            this.surfaceTarget.detach();
        }
        this.firstFrameNotifier.resetFirstFrame();
        this.surfaceTarget = RenderTarget.createForTexture(textureView, this.glPipeline);
    }

    // 播放
    public void play() {
        if (this.player == null) {
            return;
        }
        // 已播放完成且未定位时从头重播
        if (!seeking && getPlayState() == 4 && getPlaybackPosition() != 0) {
            // For example, in state 4 at a non-zero position with no pending seek, replay seeks to
            // 0 before starting; a seek after completion sets seeking, so start is used instead.
            replay();
        }
        else {
            player.start();
        }
    }

    @Override
    public void onClipEvent(int state, int extra) {
        // Seeking is set on state 1 and cleared on 2, 3 and 5; other codes leave it unchanged.
        this.playState = state;
        if (state == 1) {
            this.seeking = true;
        } else if (state == 2 || state == 3) {
            this.seeking = false;
        } else if (state == 4) {
            // 播放结束
            if (this.looping && this.player != null) {
                // Looping restarts from 0, and seeking stays true until the player reports that
                // the seek has settled.
                this.seeking = true;
                onSeekRequested(0, 0L, true);
                this.player.start();
            } else {
                this.seeking = false;
            }
            // 通知监听器播放完成
            if (positionListener != null) {
                // This runs on every state 4, looping or not, with the position at that moment.
                positionListener.onPositionChanged(getPlaybackPosition());
            }
        } else if (state == 5) {
            this.seeking = false;
        } else if (state == 9) {
            // playState is already 9 here, so play skips the replay branch and simply starts the
            // player.
            play();
        }
        // Dispatch comes after the local handling, so listeners see the updated seeking flag and
        // any loop restart.
        dispatchState(state);
    }

    // 获取当前播放进度
    public long getPlaybackPosition() {
        com.jalralin.instashot.player.VideoPlayer videoPlayer = this.player;
        if (videoPlayer == null) {
            return 0;
        }
        return videoPlayer.getCurrentPosition();
    }

    public int getPlayState() {
        return this.playState;
    }

    @Override
    public void onResult(Object frame, boolean isCheck) {
        synchronized (this) {
            this.currentFrame = (FrameInfo) frame;
            flushGlView();
            // The position follows frame timestamps only in ready state 3; frames arriving in
            // other states leave it unchanged.
            if (this.currentFrame != null && isReady()) {
                setCurrentPosition(this.currentFrame.getTimestamp());
            }
        }
        // 更新视频播放进度监听（时间戳）
        if (positionListener != null) {
            // Progress is reported on the main thread and reads the player position when the post
            // runs, not the frame's timestamp.
            this.mainHandler.post(() -> notifyProgress());
        }
    }

    public boolean isReady() {
        return this.playState == 3;
    }

    public boolean isSeeking() {
        return this.seeking;
    }

    public void pause() {
        if (this.player == null) {
            return;
        }
        this.player.pause();
    }

    public void release() {
        AppLog.error(tag, StringDecoder.decode("", ""));
        // GL objects must be freed with the GL context current, so the teardown is queued onto the
        // render view; releaseGlView runs last there because it gives up the view itself.
        if (this.renderer != null) {
            this.glPipeline.queueEvent(new Runnable() {
                @Override
                public void run() {
                    AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    renderer.destroy();
                    renderer = null;
                    LruTextureCache.getInstance(context).clear();
                    releaseGlView();
                }
            });
        }
        if (this.surfaceTarget != null) {
            this.surfaceTarget.detach();
            this.surfaceTarget = null;
        }
        releasePlayer();
        this.playState = 0;
        this.listener = null;
        this.positionListener = null;
        this.playbackController.clearCallbacks();
        this.firstFrameNotifier.clearListeners();
        if (this.imageLoader != null) {
            this.imageLoader.release();
            this.imageLoader = null;
        }
    }

    // 重新播放
    public void replay() {
        if (this.player == null) {
            return;
        }
        // Pauses first, so the seek to 0 happens on a stopped player, then starts again.
        this.player.pause();
        onSeekRequested(0, 0L, true);
        this.player.start();
    }

    /**
     * Keeps the last surface size so each onDrawFrame can pass it to renderFrame; all frame state
     * lives in the owner.
     */
    static class GlRenderer implements GLRenderView.Renderer {
        private int viewportWidth;
        private int viewportHeight;
        private final VideoPlayer owner;

        GlRenderer(VideoPlayer player) {
            this.owner = player;
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            if (this.owner != null) {
                this.owner.renderFrame(viewportWidth, viewportHeight);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
            viewportWidth = width;
            viewportHeight = height;
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Lets the player post runnables onto the render view's thread; post always returns true.
     */
    static class PlayerSurfaceAdapter implements RunnablePoster {
        private final GLRenderView pipeline;

        PlayerSurfaceAdapter(GLRenderView pipeline) {
            this.pipeline = pipeline;
        }

        @Override
        public boolean post(Runnable runnable) {
            this.pipeline.queueEvent(runnable);
            return true;
        }
    }
}
