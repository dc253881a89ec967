package app.compositor;

import android.content.Context;
import android.util.Log;

import app.filter.GLFilter;
import app.gpu.transition.TransitionFilter;
import app.util.DeviceCapabilities;
import app.util.DeviceInfo;

/**
 * Forwards frame parameters to the current TransitionFilter; with no filter every setter is a
 * no-op.
 */
public class TwoClipConverter extends GLFilter {
    private boolean lowDevice;
    private TransitionFilter transitionFilter;
    private int transitionType;

    public TwoClipConverter(Context context) {
        super(context);
        lowDevice = DeviceCapabilities.isLowEndDeviceCached(context);
        Log.i("TwoClipConvert", "mLowDevice = " + lowDevice);
    }

    private void notifyFrame(int textureId, boolean touchFrame) {
        if (transitionFilter != null) {
            transitionFilter.notifyFrame(textureId, touchFrame);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (transitionFilter != null) {
            transitionFilter.setViewSize(width, height);
        }
        // The base view size is reset only on change, while the filter is updated every call.
        if (this.width != width || this.height != height) {
            super.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void init() {
        if (!initialized) {
            super.init();
            initialized = true;
        }
    }

    public int getTransitionType() {
        return transitionType;
    }

    public void dispatchFrame(int textureId, boolean touchFrame) {
        notifyFrame(textureId, touchFrame);
    }

    public void setProgress(float progress) {
        if (transitionFilter != null) {
            transitionFilter.setProgress(progress);
        }
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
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

    public void setTextures(int firstTexture, int secondTexture) {
        if (transitionFilter != null) {
            transitionFilter.setTextures(firstTexture, secondTexture);
        }
    }

    /**
     * The previous filter is released before replacement, so each filter is owned by this
     * converter from then on.
     */
    public void setTransitionFilter(TransitionFilter transitionFilter) {
        TransitionFilter temp = this.transitionFilter;
        if (temp != null) {
            temp.release();
        }

        this.transitionFilter = transitionFilter;
        if (transitionFilter != null) {
            // The low-device flag read at construction is applied to each new filter.
            transitionFilter.setLowDevice(lowDevice);
        }
    }

    @Override
    public void release() {
        super.release();
        if (transitionFilter != null) {
            transitionFilter.release();
            transitionFilter = null;
        }
    }
}
