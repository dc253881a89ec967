/*
 * Plays the first clip of the config by decoding windows from VideoFrameProvider that step from
 * clip end toward clip start. Each decoded frame is rendered to a texture and staged in FrameQueue
 * with its remaining time; staging reverses each window, and flushing happens only when a window
 * finishes, so the ready list yields frames latest first. onResult records the frame and posts
 * onFrameReady through the task queue. awaitReady drains that queue, waits for a ready frame or
 * the end, then takes it for onFrameConsumed to draw and release. Within a window, advanceSeek
 * moves the decoder forward 33 ms per frame.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.core.util.Pair;

import app.image.FrameBuffer;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import geometry.IntSize;
import render.ClipRenderParams;
import render.ClipState;
import render.FrameRenderer;
import render.SurfaceHolderUtils;
import strings.StringDecoder;

import java.util.concurrent.TimeoutException;

public class VideoPlayer extends BasePlayer2 {
    private static final String TAG7 = StringDecoder.decode("", "");
    /**
     * Window start for which the end-of-window reseek was already issued; −1 means none yet.
     */
    private long lastSeekUs = -1L;
    /**
     * seekUs comes from seekTo and is added to the frame time in getCurrentPosition; elapsedUs is
     * the offset into the current window that advanceSeek moves forward.
     */
    private long seekUs, elapsedUs;
    private long frameTimeUs;
    private VideoClipProperty clipProperty;
    private VideoClip2 clip;
    private VideoFrameProvider frameProvider;
    private FrameInfo lastFrame;
    private FrameBuffer currentFrame;
    private FrameQueue frameQueue;
    /**
     * True when a seek step was deferred because the queue was full or a seek was already waiting;
     * flushPendingSeek resumes it.
     */
    private boolean seekPending;
    /**
     * playbackDone means no window remains; renderDone is set once, in addition, both queue stages
     * are empty.
     */
    private boolean playbackDone;
    private boolean renderDone;
    private FrameRenderer mediaPlayer;
    private boolean endReported;

    /**
     * On an empty queue, currentFrame and frameTimeUs keep their previous values.
     */
    private FrameBuffer takeNextFrame() {
        Pair<FrameBuffer, Long> d = frameQueue.poll();
        if (d != null && d.second != null) {
            currentFrame = d.first;
            frameTimeUs = d.second;
            return currentFrame;
        }
        return null;
    }



    /**
     * Asks the provider for the window before the current one (−1 the first time). Windows shorter
     * than 33,000 µs end the walk: start 20,000 and end 40,000 give 20,000, so null is returned.
     * Otherwise elapsedUs resets to 0 and the request becomes the current window, at speed 1 and
     * without audio.
     */
    private VideoClipProperty createClipProperty() {
        VideoClipProperty request = frameProvider.getClipProperty(clipProperty == null ? -1 : clipProperty.startTime);
        if (request == null || request.endTime - request.startTime < 33000L) {
            return null;
        }
        request.overlapDuration = 0L;
        request.noTrackCross = false;
        request.volume = clip.getVolume();
        request.speed = 1;
        request.path = clip.getMediaInfo().getPath();
        request.isImage = false;
        request.hasAudio = false;
        request.mData = clip;
        elapsedUs = 0L;
        clipProperty = request;
        return request;
    }


    private void updateDoneFlags() {
        boolean playbackDone = this.playbackDone;
        if (playbackDone && frameQueue.size() == 0) {
            renderDone = true;
        }
    }


    /**
     * Resumes a step deferred by onFrameReady once the queue has room again; awaitReady calls it
     * after taking a frame.
     */
    private void flushPendingSeek() {
        if (seekPending && shouldWaitForFrames()) {
            advanceSeek();
            setSeekPending(false);
        }
    }


    /**
     * Every path of renderFrame returns false, so each frame either triggers the next seek or,
     * when the queue is full or a seek is already pending, leaves one pending.
     */
    private void onFrameReady(FrameInfo frameInfo) {

        if (!renderFrame(frameInfo)) {
            if (!seekPending && shouldWaitForFrames()) {
                advanceSeek();
            } else {
                setSeekPending(true);
            }
        }
    }

    /**
     * Example: window 9,010,000..10,000,000 is 990,000 long; steps go 0, 33,000, …, 957,000, then
     * 990,000 clamped to 989,999, and the next call ends the window. Ending publishes staged
     * frames under the lock, wakes awaitReady, then loads the next window or marks playback done.
     */
    private void advanceSeek() {
        VideoClipProperty clipInfo = clipProperty;
        long clipDuration = clipInfo.endTime - clipInfo.startTime;
        long seekUs = elapsedUs;
        if (clipDuration - 1 <= seekUs) {
            synchronized (lock) {
                if (!frameQueue.isPendingEmpty()) {
                    frameQueue.flush();
                }
                lock.notifyAll();
                finishPlayback();
            }
        } else {
            seekUs += 33000L;
            elapsedUs = seekUs;
            elapsedUs = Math.max(0, Math.min(seekUs, clipDuration - 1));
            player.seekTo(elapsedUs);
        }
    }

    private void setSeekPending(final boolean pending) {
        this.seekPending = pending;
    }

    /**
     * 解码未结束，且缓存帧数未超过上限或没有就绪帧时返回true
     */
    private boolean shouldWaitForFrames() {
        // Example: with cacheSize 30, a queue of 31 that has ready frames returns false, so
        // seeking pauses until awaitReady takes a frame.
        return !playbackDone && (frameQueue.size() <= frameProvider.getCacheSize() || !frameQueue.hasReady());
    }

    /**
     * Renders lastFrame, not the frameInfo argument. Elapsed time is window start + frame
     * timestamp − clip start, and the remaining time is clip duration minus that. Example: clip
     * starting at 0 and lasting 10 s, window start 9,010,000 and timestamp 500,000 give elapsed
     * 9,510,000 and remaining 490,000.
     */
    private boolean renderFrame(FrameInfo frameInfo) {
        effectRenderer.setOutputSize(config.getWidth(), config.getHeight());
        mediaPlayer.setSize(config.getWidth(), config.getHeight());
        mediaPlayer.setShowOverlay(true);
        FrameBuffer texture = mediaPlayer.render(createRequest());
        SurfaceHolder holder = frameInfo.getFirstSurfaceHolder();
        long sampleTimeUs = holder.getSampleTimeUs();
        long elapsedTimeUs = clipProperty.startTime + frameInfo.getTimestamp() - clip.getStartTime();
        long remainingUs = clip.getDuration() - elapsedTimeUs;
        final long clipEndTimeUs = clipProperty.endTime;
        // A reseek is needed when the sample lies within 3,300 µs of the window end and that end
        // is above media start + 3,300 µs. The first time per window it seeks back and drops the
        // texture; a repeat for the same window carries on.
        boolean shouldReseek = !(sampleTimeUs < clipEndTimeUs - 3300 || clipEndTimeUs <= clip.getMediaInfo().getStartTimeSec() * 1000.0 * 1000.0 + 3300);
        if (shouldReseek) {
            if (lastSeekUs != clipProperty.startTime) {
                player.seekClip(0, 0, true);
                lastSeekUs = clipProperty.startTime;
                texture.release();
                return false;
            }
            lastSeekUs = clipProperty.startTime;
        }
        long outOfDurationUs = (long) ((clip.getMediaInfo().getStartTimeSec() + clip.getMediaInfo().getDurationSec()) * 1000.0 * 1000.0);
        // Samples outside the window are dropped unless they fall within 33,000 µs of the media
        // end.
        boolean outOfBounds = !(sampleTimeUs >= 0 && sampleTimeUs <= clipProperty.endTime
                && sampleTimeUs >= clipProperty.startTime);
        if (outOfBounds && sampleTimeUs < outOfDurationUs - 33000) {
            texture.release();
            return false;
        }
        // After playback is done, textures are released instead of staged.
        if (!playbackDone) {//播放还没有结束
            frameQueue.offer(new Pair<>(texture, remainingUs));
        } else {
            texture.release();
        }
        return false;
    }

    /**
     * Runs under the lock from advanceSeek: either loads the next window into the player and seeks
     * to its start, or sets playbackDone when none remains.
     */
    private void finishPlayback() {
        VideoClipProperty clipProperty = createClipProperty();
        if (clipProperty == null) {
            playbackDone = true;
        } else {
            player.setVideoClipProperty(0, clipProperty);
            player.seekClip(0, 0, true);
        }
    }

    private ClipRenderParams buildFrameRequest(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }

        VideoClip2 clip = SurfaceHolderUtils.getVideoClip(holder);
        IntSize size = SurfaceHolderUtils.getClipSize(holder);

        return new ClipRenderParams()
                .setClip(clip)
                .setSurfaceHolder(holder)
                .setSize(size.getWidth(), size.getHeight())
                .setSpeed(1);
    }


    /**
     * Built from lastFrame, which onResult sets before posting onFrameReady.
     */
    private ClipState createRequest() {
        ClipState request = new ClipState();
        request.sourceFilter = buildFrameRequest(
                lastFrame.getFirstSurfaceHolder());
        return request;
    }

    @Override
    public long mapTime(long timeUs) {
        return timeUs;
    }

    /**
     * Runs pending tasks first, then waits in slices totalling about 2 s, draining after each wake
     * because onResult posts onFrameReady and notifies. If time runs out with nothing ready, it
     * throws TimeoutException unchecked. Afterwards it takes a frame, which may be absent when
     * finished, and resumes any deferred seek.
     */
    @Override
    public void awaitReady() {
        try {
            drainTasks();
            synchronized (lock) {
                long timeout = 2000L;
                long startTime = System.currentTimeMillis();
                while (!frameQueue.hasReady() && !isFinished()) {
                    try {
                        lock.wait(timeout);
                        drainTasks();
                        timeout = 2000L - (System.currentTimeMillis() - startTime);
                        if (timeout <= 0 && !frameQueue.hasReady()) {
                            throw new TimeoutException(StringDecoder.decode("", ""));
                        }

                    } catch (InterruptedException e) {
                        throw e;
                    }
                }
                takeNextFrame();
                flushPendingSeek();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * super.init must come first because it creates the player and taskExecutor used here. The
     * clip list must be non-empty. The provider starts before the first window is requested, since
     * the window needs key frames and windowUs. With no usable window, playback counts as finished
     * at once.
     */
    @Override
    public void init(Context context, PlaybackConfig config, Handler h) {
        super.init(context, config, h);
        clip = config.getClips().get(0);
        mediaPlayer = new FrameRenderer(this.context);
        frameQueue = new FrameQueue();
        frameProvider = new VideoFrameProvider();
        frameProvider.start(context, config.getWidth(),
                config.getHeight(), clip);
        VideoClipProperty clipProperty = createClipProperty();
        if (clipProperty == null) {
            playbackDone = true;
            renderDone = true;
        } else {
            SurfaceHolder holder = new SurfaceHolder(taskExecutor);
            holder.setClipProperty(clipProperty);
            player.setVideoSourceAsync(0, clipProperty.path, holder, clipProperty);
            player.seekClip(0, 0, true);
        }
    }

    @Override
    public boolean isFinished() {
        updateDoneFlags();
        return playbackDone && renderDone;
    }

    /**
     * The remaining time of the last taken frame plus the seekTo offset.
     */
    @Override
    public long getCurrentPosition() {
        return frameTimeUs + seekUs;
    }

    /**
     * Draws the taken texture into the overlay renderer and releases it; timerUs is not used, and
     * the call does nothing when no frame was taken.
     */
    @Override
    public void onFrameConsumed(long timerUs) {
        if (currentFrame == null) {
            return;
        }
        effectRenderer.drawTexture(currentFrame.getTextureId());
        currentFrame.release();
        currentFrame = null;
    }


    @Override
    public void seekTo(long timeUs) {
        this.seekUs = timeUs;
    }


    /**
     * The frame is stored and onFrameReady posted under the lock so a waiting awaitReady wakes and
     * drains it. The handler gets message 1 only once, on the first result.
     */
    @Override
    public void onResult(Object result, boolean videoCompressMode) {
        synchronized (lock) {
            FrameInfo frameInfo = this.lastFrame = (FrameInfo) result;
            taskExecutor.post(() -> this.onFrameReady(frameInfo));
            lock.notifyAll();
        }
        if (handler != null && !endReported) {
            endReported = true;
            Message m = Message.obtain(handler, 1);
            handler.sendMessage(m);
        }
    }

    /**
     * releasePlayer drains queued tasks before releasing the player; then the renderer is freed,
     * the texture cache cleared and key-frame collection stopped.
     */
    @Override
    public void release() {
        releasePlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        thumbnailLoader.clear();
        frameProvider.stop();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
