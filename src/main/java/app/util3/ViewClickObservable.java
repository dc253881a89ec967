/*
 * Emits the view to one Rx subscriber on each click by making a disposable listener the view's
 * click listener. Subscription must happen on the main thread, and disposing removes the listener.
 */
package app.util3;

import android.view.View;

import app.util.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.MainThreadDisposable;

final class ViewClickObservable extends Observable<View> {

    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(final Observer<? super View> observer) {
        // If Preconditions.checkMainThread returns false, nothing is attached and onSubscribe is
        // not called here.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        ViewClickListener listener = new ViewClickListener(view, observer);
        observer.onSubscribe(listener);
        // setOnClickListener replaces any earlier listener, so a second subscription on the same
        // view takes clicks over from the first.
        view.setOnClickListener(listener);
    }

    /**
     * MainThreadDisposable runs onDispose on the main thread, where the view's listener may be
     * changed.
     */
    static final class ViewClickListener extends MainThreadDisposable implements
            View.OnClickListener {

        private final View view;
        private final Observer<? super View> observer;

        ViewClickListener(View checked, Observer<? super View> observer) {
            this.view = checked;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Sets the view's listener to null, whatever listener is attached at that moment.
            view.setOnClickListener(null);
        }

        @Override public void onClick(View v) {
            // Drops clicks that arrive after disposal.
            if (!isDisposed()) {
                observer.onNext(v);
            }
        }
    }
}
