package app.async;

public interface Subscribable<T> {

    void subscribe(Listener<T> listener);

    interface Listener<T> {
        /**
         * Called with the provider of the result.
         */
        void onResult(Provider<T> value);
    }
}
