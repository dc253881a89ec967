package render;

import android.content.Context;
import android.util.Log;

import app.filter.GLFilter;
import app.gpu.transition.TransitionFilter;
import app.util.DeviceCapabilities;

import strings.StringDecoder;

public class PreviewRenderer extends GLFilter {

    private static final String TAG = StringDecoder.decode("", "");

    private boolean fastMode;

    private TransitionFilter listener;
    private int mode;

    public PreviewRenderer(Context context) {
        super(context);
        fastMode = DeviceCapabilities.isLowEndDeviceCached(context);
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + fastMode);
    }

    private void notifyListener(int frameBufferId, boolean touchFrame) {
        if (listener != null) {
            listener.notifyFrame(frameBufferId, touchFrame);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (listener != null) {
            listener.setViewSize(width, height);
        }
        if (this.width == width && this.height == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void init() {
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
        notifyListener(frameBufferId, touchFrame);
    }

    public void setProgress(float progress) {
        if (listener != null) {
            listener.setProgress(progress);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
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

    public void setListener(TransitionFilter listener) {
        if (this.listener != null) {
            this.listener.release();
        }
        this.listener = listener;
        if (listener != null) {
            listener.setLowDevice(fastMode);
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
