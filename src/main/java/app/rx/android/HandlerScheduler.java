/*
 * RxJava Scheduler that runs work as Messages on an Android Handler's thread. Each task is wrapped
 * in a ScheduledRunnable that is both the Message callback and the Disposable returned to the
 * caller. Workers tag their messages with themselves, so one dispose removes all their pending
 * work. The async flag marks messages asynchronous so Looper sync barriers do not hold them back.
 */
package app.rx.android;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    @SuppressLint("NewApi")
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        Objects.requireNonNull(run, "run == null");
        Objects.requireNonNull(unit, "unit == null");

        // Lets an RxJavaPlugins hook wrap the task before it is posted.
        run = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);

        if (async) {
            message.setAsynchronous(true);
        }

        // The delay is truncated to whole milliseconds.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    private static final class HandlerWorker extends Worker {
        private final Handler handler;
        private final boolean async;

        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        @SuppressLint("NewApi")
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            Objects.requireNonNull(run, "run == null");
            Objects.requireNonNull(unit, "unit == null");

            // A disposed worker posts nothing and returns a no-op Disposable.
            if (disposed) {
                return Disposables.empty();
            }

            run = RxJavaPlugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            Message message = Message.obtain(handler, scheduled);
            // Tags the message with this worker, the token that removeCallbacksAndMessages(this)
            // matches in dispose.
            message.obj = this;

            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Covers a dispose that ran between the first check and the send, which could
            // otherwise leave this message queued.
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return Disposables.empty();
            }

            return scheduled;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(this);
        }
    }

    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable runnable;

        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // Removes only the pending message; a task already running is not interrupted.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable error) {
                // Errors go to RxJavaPlugins.onError instead of propagating out of the Looper.
                RxJavaPlugins.onError(error);
            }
        }
    }
}
