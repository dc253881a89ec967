/*
 * Drives export from the first configured clip alone, one frame interval at a time, by keeping a
 * queue of decoded frame timestamps. It registers that clip as track 0 through a SurfaceHolder and
 * asks the player to advance to successive timestamps. onResult records each newer frame timestamp
 * and posts its append to the queue. onSurfaceFrameAvailable posts the texture update and
 * FilterChain pass. waitForFrame blocks under the lock until the queue head is renderable,
 * requesting the next timestamp if none is pending, then publishes that head as the current
 * position; renderAt consumes it. toSourceTime must run once first, since its first call seeds the
 * request sequence.
 */
package app.export;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

import app.compositor.ClipDataUtils;
import app.compositor.FilterChain;
import app.gl.GlBlendStateUtils;
import app.gl.SessionInfo;
import app.gl.TextureFrameBuffer;
import app.util.Logger;
import app.util.MatrixUtil;

import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

public class SmoothVideoUpdater extends BaseFrameUpdater implements SurfaceHolder.FrameAvailableListener {
    /**
     * Set by onResult. waitForFrame ends its wait only when this is set and a renderable frame
     * exists.
     */
    private boolean hasNewFrame;  // 用于保存onframe是否调用

    /**
     * Makes sure only the first onResult sends the message with what 1 to the handler.
     */
    private boolean messagePosted;

    private FilterChain frameRenderer;
    private SurfaceHolder surfaceHolder;
    /**
     * Microseconds between requested timestamps, from integer division: 30 fps gives 1000000 / 30
     * = 33333.
     */
    private int frameIntervalUs;
    private VideoClip clip;
    /**
     * Timestamp of the queue head published by waitForFrame, returned by getCurrentPosition.
     */
    private long currentTimestamp;

    /**
     * Long.MIN_VALUE marks "not set yet" in all four timestamps. This one holds the latest clamped
     * value given to toSourceTime.
     */
    private long lastRequestTimestamp = Long.MIN_VALUE;
    /**
     * Last timestamp sent to player.updateToTimestamp.
     */
    private long nextRenderTimestamp = Long.MIN_VALUE;
    /**
     * Play time of the frame last latched into the texture; queued timestamps below it are treated
     * as outdated.
     */
    private long lastUpdatedFrameTimestamp = Long.MIN_VALUE;
    /**
     * Highest timestamp accepted by onResult; results at or below it are ignored.
     */
    private long lastFrameTimestamp = Long.MIN_VALUE;

    /**
     * True from issuing a request until addPendingFrame queues a frame, so waitForFrame does not
     * issue a second request meanwhile.
     */
    private boolean renderPending = false;

    /**
     * FIFO of frame timestamps in ascending order, since onResult only passes on increasing ones.
     * Appended on the playerCallback thread, head removed by doRenderFrame and
     * removeOutdatedPendingFrames.
     */
    private List<Long> pendingFrames = new LinkedList<>();

    private SessionInfo sessionInfo = new SessionInfo();

    private float[] texMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    /**
     * Same test as isReady: state 4 and position within 10,000 µs of the end. With a duration of
     * 5,000,000 this holds from 4,990,000 on.
     */
    private boolean isAtEnd() {
        long position = player.getCurrentPosition();
        return state == 4 && position >= (config.getDurationUs() - 10_000L);
    }

    /**
     * Runs on the playerCallback thread. Clearing renderPending lets the next waitForFrame issue a
     * new request.
     */
    private void addPendingFrame(long timestamp, Object frameInfo) {
        renderPending = false;
        pendingFrames.add(timestamp);
        Logger.info("SmoothVideoUpdater", "addPendingFrame timestamp=" + ((FrameInfo) frameInfo).getTimestamp());
    }

    private void onFrameAvailableAt(long timestamp) {
        renderFrameAt(timestamp);
    }

    /**
     * Drops stale queue heads, latches the new frame, then renders it through a FilterChain. The
     * chain is built lazily from the first frame's clip size, rotation, crop and mask. The
     * resulting buffer is recycled right away.
     */
    private void renderFrameAt(long playTime) {
        if (removeOutdatedPendingFrames()) {
            Logger.error("SmoothVideoUpdater", "hasOutdatedPendingFrames");
        }


        VideoClip clipData = ClipDataUtils.getClipData(surfaceHolder);
        // The frame has to be latched before the transform matrix is read below, so both describe
        // the same frame.
        surfaceHolder.updateTexImage();

        if (frameRenderer == null) {
            frameRenderer = new FilterChain(context);
            frameRenderer.init(clipData.getMediaInfo().getWidth(), clipData.getMediaInfo().getHeight(),
                    clipData.getMediaRotation(), clipData.getCropInfo(),
                    clipData.getMaskInfo(), true);
            MatrixUtil.setIdentity(mvpMatrix);
            // Rotates about the negative z axis by the media rotation, so a rotation of 90 turns
            // the quad a quarter turn. This matrix is set only once.
            Matrix.rotateM(mvpMatrix, 0, clipData.getMediaRotation(), 0, 0, -1f);
        }

        surfaceHolder.getSurfaceTexture().getTransformMatrix(texMatrix);

        // the render result will be send to a frame buffer object.
        TextureFrameBuffer dest = frameRenderer.render(surfaceHolder.getTextureId(), mvpMatrix, texMatrix);

        // The next removeOutdatedPendingFrames call drops queued timestamps below this value.
        lastUpdatedFrameTimestamp = playTime;

        Logger.info("SmoothVideoUpdater",
                "onFrameAvailable time=" + lastUpdatedFrameTimestamp
                        + ", playTime=" + playTime
                        + ", isFrameAvailable=" + hasRenderableFrame());

        dest.recycle();
    }

    private void updateSurfaceHolder() {
        if (surfaceHolder == null) {
            return;
        }

        surfaceHolder.updateTexImage();
    }

    /**
     * Pops from the head while it is older than lastUpdatedFrameTimestamp, and stops at the first
     * one that is not. Example: queue [100, 133, 166] with last 150 removes 100 and 133, returns
     * true.
     */
    private boolean removeOutdatedPendingFrames() {
        boolean hasOutdatedFrame = false;
        while (!pendingFrames.isEmpty()) {
            long frameTimestamp = pendingFrames.get(0);
            Logger.info("SmoothVideoUpdater", "mCurrentTimestamp=" + currentTimestamp);
            if (frameTimestamp < lastUpdatedFrameTimestamp) {
                pendingFrames.remove(0);
                hasOutdatedFrame = true;
            } else {
                break;
            }
        }
        return hasOutdatedFrame;
    }

    /**
     * Advances the target timestamp, asks the player for it and marks a request pending. Does
     * nothing once the target has reached the duration.
     */
    private void requestFrameRender() {
        if (!advanceRenderTimestamp()) {
            return;
        }

        player.updateToTimestamp(nextRenderTimestamp);
        renderPending = true;
        if (pendingFrames.size() > 10) {
            Logger.error("SmoothVideoUpdater", "mPendingUpdatedFrames > 10");
        }

        if (!pendingFrames.isEmpty()) {
            Objects.toString(pendingFrames.get(0));
            Objects.toString(pendingFrames.get(pendingFrames.size() - 1));
        }


        return;
    }

    /**
     * The first call starts from lastRequestTimestamp. Later calls step by one frame interval,
     * clamped to the duration. Example: duration 1,000,000, interval 33,333, target 990,000 gives
     * 1,000,000, and the call after that returns false.
     */
    private boolean advanceRenderTimestamp() {
        if (nextRenderTimestamp == Long.MIN_VALUE) {
            nextRenderTimestamp = lastRequestTimestamp;
            return true;
        }

        if (nextRenderTimestamp >= config.getDurationUs()) {
            return false;
        }

        long nextTimestamp = nextRenderTimestamp + frameIntervalUs;

        if (nextTimestamp > config.getDurationUs()) {
            nextTimestamp = config.getDurationUs();
        }

        nextRenderTimestamp = nextTimestamp;

        return true;
    }

    private void stopSurfaceHolder() {
        if (surfaceHolder == null) {
            return;
        }

        surfaceHolder.release();
    }

    /**
     * Consumes the head that waitForFrame published. An empty queue is only logged.
     */
    private void doRenderFrame() {
        if (pendingFrames.size() == 0) {
            Logger.error("SmoothVideoUpdater", "No mPendingUpdatedFrames");
        }
        Logger.info("SmoothVideoUpdater", "doRenderFrame timestamp=" + currentTimestamp);
        if(!pendingFrames.isEmpty()){
            pendingFrames.remove(0);
        }
    }

    /**
     * Audio off and no overlap; the path comes from the clip's media info.
     */
    private VideoClipProperty createClipProperty(VideoClip mData) {
        VideoClipProperty videoProperty = new VideoClipProperty();
        videoProperty.startTime = mData.getStartTime();
        videoProperty.endTime = mData.getEndTime();
        videoProperty.volume = mData.getVolume();
        videoProperty.speed = mData.getPlaybackSpeed();
        videoProperty.path = mData.getMediaInfo().getFilePath();
        videoProperty.isImage = mData.isImage();
        videoProperty.hasAudio = false;
        videoProperty.mData = mData;
        videoProperty.overlapDuration = 0;
        videoProperty.curveSpeed = CurveSpeedNode.toArray(mData.getSpeedPoints());
        return videoProperty;
    }

    /**
     * Empty queue gives false. With frames queued, this is true once isPlaybackEnded holds or the
     * head is not later than the last requested timestamp.
     */
    private boolean hasRenderableFrame() {
        if (pendingFrames.isEmpty()) {
            return false;
        }

        // Near the end of playback any queued frame counts as renderable.
        if (isReady()) {
            return true;
        }

        long frameTimestamp = pendingFrames.get(0);
        return frameTimestamp <= lastRequestTimestamp;
    }


    /**
     * Clamps to the duration and records the value as the latest request. Only the very first call
     * triggers a request; later calls only raise the bound in hasRenderableFrame. Example:
     * duration 2,000,000 and input 2,050,000 return 2,000,000.
     */
    @Override
    public long toSourceTime(long timestamp) {
        if (timestamp > config.getDurationUs()) {
            timestamp = config.getDurationUs();
        }

        boolean firstRequest = lastRequestTimestamp == Long.MIN_VALUE;

        lastRequestTimestamp = timestamp;

        if (firstRequest) {
            requestFrameRender();
        }

        Logger.info("SmoothVideoUpdater", "updateToTimestamp " + timestamp);

        return timestamp;
    }

    @Override
    public void initialize(Context context, PlaybackConfig config, Handler handler) {
        super.initialize(context, config, handler);
        // A frame rate of 0 throws ArithmeticException here.
        frameIntervalUs = 1000000 / config.getFrameRate();

        // Only the first clip is used; an empty clip list throws.
        clip = config.getClips().get(0);
        // 获取输入clip
        VideoClipProperty videoProperty = createClipProperty(clip);

        // create surface frame provider
        SurfaceHolder frameHolder = new SurfaceHolder(playerCallback);
        frameHolder.setProperty(videoProperty);
        frameHolder.setFrameAvailableListener(this);
        surfaceHolder = frameHolder;
        player.addVideoTrack(0, videoProperty.path, frameHolder, videoProperty);
        updateSurfaceHolder();
    }

    @Override
    public void renderAt(long timestamp) {
        Logger.info("SmoothVideoUpdater", "renderFrame " + timestamp);
        synchronized (lock) {
            try {
                doRenderFrame();
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                GlBlendStateUtils.restoreAllBlendStates();
            }
        }
    }


    @Override
    public void onSurfaceFrameAvailable(SurfaceHolder holder) {
        long timestamp = surfaceHolder.getPosition();
        Logger.info("SmoothVideoUpdater", "onFrameAvailable SurfaceHolder " + timestamp);

        playerCallback.post(() -> SmoothVideoUpdater.this.onFrameAvailableAt(timestamp));

        synchronized (lock) {
            lock.notifyAll();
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
                // A request is issued only when no frame is usable and none is already requested.
                if (!hasRenderableFrame() && !renderPending) {
                    requestFrameRender();
                }

                while (!hasRenderableFrame()) {
                    if (isAtEnd()) {
                        break;
                    }
                    try {
                        drainTasks();
                        lock.wait(timeout - elapsed);
                        drainTasks();
                        Logger.info("SmoothVideoUpdater", "mLastUpdatedFramePlayTimestamp=" + lastUpdatedFrameTimestamp + ", mLastOuterRequestRenderTimestamp=" + lastRequestTimestamp);

                        if (!hasRenderableFrame() || !hasNewFrame) { //  没有新的帧，需要判断是否超时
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

                // At the end with an empty queue, currentTimestamp stays unchanged.
                if (!pendingFrames.isEmpty()) {
                    currentTimestamp = pendingFrames.get(0);
                }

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
    public void onResult(Object frameInfo, boolean isClone) {
        synchronized (lock) {
            long timestamp = ((FrameInfo) frameInfo).getTimestamp();
            if (lastFrameTimestamp >= timestamp) {
                return;
            }
            Logger.info("SmoothVideoUpdater", "onFrameAvailable timestamp=" + ((FrameInfo) frameInfo).getTimestamp());
            lastFrameTimestamp = timestamp;

            playerCallback.post(() -> SmoothVideoUpdater.this.addPendingFrame(timestamp, frameInfo));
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
    public void release() {
        stopSurfaceHolder();
        releasePlayer();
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
