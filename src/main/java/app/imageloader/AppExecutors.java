package app.imageloader;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The image loader's background task: an {@link AsyncTask} whose work runs on the shared pool of
 * worker threads, which plain runnables can use as well.
 */
public abstract class AppExecutors<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor executor = EXECUTOR;
}
