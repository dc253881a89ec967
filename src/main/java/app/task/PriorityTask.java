package app.task;

import com.google.auto.value.AutoValue;

/**
 * Payload with an optional request id and a priority.
 */
@AutoValue
public abstract class PriorityTask<T> {
    @interface Nullable {}

    @Nullable
    public abstract Integer getRequestId();

    public abstract T getPayload();

    public abstract OpData getPriority();

    public static <T> PriorityTask<T> of(T payload) {
        // A task created this way has no request id and the highest priority.
        return new AutoValue_PriorityTask<>(null, payload, OpData.HIGHEST);
    }
}
