/*
 * Composites many tracks into each export frame. Every configured clip becomes track i, and each
 * audio-sorter item is added at its own pip index, each with a SurfaceHolder. onResult keeps a
 * reference to the newest FrameInfo, derives its PositionInfo and flags it available under the
 * lock. waitForFrame blocks until that flag is set, then clears it. renderAt builds a snapshot
 * from the main, second and up to eight pip surfaces, composites it, and draws the result through
 * helper and the item-layer callback. toSourceTime forwards every clamped timestamp straight to
 * the player.
 */
package app.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.analytics2.ToastUtils2;
import app.compositor.ClipDataUtils;
import app.compositor.ClipRequest;
import app.compositor.ClipSnapshot;
import app.compositor.OutputSizeHelper;
import app.compositor.PositionInfo;
import app.compositor.RealCompositor;
import app.compositor.TransitionTiming;
import app.crop2.EffectProperty;
import app.geometry.Size2;
import app.gl.GlBlendStateUtils;
import app.gl.TextureFrameBuffer;
import app.media2.AppUtils;
import app.render.ItemLayerRenderer;
import app.util.DeviceUtils;
import app.util.Logger;

import com.jalralin.graphicproc.exception.ItemLayerException;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VideoParam;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class VideoUpdater extends BaseFrameUpdater {
    /**
     * Recomputed on each onResult; its revisePositionUs drives pip times, overlays and the item
     * layer.
     */
    private PositionInfo renderInfo;
    private RealCompositor compositor;
    private DefaultImageLoader imageLoader;

    /**
     * Set by onResult, cleared by waitForFrame. When set again before being consumed, a
     * dropped-frame error is logged.
     */
    private boolean frameAvailable;
    private boolean hasNewFrame;  // 用于保存onframe是否调用
    private boolean messagePosted;

    private long currentTimestamp;

    private ItemLayerRenderer itemLayerListener;

    /**
     * Holds one reference on the frame through swapFrame.
     */
    private FrameInfo currentFrame;

    /**
     * Static, so one list is shared by all instances. It is cleared on each build, so a snapshot's
     * filters stay valid only until the next build.
     */
    private static final List<ClipRequest> clipRequests = new ArrayList<>();

    {
        OutputSizeHelper.setDebugEnabled(true);
    }

    private void dereferenceFrame() {
        if (currentFrame == null) {
            return;
        }

        currentFrame.dereference();
    }

    private void referenceFrame() {
        if (currentFrame == null) {
            return;
        }

        currentFrame.reference();

    }

    /**
     * References the new frame before dereferencing the old one, so passing the same frame never
     * lets its count drop to zero in between. Passing null only releases the old frame.
     */
    private void swapFrame(FrameInfo newFrame) {
        FrameInfo oldFrame = currentFrame;

        currentFrame = newFrame;

        referenceFrame();

        currentFrame = oldFrame;

        dereferenceFrame();

        currentFrame = newFrame;
    }


    private void updateTimestamp() {
        if (currentFrame == null) {
            return;
        }

        currentTimestamp = currentFrame.getTimestamp();
    }


    /**
     * The output size is pushed on every call, even when there is no frame yet. Item-layer errors
     * are logged and reported but not rethrown, and the buffer is always recycled.
     */
    private void renderToSurface() {
        helper.onOutputSizeChanged(config.getWidth(), config.getHeight());
        compositor.setOutputSize(config.getWidth(), config.getHeight());

        if (currentFrame == null) {
            return;
        }

        ClipSnapshot snapshot = buildRenderState();

        TextureFrameBuffer dest = compositor.render(snapshot);

        helper.onDraw(dest.getTextureId());

        try {
            if (itemLayerListener != null) {
                itemLayerListener.onDraw(dest.getTextureId());
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.errorWithThrowable("VideoUpdater", "Item layer render exception", th);
            ToastUtils2.logException(new ItemLayerException(th));
        }

        dest.recycle();
    }

    private void fillRenderInfo(ClipSnapshot snapshot) {

        // Falls back to EffectProperty.DEFAULT when no timeline is set.
        snapshot.params = config.getTimeline() != null ? config.getTimeline().resolve(renderInfo) : EffectProperty.DEFAULT;

        if (itemLayerListener != null) {
            itemLayerListener.setTimestamp(renderInfo.revisePositionUs);
        }

        if (config.getAudioSorter() != null) {
            snapshot.filters = config.getAudioSorter().sortByOrder(snapshot.filters, renderInfo);
        }

        if (config.getOverlaySelector() != null) {
            snapshot.stickers = config.getOverlaySelector().selectVisible(renderInfo);
        }

        snapshot.endTime = renderInfo.revisePositionUs;
        // Computed last, from the snapshot already filled.
        snapshot.speed = TransitionTiming.getClipProgress(snapshot);
    }

    /**
     * A null holder yields null, which callers skip. For a pip clip, speed comes from the clip and
     * its time is clamped to its duration: position 7,000,000 with duration 5,000,000 sets
     * 5,000,000. Otherwise it is the main clip: flipped, looping, speed 1, rotation -1, no params.
     */
    private ClipRequest createRenderParams(SurfaceHolder frameHolder) {
        if (frameHolder == null) {
            return null;
        }

        VideoClip clipData = ClipDataUtils.getClipData(frameHolder);

        Size2 calculatedSize = ClipDataUtils.getOutputSize(frameHolder);

        PipItem mediaClip = ClipDataUtils.getMediaClip(frameHolder);
        boolean mainClip = false;
        boolean mainClipLooping = true;
        float speed = 1;
        if (mediaClip != null) {
            speed = mediaClip.getSpeed();
            mediaClip.setTime(Math.min(renderInfo.revisePositionUs, mediaClip.getDuration()));
            mainClipLooping = false;
        } else {
            mainClip = true;
        }

        return new ClipRequest()
                .setClip(clipData)
                .setSurface(frameHolder)
                .setSize(calculatedSize.getWidth(), calculatedSize.getHeight())
                .setFlipped(mainClip)
                .setLooping(mainClipLooping)
                .setSpeed(speed)
                .setRotation(mediaClip != null ? mediaClip.getClip().getBlendMode() : -1)
                .setUserMatrix(ClipDataUtils.getTransformMatrix(frameHolder))
                .setParams(mediaClip != null ? mediaClip.getTimelineAnimator() : null);
    }

    /**
     * Unlike the single-clip updater, this uses getMediaPath, the valid overlap duration and the
     * voice change info.
     */
    private VideoClipProperty createClipProperty(VideoClip mData) {
        VideoClipProperty videoProperty = new VideoClipProperty();
        videoProperty.startTime = mData.getStartTime();
        videoProperty.endTime = mData.getEndTime();
        videoProperty.volume = mData.getVolume();
        videoProperty.speed = mData.getPlaybackSpeed();
        videoProperty.path = mData.getMediaPath();
        videoProperty.isImage = mData.isImage();
        videoProperty.hasAudio = false;
        videoProperty.mData = mData;
        videoProperty.overlapDuration = mData.getOverlapInfo().getValidDurationUs();
        videoProperty.curveSpeed = CurveSpeedNode.toArray(mData.getSpeedPoints());
        videoProperty.voiceChangeInfo = mData.getVoiceChangeInfo();

        return videoProperty;
    }

    /**
     * startTime is the frame timestamp. Pip slots 0 to 7 are scanned, and empty ones are skipped.
     */
    private ClipSnapshot buildRenderState() {
        ClipSnapshot snapshot = new ClipSnapshot();
        snapshot.startTime = currentFrame.getTimestamp();

        snapshot.inFilter = createRenderParams(currentFrame.getFirstSurfaceHolder());

        snapshot.outFilter = createRenderParams(currentFrame.getSecondSurfaceHolder());

        snapshot.filters = clipRequests;
        snapshot.filters.clear();

        for (int i = 0; i < 8; i++) {
            SurfaceHolder pip = currentFrame.getPipSurfaceHolder(i);
            ClipRequest params = createRenderParams(pip);
            if (params != null) {
                snapshot.filters.add(params);
            }
        }

        fillRenderInfo(snapshot);

        return snapshot;
    }

    /**
     * Every call issues a player update, unlike the single-clip updater.
     */
    @Override
    public long toSourceTime(long timestamp) {
        if (timestamp > config.getDurationUs()) {
            timestamp = config.getDurationUs();
        }

        player.updateToTimestamp(timestamp);

        return timestamp;
    }

    @Override
    public void initialize(Context context, PlaybackConfig config, Handler handler) {
        super.initialize(context, config, handler);
        compositor = new RealCompositor(this.context);

        // The square loader bound is the screen width but at least 480: width 1080 gives 1080,
        // width 320 gives 480.
        int maxSize = Math.max(DeviceUtils.getScreenWidth(this.context), 480);
        imageLoader = new DefaultImageLoader(this.context, maxSize, maxSize, AppUtils.getCachePath(this.context));

        player.setImageLoader(imageLoader);
        int i = 0;
        for (VideoClip videoClip : config.getClips()) {
            VideoClipProperty videoProperty = createClipProperty(videoClip);

            // create surface frame provider
            SurfaceHolder frameHolder = new SurfaceHolder(playerCallback);
            frameHolder.setProperty(videoProperty);
            player.addVideoTrack(i, videoProperty.path, frameHolder, videoProperty);

            i++;
        }

        if (config.getAudioSorter() != null && config.getAudioSorter().getAudioClips() != null) {
            for (PipItem pipClip : config.getAudioSorter().getAudioClips()) {
                VideoClipProperty audioProperty = pipClip.toVideoClipProperty();
                SurfaceHolder frameHolder = new SurfaceHolder(playerCallback);
                frameHolder.setProperty(audioProperty);
                player.addVideoTrack(pipClip.getPipIndex(), audioProperty.path, frameHolder, audioProperty);
            }
        }

        player.setPlaybackParams(5, config.getDurationUs(), 0);
    }

    @Override
    public void renderAt(long timestamp) {

        synchronized (lock) {
            try {
                renderToSurface();
            } catch (Throwable th) {
                th.printStackTrace();
                throw sneakyThrow(th);
            } finally {
                GlBlendStateUtils.restoreAllBlendStates();
            }
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        super.onProgress(position, duration);
        if (state == 4) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return currentTimestamp;
    }

    @Override
    public void waitForFrame() {
        try {
            drainTasks();
            synchronized (lock) {
                long start = System.currentTimeMillis();
                long timeout = 400;
                long position = getCurrentPosition();
                long duration = config.getDurationUs();
                if (position >= duration - 10_000L) {
                    timeout = 100;
                }
                long elapsed = 0;
                while (!frameAvailable) {
                    if (isReady()) {
                        break;
                    }
                    try {
                        drainTasks();
                        lock.wait(timeout - elapsed);
                        drainTasks();

                        if (!frameAvailable || !hasNewFrame) { //  没有新的帧，需要判断是否超时
                            elapsed = System.currentTimeMillis() - start;

                            if (timeout - elapsed <= 0) {
                                throw new TimeoutException("Surface frame wait timed out");
                            }
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        throw e;
                    }
                }
                frameAvailable = false;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean isReady() {
        long position = getCurrentPosition();
        return state == 4 && position >= (config.getDurationUs() - 10_000L);
    }

    @Override
    public void setCallback(ItemLayerRenderer callback) {
        itemLayerListener = callback;
    }

    @Override
    public void onResult(Object data, boolean more) {
        synchronized (lock) {
            if (frameAvailable) {
                Logger.error("VideoUpdater", "mFrameAvailable already set, frame could be dropped");
            }
            swapFrame((FrameInfo) data);
            updateTimestamp();
            renderInfo = TransitionTiming.getPositionInfo(currentFrame);

            frameAvailable = true;

            lock.notifyAll();
            hasNewFrame = true;
        }

        if (handler != null && !messagePosted) {
            messagePosted = true;
            Message message = Message.obtain(handler, 1);
            handler.sendMessage(message);
        }
    }

    @Override
    protected VideoParam createVideoParam() {
        VideoParam param = new VideoParam();
        param.frameRate = config.getFrameRate();
        return param;
    }

    @Override
    public void release() {

        swapFrame(null);
        releasePlayer();

        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        if (compositor != null) {
            compositor.release();
            compositor = null;
        }


        frameHelper.clear();
    }

    @Override
    public void seekTo(long positionUs) {
        player.seekWithAccuracy(-1, positionUs, true);
    }

    // rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
