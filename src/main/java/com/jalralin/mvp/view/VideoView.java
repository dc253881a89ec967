/*
 * Hosts the SurfaceView from the video_view layout and turns touches on it into event-bus posts. A
 * tap posts a BlendablePlayer, a one-finger drag posts FloatPair scroll deltas, a pinch posts a
 * ScaleValue, and lifting or cancelling posts a FloatPair built from true. onTouch feeds every
 * event to both the tap detector and CellTouchHandler, which is given this view as its listener.
 * Touch handling is active only after setEnabledTouch(true). scrollEnabled and pendingScrollEnable
 * gate drags so that movement while a second finger is down, and for 500 ms after it lifts, is not
 * posted.
 */
package com.jalralin.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import app.gesture.ScaleDetector;
import app.gesture.TouchEventListener;

import app.model.BlendablePlayer;
import app.model.FloatPair;
import app.model.ScaleValue;

import app.timeline.cell.CellTouchHandler;

import app.util3.EventBusManager;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoView extends FrameLayout
        implements View.OnClickListener, TouchEventListener, View.OnTouchListener
{

    private final String TAG = "VideoView";

    private final SurfaceView surfaceView;

    private final CellTouchHandler scaleDetector;

    private final GestureDetectorCompat gestureDetector;

    /**
     * Re-enable task scheduled on pointer up; set to null when a second finger lands, so a
     * cancelled re-enable does nothing.
     */
    private Runnable pendingScrollEnable;

    private boolean scrollEnabled = false;

    private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            EventBusManager.getInstance().postEvent(new BlendablePlayer());
            return true;
        }

    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.video_view, this);

        surfaceView = findViewById(R.id.surface_view);

        // Clicks reach onClick only while no touch listener is set, because onTouch returns true
        // and that stops the View from running its own click handling.
        setOnClickListener(this);

        scaleDetector = new CellTouchHandler(context, this);
        gestureDetector = new GestureDetectorCompat(context, new TapGestureListener());
    }

    @Override
    public void onClick(View view) {
        EventBusManager.getInstance().postEvent(new BlendablePlayer());
    }

    @Override
    public void onDown(MotionEvent motionEvent) {

    }

    @Override
    public void onSingleTap(MotionEvent motionEvent) {

    }

    @Override
    public void onScaleBegin(ScaleDetector detector) {

    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {

    }

    @Override
    public void onFling(MotionEvent motionEvent, float velocityX, float velocityY, float v2, float v3) {

    }

    @Override
    public void onScroll(MotionEvent motionEvent, float distanceX, float distanceY) {
        // Scroll deltas are posted only while scrollEnabled, so multi-finger movement is not sent as
        // a drag.
        if (scrollEnabled) {
            EventBusManager.getInstance().postEvent(new FloatPair(distanceX, distanceY));
        }
    }

    @Override
    public void onScale(MotionEvent motionEvent, float scaleFactor, float scaleCenterX, float scaleCenterY) {
        EventBusManager.getInstance().postEvent(new ScaleValue(scaleFactor));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                scrollEnabled = true;
            } break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                disableScroll();
            } break;
            // Going back to one finger keeps drags off until the delayed enableScroll runs 500 ms
            // later.
            case MotionEvent.ACTION_POINTER_UP: {
                scheduleScrollEnable();
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                EventBusManager.getInstance().postEvent(new FloatPair(true));
            } break;
        }

        // Both detectors see every event, and returning true consumes the touch for this view.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    public void setEnabledTouch(boolean isEnabled) {
        // Passing null removes the listener, so touches fall back to the view's click handling and
        // onClick.
        setOnTouchListener(isEnabled ? this : null);
    }

    private void scheduleScrollEnable() {
        scrollEnabled = false;
        pendingScrollEnable = this::enableScroll;
        postDelayed(pendingScrollEnable, 500);
    }

    private void disableScroll() {
        Runnable runnable = pendingScrollEnable;
        pendingScrollEnable = null;
        removeCallbacks(runnable);
        scrollEnabled = false;
    }

    private void enableScroll() {
        // A null field means disableScroll cancelled this re-enable, so scrolling stays off.
        if (pendingScrollEnable == null) {
            return;
        }
        scrollEnabled = true;
    }
}
