/*
 * A Single that runs the callable on each subscription and emits its one value or its error. It
 * checks for disposal both before and after the call.
 */
package rx.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class SingleFromCallable<T> extends Single<T> {

    final Callable<? extends T> callable;

    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);
        // If the observer disposed inside onSubscribe, the callable never runs.
        if (d.isDisposed()) {
            return;
        }

        T value;

        try {
            // A null result becomes a NullPointerException and takes the error path.
            value = ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
            } else {
                // A non-fatal error that arrives after disposal goes to the global RxJavaPlugins
                // handler instead of being dropped; throwIfFatal has already rethrown fatal ones.
                RxJavaPlugins.onError(ex);
            }
            return;
        }

        if (!d.isDisposed()) {
            observer.onSuccess(value);
        }
    }
}
