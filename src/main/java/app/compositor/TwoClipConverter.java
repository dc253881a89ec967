package app.compositor;

import android.content.Context;
import android.util.Log;

import app.filter.GLFilter;
import app.gpu.transition.TransitionFilter;
import app.util.DeviceCapabilities;
import app.util.DeviceInfo;

/**
 * Forwards frame parameters to the current TransitionFilter; with no listener every setter is a
 * no-op.
 */
public class TwoClipConverter extends GLFilter {
    private boolean lowDevice;
    private TransitionFilter listener;
    private int transitionType;

    public TwoClipConverter(Context context) {
        super(context);
        lowDevice = DeviceCapabilities.isLowEndDeviceCached(context);
        Log.i("TwoClipConvert", "mLowDevice = " + lowDevice);
    }

    private void notifyFrame(int textureId, boolean touchFrame) {
        if (listener != null) {
            listener.notifyFrame(textureId, touchFrame);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (listener != null) {
            listener.setViewSize(width, height);
        }
        // The base view size is reset only on change, while the listener is updated every call.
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
        if (listener != null) {
            listener.setProgress(progress);
        }
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void setEasingProgress(float progress) {
        if (listener != null) {
            listener.setEasingProgress(progress);
        }
    }

    public void setDuration(float duration) {
        if (listener != null) {
            listener.setDuration(duration);
        }
    }

    public void setTextures(int firstTexture, int secondTexture) {
        if (listener != null) {
            listener.setTextures(firstTexture, secondTexture);
        }
    }

    /**
     * The previous listener is released before replacement, so each filter is owned by this
     * converter from then on.
     */
    public void setListener(TransitionFilter listener) {
        TransitionFilter temp = this.listener;
        if (temp != null) {
            temp.release();
        }

        this.listener = listener;
        if (listener != null) {
            // The low-device flag read at construction is applied to each new listener.
            listener.setLowDevice(lowDevice);
        }
    }

    @Override
    public void release() {
        super.release();
        if (listener != null) {
            listener.release();
            listener = null;
        }
    }
}
