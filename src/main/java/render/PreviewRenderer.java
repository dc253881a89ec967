/*
 * Wraps a TransitionFilter in a GLFilter so that EffectRenderer2 can drive it. Each setter
 * forwards to the current filter and does nothing when none is set. setTransitionFilter releases
 * the previous filter and passes on the low-end-device flag read once at construction. sendUpdate
 * asks the filter to draw into the given framebuffer, and mode records the effect code the current
 * filter was built for.
 */
package render;

import android.content.Context;
import android.util.Log;

import app.filter.GLFilter;
import app.gpu.transition.TransitionFilter;
import app.util.DeviceCapabilities;

import strings.StringDecoder;

public class PreviewRenderer extends GLFilter {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Read once in the constructor and applied to each transition filter set afterwards.
     */
    private boolean fastMode;

    private TransitionFilter transitionFilter;
    private int mode;

    public PreviewRenderer(Context context) {
        super(context);
        fastMode = DeviceCapabilities.isLowEndDeviceCached(context);
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + fastMode);
    }

    private void notifyTransitionFilter(int frameBufferId, boolean touchFrame) {
        if (transitionFilter != null) {
            transitionFilter.notifyFrame(frameBufferId, touchFrame);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The view size is forwarded on every call, even an unchanged one, so a newly set filter
        // still learns it; the base class resizes only on a real change.
        if (transitionFilter != null) {
            transitionFilter.setViewSize(width, height);
        }
        if (this.width == width && this.height == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void init() {
        // The guard makes repeated init calls harmless, since EffectRenderer2 calls init right
        // after construction.
        if (initialized) {
            return;
        }
        super.init();
        initialized = true;
    }

    public int getMode() {
        return mode;
    }

    public void sendUpdate(int frameBufferId, boolean touchFrame) {
        notifyTransitionFilter(frameBufferId, touchFrame);
    }

    public void setProgress(float progress) {
        if (transitionFilter != null) {
            transitionFilter.setProgress(progress);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEasingProgress(float progress) {
        if (transitionFilter != null) {
            transitionFilter.setEasingProgress(progress);
        }
    }

    public void setDuration(float duration) {
        if (transitionFilter != null) {
            transitionFilter.setDuration(duration);
        }
    }

    public void setViewport(int firstTexture, int secondTexture) {
        if (transitionFilter != null) {
            transitionFilter.setTextures(firstTexture, secondTexture);
        }
    }

    public void setTransitionFilter(TransitionFilter transitionFilter) {
        // The previous filter is released before the swap, so this renderer owns whatever filter
        // it currently holds.
        if (this.transitionFilter != null) {
            this.transitionFilter.release();
        }
        this.transitionFilter = transitionFilter;
        if (transitionFilter != null) {
            transitionFilter.setLowDevice(fastMode);
        }
    }

    @Override
    public void release() {
        // After this the filter is null, so later setters and sendUpdate do nothing until a new
        // filter is set.
        super.release();
        if (transitionFilter != null) {
            transitionFilter.release();
            transitionFilter = null;
        }
    }
}
