package render;

import android.content.Context;
import android.util.Log;

import app.filter.BaseFilter;
import filters.RenderListener;
import app.util.DeviceCapabilities;

import strings.StringDecoder;

public class PreviewRenderer extends BaseFilter {

    private static final String TAG = StringDecoder.decode("", "");

    private boolean fastMode;

    private RenderListener listener;
    private int mode;

    public PreviewRenderer(Context context) {
        super(context);
        fastMode = DeviceCapabilities.isLowEndDeviceCached(context);
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + fastMode);
    }

    private void notifyListener(int firstTexture, boolean keepAspectRatio) {
        if (listener != null) {
            listener.onDraw(firstTexture, keepAspectRatio);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onOutputSizeChanged(width, height);
        }
        if (outputWidth == width && outputHeight == height) {
            return;
        }
        super.onSizeChanged(width, height);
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

    public void sendUpdate(int firstTexture, boolean keepAspectRatio) {
        notifyListener(firstTexture, keepAspectRatio);
    }

    public void setProgress(float progress) {
        if (listener != null) {
            listener.setProgress(progress);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRatio(float ratio) {
        if (listener != null) {
            listener.setRatio(ratio);
        }
    }

    public void setTime(float time) {
        if (listener != null) {
            listener.setTime(time);
        }
    }

    public void setViewport(int firstTexture, int secondTexture) {
        if (listener != null) {
            listener.setTextures(firstTexture, secondTexture);
        }
    }

    public void setListener(RenderListener listener) {
        if (this.listener != null) {
            this.listener.release();
        }
        this.listener = listener;
        if (listener != null) {
            listener.setFastMode(fastMode);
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
