/*
 * Plays one clip in reverse by decoding short forward windows supplied by the slicer, last window
 * first. Each decoded frame reaches onResult, is rendered to a frame buffer in a task posted to
 * playerCallback and pushed onto the queue's pending list, while decoding steps 33,000 µs at a
 * time; when a window ends, its frames move to the ready list reversed and the previous window is
 * configured. waitForFrame blocks on the shared lock until a frame is ready and takes it, then
 * renderAt draws and recycles it.
 */
package app.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.compositor.ClipDataUtils;
import app.compositor.ClipRequest;
import app.compositor.ClipSnapshot;
import app.compositor.RealCompositor;
import app.geometry.Size2;
import app.gl.TextureFrameBuffer;

import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

import androidx.core.util.Pair;

import java.util.concurrent.TimeoutException;

public class SurfaceVideoPlayer extends BaseFrameUpdater {

    private long frameOffset;
    private VideoClip clip;
    private boolean messagePending;
    private FrameQueue frameQueue;
    private boolean inputDone;
    private long lastStartTime = -1;
    private TextureFrameBuffer currentSource;
    private boolean seeking;
    private long currentSegmentStart, seekPositionUs;
    private FrameInfo pendingFrame;
    private boolean finished;
    private ReverseClipSlicer slicer;
    private VideoClipProperty currentProperty;
    private RealCompositor renderer;

    @Override
    public long toSourceTime(long timeUs) {
        return timeUs;
    }


    @Override
    public void initialize(Context context, PlaybackConfig config, Handler renderHandler) {
        super.initialize(context, config, renderHandler);
        // Only the first clip of the config is played.
        this.clip = config.getClips().get(0);
        this.renderer = new RealCompositor(this.context);
        this.frameQueue = new FrameQueue();
        this.slicer = new ReverseClipSlicer();
        this.slicer.initialize(context, config.getWidth(), config.getHeight(), clip);
        // With no usable first window both flags are set, so isReady reports done at once and no
        // track is added.
        VideoClipProperty property = createClipProperty();
        if (property == null) {
            inputDone = true;
            finished = true;
        } else {
            SurfaceHolder videoSurface = new SurfaceHolder(playerCallback);
            videoSurface.setProperty(property);
            player.addVideoTrack(0, property.path, videoSurface, property);
            player.seekWithAccuracy(0, 0, true);
        }
    }

    @Override
    public void renderAt(long timePositionUs) {
        TextureFrameBuffer frameBuffer = currentSource;
        if (frameBuffer == null) return;
        helper.onDraw(frameBuffer.getTextureId());
        frameBuffer.recycle();
        currentSource = null;
    }

    @Override
    public long getCurrentPosition() {
        // Adds the seek offset to the time value stored with the last frame taken, which is a
        // remaining time rather than a source time.
        return currentSegmentStart + seekPositionUs;

    }

    /**
     * 等待可用帧数据，最多等待 2 秒
     */
    @Override
    public void waitForFrame() throws InterruptedException, TimeoutException {
        checkError();
        drainTasks();
        synchronized (lock) {
            long startTimeout = 2000;
            long start = System.currentTimeMillis();
            // Loops while nothing is ready and playback is not finished; the 2-second budget
            // counts from the first wait, and pending tasks and errors are checked after every
            // wake-up.
            while (!frameQueue.hasReady() && !isReady()) {
                try {
                    lock.wait(startTimeout);
                    drainTasks();
                    checkError();
                    startTimeout = 2000 - (System.currentTimeMillis() - start);
                    if (startTimeout <= 0 && !frameQueue.hasReady()) {
                        throw new TimeoutException("Surface frame wait timed out");
                    }
                } catch (InterruptedException e) {
                    throw e;
                }
            }
            pollFrameSource();
            // Decoding is paused by setting seeking when the queue is full; taking a frame may
            // free room, so decoding resumes here under the lock.
            advanceIfSeeking();
        }
    }

    private TextureFrameBuffer pollFrameSource() {
        Pair<TextureFrameBuffer, Long> buffer = frameQueue.poll();
        if (buffer != null && buffer.second != null) {
            currentSource = buffer.first;
            currentSegmentStart = buffer.second;
            return currentSource;
        }
        return null;
    }

    @Override
    public boolean isReady() {
        checkInputDone();
        // finished is set by checkInputDone only once input is done and both queue lists are
        // empty.
        return inputDone && finished;
    }

    private VideoClipProperty createClipProperty() {
        VideoClipProperty property = slicer.getClipProperty(currentProperty == null ? -1 : currentProperty.startTime);
        // A window shorter than one 33,000 µs frame step is treated as the end of the clip.
        if (property == null || (property.endTime - property.startTime < 33_000)) return null;
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        property.volume = clip.getVolume();
        property.speed = 1;
        property.path = clip.getMediaInfo().getFilePath();
        property.isImage = false;
        property.hasAudio = false;
        property.mData = clip;
        frameOffset = 0;
        currentProperty = property;
        return property;
    }

    /** The player reports a failure as its error state through onProgress; waiting would never end. */
    private void checkError() {
        if (state == EditablePlayer.STATE_ERROR) {
            throw new IllegalStateException("Player error, state = " + state);
        }
    }

    private void checkInputDone() {
        if (inputDone && frameQueue.totalSize() == 0) {
            finished = true;
        }
    }

    private void advanceIfSeeking() {
        if (seeking && needsMoreFrames()) {
            advanceFrame();
            setSeeking(false);
        }
    }

    @Override
    public void onResult(Object frame, final boolean isBusy) {
        synchronized (lock) {
            lock.notifyAll();
            FrameInfo info = (FrameInfo) frame;
            pendingFrame = info;
            // handleFrame returns false on every path, so each frame either steps decoding forward
            // or, when the queue is full or decoding is already paused, marks it paused until
            // waitForFrame resumes it.
            playerCallback.post(() -> {
                if (!handleFrame(info)) {
                    if (!this.seeking && this.needsMoreFrames()) {
                        advanceFrame();
                    } else {
                        setSeeking(true);
                    }
                }
            });
        }
        // messagePending is private and never cleared, so at most one message with what 1 is sent
        // to the handler from here.
        if (handler != null && !messagePending) {
            messagePending = true;
            Message message = Message.obtain(handler, 1);
            handler.sendMessage(message);

        }
    }

    private void advanceFrame() {
        VideoClipProperty property = currentProperty;
        long totalTimeUs = property.endTime - property.startTime;
        // A window ends once frameOffset reaches its length minus 1 µs: a 1,000,000 µs window is
        // sought at 33,000, 66,000, ..., 990,000, then clamped to 999,999, and the next call ends
        // it.
        if (frameOffset >= totalTimeUs - 1) {
            synchronized (lock) {
                // Pending frames move to ready reversed, so within each window the latest source
                // frame is played first.
                if (!frameQueue.isPendingEmpty()) frameQueue.moveToReady();
                lock.notifyAll();
                startNextClip();
            }
        } else {
            frameOffset += 33_000L;
            frameOffset = Math.max(0, Math.min(frameOffset, totalTimeUs - 1));
            player.seekWithAccuracy(0, frameOffset, true);
        }
    }

    private void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    private boolean needsMoreFrames() {
        // While input remains, decoding continues when the queue holds at most sliceCount frames
        // or nothing is ready, so a window can finish even past that limit.
        return !inputDone && (frameQueue.totalSize() <= slicer.getSliceCount() || !frameQueue.hasReady());
    }

    private boolean handleFrame(final FrameInfo frame) {
        helper.onOutputSizeChanged(config.getWidth(), config.getHeight());
        renderer.setOutputSize(config.getWidth(), config.getHeight());
        TextureFrameBuffer outputFbo = renderer.render(createRequest());
        long remainingUs, frameTimeUs, segmentEndUs;
        frameTimeUs = frame.getFirstSurfaceHolder().getPosition();
        // Each frame is queued with the clip duration minus its position: window start 8 s,
        // timestamp 1 s, clip start 0 and duration 10 s give position 9 s and a stored value of 1
        // s.
        long positionUs = currentProperty.startTime + frame.getTimestamp() - clip.getStartTime();
        remainingUs = clip.getDuration() - positionUs;
        final double segmentStartUs = clip.getMediaInfo().getStartTime() * 1000.0 * 1000.0;
        final double segmentMinTimeUs = segmentStartUs + 3300;
        segmentEndUs = (long) ((clip.getMediaInfo().getStartTime() + clip.getMediaInfo().getDuration()) * 1000.0 * 1000.0);
        // A frame within 3,300 µs of the window end, for a window not yet restarted, is dropped
        // and that window is decoded again from 0 once; lastStartTime marks the window already
        // restarted.
        if (frameTimeUs >= currentProperty.endTime - 3300 && currentProperty.endTime > segmentMinTimeUs) {
            if (lastStartTime != currentProperty.startTime) {
                player.seekWithAccuracy(0, 0L, true);
                lastStartTime = currentProperty.startTime;
                outputFbo.recycle();
                return false;
            } else {
                lastStartTime = currentProperty.startTime;
            }
        }
        boolean shouldKeep = false;
        // Frames inside the window are kept, as are frames in the last 33,000 µs of the media; any
        // other frame's buffer is recycled.
        if (frameTimeUs >= 0 && frameTimeUs <= currentProperty.endTime && frameTimeUs >= currentProperty.startTime) {
            shouldKeep = true;
        } else if (frameTimeUs >= segmentEndUs - 33_000) {
            shouldKeep = true;
        }
        if (!shouldKeep) {
            outputFbo.recycle();
            return false;
        }
        if (!inputDone) frameQueue.pushPending(new Pair<>(outputFbo, remainingUs));
        else outputFbo.recycle();
        return false;
    }

    private void startNextClip() {
        VideoClipProperty property = createClipProperty();
        if (property == null) {
            inputDone = true;
        } else {
            player.configureVideoClip(0, property);
            player.seekWithAccuracy(0, 0, true);
        }
    }

    private ClipRequest buildRenderItem(SurfaceHolder videoSurface) {
        if (videoSurface == null) return null;
        VideoClip clip = ClipDataUtils.getClipData(videoSurface);
        Size2 size = ClipDataUtils.getOutputSize(videoSurface);
        return new ClipRequest()
                .setClip(clip)
                .setSurface(videoSurface)
                .setSize(size.getWidth(), size.getHeight())
                .setSpeed(1);
    }

    private ClipSnapshot createRequest() {
        ClipSnapshot request = new ClipSnapshot();
        request.inFilter = buildRenderItem(pendingFrame.getFirstSurfaceHolder());
        return request;
    }

    @Override
    public void release() {
        releasePlayer();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        frameHelper.clear();
        slicer.cancel();
    }

    @Override
    public void seekTo(long positionUs) {
        seekPositionUs = positionUs;
    }
}
