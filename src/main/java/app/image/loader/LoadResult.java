/*
 * Holds either a loaded value or the error that stopped the load; success means no error is
 * stored, so a null value still counts as success.
 */
package app.image.loader;

public class LoadResult<T> {
    private final T value;
    private final Throwable error;

    public LoadResult(T value) {
        this.value = value;
        this.error = null;
    }

    public LoadResult(Throwable error) {
        this.value = null;
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
