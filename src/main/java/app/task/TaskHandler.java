/*
 * Callback that processes one PriorityTask together with its PipMaskParams.
 */
package app.task;

public interface TaskHandler<T> {
    void handle(PriorityTask<T> task, PipMaskParams params);
}
