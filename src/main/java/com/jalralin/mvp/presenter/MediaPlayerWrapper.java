/*
 * Wraps one shared editable video player and an offscreen GL render view into a single previewer
 * for the editing screens. The player pushes each decoded frame into onResult, which stores it
 * under this object's lock, flags its surface textures for latching and requests a redraw. On the
 * GL thread, PlayerRenderer calls drawFrame, which builds a ClipState from the frame's main and
 * picture-in-picture surface holders, runs the optional per-frame hooks, renders it into a
 * FrameBuffer, draws that buffer and serves any pending bitmap captures. Seeks pass through a
 * PlaybackController that calls back into seekInternal, and player state codes arrive in
 * onClipEvent, which updates the playing flag and forwards the state. release tears everything
 * down: GL objects on the GL thread, the player on a background task.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.core.util.Consumer;

import com.jalralin.exception.DrawFrameException;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.PlayerStates;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import overlay.OverlayRenderer;

import geometry.IntSize;

import app.util.AppLog;
import app.util.ImageUtils;
import app.util.MainThread;

import app.util2.AppUtils;
import app.util2.BackgroundTask;

import app.pip.PipEffectStore;

import com.jalralin.instashot.player.DefaultCodecSelector;

import app.image.FrameBuffer;
import app.image.GlStateStack;
import app.image.LruTextureCache;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import app.image.TextureCache;

import app.playback.PlaybackController;
import app.playback.PlaybackListener;
import app.playback.PlayerCallback;
import app.playback.RenderTarget;

import app.report.CrashReporter;

import filter.EffectStore;

import render.ClipRenderParams;
import render.ClipState;
import render.FrameRenderer;
import render.FrameTimeInfo;
import render.FrameTimeUtils;
import render.SurfaceHolderUtils;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import app.crop2.EffectProperty;

public class MediaPlayerWrapper implements VideoPlayer,
        com.jalralin.instashot.player.VideoPlayer.ClipListener,
        com.jalralin.instashot.player.VideoPlayer.ResultCallback {

    /**
     * Log tag for this class's log lines, also used as the name of the background task that
     * releases the player.
     */
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Read without a lock on the fast path of getInstance; volatile makes a fully built instance
     * visible to other threads, and release sets it back to null under the class lock.
     */
    private static volatile MediaPlayerWrapper sInstance;
    private static final Object LOCK = new Object();

    /**
     * Set when a new frame arrives or the surface changes, and cleared once updateSurfaceTextures
     * has latched both main holders, so each new image is latched once rather than on every
     * redraw.
     */
    private boolean needsTexUpdate;
    private com.jalralin.instashot.player.VideoPlayer player;
    /**
     * Last state code from onClipEvent, reset to 0 by release; isPlaying treats 3 as playing, and
     * start treats 4 as the end of playback.
     */
    private int playState = 0;

    /**
     * Start of the playable range set by setTimeRange; seeks on clip -1 or 0 are clamped so they
     * never land before it.
     */
    private long startTime = 0L;
    private long endTime = Long.MAX_VALUE;

    /**
     * Position listeners, told the current position after each delivered frame and at the end of
     * playback; null after release, so add and remove then do nothing.
     */
    private List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> listeners;
    /**
     * Newest frame from the player, written in onResult and clearFrame and read in drawFrame, each
     * under synchronized(this); drawFrame holds a reference on it for the length of one draw.
     */
    private FrameInfo currentFrame;
    private DefaultImageLoader imageLoader;
    private Context appContext;

    /**
     * Buffer drawn last; drawFrame draws it again when no new ClipState can be built, so a paused
     * preview keeps its picture.
     */
    private FrameBuffer lastResult;

    /**
     * Timeline position of the last seek, or of the last frame delivered while playing;
     * getSeekPosition and getRenderPosition both return it.
     */
    private long lastPosition;
    /**
     * The next three fields are one-shot capture requests, each served by the next draw and set to
     * null once its consumer has accepted a bitmap. This one reads a single clip's surface before
     * compositing.
     */
    private HandlerBitmapConsumer pendingCapture;
    /**
     * Served after drawing, by reading the view's framebuffer at the view's width and height.
     */
    private HandlerBitmapConsumer pendingCaptureAlt;
    /**
     * Served from the composed FrameBuffer, at that buffer's own size.
     */
    private HandlerBitmapConsumer pendingBitmap;
    /**
     * Converts a clip index and a time inside that clip into a timeline position for lastPosition.
     */
    private BaseFrameProvider<ClipPosition, Long> seekMapper;

    /**
     * Runs tasks on the GL thread through the view's event queue; every SurfaceHolder and pip
     * renderer gets it so their GL work happens where the context is current.
     */
    private com.jalralin.instashot.player.RunnablePoster glRunner;
    private com.jalralin.mvp.presenter.VideoPlayer.StateListener statusListener;
    private FrameRenderer frameRenderer;
    /**
     * Timing data derived from currentFrame in onResult; its end value is what getDuration
     * reports, and its timestamp sets the time of pip clips.
     */
    private FrameTimeInfo currentFrameData;
    /**
     * The next four hooks run in fillFrameData on the GL thread for every frame. All four are
     * optional, and release clears them.
     */
    private BaseFrameProvider<FrameTimeInfo, Void> frameListener;
    private BaseFrameProvider<FrameTimeInfo, EffectProperty> frameFilterMapper;
    private BaseFrameProvider<List<ClipRenderParams>, List<ClipRenderParams>> clipFilter;
    private BaseFrameProvider<FrameTimeInfo, List<ImageItem4>> itemProvider;
    private GLRenderView glView;
    /**
     * Attaches the GL view to the on-screen SurfaceView or TextureView; setting a new one detaches
     * the old one first.
     */
    private RenderTarget displayTarget;
    /**
     * Main-thread handler, used so position listeners are not called on the player's thread.
     */
    private Handler mainHandler;
    /**
     * Created on the first drawFrame call, because that call runs on the GL thread with a current
     * context.
     */
    private OverlayRenderer overlayRenderer;
    /**
     * True from a seek, or from player state 1, until state 2, 3, 4 (without auto play) or 5
     * arrives; isPrepared, isSeeking and the controller's isPlaying callback all return it.
     */
    private boolean playing;
    /**
     * When set, reaching the end (state 4) seeks back to 0 and starts again.
     */
    private boolean autoPlay;
    /**
     * While false, stop() does not request redraws.
     */
    private boolean updateEnabled = true;
    /**
     * seekTo hands seeks to this controller, and it calls them back through onSeek into
     * seekInternal; it also receives every state change from dispatchState.
     */
    private final PlaybackController eventDispatcher = new PlaybackController(new PlayerCallback() {

        @Override
        public void onSeek(int clipIndex, long targetTime, boolean seekOnly) {
            seekInternal(clipIndex, targetTime, seekOnly);
        }

        @Override
        public boolean isPlaying() {
            return isPrepared();
        }
    });

    /**
     * Static and shared: every ClipState built points at these same two lists, which are cleared
     * and refilled each time, so the lists inside a ClipState are valid only until the next build.
     * release also clears them.
     */
    private static final List<ClipRenderParams> mainClips = new ArrayList<>();
    private static final List<ClipRenderParams> pipClips = new ArrayList<>();

    /**
     * Private so that instances come only from getInstance. The GL view draws through a
     * PlayerRenderer that calls back drawFrame, and the player reports clip events and frames back
     * to this object.
     */
    private MediaPlayerWrapper() {
        appContext = InstashotApplication.getAppContext();

        glView = new GLRenderView(appContext);
        glView.setVersion(2);
        glView.setEglConfig(8, 8, 8, 8, 16, 0);
        glView.setRenderer(new PlayerRenderer(this));
        glView.setRenderMode(0);
        glView.setPreserveEglContextOnPause(true);

        listeners = new ArrayList<>(2);
        glRunner = new GlRunnableExecutor(glView);
        int screenWidth = app.util3.AppUtils.getScreenWidth(appContext);

        frameRenderer = new FrameRenderer(appContext);
        mainHandler = new Handler(Looper.getMainLooper());
        boolean isHighEnd = AppUtils.isSupportedDevice(appContext);
        player = new EditablePlayer(0, null, isHighEnd);
        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + isHighEnd);
        player.setClipListener(this);
        player.setPlaybackListener(this);
        player.setCodecSelector(DefaultCodecSelector.INSTANCE);
        // The image loader decodes at a square size of at least 480: a 1080 px wide screen gives
        // 1080x1080, and a 320 px screen gives 480x480.
        int resolution = Math.max(screenWidth, 480);
        imageLoader = new DefaultImageLoader(appContext, resolution, resolution, AppUtils.getLogDir(appContext));
        player.setImageLoader(imageLoader);
    }

    /**
     * Pairs with referenceFrame; drawFrame calls it in its finally block, so the reference is
     * dropped even when rendering throws.
     */
    private void releaseFrame() {
        FrameInfo frame = currentFrame;
        if (frame == null) return;

        frame.dereference();
    }

    /**
     * Called from buildFrameData before compositing. It finds the surface holder matching the
     * request's tag and reads it through FrameCapturer using the request's matrix. When no holder
     * matches, or the capture throws, pendingCapture stays set and a later frame tries again.
     */
    private void deliverCapture(ClipState state) {
        if (pendingCapture == null) return;

        try {
            ClipHolderResolver resolver = new ClipHolderResolver();
            SurfaceHolder clip = resolver.getSurfaceHolder(state, pendingCapture.getTag());
            if (clip == null) return;

            float[] matrix = pendingCapture.getMatrix();
            FrameCapturer capturer = new FrameCapturer(matrix);
            Bitmap bitmap = capturer.captureFrame(clip);
            pendingCapture.accept(bitmap);
            pendingCapture = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding the composed buffer makes copyToBitmap read its pixels at the buffer's width and
     * height instead of the view's. The copy goes through rotateAndFlip before the consumer gets
     * it, and the request is then cleared.
     */
    private void deliverBitmap(FrameBuffer out) {
        if (pendingBitmap == null) return;

        try {
            out.bind();
            int width = out.getWidth();
            int height = out.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);

            Bitmap near = ImageUtils.rotateAndFlip(bitmap, 0.0F, 1);
            HandlerBitmapConsumer feed = pendingBitmap;
            if (feed != null) {
                feed.accept(near);
                pendingBitmap = null;
            }

            out.unbind();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the buffer it replaces unless that buffer is the same object, so a renderer that
     * hands back the same buffer twice does not free the one about to be kept. Passing null just
     * releases the current one.
     */
    private void setLastResult(FrameBuffer out) {
        FrameBuffer prev = lastResult;
        if (prev != null && prev != out) {
            prev.release();
        }
        lastResult = out;
    }

    /**
     * drawFrame runs this after drawResult, so it reads what was just drawn to the view, at the
     * view's size.
     */
    private void captureOffscreen(int width, int height) {
        if (pendingCaptureAlt == null) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);

            Bitmap rotated = ImageUtils.rotateAndFlip(bitmap, 0.0F, 1);
            HandlerBitmapConsumer consumer = pendingCaptureAlt;
            if (consumer != null) {
                consumer.accept(rotated);
                pendingCaptureAlt = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the ClipState fields that come from hooks. The mask starts as
     * EffectProperty.DEFAULT, and duration and mask are set only once a frame with end >= 0
     * exists. A mapper, listener or item provider that throws leaves the defaults in place; an
     * exception from clipFilter reaches drawFrame's catch instead.
     */
    private void fillFrameData(ClipState data) {
        data.maskParams = EffectProperty.DEFAULT;
        FrameTimeInfo frame = currentFrameData;
        if (frame != null && frame.end >= 0L) {
            data.duration = frame.end;
            BaseFrameProvider<FrameTimeInfo, EffectProperty> mapper = frameFilterMapper;
            if (mapper != null) {
                try {
                    data.maskParams = mapper.map(frame);
                } catch (Throwable ignored) {
                }
            }
            BaseFrameProvider<FrameTimeInfo, Void> listener = frameListener;
            if (listener != null) {
                try {
                    listener.map(currentFrameData);
                } catch (Throwable ignored) {
                }
            }
        }

        BaseFrameProvider<List<ClipRenderParams>, List<ClipRenderParams>> filter = clipFilter;
        if (filter != null) {
            // The filter receives the frame timing first, so its map call can see which frame the
            // clip list belongs to.
            filter.setOwner(currentFrameData);
            data.filters = clipFilter.map(data.filters);
        }

        BaseFrameProvider<FrameTimeInfo, List<ImageItem4>> provider = itemProvider;
        if (provider != null) {
            frame = currentFrameData;
            if (frame != null) {
                try {
                    data.decorations = provider.map(frame);
                } catch (Throwable ignored) {
                }
            }
        }

        // Frame progress drives the state's alpha value.
        data.alpha = FrameTimeUtils.getProgress(currentFrame);
        PipEffectStore effectStore = PipEffectStore.getInstance(appContext);
        data.pipEffect = effectStore.getPipEffectData();
    }

    /**
     * Latches the newest decoded image into the textures of the two main holders only; pip holders
     * are not latched here. The caller has already checked that currentFrame is not null.
     */
    private void updateSurfaceTextures() {
        if (!needsTexUpdate) return;

        SurfaceHolder primary = currentFrame.getFirstSurfaceHolder();
        if (primary != null) {
            primary.updateTexImage();
        }

        SurfaceHolder secondary = currentFrame.getSecondSurfaceHolder();
        if (secondary != null) {
            secondary.updateTexImage();
        }

        needsTexUpdate = false;
    }

    /**
     * Returns null for an empty slot. A holder that carries a PipItem is a pip clip: it gets the
     * GL runner, a time clamped to its duration, its own speed and no vertical flip. Main clips
     * keep speed 1, flipY true and rotation -1. For example, a frame at 5,000,000 with a pip clip
     * lasting 3,000,000 sets the pip time to 3,000,000.
     */
    private ClipRenderParams buildClip(SurfaceHolder holder) {
        if (holder == null) return null;

        VideoClip2 clip = SurfaceHolderUtils.getVideoClip(holder);
        IntSize size = SurfaceHolderUtils.getClipSize(holder);
        PipItem mediaClip = SurfaceHolderUtils.getMediaClip(holder);
        float speed = 1.0F;
        boolean flipY = true;

        if (mediaClip != null) {
            mediaClip.getRenderer().setPlayer(glRunner);
            mediaClip.setTime(Math.min(currentFrameData.timestamp, mediaClip.getDuration()));
            speed = mediaClip.getSpeed();
            flipY = false;
        }

        // Every holder created in this class is given a VideoClipProperty, which is what this cast
        // relies on.
        VideoClipProperty property = (VideoClipProperty) holder.getProperty();
        // Marked mirrored when the property has a file path; buildFrameData keeps only pip clips
        // that carry this mark.
        boolean mirror = !TextUtils.isEmpty(property.filePath);
        return new ClipRenderParams()
                .setClip(clip)
                .setMirrored(mirror)
                .setSurfaceHolder(holder)
                .setRotation(mediaClip != null ? mediaClip.getClip().getMediaRotation() : -1)
                .setSize(size.getWidth(), size.getHeight())
                .setSpeed(speed)
                .setFlipX(false)
                .setFlipY(flipY)
                .setProjectionMatrix(SurfaceHolderUtils.getClipMatrix(holder))
                .setKeyframe(mediaClip != null ? mediaClip.getKeyframe() : null);
    }

    /**
     * Double-checked locking: a second check inside the lock stops two threads from each building
     * an instance. After release has cleared sInstance, the next call builds a new player and GL
     * view.
     */
    public static MediaPlayerWrapper getInstance() {
        if (sInstance == null) {
            synchronized (MediaPlayerWrapper.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerWrapper();
                    AppLog.error(TAG, StringDecoder.decode("", ""));
                }
            }
        }
        return sInstance;
    }

    private void clearLastResult() {
        setLastResult(null);
    }

    /**
     * Runs on the main thread through mainHandler, and asks the player for a fresh position for
     * each listener.
     */
    private void notifyListenersPosition() {
        List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> listenerList = listeners;
        if (listenerList == null) return;

        for (com.jalralin.mvp.presenter.VideoPlayer.PositionListener listener : listenerList) {
            if (listener != null) {
                listener.onPositionChanged(getCurrentPosition());
            }
        }
    }

    /**
     * release queues this on the GL thread so that the renderer, the last buffer and the shared
     * texture cache are freed while the context is current; the GL view itself is released
     * afterwards.
     */
    private void releaseRenderer() {
        frameRenderer.release();
        frameRenderer = null;

        if (lastResult != null) {
            lastResult.release();
            lastResult = null;
        }

        TextureCache cache = LruTextureCache.getInstance(appContext);
        cache.clear();

        releaseGlView();
    }

    /**
     * The controller gets the state with the current position; the status listener gets the state
     * with zeros in the other three arguments.
     */
    private void dispatchState(int state) {
        eventDispatcher.onStateChanged(state, getCurrentPosition());

        com.jalralin.mvp.presenter.VideoPlayer.StateListener listener = statusListener;
        if (listener != null) {
            listener.onStateChanged(state, 0, 0, 0);
            AppLog.error(TAG, StringDecoder.decode("", "") + PlayerStates.nameOf(state));
        }
    }

    /**
     * Keeps the frame alive while drawFrame uses it.
     */
    private void referenceFrame() {
        FrameInfo frame = currentFrame;
        if (frame == null) return;

        frame.reference();
    }

    /**
     * Captures the current player in a local variable, so the background task releases that
     * instance while the field is cleared at once. Methods that check for a null player then
     * return without doing anything.
     */
    private void releasePlayer() {
        com.jalralin.instashot.player.VideoPlayer current = player;
        BackgroundTask.runInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                current.release();
                return Boolean.TRUE;
            }
        }, TAG);
        player = null;
    }

    /**
     * Hops to the main thread, which then runs the view's release on a background task. The field
     * is cleared at once, so stop() and clearFrame stop touching the view.
     */
    private void releaseGlView() {
        GLRenderView view = glView;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                BackgroundTask.runInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        GLRenderView target = view;
                        if (target != null) {
                            target.release();
                        }
                        return Boolean.TRUE;
                    }
                }, StringDecoder.decode("", ""));
            }
        });
        glView = null;
    }

    /**
     * Serves pendingBitmap from the composed buffer before the view is cleared to opaque black and
     * the buffer's texture is drawn over it.
     */
    private void drawResult(FrameBuffer out) {
        deliverBitmap(out);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        overlayRenderer.drawTexture(out.getTextureId());
    }

    /**
     * A negative index means targetTime is already a timeline position, so it is stored as it is:
     * (-1, 2,000,000) stores 2,000,000. Otherwise seekMapper converts it; with no mapper, or a
     * mapper that throws, lastPosition keeps its old value.
     */
    private void updateSeekPosition(int clipIndex, long targetTime) {
        if (clipIndex < 0) {
            lastPosition = targetTime;
            return;
        }
        BaseFrameProvider<ClipPosition, Long> mapper = seekMapper;
        if (mapper == null) {
            return;
        }
        ClipPosition position = new ClipPosition();
        position.index = clipIndex;
        position.startTime = targetTime;
        try {
            long mapped = mapper.map(position).longValue();
            lastPosition = mapped;
        } catch (Throwable ignored) {
        }
    }

    /**
     * The controller's onSeek lands here. Negative times are ignored. For clip -1 or 0, the time
     * is raised to at least startTime, and a seek that lands exactly on a non-zero startTime
     * becomes a timeline seek. For example, with startTime 1,000,000, seek(0, 500,000) becomes
     * seek(-1, 1,000,000), while with startTime 0, seek(0, 0) stays on clip 0.
     */
    private void seekInternal(int clipIndex, long targetTime, boolean seekOnly) {
        if (player == null) { return; }
        if (targetTime < 0L) { return; }
        if (clipIndex == -1 || clipIndex == 0) {
            targetTime = Math.max(targetTime, startTime);
            if ((targetTime == startTime) && (startTime != 0L)) {
                clipIndex = -1;
            }
        }
        // Marks playback as active before the seek, so isPrepared reports true until the player
        // sends a state that clears it.
        playing = true;
        updateSeekPosition(clipIndex, targetTime);
        player.seekClip(clipIndex, targetTime, seekOnly);
    }

    /**
     * Returns null when there is no frame or the frame is invalid; drawFrame then draws lastResult
     * again. Validity is checked a second time after latching, because the frame is checked again
     * once its textures are updated.
     */
    private ClipState buildFrameData() {
        FrameInfo frame = currentFrame;
        if (frame == null) { return null; }
        if (!frame.isValid()) { return null; }
        updateSurfaceTextures();
        if (!currentFrame.isValid()) { return null; }

        ClipState state = new ClipState();
        state.startTime = currentFrame.getTimestamp();
        state.sourceFilter = buildClip(currentFrame.getFirstSurfaceHolder());
        state.targetFilter = buildClip(currentFrame.getSecondSurfaceHolder());
        state.filters = mainClips;
        state.filters.clear();
        state.overlayFilters = pipClips;
        state.overlayFilters.clear();

        // Goes through the frame's eight pip slots; empty slots and pip clips without a file path
        // are left out.
        for (int i = 0; i < 8; ++i) {
            ClipRenderParams item = buildClip(currentFrame.getPipSurfaceHolder(i));
            if (item != null && item.isMirrored()) {
                state.overlayFilters.add(item);
            }
        }
        // Hooks run before the capture, so the capture sees the finished state.
        fillFrameData(state);
        deliverCapture(state);
        return state;
    }

    /**
     * Returns null once releaseRenderer has cleared the renderer.
     */
    private FrameBuffer renderFrame(ClipState params) {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null && params != null) {
            return renderer.render(params);
        }
        return null;
    }

    /**
     * Writes the seek arguments together with lastPosition and startTime to the log.
     */
    private void logSeek(int clipIndex, long targetTime, boolean seekOnly) {
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode("", ""))
                .append(clipIndex)
                .append(StringDecoder.decode("", ""))
                .append(targetTime)
                .append(StringDecoder.decode("", ""))
                .append(lastPosition)
                .append(StringDecoder.decode("", ""))
                .append(seekOnly)
                .append(StringDecoder.decode("", ""))
                .append(startTime);
        AppLog.error(TAG, builder.toString());
    }

    /**
     * Each public player command copies the player into a local variable and does nothing after
     * release, when the field is null.
     */
    public void stopPlayback() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.trimVideoClip(2, 0L, 0L);
    }

    public void setSeekMapper(BaseFrameProvider<ClipPosition, Long> mapper) {
        seekMapper = mapper;
    }

    public void setAudioClip(VideoClip clip) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        int trackIndex = clip.getTrackIndex();
        int clipIndex = clip.getLayerIndex();
        p.getClipIndex(clipIndex, trackIndex);
    }

    public void setLastPosition(long position) {
        lastPosition = position;
    }

    public void updateClipStatus(PipItem clip) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        int trackIndex = clip.getTrackIndex();
        int clipIndex = clip.getLayerIndex();
        p.getClipStatus(clipIndex, trackIndex);
    }

    public void setStatusListener(com.jalralin.mvp.presenter.VideoPlayer.StateListener listener) {
        statusListener = listener;
    }

    public void addFrameCallback(PlaybackListener callback) {
        eventDispatcher.setListener(callback);
    }

    public void updateAudioRange(VideoClip clip, int start, int end) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        int clipIndex = clip.getLayerIndex();
        long duration = clip.getDuration();
        p.configureAudio(start, end, clipIndex, duration);
    }

    /**
     * Detaching first means only one on-screen target is attached to the GL view at a time.
     */
    public void setSurfaceView(SurfaceView view) {
        RenderTarget target = displayTarget;
        if (target != null) {
            target.detach();
        }
        displayTarget = RenderTarget.createForSurface(view, glView);
    }

    /**
     * The clip's layer index and duration are sent together with the start and end values.
     */
    public void updateVideoRange(PipItem clip, int start, int end) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        int clipIndex = clip.getLayerIndex();
        long duration = clip.getDuration();
        p.configureVideo(start, end, clipIndex, duration);
    }

    public void setTextureView(TextureView view) {
        RenderTarget target = displayTarget;
        if (target != null) {
            target.detach();
        }
        displayTarget = RenderTarget.createForTexture(view, glView);
    }

    public void setRange(int from, int to) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) { return; }
        cfg.getVideoState(from, to);
    }

    public void setVolume(float volume) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        p.setPlaybackSpeed(volume);
    }

    public void prepare() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.prepare();
    }

    public void updateClip(PipItem clip) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        int trackIndex = clip.getTrackIndex();
        int clipIndex = clip.getLayerIndex();
        VideoClipProperty property = clip.toVideoClipProperty();
        p.updateVideoProperty(clipIndex, trackIndex, property);
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Matches by identity: returns the holder in the first of the eight pip slots whose PipItem is
     * the same object as clip, or null when there is no valid frame.
     */
    public SurfaceHolder findSurfaceHolder(PipItem clip) {
        FrameInfo frame = currentFrame;
        if (frame == null || !frame.isValid()) {
            return null;
        }
        for (int i = 0; i < 8; ++i) {
            PipItem mediaClip = SurfaceHolderUtils.getMediaClip(currentFrame.getPipSurfaceHolder(i));
            if (mediaClip != clip) {
                continue;
            }
            SurfaceHolder holder = currentFrame.getPipSurfaceHolder(i);
            return holder;
        }
        return null;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public Pair<Rect, Rect> getPreviewRects() {
        FrameRenderer renderer = frameRenderer;
        return renderer.getCropRects();
    }

    /**
     * Changes the renderer setting, then asks for a redraw so the change shows at once.
     */
    public void setRenderFilterEnabled(boolean enabled) {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.setFilterEnabled(enabled);
            stop();
        }
    }

    public boolean isRenderReady() {
        FrameRenderer renderer = frameRenderer;
        return renderer != null && renderer.isDisplayEnabled();
    }

    public void resetPlayer() {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        p.stop();
    }

    /**
     * A second call does nothing, because the player is already null. Order: clear the singleton,
     * queue the GL teardown on the GL thread, detach the display, release the player in the
     * background, then drop hooks and listeners and clear the effect store and the shared clip
     * lists.
     */
    public void release() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        if (player == null) {
            return;
        }

        synchronized (MediaPlayerWrapper.class) {
            sInstance = null;
        }
        if (frameRenderer != null) {
            glView.queueEvent(() -> releaseRenderer());
        }

        RenderTarget target = displayTarget;
        if (target != null) {
            target.detach();
            displayTarget = null;
        }

        releasePlayer();
        playState = 0;

        seekMapper = null;
        frameListener = null;
        frameFilterMapper = null;
        itemProvider = null;
        clipFilter = null;

        statusListener = null;
        List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> group = listeners;
        if (group != null) {
            group.clear();
            listeners = null;
        }
        DefaultImageLoader loader = imageLoader;
        if (loader != null) {
            loader.release();
            imageLoader = null;
        }

        EffectStore effectStore = EffectStore.instance;
        effectStore.clear();

        pipClips.clear();
        mainClips.clear();
    }

    @Override
    public boolean isPrepared() {
        return playing;
    }

    /** True from a seek until the player reports the frame sought to (the flag isPrepared reads). */
    public boolean isSeeking() {
        return playing;
    }

    public void requestPreview() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.trimVideoClip(4, 0L, 0L);
    }

    /** While off, the view is not redrawn on each change (set back on, it draws the current frame). */
    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
        if (enabled) {
            stop();
        }
    }

    /**
     * Despite its name, this only requests a redraw of the GL view; it does nothing after release
     * or while updates are disabled. Most methods that change render state call it afterwards.
     */
    @Override
    public void stop() {
        GLRenderView v = glView;
        if (v == null || !updateEnabled) {
            return;
        }
        v.requestRender();
    }

    @Override
    public void removeClip(int index) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.prepareClip(index);
    }

    /** Removes a pip clip's source, set under the clip's layer index by addEffect. */
    public void removeClip(PipItem clip) {
        removeClip(clip.getLayerIndex());
    }

    /** A pip clip moved to another track place: its source leaves the player and is set again for the clip. */
    public void moveClip(PipItem clip, int row, int column) {
        removeClip(clip);
        addEffect(clip);
    }

    @Override
    public void setClipProperty(int clipIndex, VideoClipProperty videoClipProperty) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.setVideoClipProperty(clipIndex, videoClipProperty);
    }

    public void setFilterType(int filterId) {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.setPosition(filterId);
        }
    }

    /**
     * Records the code, then updates the playing flag: 1 sets it, while 2, 3 and 5 clear it. On 4
     * (end), it either loops or stops and then tells the position listeners on the calling thread.
     * On 9 it starts playback. Every code is forwarded through dispatchState afterwards.
     */
    @Override
    public void onClipEvent(int stateCode, int errorCode) {
        playState = stateCode;
        switch (stateCode) {

            case 1: {
                playing = true;
                break;
            }
            case 2:
            case 3:
                playing = false;
                break;
            case 4:
                // Loop back to the start when auto play is on.
                if (autoPlay && player != null) {
                    playing = true;
                    seekInternal(0, 0L, true);
                    player.start();
                } else {
                    playing = false;
                }
                List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> group = listeners;
                if (group != null && !group.isEmpty()) {
                    for (com.jalralin.mvp.presenter.VideoPlayer.PositionListener cb : listeners) {
                        if (cb != null) {
                            cb.onPositionChanged(getCurrentPosition());
                        }
                    }
                }
                break;
            case 5:
                playing = false;
                break;
            case 9: {
                start();
                break;
            }
            // Any other code changes only playState before it is dispatched.
            default: {
                break;
            }
        }
        dispatchState(stateCode);
    }

    /**
     * Unregisters the listener from the controller; removeStateListener routes here.
     */
    public void setEventListener(app.playback.StateListener listener) {
        eventDispatcher.removeCallback(listener);
    }

    @Override
    public void addAudioTrack(VideoClip clip) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        int track = clip.getLayerIndex();
        int index = clip.getTrackIndex();
        AudioClipProperty audio = clip.getAudioProperty();
        p.setAudioClipProperty(track, index, audio);
    }

    public void removeListener(com.jalralin.mvp.presenter.VideoPlayer.PositionListener listener) {
        List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> group = listeners;
        if (group != null) {
            group.remove(listener);
        }
    }

    /**
     * Returns 0 until the first frame has arrived.
     */
    @Override
    public long getDuration() {
        FrameTimeInfo data = currentFrameData;
        return data == null ? 0L : data.end;
    }

    public void refreshRender() {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.resetDisplay();
            stop();
        }
    }

    /**
     * Returns 0 after release.
     */
    @Override
    public long getCurrentPosition() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) { return 0L; }
        return cfg.getCurrentPosition();
    }

    /**
     * The source is set asynchronously, and it gets its own SurfaceHolder whose GL work is posted
     * through glRunner.
     */
    @Override
    public void setMediaClip(VideoClip2 clip, int index) {
        if (player == null) { return; }
        VideoClipProperty property = clip.toVideoClipProperty();
        SurfaceHolder holder = new SurfaceHolder(glRunner);
        holder.setProperty(property);
        player.setVideoSourceAsync(index, property.path, holder, property);
    }

    /**
     * Runs on the GL thread for each frame. The lock shared with onResult and clearFrame stops
     * currentFrame from changing in the middle of a draw. When no state can be built, lastResult
     * is drawn again; when there is none, the view is cleared to black. GL state is restored and
     * the frame reference is dropped whatever happens.
     */
    public void drawFrame(int width, int height) {
        if (overlayRenderer == null) {
            overlayRenderer = new OverlayRenderer(appContext);
            overlayRenderer.init();
        }

        overlayRenderer.setSize(width, height);
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.setSize(width, height);
        }

        synchronized (this) {
            try {
                referenceFrame();
                ClipState state = buildFrameData();
                FrameBuffer result = state != null ? renderFrame(state) : lastResult;
                if (result != null) {
                    drawResult(result);
                    setLastResult(result);
                    captureOffscreen(width, height);
                } else {
                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(new DrawFrameException(e));
            } finally {
                GlStateStack.restoreAll();
                releaseFrame();
            }
        }
    }

    @Override
    public void setPlayMode(int mode) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        int secondary = -10000;
        int primary = mode;
        cfg.getClipIndex(primary, secondary);
    }

    /**
     * The playing check used by onResult when deciding whether to track position, and by callers
     * through the interface.
     */
    @Override
    public boolean isPlaying() {
        return playState == 3;
    }

    /**
     * Sets the pip source synchronously under the clip's layer index, the same index
     * removeClip(PipItem) uses.
     */
    @Override
    public void addEffect(PipItem clip) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        VideoClipProperty property = clip.toVideoClipProperty();
        SurfaceHolder holder = new SurfaceHolder(glRunner);
        holder.setProperty(property);
        int index = clip.getLayerIndex();
        player.setVideoSource(index, property.path, holder, property);
    }

    /**
     * Pauses, goes back to clip 0 at time 0 (which seekInternal raises to startTime when that is
     * set), then plays; it calls seekInternal directly, without the controller.
     */
    public void restartPlayback() {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        p.pause();
        seekInternal(0, 0L, true);
        player.start();
    }

    /**
     * Sends the same player call as clearTrack(TRACK_VIDEO).
     */
    @Override
    public void clearClips() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.trimVideoClip(3, 0L, 0L);
    }

    public void resetPosition() {
        lastPosition = 0L;
    }

    @Override
    public void reset() {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null) {
            return;
        }
        p.trimVideoClip(1, 0L, 0L);
    }

    @Override
    public void removeAudioTrack(VideoClip clip) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        int clipIndex = clip.getLayerIndex();
        String path = clip.getPath();
        AudioClipProperty property = clip.getAudioProperty();
        cfg.setAudioSource(clipIndex, path, property);
    }

    /**
     * Replaces any capture still pending; the redraw requested by stop() gives the request a frame
     * to be served from.
     */
    public void requestCapture(Consumer<Bitmap> consumer, HandlerBitmapConsumer.Builder builder) {
        pendingCapture = new HandlerBitmapConsumer(consumer, builder);
        stop();
    }

    /**
     * Called by the player with each new frame. Under the lock, the frame is stored, its textures
     * are marked for latching and its timing is recomputed, then a redraw is requested. Position
     * is tracked only while playing, so a paused player keeps the position of the last seek.
     */
    @Override
    public void onResult(Object data, boolean vsyncPassed) {
        synchronized (this) {
            currentFrame = (FrameInfo) data;
            needsTexUpdate = true;
            currentFrameData = FrameTimeUtils.getFrameTimeInfo(currentFrame);
            stop();
            if (currentFrame != null && isPlaying()) {
                setLastPosition(currentFrame.getTimestamp());
            }
        }

        // Listeners are told on the main thread through mainHandler, not on the player's thread.
        Runnable update;
        List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> group = listeners;
        if (group != null && !group.isEmpty()) {
            update = () -> notifyListenersPosition();
            mainHandler.post(update);
        }
    }

    public void requestCaptureWithHandler(Consumer<Bitmap> consumer, Handler handler) {
        pendingCaptureAlt = new HandlerBitmapConsumer(consumer, null, handler);
        stop();
    }

    /**
     * The controller decides when the seek reaches seekInternal; the log line shows lastPosition
     * as it stands after that call.
     */
    public void seekTo(int clipIndex, long targetTime, boolean seekOnly) {
        eventDispatcher.seekTo(clipIndex, targetTime, seekOnly);
        logSeek(clipIndex, targetTime, seekOnly);
    }

    @Override
    public void pause() {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.pause();
    }

    public void setFrameHold(boolean enabled) {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.setMirrorEnabled(enabled);
        }
    }

    public void setPreviewLocked(boolean locked) {
        FrameRenderer renderer = frameRenderer;
        if (renderer != null) {
            renderer.setFlipped(locked);
        }
    }

    /**
     * Applies only when the frame mapper is a FrameFilterProvider; with any other mapper, or none,
     * the call is ignored.
     */
    public void setFilterEnabled(boolean enabled) {
        BaseFrameProvider<FrameTimeInfo, EffectProperty> mapper = frameFilterMapper;
        if (!(mapper instanceof FrameFilterProvider)) {
            return;
        }
        ((FrameFilterProvider) mapper).setEnabled(enabled);
    }

    /**
     * After the end (state 4) with playing cleared and a non-zero position, for example 10,000,000
     * with auto play off, playback starts over from the beginning; otherwise the player simply
     * resumes.
     */
    @Override
    public void start() {
        if (player == null) {
            return;
        }
        if (!playing && getPlayState() == 4 && getCurrentPosition() != 0L) {
            restartPlayback();
        } else {
            player.start();
        }
    }

    /**
     * Every item is set as a source at index 0, with its file path and start offset copied into
     * the property before the holder receives it.
     */
    public void addClips(List<VideoClip2> items) {
        com.jalralin.instashot.player.VideoPlayer p = player;
        if (p == null || items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            VideoClip2 item = items.get(i);
            VideoClipProperty property = item.toVideoClipProperty();
            SurfaceHolder holder = new SurfaceHolder(glRunner);
            property.filePath = item.getMediaInfo().getPath();
            property.startTimeInVideo = item.getMediaTimeOffset();
            holder.setProperty(property);
            String path = item.getMediaInfo().getPath();
            player.setVideoSource(0, path, holder, property);
        }
    }

    public void registerEventListener(app.playback.StateListener listener) {
        eventDispatcher.addCallback(listener, playState);
    }

    public void setFrameMapper(BaseFrameProvider<FrameTimeInfo, EffectProperty> provider) {
        frameFilterMapper = provider;
    }

    /**
     * Duplicates are ignored, and so are calls after release.
     */
    public void addListener(com.jalralin.mvp.presenter.VideoPlayer.PositionListener listener) {
        List<com.jalralin.mvp.presenter.VideoPlayer.PositionListener> group = listeners;
        if (group == null || group.contains(listener)) { return; }
        listeners.add(listener);
    }

    public void setFrameListener(BaseFrameProvider<FrameTimeInfo, Void> listener) {
        frameListener = listener;
    }

    public void requestSurfaceCapture(Consumer<Bitmap> consumer) {
        pendingBitmap = new HandlerBitmapConsumer(consumer, null, null);
        stop();
    }

    public void setAutoPlay(boolean auto) {
        autoPlay = auto;
    }

    /**
     * Drops the current frame under the lock and frees the last buffer on the GL thread, because
     * it holds GL resources. Once that queued release has run, a draw finds neither and clears the
     * view to black.
     */
    public void clearFrame() {
        synchronized (this) {
            currentFrame = null;
            GLRenderView v = glView;
            if (v != null) {
                v.queueEvent(() -> clearLastResult());
            }
        }
        stop();
    }

    public void setItemProvider(BaseFrameProvider<FrameTimeInfo, List<ImageItem4>> provider) {
        itemProvider = provider;
    }

    public void setClipFilter(BaseFrameProvider<List<ClipRenderParams>, List<ClipRenderParams>> provider) {
        clipFilter = provider;
    }

    /**
     * Stores the range for seekInternal's clamping and sends the end to the player.
     */
    public void setTimeRange(long start, long end) {
        startTime = start;
        endTime = end;

        com.jalralin.instashot.player.VideoPlayer cfg = player;
        cfg.trimVideoClip(5, end, 0L);
    }

    // The names the editing screens call the player by (they reached it as VideoPlayerPresenter
    // and VideoPlayerPresenter2).
    private static final int TRACK_VIDEO = 0;
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_PIP = 2;

    /**
     * The methods from here on forward to the methods above under the names the editing screens
     * use.
     */
    public long getTotalDuration() {
        return getDuration();
    }

    public int getState() {
        return getPlayState();
    }

    public void addStateListener(app.playback.StateListener listener) {
        registerEventListener(listener);
    }

    public void removeStateListener(app.playback.StateListener listener) {
        setEventListener(listener);
    }

    /** The position last sought to, or last drawn while playing. */
    public long getSeekPosition() {
        return getLastPosition();
    }

    public long getRenderPosition() {
        return getLastPosition();
    }

    public long getCurrentTimestamp() {
        return getCurrentPosition();
    }

    /** Playback starts again from the beginning when it reaches the end. */
    public void setLoop(boolean loop) {
        setAutoPlay(loop);
    }

    public void setFrameCallback(Consumer<Bitmap> consumer, Handler handler) {
        requestCaptureWithHandler(consumer, handler);
    }

    public void updateClipProperty(int clipIndex, VideoClipProperty property) {
        setClipProperty(clipIndex, property);
    }

    public long getTimelinePosition() {
        return getCurrentPosition();
    }

    public void seekToClip(int clipIndex, long targetTime, boolean seekOnly) {
        seekTo(clipIndex, targetTime, seekOnly);
    }

    public void seekToClipPosition(int clipIndex, long targetTime, boolean seekOnly) {
        seekTo(clipIndex, targetTime, seekOnly);
    }

    public void resume() {
        start();
    }

    public void pauseForSave() {
        autoPlay = false;
        pause();
    }

    /** Draws the current frame again after an edit. */
    public void refresh() {
        stop();
    }

    public void release2() {
        release();
    }

    public void setMode(int mode) {
        setPlayMode(mode);
    }

    public void captureFrame(Consumer<Bitmap> consumer) {
        requestSurfaceCapture(consumer);
    }

    public SurfaceHolder getSurfaceHolder(PipItem clip) {
        return findSurfaceHolder(clip);
    }

    /** Drops every clip of one track; the callers add the track's clips again after it. */
    public void clearTrack(int track) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.trimVideoClip(3, track, 0L);
    }

    /**
     * This and the next two methods all clear track 1.
     */
    public void clearVoiceEffects() {
        clearTrack(TRACK_AUDIO);
    }

    public void clearEdits() {
        clearTrack(TRACK_AUDIO);
    }

    public void clearAudioClips() {
        clearTrack(TRACK_AUDIO);
    }

    public void clearPipClips() {
        clearTrack(TRACK_PIP);
    }

    public void clearVideoClips() {
        clearTrack(TRACK_VIDEO);
    }

    public void removeAllClips() {
        clearVideoClips();
    }

    public void clearOverlaps(int track) {
        clearTrack(track);
    }

    public void addAudioClip(VideoClip clip) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.setAudioSource(clip.getLayerIndex(), clip.getPath(), clip.getAudioProperty());
    }

    /** Brings the player's copy of an audio clip up to date. */
    public void removeVideoClip(VideoClip clip) {
        addAudioTrack(clip);
    }

    public void addPipClip(PipItem clip) {
        addEffect(clip);
    }

    /**
     * Builds the property with toClipProperty and sets the source synchronously, unlike the
     * asynchronous setMediaClip.
     */
    public void addVideoClip(VideoClip clip, int index) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        VideoClipProperty property = clip.toClipProperty();
        SurfaceHolder holder = new SurfaceHolder(glRunner);
        holder.setProperty(property);
        cfg.setVideoSource(index, property.path, holder, property);
    }

    /** Adds a clip on its own track (an overlap clip). */
    public void addVideoClip(VideoClip clip) {
        addVideoClip(clip, clip.getTrackIndex());
    }

    public void addClip(VideoClip clip) {
        addVideoClip(clip);
    }

    public void addClip(VideoClip clip, int index) {
        addVideoClip(clip, index);
    }

    /**
     * Same player call as setClipProperty, with the property built from the clip.
     */
    public void updateClip(VideoClip2 clip, int index) {
        com.jalralin.instashot.player.VideoPlayer cfg = player;
        if (cfg == null) {
            return;
        }
        cfg.setVideoClipProperty(index, clip.toVideoClipProperty());
    }

    /**
     * Adapts the GL view's event queue to the player's task poster, and reports success for every
     * task it queues.
     */
    static class GlRunnableExecutor implements com.jalralin.instashot.player.RunnablePoster {

        private final GLRenderView glView;

        GlRunnableExecutor(GLRenderView view) {
            glView = view;
        }

        @Override
        public boolean post(Runnable task) {
            GLRenderView view = glView;
            view.queueEvent(task);
            return true;
        }
    }

    /**
     * Keeps the surface size from onSurfaceChanged and passes it to drawFrame on every draw.
     */
    static class PlayerRenderer implements GLRenderView.Renderer {

        private final MediaPlayerWrapper presenter;
        private int width;
        private int height;

        PlayerRenderer(MediaPlayerWrapper presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            MediaPlayerWrapper proxy = presenter;
            if (proxy != null) {
                proxy.drawFrame(width, height);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Logs the new surface size.
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") +
                    width + StringDecoder.decode("", "") + height);
            // The viewport is reset to the new size, the textures are marked for latching and a
            // redraw is requested, so the current frame is drawn again at the new size.
            this.width = width;
            this.height = height;
            GLES20.glViewport(0, 0, width, height);
            presenter.needsTexUpdate = true;
            presenter.stop();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }
}
