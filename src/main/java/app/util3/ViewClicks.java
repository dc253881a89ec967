package app.util3;

import android.view.View;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Clicks of a view as an Observable.
 */
public class ViewClicks {

    public static Observable<View> clicks(View view) {
        return new ViewClickObservable(view);
    }

    /**
     * Passes the first click of each window on and drops the ones that follow it within the window.
     */
    public static Observable<View> clicks(View view, long window, TimeUnit unit) {
        return new ViewClickObservable(view).throttleFirst(window, unit);
    }
}
