/*
 * A Single that subscribes to the source and passes its value through mapper to the downstream
 * observer. Each subscription wraps the downstream in a MapObserver. The source's disposable is
 * handed straight down, so disposing reaches the source directly. Errors from the source, from the
 * mapper or from a null mapper result all end in downstream onError.
 */
package rx.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import io.reactivex.functions.Function;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.exceptions.Exceptions;

public final class SingleMap<T, R> extends Single<R> {

    final SingleSource<? extends T> source;

    final Function<? super T, ? extends R> mapper;

    public SingleMap(SingleSource<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super R> observer) {

        // Each subscription gets its own MapObserver, so nothing is shared between subscribers.
        source.subscribe(new MapObserver<T, R>(observer, mapper));
    }

    static final class MapObserver<T, R> implements SingleObserver<T> {

        final SingleObserver<? super R> downstream;

        final Function<? super T, ? extends R> mapper;

        MapObserver(SingleObserver<? super R> observer, Function<? super T, ? extends R> mapper) {
            this.downstream = observer;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R v;
            try {
                // For example, a mapper that returns null for the value 5 yields a
                // NullPointerException with this message instead of a success.
                v = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                onError(ex);
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}
