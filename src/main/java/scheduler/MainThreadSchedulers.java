package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import kh.m_2;

/**
 * Main thread-bound scheduler.
 */
public final class MainThreadSchedulers {
    private static final m_2 mainScheduler =
            mh.a_2.d(new Callable<m_2>() {
                @Override
                public m_2 call() {
                    return MainHolder.instance;
                }
            });

    /**
     * A scheduler which executes actions on the Android UI thread.
     */
    public static m_2 mainThread() { return mh.a_2.e(mainScheduler);}


    private static final class MainHolder {
        static final m_2 instance = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
