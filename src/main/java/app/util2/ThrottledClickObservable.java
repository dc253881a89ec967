/*
 * Emits the view to an RxJava observer on each click delivered through a MultiClickListener, which
 * becomes the view's click listener. Subscribing must happen on the main thread. Disposing clears
 * the view's click listener.
 */
package app.util2;

import android.view.View;

import app.util.MultiClickListener;
import app.util.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class ThrottledClickObservable extends Observable<View> {

    private final View view;

    ThrottledClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super View> observer) {
        // Returning false from Preconditions.checkMainThread ends the subscription here with no
        // listener attached.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        final ThrottledClickListener listener = new ThrottledClickListener(view, observer);
        // The observer gets the disposable first; clicks after disposal are dropped by the
        // isDisposed check in onClick.
        observer.onSubscribe(listener);

        final MultiClickListener multiClickListener = new MultiClickListener(view);
        multiClickListener.addListener(listener);
        // This replaces any click listener the view already had, including one from an earlier
        // subscription.
        view.setOnClickListener(multiClickListener);
    }

    static final class ThrottledClickListener extends MainThreadDisposable implements View.OnClickListener {

        private final View view;
        private final Observer<? super View> observer;

        ThrottledClickListener(View view, Observer<? super View> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs onDispose on the main thread; clearing the listener drops
            // the view's reference to the observer.
            view.setOnClickListener(null);
        }

        @Override
        public void onClick(View view) {
            if (!isDisposed()) {
                observer.onNext(view);
            }
        }
    }
}
