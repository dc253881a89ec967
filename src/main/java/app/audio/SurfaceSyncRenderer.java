/*
 * Plays the first clip of a config through one SurfaceHolder and steps it frame by frame toward a
 * requested position. setPosition records seekTarget and starts playback; each clock step seeks
 * the player one frame interval ahead. onResult queues each newer frame timestamp on the task
 * executor, while onSurfaceFrame schedules a GPU draw there that drops queued timestamps older
 * than the last draw. waitForFrame blocks until the queue head has reached seekTarget or playback
 * ends, reports the head as current, and flushFrames removes it.
 */
package app.audio;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.image.FrameBuffer;
import app.image.GlStateStack;
import app.image.RenderState;
import app.util.AppLog;
import app.util.MatrixUtils;
import render.FilterChain;
import render.SurfaceHolderUtils;
import strings.StringDecoder;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

public class SurfaceSyncRenderer extends BasePlayer2 implements SurfaceHolder.FrameListener {
    private static final String TAG8 = StringDecoder.decode("", "");

    private VideoClip2 clip;
    private SurfaceHolder surfaceHolder;
    private int frameIntervalUs;

    /**
     * Long.MIN_VALUE marks these times as unset: seekTarget until the first setPosition, clockTime
     * until the first clock step, renderTime until the first draw, lastFrameTime until the first
     * accepted result.
     */
    private long seekTarget = Long.MIN_VALUE;
    private long clockTime = Long.MIN_VALUE;
    private long currentPositionUs;
    private long renderTime = Long.MIN_VALUE;
    private long lastFrameTime = Long.MIN_VALUE;

    private boolean waitingForFrame = false;
    private boolean frameReady;
    private boolean messagePosted;
    /**
     * Frame timestamps in ascending order, because onResult drops any timestamp not above the last
     * one; the head is what waitForFrame reports and flushFrames removes.
     */
    private List<Long> frameQueue = new LinkedList();
    private FilterChain glRenderer;
    private float[] texMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private RenderState lock2 = new RenderState();

    /**
     * Like isPlaybackFinished but measured on the player's own position rather than the last
     * reported frame, so the wait loop can end once the player reaches the end.
     */
    private boolean isAtEnd() {
        long t = player.getCurrentPosition();
        return playbackRate == 4 &&
                t >= config.getDurationUs() - 10000L;
    }

    private void enqueueFrame(long t, Object o) {
        waitingForFrame = false;
        frameQueue.add(t);
        AppLog.info(TAG8, StringDecoder.decode("", "") + ((FrameInfo) o).getTimestamp());
    }

    private void renderAt(long t) {
        drawFrame(t);
    }

    /**
     * Discards queued timestamps older than the previous draw before latching the new image. The
     * FilterChain is built on the first draw from the clip's media size, rotation, duration and
     * mask, with an MVP matrix rotated by the media rotation about the negative z axis; the
     * SurfaceTexture transform is read fresh each frame.
     */
    private void drawFrame(long t) {
        boolean dropped = dropStaleFrames();
        if (dropped) {
            AppLog.error(TAG8, StringDecoder.decode("", ""));
        }

        VideoClip2 clip = SurfaceHolderUtils.getVideoClip(surfaceHolder);
        surfaceHolder.updateTexImage();

        if (glRenderer == null) {
            glRenderer = new FilterChain(context);
            glRenderer.init(
                    clip.getMediaInfo().getWidth(),
                    clip.getMediaInfo().getHeight(),
                    clip.getMediaRotation(),
                    clip.getDuration(),
                    clip.getMaskParams(),
                    true
            );
            MatrixUtils.setIdentity(mvpMatrix);
            Matrix.rotateM(
                    mvpMatrix,
                    0,
                    clip.getMediaRotation(),
                    0.0f, 0.0f, -1.0f
            );
        }
        SurfaceTexture surfaceTexture = surfaceHolder.getSurfaceTexture();
        surfaceTexture.getTransformMatrix(texMatrix);

        FrameBuffer frame = glRenderer.render(surfaceHolder.getTextureId(),
                mvpMatrix, texMatrix);
        renderTime = t;
        AppLog.info(TAG8, StringDecoder.decode("", "") + renderTime + StringDecoder.decode("", "")
                + t + StringDecoder.decode("", "") + hasFrameReady());
        frame.release();
    }

    private void refreshSurface() {
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        if (surfaceHolder == null) {
            return;
        }
        surfaceHolder.refresh();
    }

    /**
     * Stops at the first timestamp not older than renderTime, relying on the ascending order.
     * Example: queue [0, 33333, 66666] with renderTime 40000 removes two entries and returns true.
     */
    private boolean dropStaleFrames() {
        boolean dropped = false;
        while (true) {
            if (frameQueue.isEmpty()) {
                break;
            }

            Long t = this.frameQueue.get(0);
            AppLog.info(TAG8, StringDecoder.decode("", "") + currentPositionUs);
            if (t >= renderTime) {
                break;
            }
            frameQueue.remove(0);
            dropped = true;
        }
        return dropped;
    }

    /**
     * Only the first call starts playback; later calls just move seekTarget, and waitForFrame
     * takes further clock steps when no frame is ready.
     */
    @Override
    public long setPosition(long t) {
        if (t > config.getDurationUs()) {
            t = config.getDurationUs();
        }

        boolean firstRequest = this.seekTarget == Long.MIN_VALUE;

        this.seekTarget = t;

        if (firstRequest) {
            beginPlayback();
        }
        AppLog.info(TAG8, StringDecoder.decode("", "") + t);

        return t;
    }

    /**
     * Does nothing once the clock has reached the duration; otherwise seeks the player to the new
     * clock time and holds off further steps until enqueueFrame clears waitingForFrame.
     */
    private void beginPlayback() {
        if (!advanceClock()) {
            return;
        }

        player.seekToTime(clockTime);
        waitingForFrame = true;

        if (frameQueue.size() > 10) {
            AppLog.error(TAG8, StringDecoder.decode("", ""));
        }
        if (frameQueue.isEmpty()) {
            StringDecoder.decode("", "");
        } else {
            StringDecoder.decode("", "");
            Object ts = this.frameQueue.get(0);
            Objects.toString(ts);

            StringDecoder.decode("", "");
            List frameQueue = this.frameQueue;
            ts = frameQueue.get(frameQueue.size() - 1);
            Objects.toString(ts);
        }
    }

    // Moves the clock one frame interval forward, clamped to the total duration
    private boolean advanceClock() {
        // The first step jumps straight to seekTarget. With a 33333 interval and duration 100000,
        // the clock runs 0, 33333, 66666, 99999, then 100000, after which it returns false.
        if (clockTime == Long.MIN_VALUE) {
            clockTime = seekTarget;
            return true;
        } else if (clockTime >= config.getDurationUs()) {
            return false;
        } else {
            long nextTime = clockTime + frameIntervalUs;
            clockTime = nextTime > config.getDurationUs() ? config.getDurationUs() : nextTime;

            return true;
        }
    }

    @Override
    public void waitForFrame() {
        try {
            drainTasks();
            synchronized (lock) {
                // 100 ms within 10,000 microseconds of the end, otherwise 400 ms, counted across
                // the whole loop; elapsed stays below timeout, so wait never receives 0.
                long timeout = getCurrentPosition() >= config.getDurationUs() - 10000L ? 100L : 400L;
                long startTime = System.currentTimeMillis();

                // Takes another clock step only when no queued frame has reached seekTarget and no
                // seek is already pending.
                if (!hasFrameReady() && !waitingForFrame) {
                    beginPlayback();
                }

                long elapsed = 0L;
                while (!hasFrameReady() && !isAtEnd()) {
                    try {
                        drainTasks();
                        lock.wait(timeout - elapsed);
                        drainTasks();
                        AppLog.info(TAG8, StringDecoder.decode("", "") + renderTime + StringDecoder.decode("", "") + seekTarget);
                        if (!hasFrameReady() || !frameReady) {
                            elapsed = System.currentTimeMillis() - startTime;
                            if (timeout - elapsed <= 0L) {
                                throw new TimeoutException(StringDecoder.decode("", ""));
                            }
                        }
                    } catch (InterruptedException e) {
                        throw e;
                    }
                }

                // Reports the head frame as current without removing it; flushFrames removes it
                // afterwards.
                if (!frameQueue.isEmpty()) {
                    currentPositionUs = frameQueue.get(0);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void prepare(Context context, PlaybackConfig config, Handler handler) {
        super.prepare(context, config, handler);

        // Integer microseconds per frame: 30 fps gives 33333, 24 gives 41666; a frame rate of 0
        // throws ArithmeticException.
        this.frameIntervalUs = 1000000 / config.getFrameRate();
        // Only the first clip is played; the holder reports new surface frames back to this object
        // through onSurfaceFrame.
        this.clip = (VideoClip2) config.getClips().get(0);
        VideoClipProperty property = toClipProperty(this.clip);

        SurfaceHolder surfaceHolder = new SurfaceHolder(taskExecutor);
        surfaceHolder.setClipProperty(property);
        surfaceHolder.setFrameListener(this);
        this.surfaceHolder = surfaceHolder;

        player.loadClip(0, property.path, surfaceHolder, property);

        refreshSurface();
    }

    /**
     * Overlap duration is fixed at 0 and audio is off; the path comes from the clip's media info.
     */
    private VideoClipProperty toClipProperty(VideoClip2 mData) {
        VideoClipProperty property = new VideoClipProperty();
        property.startTime = mData.getStartTime();
        property.endTime = mData.getEndTime();
        property.volume = mData.getVolume();
        property.speed = mData.getSpeed();
        property.path = mData.getMediaInfo().getPath();
        property.isImage = mData.isImageMedia();
        property.hasAudio = false;
        property.mData = mData;
        property.overlapDuration = 0L;

        property.curveSpeed = CurvePoint.toDoubleArray(mData.getCurveSpeedPoints());

        return property;
    }

    /**
     * An empty queue is never ready; once finished any queued frame counts; otherwise the head
     * must not be past seekTarget. Example: seekTarget 66666 with head 33333 is ready, head 99999
     * is not.
     */
    private boolean hasFrameReady() {
        if (frameQueue.isEmpty()) {
            return false;
        } else if (isPlaybackFinished()) {
            return true;
        } else {
            return frameQueue.get(0).longValue() <= seekTarget;
        }
    }

    @Override
    public boolean isPlaybackFinished() {
        long t = getCurrentPosition();
        return playbackRate == 4 && t >= config.getDurationUs() - 10000L;
    }

    @Override
    public long getCurrentPosition() {
        return currentPositionUs;
    }

    @Override
    public void flushFrames(long t) {
        AppLog.info(TAG8, StringDecoder.decode("", "") + t);
        synchronized (lock) {
            try {
                dropHeadFrame();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                GlStateStack.restoreAll();
            }
        }
    }

    @Override
    public void onSurfaceFrame(SurfaceHolder surfaceHolder) {
        long timestamp = this.surfaceHolder.getFrameTimestamp();
        AppLog.info(TAG8, StringDecoder.decode("", "") + timestamp);
        taskExecutor.enqueueTask(() -> renderAt(timestamp));
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void stopSurface() {
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        if (surfaceHolder == null) {
            return;
        }
        surfaceHolder.stop();
    }

    private void dropHeadFrame() {
        if (frameQueue.size() == 0) {
            AppLog.error(TAG8, StringDecoder.decode("", ""));
        }
        AppLog.info(TAG8, StringDecoder.decode("", "") + currentPositionUs);
        if (!frameQueue.isEmpty()) {
            frameQueue.remove(0);
        }
    }

    @Override
    public void onResult(Object o, boolean success) {
        // Results not newer than the last accepted one are dropped, which keeps frameQueue
        // ascending; the accepted timestamp is appended on the task executor, not here.
        synchronized (lock) {
            long timestamp = ((FrameInfo) o).getTimestamp();
            if (lastFrameTime >= timestamp) {
                return;
            }
            AppLog.info(TAG8, StringDecoder.decode("", "") + ((FrameInfo) o).getTimestamp());

            lastFrameTime = timestamp;

            taskExecutor.enqueueTask(() -> enqueueFrame(timestamp, o));
            lock.notifyAll();
            frameReady = true;
        }

        if (handler != null && !messagePosted) {
            messagePosted = true;
            Message msg = Message.obtain(handler, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void release() {
        stopSurface();
        releasePlayer();
    }

    @Override
    public void seekTo(long l) {
        int clipIdx = -1;
        player.seek(clipIdx, l, true);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
