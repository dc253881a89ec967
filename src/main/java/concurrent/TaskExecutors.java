package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executor for loading and parsing work that must stay off the main thread.
 */
public final class TaskExecutors {
    public static final Executor background = Executors.newFixedThreadPool(2);

    private TaskExecutors() {
    }
}
