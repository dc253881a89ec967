package gesture;

import android.content.Context;

/**
 * Factory class to generate {@link TouchGestureDetector} instances.
 */
public final class GestureDetectorFactory {

    public static TouchGestureDetector create(Context context,
                                             GestureDefinition definition) {

        TouchGestureDetector detector = new DefaultTouchGestureDetector(context);
        detector.setDefinition(definition);

        return detector;
    }

    public static TouchGestureDetector createWithListener(
        Context context,
        GestureDefinition definition,
        GestureHandler.Listener listener
    ) {
        TouchGestureDetector detector = create(context, definition);
        detector.setListener(listener);
        return detector;
    }
}
