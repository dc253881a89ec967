/*
 * Disposable whose first dispose call runs onRun exactly once on the Android main thread;
 * isDisposed reports whether that has been triggered.
 */
package app.task2;

import android.os.Looper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnceTask implements Disposable {
    private final AtomicBoolean started;

    public OnceTask() {
        this.started = new AtomicBoolean();
    }

    @Override
    public final boolean isDisposed() {
        // True as soon as dispose has begun, even while onRun is still queued on the main thread.
        return started.get();
    }

    /**
     * 设置标记，防止重复执行回调
     */
    @Override
    public final void dispose() {
        // compareAndSet lets only the first of concurrent dispose calls through; the rest return
        // at once.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                onRun();
            }
        };
        // On the main looper onRun runs inline; otherwise it is handed to the main thread scheduler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(r);
        }
    }

    // 在 ui线程内调用
    protected abstract void onRun();
}
