/*
 * Declares one generic method that takes a class, an executor and a callback accepting that type
 * or a supertype.
 */
package async;

import java.util.concurrent.Executor;

import callbacks.ResultCallback;

public interface AsyncFetcher {
    <T> void fetch(final Class<T> cls, final Executor executor,
                   final ResultCallback<? super T> callback);
}
