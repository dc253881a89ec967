/*
 * Renders an export frame by frame from a multi-clip timeline. prepare loads the main, transition
 * and overlay clips into the player, each with its own SurfaceHolder. Each result arrives in
 * onResult, which swaps it in as the current reference-counted FrameInfo and wakes waitForFrame.
 * The export loop seeks with setPosition, blocks in waitForFrame until a frame arrives or a
 * timeout expires, then calls flushFrames to compose the frame through FrameRenderer and pass its
 * texture to the FrameConsumer. The shared lock guards the handoff between the result callback and
 * the export thread.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalralin.graphicproc.exception.ItemLayerException;
import com.jalralin.instashot.player.DefaultImageLoader;
import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VideoParam;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import render.ClipRenderParams;
import render.ClipState;
import render.FrameRenderer;
import render.FrameTimeInfo;
import render.FrameTimeUtils;
import render.SizeUtils;
import render.SurfaceHolderUtils;

import app.report.CrashReporter;
import app.export.FrameConsumer;
import app.gif.CodecUtils;
import app.image.FrameBuffer;
import app.image.GlLog;
import app.image.GlStateStack;
import geometry.IntSize;
import app.util.AppLog;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import strings.StringDecoder;

public class ExportRenderer extends BasePlayer2 {
    private static final String TAG9 = StringDecoder.decode("", "");

    /**
     * Static, so they are shared by every instance; buildRenderRequest clears and refills them, so
     * a ClipState's filter lists hold only until the next request is built.
     */
    private static final List<ClipRenderParams> mainClipList = new ArrayList();
    private static final List<ClipRenderParams> pipClipList = new ArrayList();

    private long currentTimestamp;
    private FrameInfo currentFrame;
    private DefaultImageLoader imageLoader;
    private FrameRenderer exporter;
    private FrameConsumer listener;
    private FrameTimeInfo frameIndex;
    /**
     * Set by onResult and cleared by waitForFrame when it consumes a frame; frameArrived is set on
     * the first result and is never cleared in this class.
     */
    private boolean frameAvailable;
    private boolean frameArrived;
    private boolean messagePosted;

    {
        SizeUtils.setDynamicSizeEnabled(true);
    }
    public ExportRenderer() {
    }

    private void retainFrame() {
        FrameInfo s = this.currentFrame;
        if (s == null) {
            return;
        }
        s.reference();
    }
    /**
     * Takes a reference on the incoming frame before dropping the one on the outgoing frame, so
     * swapping in the frame already held leaves its count unchanged instead of touching zero in
     * between. Example: current A, swap to B gives B +1, A -1, current B; swapFrame(null) just
     * releases A.
     */
    private void swapFrame(FrameInfo s) {
        FrameInfo s1 = this.currentFrame;
        this.currentFrame = s;
        retainFrame();
        this.currentFrame = s1;
        releaseFrame();
        this.currentFrame = s;
    }

    private void updateTimestamp() {
        FrameInfo s = this.currentFrame;
        if (s == null) {
            return;
        }
        currentTimestamp = s.getTimestamp();
    }

    private void releaseFrame() {
        FrameInfo s = this.currentFrame;
        if (s == null) {
            return;
        }
        s.dereference();
    }
    /**
     * Output and renderer sizes are set from config before the null check, so a flush without a
     * frame still resizes but draws nothing. Listener failures are logged and reported, not
     * rethrown, so the buffer is still released afterwards.
     */
    private void renderFrame() {
        FrameRenderer exporter = this.exporter;
        frameOutput.setSize(config.getWidth(), config.getHeight());
        exporter.setPosition(config.getWidth(), config.getHeight());

        if (currentFrame == null) {
            return;
        }

        ClipState clipState = buildRenderRequest();
        exporter.setForceRender(true);
        FrameBuffer buffer = exporter.render(clipState);

        frameOutput.drawTexture(buffer.getTextureId());

        try {
            FrameConsumer n = this.listener;
            if (n != null) {
                n.onFrame(buffer.getTextureId());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG9,
                    StringDecoder.decode("", ""),
                    e);
            CrashReporter.report(new ItemLayerException(e));
        }
        buffer.release();
    }

    /**
     * Needs frameIndex from the latest onResult. Mask params fall back to EffectProperty.DEFAULT
     * without a resolver, transitions replace the filter list with their result, and alpha is
     * computed last, after duration has been filled in from the same frameIndex.
     */
    private void fillRenderParams(ClipState clipState) {
        clipState.maskParams = config.getEffectResolver() != null
                ? config.getEffectResolver().resolve(frameIndex)
                : app.crop2.EffectProperty.DEFAULT;
        FrameConsumer n = this.listener;
        if (n != null) {
            n.onTimeChanged(frameIndex.end);
        }
        if (config.getTransitions() != null) {
            clipState.filters = config.getTransitions().applyTransitions(clipState.filters, frameIndex);
        }
        if (config.getItemLayers() != null) {
            clipState.decorations = config.getItemLayers().buildDecorations(frameIndex);
        }
        clipState.duration = frameIndex.end;
        clipState.alpha = FrameTimeUtils.getTrackProgress(clipState);
        clipState.pipEffect = config.getPipData();
    }

    /**
     * Returns null for an empty slot. A holder with a PipItem takes its speed scale and rotation
     * and is not mirrored; one without gets speed 1, rotation -1 and mirrored true. flipY is set
     * when the holder's property has a non-empty filePath, which prepare sets for overlay clips,
     * and that property must be a non-null VideoClipProperty.
     */
    private ClipRenderParams buildClipParam(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        } else {
            VideoClip2 clipInfo = SurfaceHolderUtils.getVideoClip(holder);
            IntSize intSize = SurfaceHolderUtils.getClipSize(holder);
            PipItem clipProperty = SurfaceHolderUtils.getMediaClip(holder);

            float speedScale;
            boolean flipX;
            if (clipProperty != null) {
                speedScale = clipProperty.getSpeedScale();
                // Side effect on the PipItem: its stored duration is cut to at most the current
                // frame's end time and never grown, so over many frames it can only shrink.
                clipProperty.setDuration(Math.min(frameIndex.end, clipProperty.getDuration()));
                flipX = false;
            } else {
                speedScale = 1.0F;
                flipX = true;
            }

            VideoClipProperty property = (VideoClipProperty) holder.getProperty();

            return (new ClipRenderParams()).setClip(clipInfo).setSurfaceHolder(holder)
                    .setSize(intSize.getWidth(), intSize.getHeight())
                    .setFlipX(false).setMirrored(flipX)
                    .setSpeed(speedScale)
                    .setFlipY(!TextUtils.isEmpty(property.filePath))
                    .setRotation(clipProperty != null ? clipProperty.getRotation() : -1)
                    .setProjectionMatrix(SurfaceHolderUtils.getClipMatrix(holder))
                    .setKeyframe(clipProperty != null ? clipProperty.getKeyframe() : null);
        }
    }

    /**
     * Audio is always off here, and the overlap duration is read from the clip's overlap info.
     */
    private VideoClipProperty toClipProperty(VideoClip2 mData) {
        VideoClipProperty property = new VideoClipProperty();
        property.startTime = mData.getStartTime();
        property.endTime = mData.getEndTime();
        property.volume = mData.getVolume();
        property.speed = mData.getSpeed();
        property.path = mData.getPath();
        property.isImage = mData.isImageMedia();
        property.hasAudio = false;
        property.mData = mData;
        property.overlapDuration = mData.getOverlapInfo().getDuration();

        property.curveSpeed = CurvePoint.toDoubleArray(mData.getCurveSpeedPoints());
        property.voiceChangeInfo = mData.getVoiceChangeInfo();

        return property;
    }

    /**
     * Builds one ClipState for the current frame: the first and second holders become source and
     * target, and pip slots 0 to 7 are scanned, keeping only params whose isMirrored() is true.
     * Needs a non-null currentFrame, which renderFrame checks first.
     */
    private ClipState buildRenderRequest() {
        ClipState clipState = new ClipState();
        clipState.startTime = currentFrame.getTimestamp();
        clipState.sourceFilter = buildClipParam(currentFrame.getFirstSurfaceHolder());
        clipState.targetFilter = buildClipParam(currentFrame.getSecondSurfaceHolder());

        clipState.filters = mainClipList;
        clipState.filters.clear();
        clipState.overlayFilters = pipClipList;
        clipState.overlayFilters.clear();

        for (int index = 0; index < 8; index++) {
            ClipRenderParams q = buildClipParam(currentFrame.getPipSurfaceHolder(index));
            if (q != null && q.isMirrored()) {
                clipState.overlayFilters.add(q);
            }
        }

        fillRenderParams(clipState);

        return clipState;
    }

    /**
     * Clamps to the timeline duration, then seeks: with a duration of 5,000,000 microseconds a
     * request for 6,000,000 seeks to and returns 5,000,000. getCurrentPosition moves only when a
     * frame for the new time arrives.
     */
    @Override
    public long setPosition(long t) {
        if (t > config.getDurationUs()) {
            t = config.getDurationUs();
        }

        player.seekToTime(t);

        return t;
    }

    @Override
    public void waitForFrame() {
        try {
            drainTasks();
            synchronized (lock) {
                // Budget of 100 ms within 10,000 microseconds of the end and 400 ms elsewhere,
                // counted across the whole loop rather than per wait.
                long timeout = getCurrentPosition() >= config.getDurationUs() - 10000L ? 100L : 400L;
                long startTime = System.currentTimeMillis();

                long elapsed = 0L;

                while (!frameAvailable && !isPlaybackFinished()) {
                    try {
                        drainTasks();
                        // elapsed stays below timeout here because the loop throws as soon as it
                        // does not, so wait never receives 0, which would block without limit.
                        // Example: 400 ms budget, woken empty after 150 ms, the next wait is 250
                        // ms.
                        lock.wait(timeout - elapsed);
                        drainTasks();
                        if (!frameAvailable || !frameArrived) {
                            elapsed = System.currentTimeMillis() - startTime;
                            if (timeout - elapsed <= 0L) {
                                throw new TimeoutException(StringDecoder.decode("", ""));
                            }
                        }
                    } catch (InterruptedException e) {
                        throw e;
                    }
                }

                // Consumes the frame so the next call blocks for a new one; the timeout and any
                // other exception leave through sneakyThrow unchecked.
                frameAvailable = false;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    /**
     * this.context and this.config are not assigned in this class, so super.prepare must run
     * before they are read below.
     */
    @Override
    public void prepare(Context context, PlaybackConfig config, Handler handler) {
        super.prepare(context, config, handler);

        this.exporter = new FrameRenderer(this.context);
        exporter.setDisplayEnabled(config.isPaused());

        // Image loader bounds are square with at least 480 per side: a screen width of 1080 gives
        // 1080 by 1080, one of 320 gives 480 by 480.
        int max = Math.max(DeviceUtils.getScreenWidth(this.context), 480);
        DefaultImageLoader loader = new DefaultImageLoader(this.context, max, max, CodecUtils.getCacheRoot(this.context));
        this.imageLoader = loader;
        player.setImageLoader(loader);

        List<VideoClip2> mDataList = this.config.getClips();
        int i = 0;

        for (VideoClip2 clip : mDataList) {
            VideoClipProperty property = toClipProperty(clip);
            SurfaceHolder surfaceHolder = new SurfaceHolder(taskExecutor);
            surfaceHolder.setClipProperty(property);
            player.loadClip(i++, property.path, surfaceHolder, property);
        }

        if (this.config.getTransitions() != null && this.config.getTransitions().getClips() != null) {
            for (PipItem pipClip : this.config.getTransitions().getClips()) {
                VideoClipProperty property = pipClip.getClipProperty();
                SurfaceHolder surfaceHolder = new SurfaceHolder(taskExecutor);
                surfaceHolder.setClipProperty(property);
                player.loadOverlay(pipClip.getId(), property.path, surfaceHolder, property);
            }
        }

        // Every overlay clip is loaded with id 0; the filePath set here is what later makes
        // buildClipParam set flipY for these clips.
        List<VideoClip2> list2 = this.config.getOverlayClips();
        if (list2 != null && !list2.isEmpty()) {
            Iterator iterator = list2.iterator();
            while (iterator.hasNext()) {
                VideoClip2 overlayClip = (VideoClip2) iterator.next();
                VideoClipProperty property = overlayClip.toVideoClipProperty();
                SurfaceHolder surfaceHolder = new SurfaceHolder(taskExecutor);
                property.filePath = overlayClip.getMediaInfo().getPath();
                property.startTimeInVideo = overlayClip.getMediaTimeOffset();
                surfaceHolder.setClipProperty(property);
                player.loadOverlay(0, overlayClip.getMediaInfo().getPath(), surfaceHolder, property);
            }
            GlLog.logMessage(StringDecoder.decode("", "") + list2.size());
        }
        player.prepareTimeline(5, this.config.getDurationUs(), 0L);
    }

    /**
     * When playbackRate is 4, the value isPlaybackFinished tests, every clip event wakes
     * waitForFrame so it can recheck the end condition.
     */
    @Override
    public void onClipEvent(int what, int extra) {
        super.onClipEvent(what, extra);
        if (playbackRate == 4) {
            synchronized (super.lock) {
                super.lock.notifyAll();
            }
        }
    }
    @Override
    protected VideoParam createVideoParam() {
        VideoParam param = new VideoParam();
        param.frameRate = config.getFrameRate();
        return param;
    }

    @Override
    public void onResult(Object o, boolean success) {
        synchronized (lock) {
            if (frameAvailable) {
                AppLog.error(TAG9, StringDecoder.decode("", ""));
            }
            swapFrame((FrameInfo) o);
            updateTimestamp();
            frameIndex = FrameTimeUtils.getFrameTimeInfo(currentFrame);
            frameAvailable = true;

            lock.notifyAll();
            frameArrived = true;

        }
        // Message 1 reaches the handler only for this instance's first result, since messagePosted
        // is never reset; it is sent outside the lock.
        if (handler != null && !messagePosted) {
            messagePosted = true;
            Message msg = Message.obtain(handler, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    public long getCurrentPosition() {
        return currentTimestamp;
    }

    @Override
    public boolean isPlaybackFinished() {
        long t = getCurrentPosition();
        return playbackRate == 4 && t >= config.getDurationUs() - 10000L;
    }

    @Override
    public void release() {
        swapFrame(null);
        releasePlayer();
        DefaultImageLoader t = this.imageLoader;
        if (t != null) {
            t.release();
            this.imageLoader = null;
        }

        FrameRenderer m = this.exporter;
        if (m != null) {
            m.release();
            this.exporter = null;
        }
        frameCache.clear();
    }

    @Override
    public void seekTo(long l) {
        int clipIdx = -1;
        player.seek(clipIdx, l, true);
    }

    @Override
    public void setListener(FrameConsumer listener) {
        this.listener = listener;
    }

    @Override
    public void flushFrames(long t) {
        synchronized (lock) {
            try {
                renderFrame();
            } catch (Throwable e) {
                e.printStackTrace();
                throw sneakyThrow(e);
            } finally {
                GlStateStack.restoreAll();
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the unchecked cast does not fail and
        // the original throwable propagates; the return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
