package app.util2;

import android.view.View;

import app.util.Preconditions;
import strings.StringDecoder;

import java.util.concurrent.TimeUnit;

public class ClickThrottle {

    public static kh.h_2<View> throttleClicks(View view) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ThrottledClickObservable(view).D(1L, TimeUnit.SECONDS);
    }

    public static kh.h_2<View> throttleClicksWithin(View view, long time, TimeUnit timeUnit) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ThrottledClickObservable(view).D(time, timeUnit);
    }

    public static kh.h_2<View> throttleTaps(View view) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new p7.b2_2(view).D(1L, TimeUnit.SECONDS);
    }

    public static kh.h_2<View> throttleTapsWithin(View view, long time, TimeUnit timeUnit) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new p7.b2_2(view).D(time, timeUnit);
    }
}
