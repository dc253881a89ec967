/*
 * RxJava Scheduler that runs work by posting messages to one Android Handler, optionally as
 * asynchronous messages. Each task is wrapped in a ScheduledRunnable that cancels itself by
 * removing its callback and sends failures to RxJavaPlugins.onError. Workers tag their messages
 * with themselves, so disposing a worker removes all of its pending tasks in one call.
 */
package scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    /**
     * When true every message is marked asynchronous, which lets it run past synchronization
     * barriers on the looper.
     */
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    /**
     * Schedules a Runnable for execution on the handler.
     * <p>
     * Note that this uses {@link Message#obtain(Handler, Runnable)} to create the
     * scheduled Message instance.
     *
     * @return a handle that can be used to cancel the task
     * if it hasn't started running
     */
    @SuppressLint("NewApi")
    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        // The onSchedule hook may replace the runnable, so the wrapped one is what gets posted.
        run = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // toMillis truncates, so a delay below one millisecond posts with no delay.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable runnable;
        private volatile boolean disposed; // Tracked only for isDisposed().

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            // Removes the task only if it has not started; a running task is not interrupted.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                // Exceptions go to the RxJava error hook instead of leaving run.
                runnable.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;
        private final boolean async;

        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker, cancelling all tasks
            // scheduled through it at once.
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @SuppressLint("NewApi")
        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and hands back an already-disposed handle.
            if (disposed) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check: the worker may have been disposed meanwhile.
            if (disposed) {
                // Drops this task only, covering a dispose that ran after the first check but
                // before its message was queued.
                handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
