/*
 * Callback receiving one result; used for both values and failures.
 */
package retriever;

public interface ResultListener<T> {
    void onResult(T result);
}
