/*
 * Emits the view to one Rx subscriber each time it is clicked. The listener is attached through a
 * ClickListenerList wrapper rather than directly. Subscription must happen on the main thread, and
 * disposing clears the view's click listener.
 */
package app.util3;

import android.view.View;

import app.util.ClickListenerList;
import app.util.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.MainThreadDisposable;

final class DebouncedViewClickObservable extends Observable<View> {

    private final View view;

    DebouncedViewClickObservable(View view) {
        this.view = view;
    }

    @Override protected void subscribeActual(final Observer<? super View> observer) {
        // When Preconditions.checkMainThread returns false the method returns without calling
        // onSubscribe here or attaching any listener.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        DebouncedClickListener listener = new DebouncedClickListener(view, observer);
        // onSubscribe is called before the listener is attached, so the observer holds the
        // disposable before any click can arrive.
        observer.onSubscribe(listener);
        ClickListenerList wrapper = new ClickListenerList(view);
        wrapper.addListener(listener);
        // The wrapper becomes the view's click listener, replacing whatever was set before.
        view.setOnClickListener(wrapper);
    }

    /**
     * Acts as both the click callback and the subscriber's Disposable; MainThreadDisposable runs
     * onDispose on the main thread.
     */
    static final class DebouncedClickListener extends MainThreadDisposable implements
            View.OnClickListener {

        private final View view;
        private final Observer<? super View> observer;

        DebouncedClickListener(View checked, Observer<? super View> observer) {
            this.view = checked;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Clears the view's listener entirely, which also removes the ClickListenerList
            // wrapper set at subscription.
            view.setOnClickListener(null);
        }

        @Override public void onClick(View v) {
            // Clicks delivered after disposal are dropped instead of reaching the observer.
            if (!isDisposed()) {
                observer.onNext(v);
            }
        }
    }
}
