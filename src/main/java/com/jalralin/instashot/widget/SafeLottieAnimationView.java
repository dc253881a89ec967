package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A LottieAnimationView whose drawing failures (a broken or missing composition) are logged and
 * skipped instead of crashing the screen.
 */
public class SafeLottieAnimationView extends LottieAnimationView {

    {
        // A composition that fails to load is logged, as a failed draw is.
        setFailureListener(Throwable::printStackTrace);
    }

    public SafeLottieAnimationView(Context context) {
        super(context);
    }

    public SafeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
