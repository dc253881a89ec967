/*
 * Runs a watchdog thread that starts itself when constructed and waits up to the given
 * milliseconds on a one-count latch. If nobody counts the latch down in time, or the wait is
 * interrupted, it finishes the weakly held AdClient.
 */
package ads.ping;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutThread extends Thread {
    private final long timeout;
    private final WeakReference<AdClient> listenerRef;
    /**
     * Counting this down before the timeout ends the thread without calling finish.
     */
    final CountDownLatch latch;
    boolean timedOut;

    public TimeoutThread(AdClient listener, long millis) {
        this.listenerRef = new WeakReference<AdClient>(listener);
        this.timeout = millis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        this.start();
    }

    private final void onTimeout() {
        AdClient listener = this.listenerRef.get();
        if (listener != null) {
            listener.finish();
            // The flag is set only when the client was still reachable.
            this.timedOut = true;
        }
    }

    @Override
    public final void run() {
        try {
            if (!this.latch.await(this.timeout, TimeUnit.MILLISECONDS)) {
                this.onTimeout();
            }
        } catch (InterruptedException e) {
            this.onTimeout();
        }
    }
}
