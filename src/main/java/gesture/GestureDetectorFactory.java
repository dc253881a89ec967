/*
 * Builds touch gesture detectors. create makes a DefaultTouchGestureDetector for the given context
 * and attaches the touch-event definition. createWithListener calls create first and then also
 * attaches a scale listener, so both variants get the same base setup.
 */
package gesture;

import android.content.Context;

import app.gesture.TouchEventListener;

/**
 * Factory class to generate {@link TouchGestureDetector} instances.
 */
public final class GestureDetectorFactory {

    public static TouchGestureDetector create(Context context,
                                             TouchEventListener definition) {

        TouchGestureDetector detector = new DefaultTouchGestureDetector(context);
        detector.setDefinition(definition);

        return detector;
    }

    public static TouchGestureDetector createWithListener(
        Context context,
        TouchEventListener definition,
        ScaleDetector.ScaleListener listener
    ) {
        TouchGestureDetector detector = create(context, definition);
        detector.setListener(listener);
        return detector;
    }
}
