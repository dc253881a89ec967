package app.task2;

import android.os.Looper;

import ff.b_2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnceTask implements b_2 {
    private final AtomicBoolean started;

    public OnceTask() {
        this.started = new AtomicBoolean();
    }

    @Override
    public final boolean g() {
        return started.get();
    }

    /**
     * 设置标记，防止重复执行回调
     */
    @Override
    public final void p() {
        // compareAndSet lets only the first caller through, so repeated or concurrent calls never
        // run onRun twice.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                onRun();
            }
        };
        // On the main looper onRun runs inline; otherwise it is handed to ef.a_2.a().
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            ef.a_2.a().c(r);
        }
    }

    // 在 ui线程内调用
    protected abstract void onRun();
}
