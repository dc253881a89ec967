/*
 * Callback that receives one result value of type T.
 */
package app.image.loader;

public interface ResultCallback<T> {
    void onResult(T t);
}
