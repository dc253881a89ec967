package callbacks;

/**
 * Receives the result of a background job once it is done.
 */
public interface ResultCallback<T> {

    void accept(T result);
}
