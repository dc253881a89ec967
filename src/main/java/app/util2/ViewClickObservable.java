/*
 * Turns clicks on a view into an RxJava Observable. Each subscription made on the main thread
 * installs a listener that emits the clicked view until it is disposed. Disposal removes the
 * view's click listener.
 */
package app.util2;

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
    protected void subscribeActual(Observer<? super View> observer) {
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        final ClickListener listener = new ClickListener(view, observer);
        // The observer receives the disposable before any click can arrive.
        observer.onSubscribe(listener);
        // Replaces any existing click listener, so only the latest subscriber receives clicks.
        view.setOnClickListener(listener);
    }

    static final class ClickListener extends MainThreadDisposable implements View.OnClickListener {

        private final View view;
        private final Observer<? super View> observer;

        ClickListener(View view, Observer<? super View> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Clears whatever listener the view holds when dispose runs, even one installed by a
            // later subscription.
            view.setOnClickListener(null);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive after disposal but before the listener is cleared are dropped.
            if (!isDisposed()) {
                observer.onNext(view);
            }
        }
    }
}
