package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;

import geometry.IntSize;

/**
 * Holds the layout of the current edit screen and gives the preview rect of a ratio inside it;
 * listeners hear when the layout changes, with its new width and height.
 */
public class MediaListenerManager {
    private static volatile MediaListenerManager instance;

    private final Context context;
    private final CallbackDispatcher dispatcher = new CallbackDispatcher();
    private BaseLayoutCalculator calculator;

    public interface Listener {
        void onMediaChanged(MediaListenerManager manager, int width, int height);
    }

    public interface StateListener {
        void onState(MediaListenerManager source, int oldState, int newState);
    }

    private MediaListenerManager(Context context) {
        this.context = context;
    }

    public static MediaListenerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaListenerManager.class) {
                if (instance == null) {
                    instance = new MediaListenerManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setLayoutCalculator(BaseLayoutCalculator calculator) {
        this.calculator = calculator;
        IntSize size = getLayoutSize();
        dispatcher.notifyFrame(this, size.getWidth(), size.getHeight());
    }

    public void clear() {
        calculator = null;
    }

    public void addListener(Listener listener) {
        dispatcher.addFrameListener(listener);
    }

    public void removeListener(Listener listener) {
        dispatcher.removeFrameListener(listener);
    }

    /**
     * The rect of the given width/height ratio, centred in the layout of the screen (the whole
     * display when no screen has set one).
     */
    public Rect getRenderRect(float ratio) {
        IntSize size = getLayoutSize();
        return RectUtils.fitToRatio(new Rect(0, 0, size.getWidth(), size.getHeight()), ratio);
    }

    private IntSize getLayoutSize() {
        if (calculator != null) {
            return calculator.computeSize();
        }
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new IntSize(metrics.widthPixels, metrics.heightPixels);
    }
}
