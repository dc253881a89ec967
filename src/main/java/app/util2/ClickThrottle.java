/*
 * Builds throttled click streams for a view. A null view is rejected with a decoded message.
 * throttleFirst lets only the first click in each window through and drops the rest until that
 * window ends.
 */
package app.util2;

import android.view.View;

import app.util.Preconditions;
import strings.StringDecoder;

import java.util.concurrent.TimeUnit;

public class ClickThrottle {

    /**
     * Uses a one-second window. throttleTaps differs only in which observable class it wraps.
     */
    public static io.reactivex.Observable<View> throttleClicks(View view) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ThrottledClickObservable(view).throttleFirst(1L, TimeUnit.SECONDS);
    }

    /**
     * The caller's time and timeUnit go straight to throttleFirst as the window length.
     */
    public static io.reactivex.Observable<View> throttleClicksWithin(View view, long time, TimeUnit timeUnit) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ThrottledClickObservable(view).throttleFirst(time, timeUnit);
    }

    public static io.reactivex.Observable<View> throttleTaps(View view) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ViewClickObservable(view).throttleFirst(1L, TimeUnit.SECONDS);
    }

    public static io.reactivex.Observable<View> throttleTapsWithin(View view, long time, TimeUnit timeUnit) {
        Preconditions.requireNonNullWithMessage(view, StringDecoder.decode("", ""));
        return new ViewClickObservable(view).throttleFirst(time, timeUnit);
    }
}
