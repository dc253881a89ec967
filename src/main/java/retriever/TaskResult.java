package retriever;

/**
 * The outcome of a {@link RetrieverTask}: a value, or the error that stopped it.
 */
public class TaskResult<T> {
    private final T value;
    private final Throwable exception;

    public TaskResult(T value) {
        this.value = value;
        this.exception = null;
    }

    public TaskResult(Throwable exception) {
        this.value = null;
        this.exception = exception;
    }

    public T getValue() {
        return value;
    }

    public Throwable getException() {
        return exception;
    }
}
